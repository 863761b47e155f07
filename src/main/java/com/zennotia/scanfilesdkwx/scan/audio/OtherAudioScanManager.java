/*
 * Finds audio files on shared external storage that lie outside the QQ and WeChat folders covered
 * by the other audio managers. One lazily created instance holds three fixed lists: MIME types,
 * extensions and excluded directories. scanOtherAudio joins these lists into one selection string.
 * It passes that string, the external Files content URI and the listener to the inherited scan.
 */
package com.zennotia.scanfilesdkwx.scan.audio;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class OtherAudioScanManager extends BaseScanManager {
    private static OtherAudioScanManager instance = null;
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();
    /**
     * Folders whose contents are left out of the results. These are the same four locations, with
     * trailing slashes, that the QQ and WX audio managers search.
     */
    private List<String> mNoDirs = new ArrayList<>();

    private OtherAudioScanManager() {
        super();

        mMimeTypes.add("audio/x-mpeg");
        mMimeTypes.add("audio/mpeg");
        mMimeTypes.add("audio/x-wav");
        mMimeTypes.add("audio/wav");
        mMimeTypes.add("audio/midi");
        mMimeTypes.add("audio/mp3");
        mMimeTypes.add("audio/amr");
        mMimeTypes.add("audio/aac");
        mMimeTypes.add("audio/aac-adts");
        mMimeTypes.add("audio/quicktime");

        mExts.add(".mp3");
        mExts.add(".wav");
        mExts.add(".midi");
        mExts.add(".amr");
        mExts.add(".aac");
        mExts.add(".flac");

        mNoDirs.add("/tencent/MicroMsg/");
        mNoDirs.add("/Android/data/com.tencent.mm/");
        mNoDirs.add("/tencent/MobileQQ/");
        mNoDirs.add("/Android/data/com.tencent.mobileqq/");
    }

    public static OtherAudioScanManager getInstance() {
        if (instance == null) {
            synchronized (OtherAudioScanManager.class) {
                if (instance == null) {
                    instance = new OtherAudioScanManager();
                }
            }
        }

        return instance;
    }

    public void scanOtherAudio(Context context, int callbackCount, OnResultListener onResultListener) {
        // While the inherited scaning flag is set, the call returns at once. A running scan
        // therefore keeps its own callbackCount, and the new listener is never used.
        if (scaning) {
            return;
        }

        this.callbackCount = callbackCount;

        // volume name 为“external”表示扫描外部存储(外部存储设备和SD卡)。volume name 为“internal”表示扫描内部存储。
        Uri uri = MediaStore.Files.getContentUri("external");

        // The parentheses keep the MIME test and the extension test as one alternative. Without
        // them, SQL gives AND higher precedence than OR, so the folder exclusion would apply only
        // to the extension test.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ") AND " + formatNoDirString(mNoDirs);

        scan(context, uri, selection, onResultListener);
    }
}
