/*
 * Finds images through the media store that lie outside the camera, screenshot and chat-app
 * folders, as a singleton that hands the query to BaseScanManager.scan. The selection joins the
 * MIME clause built from mMimeTypes and the exclusion clause built from mNoDirs with AND, so a row
 * must pass both.
 */
package com.zennotia.scanfilesdkwx.scan.image;

import android.content.Context;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class OtherImageScanManager extends BaseScanManager {

    private List<String> mMimeTypes;
    /**
     * Folders left out of the result: the folders the WX and QQ image managers walk themselves,
     * plus the camera and screenshot folders.
     */
    private List<String> mNoDirs;

    private static OtherImageScanManager instance;
    private OtherImageScanManager() {
        mMimeTypes = new ArrayList<>();
        mNoDirs = new ArrayList<>();

        mMimeTypes.add("image/gif");
        mMimeTypes.add("image/jpeg");
        mMimeTypes.add("image/jpg");
        mMimeTypes.add("image/png");
        mMimeTypes.add("image/bmp");

        mNoDirs.add("/DCIM/Camera/");
        mNoDirs.add("/Pictures/Screenshots/");
        mNoDirs.add("/tencent/MicroMsg/");
        mNoDirs.add("/Android/data/com.tencent.mm/");
        mNoDirs.add("/tencent/MobileQQ/");
        mNoDirs.add("/Android/data/com.tencent.mobileqq/");
    }

    public static OtherImageScanManager getInstance() {
        if (instance == null) {
            synchronized (OtherImageScanManager.class) {
                if (instance == null) {
                    instance = new OtherImageScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * A call while scaning is set does nothing, so the callbackCount and listener of a running
     * scan are never replaced; the "external" volume of MediaStore.Files holds every file type,
     * which is why the MIME clause is needed.
     */
    public void scanOtherImage(Context context, int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            scan(context, MediaStore.Files.getContentUri("external"), formatMineTypeString(mMimeTypes) + " AND " + formatNoDirString(mNoDirs), resultListener);
        }
    }
}
