/*
 * Finds videos in the media store that lie inside the WX-named folders, as a singleton that hands
 * the query to BaseScanManager.scan. It joins the shared MIME list with AND to a folder clause
 * from formatDirString, the same shape as QQVideoScanManager.
 */
package com.zennotia.scanfilesdkwx.scan.video;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class WXVideoScanManager extends BaseScanManager {

    private List<String> mMimeTypes;

    private static WXVideoScanManager instance;
    private WXVideoScanManager() {
        mMimeTypes = new ArrayList<>();

        mMimeTypes.add("video/mpeg");
        mMimeTypes.add("video/mpg");
        mMimeTypes.add("video/avi");
        mMimeTypes.add("video/x-msvideo");
        mMimeTypes.add("video/3gpp");
        mMimeTypes.add("video/mp4");
        mMimeTypes.add("video/flv");
        mMimeTypes.add("video/3gp");
    }

    public static WXVideoScanManager getInstance() {
        if (instance == null) {
            synchronized (WXVideoScanManager.class) {
                if (instance == null) {
                    instance = new WXVideoScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ignored while scaning is set. These folder strings have a leading slash but no trailing one,
     * unlike those in QQVideoScanManager, so whatever formatDirString builds from them differs in
     * that way.
     */
    public void scanWXVideo(Context context, int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            Uri uri = MediaStore.Files.getContentUri("external");
            List<String> dirs = new ArrayList<>();
            dirs.add("/tencent/MicroMsg");
            dirs.add("/Android/data/com.tencent.mm");
            String sel = formatMineTypeString(mMimeTypes) + " AND " + formatDirString(dirs);
            scan(context, uri, sel, resultListener);
        }
    }
}
