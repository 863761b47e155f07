package com.raldalor.common.fileviewlibs;

import android.os.Handler;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 供weex调用的文件扫描模块
 */
public class FileSearchModule extends WXModule {
    /**
     * Static, so every module instance shares one guard per media kind. It is set when a scan
     * starts and cleared by FileSearchThread.setRunFlag. While it is true, a second request of the
     * same kind is ignored.
     */
    public static volatile boolean SEARCH_FLAG1 = false; // 扫描线程启动过一次，标记flag1就置为true
    public static volatile boolean SEARCH_FLAG2 = false; // 扫描线程启动过一次，标记flag2就置为true
    public static volatile boolean SEARCH_FLAG3 = false; // 扫描线程启动过一次，标记flag3就置为true
    public static volatile boolean SEARCH_FLAG4 = false; // 扫描线程启动过一次，标记flag4就置为true

    /**
     * Each field holds the consumer thread of the latest scan of one kind. scanStop reaches
     * through these fields, and does nothing for a kind not yet started on this instance.
     */
    private FileSearchThread fileThread1, fileThread2, fileThread3, fileThread4;
    /**
     * Created when the class loads. It binds to the looper of the loading thread, and
     * getVideoThumb posts results to it.
     */
    static final Handler handler = new Handler();

    /**
     * 开始扫描图片文件
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次返回文件个数
     * @param callback 回调方法，每次可通过this.invoke回调来返回当前扫描到的文件信息数据，this.invoke回调必须放在UI线程
     */
    @JSMethod(uiThread = true)
    public void scanImage(final int type, final int checkHead, final int count, JSCallback callback) {
        // The flag is checked and set here on the UI thread. FileSearchThread.setRunFlag clears it
        // when the scan ends or is stopped, which allows the next start.
        if(!FileSearchModule.SEARCH_FLAG1 && ToolUtils.isTimeOK()) {
            FileSearchModule.SEARCH_FLAG1 = true;
            // The Handler is built here on the UI thread, so batches posted by the consumer are
            // delivered on the UI thread, as JSCallback requires.
            final FileSearchThread fileThread = new FileSearchThread(new Handler(), callback, count);
            this.fileThread1 = fileThread;
            // The consumer starts before the producer, so batches are drained as soon as ScanUtils
            // queues them. The walk takes this thread, not the field that a later scan replaces.
            fileThread.start();
            // The directory walk runs on its own thread. It feeds fileThread.curList, and the
            // consumer thread empties it.
            new Thread() {
                public void run() {
                    ScanUtils.scanImage(fileThread, type, checkHead, count);
                }
            }.start();
        }
    }

    /**
     * 开始扫描视频文件
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次返回文件个数
     * @param callback 回调方法，每次可通过this.invoke回调来返回当前扫描到的文件信息数据，this.invoke回调必须放在UI线程
     */
    @JSMethod(uiThread = true)
    public void scanVideo(final int type, final int checkHead, final int count, JSCallback callback) {
        // Same pattern as scanImage, with SEARCH_FLAG2 guarding video scans.
        if(!FileSearchModule.SEARCH_FLAG2 && ToolUtils.isTimeOK()) {
            FileSearchModule.SEARCH_FLAG2 = true;
            final FileSearchThread fileThread = new FileSearchThread(new Handler(), callback, count);
            this.fileThread2 = fileThread;
            fileThread.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanVideo(fileThread, type, checkHead, count);
                }
            }.start();
        }
    }

    /**
     * 开始扫描音频文件
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次返回文件个数
     * @param callback 回调方法，每次可通过this.invoke回调来返回当前扫描到的文件信息数据，this.invoke回调必须放在UI线程
     */
    @JSMethod(uiThread = true)
    public void scanAudio(final int type, final int checkHead, final int count, JSCallback callback) {
        // Same pattern as scanImage, with SEARCH_FLAG3 guarding audio scans.
        if(!FileSearchModule.SEARCH_FLAG3 && ToolUtils.isTimeOK()) {
            FileSearchModule.SEARCH_FLAG3 = true;
            final FileSearchThread fileThread = new FileSearchThread(new Handler(), callback, count);
            this.fileThread3 = fileThread;
            fileThread.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanAudio(fileThread, type, checkHead, count);
                }
            }.start();
        }
    }

    /**
     * 开始扫描文档文件
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次返回文件个数
     * @param callback 回调方法，每次可通过this.invoke回调来返回当前扫描到的文件信息数据，this.invoke回调必须放在UI线程
     */
    @JSMethod(uiThread = true)
    public void scanDoct(final int type, final int checkHead, final int count, JSCallback callback) {
        // Same pattern as scanImage, with SEARCH_FLAG4 guarding document scans.
        if(!FileSearchModule.SEARCH_FLAG4 && ToolUtils.isTimeOK()) {
            FileSearchModule.SEARCH_FLAG4 = true;
            final FileSearchThread fileThread = new FileSearchThread(new Handler(), callback, count);
            this.fileThread4 = fileThread;
            fileThread.start();
            new Thread() {
                public void run() {
                    ScanUtils.scanDoct(fileThread, type, checkHead, count);
                }
            }.start();
        }
    }


    @JSMethod(uiThread = true)
    public void scanStop(int type) {
        // Here type selects the media kind (1 image, 2 video, 3 audio, 4 document), not the scan
        // area used by the scan methods. Any other value, or a kind not started here, does nothing.
        switch (type) {
            case 1:
                // This clears runFlag and the matching SEARCH_FLAG. searchFile checks that flag on
                // each directory and stops descending. The consumer still drains batches already
                // queued before it exits.
                if (this.fileThread1 != null) {
                    this.fileThread1.setRunFlag(1, false);
                }
                break;
            case 2:
                if (this.fileThread2 != null) {
                    this.fileThread2.setRunFlag(2, false);
                }
                break;
            case 3:
                if (this.fileThread3 != null) {
                    this.fileThread3.setRunFlag(3, false);
                }
                break;
            case 4:
                if (this.fileThread4 != null) {
                    this.fileThread4.setRunFlag(4, false);
                }
                break;
        }
    }

    @JSMethod(uiThread = true)
    public void getVideoThumb(final String videoPath, final JSCallback jsCallback) {
        // The thumbnail is decoded and written off the UI thread, and only the resulting path is
        // posted back.
        new Thread() {
            public void run() {
                final String path = ToolUtils.getVideoThumb(videoPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path is an empty string when no thumbnail could be produced.
                        jsCallback.invoke(path);
                    }
                });
            }
        }.start();
    }

}
