/*
 * Lists images from external storage through the shared content-provider scan, either all of them
 * or only those under a Pictures/Screenshots folder, and can ask the media scanner to rescan the
 * storage root. One shared instance holds the scanning state and the listener.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

/*****************************************************
 * 扫描相册文件管理器，包括相册、截图
 *****************************************************/

public class AlbumScanManager extends BaseScanManager {
    private String[] projections = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE};

    private static AlbumScanManager instance;
    private AlbumScanManager() { }
    /**
     * Creates the one instance on first use; the check repeated inside the lock keeps two threads
     * that both passed the first check from each creating one.
     */
    public static AlbumScanManager getInstance() {
        if(instance == null)
            synchronized (AlbumScanManager.class) {
                if(instance == null)
                    instance = new AlbumScanManager();
            }
        return instance;
    }

    public void refresh(Context context, MediaScannerConnection.OnScanCompletedListener listener) {
        // The media scanner gets only the storage root path, with a null MIME type list so it
        // works out types itself, and reports to the listener when done.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                null, listener);
    }

    public void scanAlbum(Context context, int callbackCount, OnResultListener listener) {
        // A call made while a scan is running is dropped with no callback.
        if(!scaning) {
            this.callbackCount = callbackCount;
            scan(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, listener);
        }
    }

    public void scanShot(Context context, OnResultListener listener) {
        // The pattern matches any path that contains that folder anywhere in it.
        scan(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA +" LIKE '%/Pictures/Screenshots/%'", listener);
    }
}
