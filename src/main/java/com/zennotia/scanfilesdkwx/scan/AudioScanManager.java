/*
 * Lists audio files from external storage by running the shared content-provider scan on the audio
 * collection with no filter, through one lazily created shared instance.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.content.Context;
import android.provider.MediaStore;

/*****************************************************
 * 扫描音频文件管理器
 *****************************************************/

public class AudioScanManager extends BaseScanManager {
    private static AudioScanManager instance;
    public static AudioScanManager getInstance() {
        if(instance == null)
            synchronized (AudioScanManager.class) {
                if(instance == null)
                    instance = new AudioScanManager();
            }
        return instance;
    }

    private AudioScanManager() { }

    public void scanAudio(Context context, OnResultListener listener) {
        // Unlike the album scan, this starts even while a scan is running.
        scan(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, listener);
    }
}
