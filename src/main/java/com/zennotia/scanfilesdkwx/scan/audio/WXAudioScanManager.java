/*
 * Finds audio files stored under WeChat's folders on shared external storage. One lazily created
 * instance holds fixed lists of MIME types and extensions. scanWXAudio joins these with a folder
 * condition into one selection. It passes the selection, the external Files URI and the listener
 * to the inherited scan.
 */
package com.zennotia.scanfilesdkwx.scan.audio;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class WXAudioScanManager extends BaseScanManager {
    private static WXAudioScanManager instance = null;
    private List<String> mMimeTypes = new ArrayList<>();
    private List<String> mExts = new ArrayList<>();

    private WXAudioScanManager() {
        super();

        // These MIME and extension lists are identical to those in the other two audio managers.
        // If a format is added here but not there, the three scans stop covering the same formats.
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
    }

    public static WXAudioScanManager getInstance() {
        if (instance == null) {
            synchronized (WXAudioScanManager.class) {
                if (instance == null) {
                    instance = new WXAudioScanManager();
                }
            }
        }

        return instance;
    }

    public void scanWXAudio(Context context, int callbackCount, OnResultListener onResultListener) {
        // If the inherited scaning flag is already set, nothing is stored or queried, and this
        // listener is never called.
        if (scaning) {
            return;
        }

        this.callbackCount = callbackCount;

        // volume name 为“external”表示扫描外部存储(外部存储设备和SD卡)。volume name 为“internal”表示扫描内部存储。
        Uri uri = MediaStore.Files.getContentUri("external");

        List<String> dirs = new ArrayList<>();
        // Both folder entries here have no trailing slash, unlike the QQ and excluded lists.
        // formatDirString receives them exactly as written.
        dirs.add("/tencent/MicroMsg");
        dirs.add("/Android/data/com.tencent.mm");

        // The grouped type test means the folder condition applies to a match from either the MIME
        // list or the extension list.
        String selection = "(" + formatMineTypeString(mMimeTypes) + " OR " + formatExtString(mExts) + ") AND " + formatDirString(dirs);

        scan(context, uri, selection, onResultListener);
    }
}
