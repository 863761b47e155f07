/*
 * Finds media and document files through the MediaStore files table and returns them as a JSON
 * array of path, size, mime type, date and title. A process-wide singleton holds per-category
 * lists of MIME types, extensions and hex header prefixes that callers can edit. The scan entry
 * points turn the chosen lists, plus optional directory prefixes, into a SQL selection. The query
 * runs on a new thread, rows are filtered in checkFile, and the array is handed to a Handler made
 * on the calling thread, which calls the listener. The volatile scaning flag is shared by all
 * scans: scan sets it, and stop clears it and ends the row loop early.
 */
package com.zennotia.scanfilesdkwx;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileScanManager {
    /**
     * Created lazily by getInstance; all callers share this one instance and every list it holds.
     */
    private static FileScanManager instance = null;
    
    /**
     * Columns fetched for every row; each column scanInThread reads by name must appear here,
     * otherwise getColumnIndexOrThrow throws and the catch skips that row.
     */
    private String[] mProjections = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };
    
    /**
     * MIME types become exact mime_type= '...' clauses joined by or; the add methods keep entries
     * lowercase and unique.
     */
    private List<String> mImageMimeTypes = null;
    /**
     * Extensions are stored without the dot and matched as a path suffix; this list starts empty,
     * so by default images are selected by MIME type alone.
     */
    private List<String> mImageExts = null;
    /**
     * Lowercase hex prefixes compared with startsWith against getFileHeader output, which is
     * lowercase hex of the file's first bytes; checkFile consults them only for image rows that
     * have no MIME type.
     */
    private List<String> mImageHeaders = null;
    
    /**
     * By default only the video MIME types are filled; the video extension and header lists start
     * empty.
     */
    private List<String> mVideoMimeTypes = null;
    private List<String> mVideoExts = null;
    private List<String> mVideoHeaders = null;
    
    private List<String> mAudioMimeTypes = null;
    private List<String> mAudioExts = null;
    private List<String> mAudioHeaders = null;
    
    /**
     * Documents start with both MIME types and extensions filled, so a row matches on either one.
     */
    private List<String> mFileMimeTypes = null;
    private List<String> mFileExts = null;
    private List<String> mFileHeaders = null;
    
    /**
     * Read in three places: formatMineTypeString adds a mime_type is null clause, scanVideo drops
     * its extension list, and checkFile then rejects rows without a MIME type unless an image
     * header matches.
     */
    private boolean needScanUnkonwFile = false;
    
    /**
     * Volatile so that the background row loop sees a stop() made from another thread.
     */
    private volatile boolean scaning = false;

    /**
     * Fills the defaults once per process, since getInstance builds only one instance; later add
     * and remove calls change what every following scan uses.
     */
    private FileScanManager() {
        mImageMimeTypes = new ArrayList<>();
        mImageMimeTypes.add("image/gif");
        mImageMimeTypes.add("image/jpeg");
        mImageMimeTypes.add("image/jpg");
        mImageMimeTypes.add("image/png");
        
        mImageExts = new ArrayList<>();
        
        mImageHeaders = new ArrayList<>();
        mImageHeaders.add("47494638");
        mImageHeaders.add("89504e470d0a1a0a");
        mImageHeaders.add("ffd8ff");
        
        mVideoMimeTypes = new ArrayList<>();
        mVideoMimeTypes.add("video/mpeg");
        mVideoMimeTypes.add("video/mpg");
        mVideoMimeTypes.add("video/avi");
        mVideoMimeTypes.add("video/x-msvideo");
        mVideoMimeTypes.add("video/3gpp");
        mVideoMimeTypes.add("video/mp4");
        mVideoMimeTypes.add("video/flv");
        mVideoMimeTypes.add("video/video");

        mVideoExts = new ArrayList<>();
        
        mVideoHeaders = new ArrayList<>();

        mAudioMimeTypes = new ArrayList<>();
        mAudioMimeTypes.add("audio/x-mpeg");
        mAudioMimeTypes.add("audio/mpeg");
        mAudioMimeTypes.add("audio/x-wav");
        mAudioMimeTypes.add("audio/wav");
        mAudioMimeTypes.add("audio/midi");
        mAudioMimeTypes.add("audio/mp3");
        mAudioMimeTypes.add("audio/amr");
        mAudioMimeTypes.add("audio/aac");
        mAudioMimeTypes.add("audio/aac-adts");
        mAudioMimeTypes.add("audio/quicktime");

        mAudioExts = new ArrayList<>();
        
        mAudioHeaders = new ArrayList<>();

        mFileMimeTypes = new ArrayList<>();
        mFileMimeTypes.add("application/msword");
        mFileMimeTypes.add("application/vnd.ms-excel");
        mFileMimeTypes.add("application/x-xls");
        mFileMimeTypes.add("application/vnd.ms-powerpoint");
        mFileMimeTypes.add("application/x-ppt");
        mFileMimeTypes.add("application/rtf");
        mFileMimeTypes.add("application/pdf");
        mFileMimeTypes.add("text/plain");
        
        mFileExts = new ArrayList<>();
        mFileExts.add("doc");
        mFileExts.add("docx");
        mFileExts.add("xls");
        mFileExts.add("xlsx");
        mFileExts.add("ppt");
        mFileExts.add("pptx");
        mFileExts.add("txt");
        mFileExts.add("rtf");
        mFileExts.add("pdf");
        
        mFileHeaders = new ArrayList<>();
    }
    
    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static FileScanManager getInstance() {
        if (instance == null) {
            synchronized (FileScanManager.class) {
                if (instance == null) {
                    instance = new FileScanManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The selection is built when scan is called, so a change affects the SQL of later scans only;
     * checkFile reads the flag per row, so a change during a scan also affects rows not yet
     * checked.
     */
    public void setNeedScanUnkonwFile(boolean needScanUnkonwFile) {
        this.needScanUnkonwFile = needScanUnkonwFile;
    }
    
    /**
     * Ignores null or empty input, lowercases the value and appends it only when absent, so a list
     * never gains a duplicate; every add method below follows this pattern, and each remove method
     * lowercases the same way before removing.
     */
    public void addImageMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (!mImageMimeTypes.contains(type)) {
                mImageMimeTypes.add(type);
            }
        }
    }
    public void removeImageMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (mImageMimeTypes.contains(type)) {
                mImageMimeTypes.remove(type);
            }
        }
    }
    /**
     * If this list and mImageExts are both empty, formatTypeString yields null and scanImage
     * applies no type clause, filtering by directory alone.
     */
    public void removeAllImageMimeTypes() {
        mImageMimeTypes.clear();
    }
    
    public void addImageExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (!mImageExts.contains(ext)) {
                mImageExts.add(ext);
            }
        }
    }
    public void removeImageExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (mImageExts.contains(ext)) {
                mImageExts.remove(ext);
            }
        }
    }
    public void removeAllImageExts() {
        mImageExts.clear();
    }
    
    public void addImageHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (!mImageHeaders.contains(header)) {
                mImageHeaders.add(header);
            }
        }
    }
    public void removeImageHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (mImageHeaders.contains(header)) {
                mImageHeaders.remove(header);
            }
        }
    }
    public void removeAllImageHeaders() {
        mImageHeaders.clear();
    }
    
    public void addVideoMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (!mVideoMimeTypes.contains(type)) {
                mVideoMimeTypes.add(type);
            }
        }
    }
    public void removeVideoMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (mVideoMimeTypes.contains(type)) {
                mVideoMimeTypes.remove(type);
            }
        }
    }
    public void removeAllVideoMimeTypes() {
        mVideoMimeTypes.clear();
    }
    
    public void addVideoExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (!mVideoExts.contains(ext)) {
                mVideoExts.add(ext);
            }
        }
    }
    public void removeVideoExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (mVideoExts.contains(ext)) {
                mVideoExts.remove(ext);
            }
        }
    }
    public void removeAllVideoExts() {
        mVideoExts.clear();
    }
    
    public void addVideoHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (!mVideoHeaders.contains(header)) {
                mVideoHeaders.add(header);
            }
        }
    }
    public void removeVideoHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (mVideoHeaders.contains(header)) {
                mVideoHeaders.remove(header);
            }
        }
    }
    public void removeAllVideoHeaders() {
        mVideoHeaders.clear();
    }

    public void addAudioMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (!mAudioMimeTypes.contains(type)) {
                mAudioMimeTypes.add(type);
            }
        }
    }
    public void removeAudioMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (mAudioMimeTypes.contains(type)) {
                mAudioMimeTypes.remove(type);
            }
        }
    }
    public void removeAllAudioMimeTypes() {
        mAudioMimeTypes.clear();
    }
    
    public void addAudioExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (!mAudioExts.contains(ext)) {
                mAudioExts.add(ext);
            }
        }
    }
    public void removeAudioExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (mAudioExts.contains(ext)) {
                mAudioExts.remove(ext);
            }
        }
    }
    public void removeAllAudioExts() {
        mAudioExts.clear();
    }
    
    public void addAudioHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (!mAudioHeaders.contains(header)) {
                mAudioHeaders.add(header);
            }
        }
    }
    public void removeAudioHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (mAudioHeaders.contains(header)) {
                mAudioHeaders.remove(header);
            }
        }
    }
    public void removeAllAudioHeaders() {
        mAudioHeaders.clear();
    }
    
    public void addFileMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (!mFileMimeTypes.contains(type)) {
                mFileMimeTypes.add(type);
            }
        }
    }
    public void removeFileMimeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (mFileMimeTypes.contains(type)) {
                mFileMimeTypes.remove(type);
            }
        }
    }
    public void removeAllFileMimeTypes() {
        mFileMimeTypes.clear();
    }
    
    public void addFileExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (!mFileExts.contains(ext)) {
                mFileExts.add(ext);
            }
        }
    }
    public void removeFileExt(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();
            if (mFileExts.contains(ext)) {
                mFileExts.remove(ext);
            }
        }
    }
    public void removeAllFileExts() {
        mFileExts.clear();
    }
    
    public void addFileHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (!mFileHeaders.contains(header)) {
                mFileHeaders.add(header);
            }
        }
    }
    public void removeFileHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            header = header.toLowerCase();
            if (mFileHeaders.contains(header)) {
                mFileHeaders.remove(header);
            }
        }
    }
    public void removeAllFileHeaders() {
        mFileHeaders.clear();
    }
    
    public void scanImage(final Context context, List<String> dirs, final OnResultListener listener) {
        scan(context, dirs, "image", mImageMimeTypes, mImageExts, listener);
    }
    
    /**
     * When needScanUnkonwFile is true the extension list is passed as null, so the type clause is
     * the MIME list alone, which then also includes mime_type is null.
     */
    public void scanVideo(final Context context, List<String> dirs, final OnResultListener listener) {
        scan(context, dirs, "video", mVideoMimeTypes, needScanUnkonwFile ? null : mVideoExts, listener);
    }
    
    public void scanAudio(final Context context, List<String> dirs, final OnResultListener listener) {
        scan(context, dirs, "audio", mAudioMimeTypes, mAudioExts, listener);
    }
    
    public void scanFile(final Context context, List<String> dirs, final OnResultListener listener) {
        scan(context, dirs, "file", mFileMimeTypes, mFileExts, listener);
    }
    
    /**
     * Queries the external volume's files table, newest first; values are embedded as quoted
     * literals through escapeSql, which is why selectionArgs is null. Example with the flag off:
     * dirs [/sdcard/A], mime types [image/png] and no extensions give ((_data LIKE '/sdcard/A%')
     * and (mime_type= 'image/png')).
     */
    public void scan(final Context context, List<String> dirs, String fileType, List<String> mimeTypes, List<String> exts, final OnResultListener listener) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        
        String dir = formatDirString(dirs);
        String type = formatTypeString(mimeTypes, exts);
        String selection = formatSelectionString(dir, type);
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        
        scan(context, fileType, contentUri, selection, null, sortOrder, listener);
    }
    
    public void scan(final Context context, final String fileType, final Uri uri, final String selection, final String[] selectionArgs, final String sortOrder, final OnResultListener listener) {
        // Set before the thread starts, so the row loop runs even if an earlier stop() cleared the
        // flag.
        scaning = true;
        
        // The no-argument Handler binds to the calling thread's Looper, so scan must be called on
        // a thread that has one, such as the main thread, and onResult runs on that thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // With a null listener the query still runs and its result is dropped.
                if (listener != null) {
                    JSONArray result = (JSONArray)msg.obj;
                    listener.onResult(result);
                }
            }
        };
        
        // Each call starts its own thread, so concurrent scans run in parallel and each posts its
        // own message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray result = scanInThread(context, fileType, uri, selection, selectionArgs, sortOrder);
                Message msg = Message.obtain();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Because the flag is shared, every running scan leaves its row loop before the next row and
     * still delivers the rows it collected so far.
     */
    public void stop() {
        scaning = false;
    }
    
    /**
     * Returns an empty array when the query gives a null cursor. Exceptions are caught only inside
     * the row loop, per row, so a bad row is logged and skipped while later rows continue.
     */
    private JSONArray scanInThread(Context context, String fileType, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        JSONArray result = new JSONArray();
        
        Cursor cursor = context.getContentResolver().query(uri, mProjections, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // scaning is tested before moveToNext, so after stop() the loop ends without advancing
            // the cursor.
            while (scaning && cursor.moveToNext()) {
                try {
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                // Rows with a size of 0 or less are dropped before the path is read or checkFile
                // runs.
                if (size > 0) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    
                    // checkFile may open the file to read its header, which is one reason this
                    // loop runs on the background thread.
                    if (checkFile(fileType, mimeType, path)) {
                        JSONObject obj = new JSONObject();
                        obj.put("path", path);
                        obj.put("size", size);
                        obj.put("mime_type", mimeType);
                        // date holds the raw date_added column value as stored by MediaStore.
                        obj.put("date", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                        obj.put("title", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                        result.add(obj);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            cursor.close();
        }
        
        return result;
    }

    /**
     * A second filter after the SQL selection: every row with a non-empty MIME type passes, and so
     * does every row when needScanUnkonwFile is false. Example with the flag on: a video row with
     * a null MIME type is rejected.
     */
    private boolean checkFile(String type, String mimeType, String path) {
        boolean ok = true;
        
        // Files without a mime type are only accepted as images recognised by their header
        if (TextUtils.isEmpty(mimeType) && needScanUnkonwFile) {
            ok = false;
            // An empty header list makes every image row without a MIME type fail, since the loop
            // is never reached.
            if ("image".equalsIgnoreCase(type) && mImageHeaders.size() > 0) {
                // Opens and reads the file from disk for each such row.
                String header = getFileHeader(path);
                if (!TextUtils.isEmpty(header)) {
                    for (String s : mImageHeaders) {
                        if (header.startsWith(s)) {
                            ok = true;
                            break;
                        }
                    }
                }
            }
        }
        
        return ok;
    }

    /**
     * Joins the directory and type clauses with and, leaving out a side that is null or empty;
     * when both are missing the result is null, so the query has no WHERE clause and returns the
     * whole table.
     */
    private String formatSelectionString(String dirSelection, String typeSelection) {
        String selection = null;
        
        if (!TextUtils.isEmpty(dirSelection)) {
            if (!TextUtils.isEmpty(typeSelection)) {
                selection = "(" + dirSelection + " and " + typeSelection + ")";
            } else {
                selection = dirSelection;
            }
        } else {
            if (!TextUtils.isEmpty(typeSelection)) {
                selection = typeSelection;
            }
        }
        
        return selection;
    }

    /**
     * A row matches on MIME type or on extension. Example: mime types [text/plain] and exts [txt]
     * give ((mime_type= 'text/plain') or (_data LIKE '%.txt')).
     */
    private String formatTypeString(List<String> mimeTypes, List<String> exts) {
        String mimeTypeSelection = formatMineTypeString(mimeTypes);
        String extSelection = formatExtString(exts);
        
        String selection = null;
        if (!TextUtils.isEmpty(mimeTypeSelection)) {
            if (!TextUtils.isEmpty(extSelection)) {
                selection = "(" + mimeTypeSelection + " or " + extSelection + ")";
            } else {
                selection = mimeTypeSelection;
            }
        } else {
            if (!TextUtils.isEmpty(extSelection)) {
                selection = extSelection;
            }
        }
        return selection;
    }

    /**
     * Each directory is a path prefix, and a null or empty list gives null, meaning no directory
     * filter. Example: [/sdcard/A, /sdcard/B] gives (_data LIKE '/sdcard/A%' or _data LIKE
     * '/sdcard/B%').
     */
    private String formatDirString(List<String> dirs) {
        String selection = null;
        if (dirs != null && dirs.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < dirs.size(); i++) {
                if (i > 0) {
                    sb.append(" or ");
                }
                sb.append(MediaStore.Files.FileColumns.DATA + " LIKE '" + escapeSql(dirs.get(i)) + "%'");
            }
            sb.append(")");
            selection = sb.toString();
        }
        return selection;
    }
    
    /**
     * With needScanUnkonwFile set, rows with a null MIME type are also selected, for example
     * (mime_type= 'a' or mime_type is null); an empty list still returns null, so the null clause
     * is not added then.
     */
    private String formatMineTypeString(List<String> mimeTypes) {
        String selection = null;
        if (mimeTypes != null && mimeTypes.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < mimeTypes.size(); i++) {
                if (i > 0) {
                    sb.append(" or ");
                }
                sb.append(MediaStore.Files.FileColumns.MIME_TYPE + "= '" + escapeSql(mimeTypes.get(i)) + "'");
            }
            if (needScanUnkonwFile) {
                sb.append(" or " + MediaStore.Files.FileColumns.MIME_TYPE + " is null");
            }
            sb.append(")");
            selection = sb.toString();
        }
        return selection;
    }
    
    /**
     * The pattern anchors a dot and the extension at the end of the path, so doc matches name.doc
     * but not name.docx; both doc and docx entries are therefore needed to cover both suffixes.
     */
    private String formatExtString(List<String> exts) {
        String selection = null;
        if (exts != null && exts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < exts.size(); i++) {
                if (i > 0) {
                    sb.append(" or ");
                }
                sb.append(MediaStore.Files.FileColumns.DATA + " LIKE '%." + escapeSql(exts.get(i)) + "'");
            }
            sb.append(")");
            selection = sb.toString();
        }
        return selection;
    }
    
    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * inJustDecodeBounds reads only the image size without allocating pixels, and BitmapFactory
     * sets outWidth to -1 when it cannot decode the file, so any decodable image returns true.
     */
    public static boolean isImageFile(String path) {
        // 根据BitmapFactory来判断
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path, opts );
        return opts.outWidth != -1;
    }
    
    /**
     * Example: /x/Photo.JPG gives .jpg.
     */
    private String getExt(String path) {
        String ext = null;
        if (!TextUtils.isEmpty(path)) {
            // A dot at index 0 or at the end yields null. The result includes the dot, for
            // example ".jpg".
            int start = path.lastIndexOf('.');
            if (start > 0 && start < path.length()-1) {
                ext = path.substring(start).toLowerCase();
            }
        }
        return ext;
    }

    /**
     * Reads the first 8 bytes as lowercase hex. On any failure it returns null. A file shorter
     * than 8 bytes gives only the bytes it has, and an empty file gives null.
     */
    private String getFileHeader(String path) {
        String header = null;
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] bytes = new byte[8];
            int len = fis.read(bytes, 0, bytes.length);
            header = bytesToHexString(Arrays.copyOf(bytes, Math.max(len, 0)));
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException  e) {
                }
            }
        }
        
        return header;
    }
    
    /**
     * Each byte is masked with 0xFF so that negative bytes give two hex digits, and single digits
     * get a leading 0. Example: bytes 0x0A and 0xFF become 0aff. Null or empty input returns null.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
          return null;
        }
        for (int i = 0; i < src.length; i++) {
          int v = src[i] & 0xFF;
          String hv = Integer.toHexString(v).toLowerCase();
          if (hv.length() < 2) {
            stringBuilder.append(0);
          }
          stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /**
     * onResult receives the collected rows on the thread that called scan; the array may be empty.
     */
    public interface OnResultListener {
        public void onResult(JSONArray result);
    }
}
