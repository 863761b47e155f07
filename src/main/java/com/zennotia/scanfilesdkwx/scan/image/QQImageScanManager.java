/*
 * Walks the QQ-named folders for images by reusing the whole file walk and signature check of
 * WXImageScanManager. Only the folder list and the rule for extensionless files differ.
 */
package com.zennotia.scanfilesdkwx.scan.image;

import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class QQImageScanManager extends WXImageScanManager {

    private static QQImageScanManager instance;
    public static QQImageScanManager getInstance() {
        if (instance == null) {
            synchronized (QQImageScanManager.class) {
                if (instance == null) {
                    instance = new QQImageScanManager();
                }
            }
        }
        return instance;
    }
    private QQImageScanManager() {
    }

    /**
     * The folders are relative; the inherited scan resolves them against external storage and
     * ignores the call while scaning is set.
     */
    public void scanQQImage(int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            List<String> dirs = new ArrayList<>();
            dirs.add("tencent/MobileQQ");
            dirs.add("Android/data/com.tencent.mobileqq");
            scan(dirs, resultListener);
        }
    }

    /**
     * Returning false sends every extensionless file down the size-limit and convertFile path
     * instead of straight to handleFile.
     */
    @Override
    protected boolean checkFileDir(String dir) {
        return false;
    }

}
