/*
 * Finds image files on external storage in one of two ways and hands the result as a JSON array to
 * a listener. One way walks given folders on disk; the other queries the media store filtered by
 * folder and MIME type. A file counts as an image if its extension or MIME type is on a
 * configurable list; any other file is checked on a thread pool by comparing its first bytes
 * against configured hex prefixes. Each scan runs on its own thread under the instance lock, waits
 * for all pool tasks to finish, then posts the image entries through a Handler to the listener.
 */
package com.zennotia.scanfilesdkwx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// 扫描本地图片的类
// 可以独立于扫描文件
// 支持根据图片的MimeType和图片的Header进行比较校验
public class ImageScanManager {

    /**
     * One candidate file collected by a scan; the folder walk never sets mimeType, so it stays
     * null in the JSON.
     */
    public static class FileInfo {
        public String path;
        public String title;
        public String mimeType;
        public long date;
        public long size;
        /**
         * Set to true by an extension or MIME match during the scan, or by a pool task after a
         * header check; handleJsonData reads it only after the pool has terminated.
         */
        public boolean isImage = false;
    }

    /**
     * Lazily created by getInstance; the Handler field is built in the constructor, so the thread
     * that first calls getInstance decides where results are delivered.
     */
    private static ImageScanManager instance;

    /**
     * Columns read per row by scanInThread; each is looked up with getColumnIndexOrThrow, so a
     * missing one fails only that row.
     */
    private String[] mProjections = new String[] {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };

    /**
     * Used twice: to build the MIME filter of the media store query, and to mark a row as an image
     * by exact string match.
     */
    private List<String> mMimeTypes = new ArrayList<>();

    // 文件头部
    private List<String> mHeaders = new ArrayList<>();

    // 图片文件后缀
    private List<String> mExts = new ArrayList<>();

    // 不扫描的文件后缀
    private List<String> mNoExts = new ArrayList<>();

    /**
     * Shared result list of the current scan, cleared at the start of each scan under the instance
     * lock; pool tasks write only the isImage flag of entries already in it.
     */
    private List<FileInfo> mFileInfos = new ArrayList<>();

    /**
     * Created on first use by handleFileInfo or handleFileInfos, then shut down and set back to
     * null at the end of each scan, so every scan gets a fresh pool.
     */
    private ExecutorService mExecutorService = null;

    private int mIndex = 0;
    /**
     * Read before each cursor row in scanInThread; only the media store scan checks it, the folder
     * walk ignores it.
     */
    private volatile boolean scaning = false;
    private List<String> mTempPaths = new ArrayList<>();

    /**
     * Listener of the scan now running; it is paired with the JSON in handleJsonData, so a scan
     * waiting for the lock cannot take another scan's result.
     */
    private FileScanManager.OnResultListener mResultListener = null;

