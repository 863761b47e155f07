/*
 * Finds Office and PDF documents under QQ's folders on shared external storage. One lazily created
 * instance stores fixed MIME type and extension lists. scanQQAttachment adds a folder condition to
 * these lists to build a selection. It hands the selection, the external Files URI and the
 * listener to the inherited scan.
 */
package com.zennotia.scanfilesdkwx.scan.file;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class QQAttachmentScanManager extends BaseScanManager {
    private static QQAttachmentScanManager instance = null;
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();

    private QQAttachmentScanManager() {
        super();

        mMimeTypes.add("application/msword");
        mMimeTypes.add("application/vnd.ms-excel");
        mMimeTypes.add("application/x-xls");
        mMimeTypes.add("application/vnd.ms-powerpoint");
        mMimeTypes.add("application/x-ppt");
        mMimeTypes.add("application/pdf");

        mExts.add(".doc");
        mExts.add(".docx");
        mExts.add(".xls");
        mExts.add(".xlsx");
        mExts.add(".ppt");
        mExts.add(".pptx");
        mExts.add(".pdf");
    }

    /**
     * The instance is built on the first call. The lock is entered only while it is null, and the
     * inner check prevents a second instance if two threads race.
     */
    public static QQAttachmentScanManager getInstance() {
        if (instance == null) {
            synchronized (QQAttachmentScanManager.class) {
                if (instance == null) {
                    instance = new QQAttachmentScanManager();
                }
            }
        }

        return instance;
    }

    public void scanQQAttachment(Context context, int callbackCount, OnResultListener onResultListener) {
        if (scaning) {
            return;
        }

        this.callbackCount = callbackCount;

        // volume name 为“external”表示扫描外部存储(外部存储设备和SD卡)。volume name 为“internal”表示扫描内部存储。
        Uri uri = MediaStore.Files.getContentUri("external");

        // A fresh folder list is built on every call. It restricts the results to these two QQ
        // locations.
        List<String> dirs = new ArrayList<>();
        dirs.add("/tencent/MobileQQ/");
        dirs.add("/Android/data/com.tencent.mobileqq/");

        // Because of the parentheses, a document must match the type test and also lie in one of
        // the listed folders.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ") AND " + formatDirString(dirs);

        scan(context, uri, selection, onResultListener);
    }
}
