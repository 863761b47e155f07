/*
 * Lists video files from external storage through the shared content-provider scan with no filter,
 * and makes a thumbnail for a single video file on request.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/*****************************************************
 * 扫描视频文件管理器
 *****************************************************/

public class VideoScanManager extends BaseScanManager {
    private static VideoScanManager instance;
    public static VideoScanManager getInstance() {
        if(instance == null)
            synchronized (VideoScanManager.class) {
                if(instance == null)
                    instance = new VideoScanManager();
            }
        return instance;
    }

    private VideoScanManager() { }

    /**
     * Hands the path and kind straight to ThumbnailUtils, which returns null when no frame can be
     * decoded.
     */
    public Bitmap getVieoThumbnail(String filePath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }
    public void scanVideo(Context context, OnResultListener listener) {
        scan(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, listener);
    }
}
