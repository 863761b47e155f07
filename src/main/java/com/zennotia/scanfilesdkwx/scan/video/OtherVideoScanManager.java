/*
 * Finds videos through the media store that lie outside the camera and chat-app folders, as a
 * singleton that passes the query to BaseScanManager.scan. The selection joins the MIME clause
 * from mMimeTypes and the exclusion clause from mNoDirs with AND, so a row must have a listed type
 * and lie in none of the listed folders. Unlike OtherImageScanManager, the screenshot folder is
 * not excluded here.
 */
package com.zennotia.scanfilesdkwx.scan.video;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class OtherVideoScanManager extends BaseScanManager {

    /**
     * The same list as in the QQ and WX video managers, so the three queries differ only in their
     * folder clause.
     */
    private List<String> mMimeTypes;
    private List<String> mNoDirs;

    private static OtherVideoScanManager instance;
    private OtherVideoScanManager() {
        mMimeTypes = new ArrayList<>();
        mNoDirs = new ArrayList<>();

        mMimeTypes.add("video/mpeg");
        mMimeTypes.add("video/mpg");
        mMimeTypes.add("video/avi");
        mMimeTypes.add("video/x-msvideo");
        mMimeTypes.add("video/3gpp");
        mMimeTypes.add("video/mp4");
        mMimeTypes.add("video/flv");
        mMimeTypes.add("video/3gp");

        mNoDirs.add("/DCIM/Camera/");
        mNoDirs.add("/tencent/MicroMsg/");
        mNoDirs.add("/Android/data/com.tencent.mm/");
        mNoDirs.add("/tencent/MobileQQ/");
        mNoDirs.add("/Android/data/com.tencent.mobileqq/");
    }

    public static OtherVideoScanManager getInstance() {
        if (instance == null) {
            synchronized (OtherVideoScanManager.class) {
                if (instance == null) {
                    instance = new OtherVideoScanManager();
                }
            }
        }
        return instance;
    }
    /**
     * A call while scaning is set is ignored, which keeps the running scan's callbackCount and
     * listener.
     */
    public void scanOtherVideo(Context context, int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            Uri uri = MediaStore.Files.getContentUri("external");
            String sel = formatMineTypeString(mMimeTypes) + " AND " + formatNoDirString(mNoDirs);
            scan(context, uri, sel, resultListener);
        }
    }
}
