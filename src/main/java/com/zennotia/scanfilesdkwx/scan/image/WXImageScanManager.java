/*
 * Walks chat-app folders on external storage on a background thread and reports the files that
 * really are images, as a singleton that QQImageScanManager extends. scan starts the walk, and
 * scanFile recurses through folders, picking files by extension or, when there is none, by folder
 * and size. handleFile queues each pick on a thread pool, where checkFile reads the first bytes
 * and keeps the file only when they match a known signature. Kept files reach mHandler as message
 * 1, and after the pool drains, message 2 carries mTempArray. The pool is created lazily and
 * dropped after each walk.
 */
package com.zennotia.scanfilesdkwx.scan.image;

import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennotia.scanfilesdkwx.scan.BaseScanManager;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class WXImageScanManager extends BaseScanManager {

    /**
     * Lowercase hex prefixes compared with the start of each file's header string.
     */
    private List<String> mHeaders;
    /**
     * Extensions, matched without case, whose files are queued whatever their size.
     */
    private List<String> mExts;
    private ExecutorService mExecutorService;
    // The image folder of any account: the folder above it is named by the account's hash.
    private static final Pattern IMAGE2_DIR = Pattern.compile(".*/Android/data/com\\.tencent\\.mm/MicroMsg/[0-9a-f]{32}/image2/.*");

    private static WXImageScanManager instance;
    /**
     * Protected so that QQImageScanManager inherits the lists set up here.
     */
    protected WXImageScanManager() {
        mHeaders = new ArrayList<>();
        mExts = new ArrayList<>();
        mExecutorService = null;

        // File signatures: GIF, PNG, JPEG
        mHeaders.add("47494638");
        mHeaders.add("89504e470d0a1a0a");
        mHeaders.add("ffd8ff");

        mExts.add("jpg");
        mExts.add("jpeg");
        mExts.add("png");
        mExts.add("gif");
        mExts.add("bmp");
    }

    public static WXImageScanManager getInstance() {
        if (instance == null) {
            synchronized (WXImageScanManager.class) {
                if (instance == null) {
                    instance = new WXImageScanManager();
                }
            }
        }
        return instance;
    }

    public void scanWXImage(int callbackCount, OnResultListener resultListener) {
        if (!scaning) {
            this.callbackCount = callbackCount;
            List<String> dirs = new ArrayList<>();
            dirs.add("tencent/MicroMsg");
            dirs.add("Android/data/com.tencent.mm");
            scan(dirs, resultListener);
        }
    }

    /**
     * A null or empty list returns at once and leaves scaning unset; otherwise the state is set on
     * the caller's thread before the walker starts, so a second call that checks scaning sees the
     * walk as running.
     */
    protected void scan(final List<String> dirs, OnResultListener resultListener) {
        if (dirs == null || dirs.size() <= 0) {
            return;
        }
        mResultListener = resultListener;
        scaning = true;
        total = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanFile(dirs);
            }
        }).start();
    }

    private void scanFile(List<String> dirs) {
        for (String dir : dirs) {
            scanFile(new File(Environment.getExternalStorageDirectory(), dir));
        }
        // Waiting for the pool keeps the order: every message 1 from a queued check is sent before
        // message 2. If no file was ever queued, the pool is null and message 2 goes out at once.
        if (mExecutorService != null) {
            try {
                mExecutorService.shutdown();
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }
        Message msg = Message.obtain();
        msg.what = 2;
        // A walk with nothing left over still ends with an array, and the next walk starts empty.
        msg.obj = mTempArray != null ? mTempArray : new JSONArray();
        mTempArray = null;
        mHandler.sendMessage(msg);
    }

    /**
     * Missing folders and plain files fail isDirectory, and a null from listFiles, such as from an
     * unreadable folder, is skipped as well.
     */
    private void scanFile(final File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Clearing scaning stops the walk at the next entry on every level of the
                // recursion.
                if (!scaning) break;
                if (file.isDirectory()) {
                    scanFile(file);
                } else {
                    final long size = file.length();
                    // Empty files are never checked.
                    if (size <= 0) {
                        continue;
                    }
                    String ext = getFileExt(file.getName());
                    // A file with no extension goes straight to handleFile inside an image2
                    // folder; elsewhere it is taken only below 5 * 1024 * 1024 = 5,242,880 bytes,
                    // and it first goes through convertFile.
                    if (TextUtils.isEmpty(ext)) {
                        if (checkFileDir(file.getAbsolutePath())) {
                            handleFile(file);
                        } else {
                            if (size < 5 * 1024 * 1024) {
                                handleFile(convertFile(file));
                            }
                        }
                    } else if (checkImageExt(ext)) {
                        // A file with a listed extension, such as "PNG", is queued at any size;
                        // other extensions are skipped.
                        handleFile(file);
                    }
                }
            }
        }
    }

    /**
     * The pool is sized by availableProcessors, so an 8-core device runs 8 checks at once.
     */
    private void handleFile(final JSONObject obj) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread: only the "path" entry is read, and a file whose header
                // fails the check sends nothing.
                String filePath = obj.getString("path");
                if (checkFile(filePath)) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private boolean checkImageExt(String ext) {
        for (String imageExt : mExts) {
            if (imageExt.equalsIgnoreCase(ext)) return true;
        }
        return false;
    }

    /**
     * The pattern must match the whole absolute path, so a file anywhere below an image2 folder
     * whose parent is a 32-character lowercase hex folder gives true.
     */
    protected boolean checkFileDir(String dir) {
        if (IMAGE2_DIR.matcher(dir).matches()) {
            return true;
        }
        return false;
    }

    /**
     * An empty mHeaders or an empty header string gives false. Asking for 8 bytes covers the
     * longest signature, the 8-byte PNG one of 16 hex digits; a header that starts with "ffd8ff"
     * matches the third entry.
     */
    private boolean checkFile(String filePath) {
        if (mHeaders.size() > 0) {
            String curHeader = getFileHeader(filePath, 8);
            if (!TextUtils.isEmpty(curHeader)) {
                for (String header : mHeaders) {
                    if (curHeader.startsWith(header)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