    /**
     * Double-checked creation under the class lock, so concurrent first calls create one instance.
     */
    public static ImageScanManager getInstance() {
        if (instance == null) {
            synchronized (ImageScanManager.class) {
                if (instance == null){
                    instance = new ImageScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the default lists; header entries are lowercase hex text compared as prefixes against
     * a file's leading bytes, and the skip list is checked before the image extension list.
     */
    private ImageScanManager() {
        mMimeTypes.add("image/gif");
        mMimeTypes.add("image/jpeg");
        mMimeTypes.add("image/jpg");
        mMimeTypes.add("image/png");
        mMimeTypes.add("image/bmp");

        mHeaders.add("47494638");
        mHeaders.add("89504e470d0a1a0a");
        mHeaders.add("ffd8ff");

        mExts.add(".jpg");
        mExts.add(".jpeg");
        mExts.add(".png");
        mExts.add(".gif");
        mExts.add(".bmp");

        // 不扫描的文件格式
        mNoExts.add(".nomedia");
        mNoExts.add(".amr");
        mNoExts.add(".mp4");
        mNoExts.add(".mp3");
        mNoExts.add(".js");
        mNoExts.add(".css");
        mNoExts.add(".log");
        mNoExts.add(".xlog");
        mNoExts.add(".pcm");
        mNoExts.add(".apk");
        mNoExts.add(".ttf");
        mNoExts.add(".cfg");
        mNoExts.add(".json");
        mNoExts.add(".xml");
        mNoExts.add(".DS_Store");
    }

    // 添加文件MimeType
    public void addImageMimeType(String type) {
        // Null or empty input is ignored; the type is lowercased and added only once, so adding
        // "IMAGE/PNG" twice leaves a single "image/png".
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (!mMimeTypes.contains(type)) {
                mMimeTypes.add(type);
            }
        }
    }

    // 移除文件MimeType
    public void removeImageMimeType(String type) {
        // Lowercases before lookup, so the remove matches what addImageMimeType stored.
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (mMimeTypes.contains(type)) {
                mMimeTypes.remove(type);
            }
        }
    }

    // 移除所有MimeType
    public void removeAllImageMimeTypes() {
        // With an empty list formatMineTypeString returns null, so the query loses its MIME filter
        // and no row is marked an image by type alone.
        mMimeTypes.clear();
    }

    // 添加文件头部
    public void addImageHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (!mHeaders.contains(header)) {
                mHeaders.add(header);
            }
        }
    }

