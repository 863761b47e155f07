/*
 * Runs the scans shared by the subclasses. A worker thread queries a content provider and builds
 * one JSON object per non-empty row. It posts them to mHandler, which passes them to the listener
 * on the thread that created the Handler. handleFile batches File objects the same way. The
 * scaning flag ties these together: scan sets it, stopScan or the final message clears it, and the
 * worker loop ends once it is false. Helpers build SQL selection text for MIME types, folders and
 * suffixes, and read a file's first bytes as hex.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/*****************************************************
 * 扫描基本管理器，包括内容提示者扫描基本调用、文件夹下扫描基本调用、判断文件头等功能
 *****************************************************/

public class BaseScanManager {
    /**
     * These are MediaColumns names, so the same projection also fits the audio, video and files
     * queries.
     */
    protected String[] mProjections = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE };
    protected OnResultListener mResultListener = null;
    /**
     * Volatile because the worker thread reads it while other threads set or clear it.
     */
    protected volatile boolean scaning = false;
    /**
     * Batch size for handleFile and for single-file messages; it is declared first, so it is also
     * the starting capacity of mResultArray.
     */
    protected int callbackCount = 50;

    /**
     * Counts only single-file (code 1) messages and is only ever increased in this class.
     */
    protected int total = 0;
    // 最终的文件信息
    protected JSONArray mResultArray = new JSONArray(callbackCount);
    /**
     * Batch that handleFile is filling; it is set to null once handed to a message, so the next
     * file starts a new array.
     */
    protected JSONArray mTempArray = null;

    // 在主线程分发扫描结果：1 单个文件，2 扫描结束，其他为一批文件
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listener the message is dropped, so a final message then leaves scaning
            // true.
            if(mResultListener == null)
                return;
            if(msg.what == 1) {
                JSONObject result = (JSONObject) msg.obj;
                mResultArray.add(result);
                total++;
                // Example: with callbackCount 50, the 50th single file triggers onResult(1) with
                // all 50, then the array is emptied for the next ones.
                if(mResultArray.size() >= callbackCount) {
                    mResultListener.onResult(1, mResultArray);
                    mResultArray.clear();
                }
            } else if(msg.what == 2) {
                JSONArray array = (JSONArray) msg.obj;
                mResultArray.addAll(array);
                mResultListener.onResult(0, mResultArray);
                // Emptied like a code 1 batch, so the next scan starts with none of these files.
                mResultArray.clear();
                scaning = false;
            } else {
                // Covers handleFile's what 0: the batch goes out as code 1 without touching
                // mResultArray.
                JSONArray array = (JSONArray) msg.obj;
                mResultListener.onResult(1, array);
            }

        }
    };

    public void stopScan() {
        scaning = false;
    }

    /**
     * 扫描内容提供者
     */
    public void scan(final Context context, final Uri uri, final String selection,
                               final OnResultListener listener) {
        // The listener and the flag belong to the instance, so a later scan on the same object
        // replaces the listener for messages still queued from an earlier one.
        mResultListener = listener;
        scaning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanInThread(context, uri, selection);
            }
        }).start();
    }

    protected void scanInThread(Context context, Uri uri, String selection) {
        // Newest rows come first; a null selection returns every row of the collection.
        Cursor cursor = context.getContentResolver().query(uri, mProjections, selection, null, MediaStore.Images.Media.DATE_ADDED +" DESC");
        JSONArray infos = new JSONArray();
        if (cursor != null) {
            // Checked before each row, so stopScan ends the loop early and the rows gathered so
            // far are still sent as the final result.
            while (scaning && cursor.moveToNext()) {
                try {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    // Rows whose size is 0 or less are skipped.
                    if(size > 0) {
                        JSONObject info = new JSONObject();
                        info.put("title", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                        info.put("mime_type", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                        info.put("date", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        info.put("size", size);
                        info.put("path", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        infos.add(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // 扫描结束
        Message msg = Message.obtain();
        // Sent even when the cursor is null, so the listener still gets a final onResult(0), empty
        // in that case, and scaning is cleared.
        msg.what = 2;
        msg.obj = infos;
        mHandler.sendMessage(msg);
    }

    /**
     * 格式化mime_type字符串
     */
    protected String formatMineTypeString(List<String> mimes) {
        // Example: ["a","b"] gives "(mime_type='a' or mime_type='b')"; a null or empty list gives
        // null.
        if(mimes != null && mimes.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for(int i = 0; i < mimes.size(); i++) {
                if(i > 0)
                    builder.append(" or ");
                builder.append("mime_type='"+ mimes.get(i) +"'");
            }
            builder.append(")");
            return builder.toString();
        }
        return null;
    }
    /**
     * 拼接文件查询条件
     */
    protected String formatDirString(List<String> dirs) {
        if(dirs != null && dirs.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            // Example: ["DCIM","Download"] gives "(_data LIKE '%DCIM%' OR _data LIKE
            // '%Download%')", which matches the text anywhere in the path.
            for(int i = 0; i < dirs.size(); i++) {
                if(i > 0)
                    builder.append(" OR ");
                builder.append(MediaStore.Files.FileColumns.DATA);
                builder.append(" LIKE '%");
                builder.append(dirs.get(i));
                builder.append("%'");
            }
            builder.append(")");
            return builder.toString();
        }
        return null;
    }

    /**
     * The reverse of formatDirString: the parts are joined with AND, so a path passes only if it
     * contains none of the entries; null or empty input gives null.
     */
    protected String formatNoDirString(List<String> dirs) {
        if(dirs != null && dirs.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for(int i = 0; i < dirs.size(); i++) {
                if(i > 0)
                    builder.append(" AND ");
                builder.append(MediaStore.Files.FileColumns.DATA);
                builder.append(" NOT LIKE '%");
                builder.append(dirs.get(i));
                builder.append("%'");
            }
            builder.append(")");
            return builder.toString();
        }
        return null;
    }
    /**
     * 拼接文件后缀字符串
     */
    protected String formatExtString(List<String> exts) {
        if(exts != null && exts.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for(int i = 0; i < exts.size(); i++) {
                if(i > 0)
                    builder.append(" OR ");
                builder.append(MediaStore.Files.FileColumns.DATA);
                builder.append(" LIKE '%");
                builder.append(exts.get(i));
                // No trailing %, so each suffix must end the path: ".pdf" gives _data LIKE
                // '%.pdf'.
                builder.append("'");
            }
            builder.append(")");
            return builder.toString();
        }
        return null;
    }

    /**
     * 将文件转化为JSONObject数据
     */
    protected JSONObject convertFile(File file) {
        JSONObject result = new JSONObject();
        result.put("title", file.getName());
        // lastModified is in milliseconds, while cursor rows carry date_added in seconds; these
        // objects also have no mime_type key.
        result.put("date", file.lastModified());
        result.put("size", file.length());
        result.put("path", file.getAbsolutePath());
        return result;
    }
    /**
     * 处理文件，当文件达到callbackCount后才回调
     */
    protected void handleFile(File file) {
        JSONObject result = convertFile(file);
        if(mTempArray == null)
            mTempArray = new JSONArray(callbackCount);
        mTempArray.add(result);
        if(mTempArray.size() >= callbackCount) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = mTempArray;
            mHandler.sendMessage(msg);
            // The posted array now belongs to the message and is not reused; fewer than
            // callbackCount leftover files wait in mTempArray for later calls.
            mTempArray = null;
        }
    }

    /**
     * 获取文件扩展名
     */
    protected String getFileExt(String name) {
        // Examples: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia" and "README" gives null.
        int index = name.lastIndexOf(".");
        if(index >= 0)
            return name.substring(index+1);
        return null;
    }
    /**
     * 获取文件头
     */
    protected String getFileHeader(String path, int byteCount) {
        FileInputStream inputStream = null;
        try {
            // A single read call fills the buffer, so the result holds at most byteCount bytes,
            // two hex digits each; a missing file or any other exception returns null.
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[byteCount];
            // Only the bytes read go into the hex text; an empty file gives null.
            int len = inputStream.read(buffer, 0, buffer.length);
            return bytesToHexString(Arrays.copyOf(buffer, Math.max(len, 0)));
        } catch (Exception e) {
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }
        return null;
    }
    /**
     * byte转为16进制字符串
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder builder = new StringBuilder();
        if(src == null || src.length <= 0) {
            return null;
        }
        for(int i = 0; i < src.length; i++) {
            // Masking with 0xff turns a signed byte into 0..255, so byte -1 becomes 255 and prints
            // as "ff".
            int v = src[i] & 0xff;
            String hv = Integer.toHexString(v).toLowerCase();
            // Pads single digits: byte 10 gives "a", written as "0a", keeping two characters per
            // byte.
            if(hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }
}
