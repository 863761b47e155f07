/*
 * Finds videos in the media store that lie inside the QQ-named folders, as a singleton that hands
 * the query to BaseScanManager.scan. It uses the same MIME list as the other video managers. Here
 * formatDirString keeps rows inside the listed folders, where OtherVideoScanManager leaves those
 * same folders out.
 */
package com.zennotia.scanfilesdkwx.scan.video;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class QQVideoScanManager extends BaseScanManager {

    private List<String> mMimeTypes;

    private static QQVideoScanManager instance;
    private QQVideoScanManager() {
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

    public static QQVideoScanManager getInstance() {
        if (instance == null) {
            synchronized (QQVideoScanManager.class) {
                if (instance == null) {
                    instance = new QQVideoScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ignored while scaning is set. The folders carry slashes on both ends, as they do in the
     * exclusion list of OtherVideoScanManager. Unlike the image walk, this finds only files the
     * media store has indexed.
     */
    public void scanQQVideo(Context context, int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            Uri uri = MediaStore.Files.getContentUri("external");
            List<String> dirs = new ArrayList<>();
            dirs.add("/tencent/MobileQQ/");
            dirs.add("/Android/data/com.tencent.mobileqq/");
            String sel = formatMineTypeString(mMimeTypes) + " AND " + formatDirString(dirs);
            scan(context, uri, sel, resultListener);
        }
    }
}