    // 移除文件头部
    public void removeImageHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (mHeaders.contains(header)) {
                mHeaders.remove(header);
            }
        }
    }

    // 移除所有头部
    public void removeAllImageHeaders() {
        // With no headers checkFile returns false for every file, so only an extension or MIME
        // match can mark an image.
        mHeaders.clear();
    }

    // 添加文件后缀
    public void addImageExt(String ext) {
        // The extension is lowercased but checkFileExt compares it to the path as written, so
        // "A.JPG" does not match ".jpg" and goes to the header check.
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (!mExts.contains(ext)) {
                mExts.add(ext);
            }
        }
    }

    // 移除文件后缀
    public void removeImageExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (mExts.contains(ext)) {
                mExts.remove(ext);
            }
        }
    }

    // 移除所有后缀
    public void removeAllImageExts() {
        mExts.clear();
    }

    // 扫描文件, 扫描结果转换为json格式
    public void scanWeixin(FileScanManager.OnResultListener listener) {
        // Walks two fixed folders under the external storage root, relative to that root, and
        // reports through the listener.
        List<String> dirNames = new ArrayList<>();
        dirNames.add("tencent/MicroMsg");
        dirNames.add("Android/data/com.tencent.mm");
        scan(dirNames, listener);
    }

    public void scanQQ(FileScanManager.OnResultListener listener) {
        List<String> dirNames = new ArrayList<>();
        dirNames.add("tencent/MobileQQ");
        dirNames.add("Android/data/com.tencent.mobileqq");
        scan(dirNames, listener);
    }

    /**
     * Folder walk on a new thread; a null or empty list starts nothing and the listener is never
     * called.
     */
    public void scan(final List<String> dirNames, final FileScanManager.OnResultListener listener) {
        if (dirNames != null && dirNames.size() > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Scans run one at a time, as they share the list, the pool and the listener;
                    // the list is cleared when this scan's turn comes.
                    synchronized (ImageScanManager.this) {
                        mResultListener = listener;
                        mFileInfos.clear();
                        scanFile(dirNames);
                    }
                }
            });
            thread.start();
        }
    }

    private void scanFile(List<String> dirNames) {
        for (String dirName : dirNames){
            // Each name is resolved under the external storage root; a missing folder yields
            // nothing since scanFile(File) only descends into directories.
            File file = new File(Environment.getExternalStorageDirectory(),dirName);
            scanFile(file);
        }
        if (mExecutorService != null) {
            try {
                mExecutorService.shutdown();
                // The walk thread blocks here until every queued header check has finished, so
                // isImage is final for all entries before handleJsonData reads them; without this
                // wait the JSON would list only files already known as images.
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }
        handleJsonData();
    }

    /**
     * Recursive walk that records every file in the size range not on the skip list; image
     * extensions are settled here, other files go to the pool.
     */
    private void scanFile(File file) {
        if (file.isDirectory()){
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files){
                    if (f.isDirectory()){
                        scanFile(f);
                    } else {
                        long size = f.length();
                        // Keeps files larger than 0 and below 20,971,520 bytes (20 × 1024 × 1024);
                        // a 20 MB file exactly is dropped.
                        if (size > 0 && size < 1024 * 1024 * 20) {
                            String path = f.getAbsolutePath();
                            // The skip list wins: "clip.mp4" is not recorded at all, so it never
                            // reaches the header check or the JSON.
                            if (!checkFileNoExt(path)) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.path = path;
                                fileInfo.size = size;
                                fileInfo.date = f.lastModified();
                                fileInfo.title = f.getName();
                                mFileInfos.add(fileInfo);
                                // A known extension marks the file at once without reading it; any
                                // other recorded file is queued for one header check per task.
                                if (!checkFileExt(path)) {
                                    handleFileInfo(fileInfo);
                                } else {
                                    fileInfo.isImage = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 更新文件
    public void refresh(Context context, MediaScannerConnection.OnScanCompletedListener listener) {
        // Asks the media scanner to scan the external storage root path so later media store
        // queries see new files; the listener is called by the platform when that scan completes.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        MediaScannerConnection.scanFile(context, new String[]{root}, null, listener);
    }

    // 扫描文件, 扫描结果转换为json格式
    public void scan(final Context context, final List<String> dirNames, final FileScanManager.OnResultListener listener) {
        // Media store scan on a new thread; the selection is built now, from the MIME list as it
        // is at this call.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final String selectionString = formatSelectionString(dirNames);
        // Set on the caller's thread before the worker starts, so a stop() issued after this line
        // ends the row loop before or during reading.
        scaning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One scan at a time, as in the folder walk.
                synchronized (ImageScanManager.this) {
                    mResultListener = listener;
                    mFileInfos.clear();
                    scanInThread(context, uri, selectionString, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                }
            }
        });
        thread.start();
    }

    // 停止扫描
    public void stop(){
        scaning = false;
    }

    /**
     * Reads rows newest first, marks listed MIME types as images, batches rows with no MIME type
     * for header checks, then waits for the pool and posts the JSON.
     */
    private void scanInThread(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = context.getContentResolver().query(uri, mProjections, selection, selectionArgs, sortOrder);
        // Current batch of rows without a MIME type; created on demand and handed off whole to the
        // pool.
        List<FileInfo> infos = null;
        if (cursor != null) {
            // The flag is tested before each move, so stop() leaves the remaining rows unread
            // while rows already collected still go into the JSON.
            while (scaning && cursor.moveToNext()) {
                try {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    // Rows with size 0 are not recorded.
                    if (size > 0) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        fileInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                        fileInfo.size = size;
                        // DATE_ADDED is in seconds since the epoch, while the folder walk stores
                        // lastModified in milliseconds, so "date" differs in unit between the two
                        // scans.
                        fileInfo.date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));
                        fileInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                        mFileInfos.add(fileInfo);

                        // 没有MimeType的文件按50个一批校验文件头部
                        if (TextUtils.isEmpty(fileInfo.mimeType)) {
                            if (infos == null) {
                                infos = new ArrayList<>();
                            }
                            infos.add(fileInfo);
                            // With 120 rows lacking a MIME type, two tasks of 50 are queued here
                            // and the last 20 are queued after the loop.
                            if (infos.size() == 50) {
                                handleFileInfos(infos);
                                infos = null;
                            }
                        } else if (mMimeTypes.contains(fileInfo.mimeType)) {
                            // A listed MIME type is taken as an image without a header check. With
                            // no types listed the query has no MIME filter, and such rows are not
                            // images.
                            fileInfo.isImage = true;
                        }
                    }
                } catch (Exception e) {
                    // A failing row is skipped and the loop goes on with the next one.
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        if (infos != null && infos.size() > 0) {  // 处理剩下的文件
            handleFileInfos(infos);
        }
        // Same wait as in the folder walk: the JSON is built only after every batch task has set
        // its flags.
        if (mExecutorService != null) {
            try {
                mExecutorService.shutdown();
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }
        handleJsonData();
    }

    // 将数据转换为json
    private void handleJsonData() {
        // Only entries flagged as images are written; each object carries title, mime_type, date,
        // size and path.
        JSONArray jsonArray = new JSONArray();
        for (FileInfo fileInfo : mFileInfos) {
            if (fileInfo.isImage){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", fileInfo.title);
                jsonObject.put("mime_type", fileInfo.mimeType);
                jsonObject.put("date", fileInfo.date);
                jsonObject.put("size", fileInfo.size);
                jsonObject.put("path", fileInfo.path);
                jsonArray.add(jsonObject);
            }
        }
        Message msg = Message.obtain();
        // The result goes with this scan's listener, which a later scan replaces. It is posted to
        // the handler, so onResult runs on the thread the handler was created with, not on the
        // scan thread.
        msg.obj = Pair.create(mResultListener, jsonArray);
        mHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Pair<FileScanManager.OnResultListener, JSONArray> result = (Pair<FileScanManager.OnResultListener, JSONArray>) msg.obj;
            // A scan started with a null listener still runs fully, but its result is dropped
            // here.
            if (result.first != null){
                result.first.onResult(result.second);
            }
        }
    };

    // 在线程池中校验单个文件
    private void handleFileInfo(final FileInfo fileInfo) {
        if (fileInfo != null) {
            // Pool size equals the available processor count at creation time.
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            }
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // 校验这些文件是否为图片
                    fileInfo.isImage = checkFile(fileInfo.path);
                }
            });
        }
    }

    /**
     * Queues one task for a whole batch, so a batch of 50 files is checked one after another on a
     * single pool thread.
     */
    private void handleFileInfos(final List<FileInfo> fileInfos) {
        if (fileInfos != null && fileInfos.size() > 0) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            }
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // 校验这些文件是否为图片
                    for (FileInfo fileInfo : fileInfos) {
                        fileInfo.isImage = checkFile(fileInfo.path);
                    }
                }
            });
        }
    }

    /**
     * Combines the folder and MIME filters with AND when both exist, uses whichever one exists
     * otherwise, and returns null for no filter, which the query reads as all rows.
     */
    private String formatSelectionString(List<String> dirNames){
        String selectionDirString = formatDirString(dirNames);
        String selectionMimeTypeString = formatMineTypeString();
        String selection = null;
        if (!TextUtils.isEmpty(selectionDirString)) {
            if (!TextUtils.isEmpty(selectionMimeTypeString)) {  // 文件目录数组与文件MimeType数组都存在
                selection ="(" + selectionDirString + " AND " + selectionMimeTypeString + ")";
            } else {  // 文件MimeType数组不存在
                selection = selectionDirString;
            }
        } else{
            if (!TextUtils.isEmpty(selectionMimeTypeString)) {  // 文件目录数组不存在
                selection = selectionMimeTypeString;
            }
        }
        return selection;
    }

    /**
     * For ["DCIM", "Pictures"] it builds "(DATA LIKE '%DCIM%' OR DATA LIKE '%Pictures%')", so a
     * folder name matches anywhere in the path, not only at the root.
     */
    private String formatDirString(List<String> dirNames){
        String dirSelection = null;
        if (dirNames != null && dirNames.size() > 0) {
            StringBuilder selectionDir = new StringBuilder();
            selectionDir.append("(");
            for (int i = 0; i < dirNames.size(); i++) {
                if (i > 0) {
                    selectionDir.append(" OR ");
                }
                String dirName = dirNames.get(i);
                selectionDir.append(MediaStore.Files.FileColumns.DATA);
                selectionDir.append(" LIKE '%");
                selectionDir.append(escapeSqlString(dirName));
                selectionDir.append("%'");
            }
            selectionDir.append(")");
            dirSelection = selectionDir.toString();
        }
        return dirSelection;
    }

    /**
     * Each listed type is followed by " OR ", and the closing "(MIME_TYPE IS NULL)" ends the
     * chain, so rows without a type always pass and go to the header check; for ["image/png"] the
     * result is "(MIME_TYPE='image/png' OR (MIME_TYPE IS NULL))".
     */
    private String formatMineTypeString(){
        String mimeTypeSelection = null;
        if (mMimeTypes != null && mMimeTypes.size() > 0) {  // 文件mimetype数组存在
            StringBuilder selectionMimeType = new StringBuilder();
            selectionMimeType.append("(");
            for (int i = 0; i < mMimeTypes.size(); i++) {
                selectionMimeType.append(MediaStore.Files.FileColumns.MIME_TYPE);
                selectionMimeType.append("='");
                selectionMimeType.append(escapeSqlString(mMimeTypes.get(i)));
                selectionMimeType.append("' OR ");
            }
            selectionMimeType.append("(");
            selectionMimeType.append(MediaStore.Files.FileColumns.MIME_TYPE);
            selectionMimeType.append(" IS NULL");
            selectionMimeType.append("))");
            mimeTypeSelection = selectionMimeType.toString();
        }
        return mimeTypeSelection;
    }

    // 转义SQL字符串中的单引号
    private String escapeSqlString(String value) {
        // String.valueOf turns null into "null" instead of throwing, and "it's" becomes "it''s"
        // for the SQL literal.
        return String.valueOf(value).replace("'", "''");
    }

    // 检查文件是不是图片扩展名
    private boolean checkFileExt(String path) {
        // Plain suffix test on the path, first match wins; an empty list returns false.
        if (mExts.size() > 0) {
            for (String ext : mExts) {
                if (path.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 检查文件是不是不扫描的扩展名
    private boolean checkFileNoExt(String path) {
        if (mNoExts.size() > 0) {
            for (String ext : mNoExts) {
                if (path.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 检查文件头部判断是否为图片文件
    private boolean checkFile(String path) {
        // With no headers configured the file is not opened.
        if (mHeaders.size() > 0) {
            // Null when the file cannot be opened or read, or is empty; such files are not images.
            String header = getFileHeader(path);
            if (!TextUtils.isEmpty(header)) {
                for (String h : mHeaders) {
                    // Prefix match on hex text, so a header entry may be shorter than the 16 hex
                    // characters read from 8 bytes.
                    if (header.startsWith(h)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 检查是不是图片文件
    private boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        boolean result = options.outWidth != -1;
        if (bitmap != null) {
            bitmap.recycle();
        }
        return result;
    }

    // 获取文件头信息
    private String getFileHeader(String sourcePath) {
        // Reads up to the first 8 bytes of the file and returns them as lowercase hex text, or
        // null on failure; the stream is closed in every case.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(sourcePath);
            byte[] b = new byte[8];
            // A single read fills at most 8 bytes; only the bytes read go into the hex text.
            int len = fileInputStream.read(b, 0, b.length);
            // For an empty file read returns -1, the copy has length 0 and bytesToHexString
            // returns null.
            return bytesToHexString(Arrays.copyOf(b, Math.max(len, 0)));
        } catch (Exception e) {
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Two lowercase hex digits per byte, in file order; a null or empty array gives null, not an
     * empty string.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                // The mask turns a signed byte into 0–255: byte -1 becomes 255 and then "ff",
                // while byte 10 gives "a" and is padded to "0a" below.
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v).toLowerCase();
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }
}
