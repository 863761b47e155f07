/*
 * Finds office documents and PDFs on external storage by querying the Files collection. The
 * selection matches a row whose MIME type is in one list or whose path ends with a suffix from
 * another. Both lists are filled once in the private constructor and read on each scan.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/*****************************************************
 * 扫描附件管理器
 *****************************************************/

public class AttachmentScanManager extends BaseScanManager {
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();

    private static AttachmentScanManager instance;
    private AttachmentScanManager() {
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

    public static AttachmentScanManager getInstance() {
        if(instance == null)
            synchronized (AttachmentScanManager.class) {
                if(instance == null)
                    instance = new AttachmentScanManager();
            }
        return instance;
    }

    public void scanAttachment(Context context, OnResultListener listener) {
        // Gives "((mime_type='application/msword' or ...) OR (_data LIKE '%.doc' OR ...))"; a
        // suffix matches only at the path end, so a.docx matches '%.docx' but not '%.doc'.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ")";
        scan(context, MediaStore.Files.getContentUri("external"), selection, listener);
    }
}
