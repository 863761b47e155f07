/*
 * Finds Word, Excel, PowerPoint and PDF documents on shared external storage that lie outside the
 * QQ and WeChat folders. One lazily created instance keeps three lists: MIME types, extensions and
 * excluded folders. scanOtherAttachment turns these lists into one selection. It passes the
 * selection, the external Files URI and the listener to the inherited scan.
 */
package com.zennotia.scanfilesdkwx.scan.file;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class OtherAttachmentScanManager extends BaseScanManager {
    private static OtherAttachmentScanManager instance = null;
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();
    /**
     * Folders whose files are left out. They are the four locations, with trailing slashes, that
     * the QQ and WX attachment managers search.
     */
    private List<String> mNoDirs = new ArrayList<>();

    private OtherAttachmentScanManager() {
        super();

        // Only the older Office MIME types are listed. The .docx, .xlsx and .pptx formats appear
        // only in the extension list, so they are covered by the extension side of the OR.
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

        mNoDirs.add("/tencent/MicroMsg/");
        mNoDirs.add("/Android/data/com.tencent.mm/");
        mNoDirs.add("/tencent/MobileQQ/");
        mNoDirs.add("/Android/data/com.tencent.mobileqq/");
    }

    public static OtherAttachmentScanManager getInstance() {
        if (instance == null) {
            synchronized (OtherAttachmentScanManager.class) {
                if (instance == null) {
                    instance = new OtherAttachmentScanManager();
                }
            }
        }

        return instance;
    }

    public void scanOtherAttachment(Context context, int callbackCount, OnResultListener onResultListener) {
        // While scaning is set, the call does nothing. It does not overwrite the running scan's
        // callbackCount.
        if (scaning) {
            return;
        }

        this.callbackCount = callbackCount;

        // volume name 为“external”表示扫描外部存储(外部存储设备和SD卡)。volume name 为“internal”表示扫描内部存储。
        Uri uri = MediaStore.Files.getContentUri("external");

        // The parentheses make the folder exclusion apply to both the MIME alternative and the
        // extension alternative.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ") AND " + formatNoDirString(mNoDirs);

        scan(context, uri, selection, onResultListener);
    }
}
