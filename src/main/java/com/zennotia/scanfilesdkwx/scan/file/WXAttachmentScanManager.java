/*
 * Finds Office and PDF documents under WeChat's folders on shared external storage. One lazily
 * created instance holds fixed MIME type and extension lists. scanWXAttachment combines these with
 * a folder condition into a selection. It passes the selection, the external Files URI and the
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

public class WXAttachmentScanManager extends BaseScanManager {
    private static WXAttachmentScanManager instance = null;
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();

    private WXAttachmentScanManager() {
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

    public static WXAttachmentScanManager getInstance() {
        if (instance == null) {
            synchronized (WXAttachmentScanManager.class) {
                if (instance == null) {
                    instance = new WXAttachmentScanManager();
                }
            }
        }

        return instance;
    }

    /**
     * A call made while the inherited scaning flag is set returns immediately. It leaves
     * callbackCount and the running query unchanged.
     */
    public void scanWXAttachment(Context context, int callbackCount, OnResultListener onResultListener) {
        if (scaning) {
            return;
        }

        this.callbackCount = callbackCount;

        // volume name 为“external”表示扫描外部存储(外部存储设备和SD卡)。volume name 为“internal”表示扫描内部存储。
        Uri uri = MediaStore.Files.getContentUri("external");

        List<String> dirs = new ArrayList<>();
        // These entries have no trailing slash, unlike the QQ list. formatDirString gets them
        // exactly as written.
        dirs.add("/tencent/MicroMsg");
        dirs.add("/Android/data/com.tencent.mm");

        // The type alternatives are grouped first, so the folder condition applies to both of
        // them.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ") AND " + formatDirString(dirs);

        scan(context, uri, selection, onResultListener);
    }
}
