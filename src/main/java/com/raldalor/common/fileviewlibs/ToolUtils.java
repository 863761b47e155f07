/*
 * Helpers behind the file scans and the thumbnail call. searchFile walks a directory tree
 * recursively and tests each file with isTargetFile, by extension, or isTargetIOFile, by leading
 * bytes rendered through byte2HexStr. It queues full batches into a FileSearchThread.
 * getVideoThumb makes a cached JPEG thumbnail for a video path, naming it by the digest hex of the
 * path and drawing it through getVideoThumbnail, and searchFile skips that cache directory.
 * jsonBack serializes a list off the calling thread and posts the result back through a Handler,
 * and isTimeOK is the start gate FileSearchModule checks.
 */
package com.raldalor.common.fileviewlibs;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ToolUtils {
    /**
     * Starts as the external storage root. Each getVideoThumb call overwrites it with the root
     * plus the thumbnail directory.
     */
    static String sdCardPath1 = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 获取指定类型的文件
     * @param thread
     * @param f
     * @param type 查找的类型
     * @param list
     */
    public static void searchFile(FileSearchThread thread, File f, int type, int checkHead, int count, List<FileInfo> list, String[] cond) {
        // Each recursive call has its own catch. An exception abandons only the rest of that
        // directory's loop, and the parent call carries on with its next entry.
        try { // 利用Try.Catch捕获异常
        	// The flag check runs on every recursive call, so a stop takes effect at the next
        	// directory entered. The file loop of the current directory keeps going. The thread's
        	// own flag keeps a stopped walk stopped when a new scan of its kind sets SEARCH_FLAG again.
        	if (!thread.isRunFlag() || type == 1 && !FileSearchModule.SEARCH_FLAG1 || type == 2 && !FileSearchModule.SEARCH_FLAG2 ||
        			type == 3 && !FileSearchModule.SEARCH_FLAG3 || type == 4 && !FileSearchModule.SEARCH_FLAG4) { // 是否收到close消息
        		return;
        	}
            // listFiles gives null for a path that is not a readable directory, which ends this
            // call with no matches.
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].exists() && files[i].length() < 500*1000) continue; // 文件不存在且长度小于500k，不解析
                    // The text is matched anywhere in the absolute path. Every file and
                    // subdirectory under getVideoThumb's cache directory is skipped, along with
                    // any other path containing that text.
                    if (files[i].getAbsolutePath().contains("libs_videoThumb")) continue; // 不检索这个目录，这是获取视频缩略图时创建的目录
                    if (!files[i].isDirectory()) {
                    	if (ToolUtils.isTargetFile(checkHead, files[i], cond)) {
                            FileInfo fileInfo = new FileInfo();
                            String filePath = files[i].getAbsolutePath();
                            if (filePath.endsWith("/")) { // 去掉末尾的斜杠
                                filePath = filePath.substring(0, filePath.length() - 1);
                            }
                            // For example, /storage/emulated/0/DCIM/a.jpg gives the title a.jpg,
                            // while the path keeps the full string.
                            fileInfo.setTitle(filePath.substring(filePath.lastIndexOf("/") + 1)); // 取路径最后一段作为文件名
                            fileInfo.setPath(filePath);
                            fileInfo.setDate(files[i].lastModified());
                            fileInfo.setSize(files[i].length());
                            list.add(fileInfo);
                            Log.d("tag", "数组大小" + list.size());
                            // With count 10, the tenth match queues a copy and empties list, so
                            // list never reaches 11. A count of 0 or less queues each match as its
                            // own batch of one.
                            if (list.size() >= count) {
                                // 下面这样处理下，防止curList里面的数据集和list是同一个对象的引用
                                List<FileInfo> tempList = new ArrayList<FileInfo>();
                                tempList.addAll(list);
                                thread.curList.add(tempList);
                                // Clearing only after the copy keeps queued batches apart from
                                // list, which the caller flushes when the walk ends.
                                list.clear();
                            }
                    	}
                    } else {
                        // The walk is depth-first: a subdirectory is fully walked before the next
                        // entry here, and its matches join the same list and batch count.
                        searchFile(thread, files[i], type, checkHead, count, list, cond);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是指定的文件
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头方式查找)
     * @param file
     * @param cond
     * @return
     */
    public static boolean isTargetFile(int checkHead, File file, String[] cond) {
        // Any checkHead other than 0 falls through to the header test, the same as 1.
        switch (checkHead) {
            case 0:
                return isTargetFile(file, cond);
            case 1:
                return isTargetIOFile(file, cond);
            default:
                return isTargetIOFile(file, cond);
        }
    }

    public static boolean isTargetFile(File file, String[] extName) {
        if (file != null) {
            for (int j = 0; j < extName.length; j++) {
                // The whole path is lowercased, so a.JPG matches jpg. The extension arrays are
                // lowercase, so they compare as written.
                if (file.getAbsolutePath().toLowerCase().endsWith(extName[j])) {
        			return true;
        		}
        	}
        }
        return false;
    }


    /**
     * 根据文件头信息头判断探测某类型的文件，返回true就是扫描到这类文件
     * @param file
     * @param headerName
     * @return
     */
    public static boolean isTargetIOFile(File file, String[] headerName) {
        try {
            // 看文件头信息的话，要使用IO流
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // A single read of up to 1024 bytes is done. A short read still keeps whatever bytes
            // came back, and byte2HexStr uses at most the first 9.
            if ((len = fis.read(buffer)) != -1) {  // 其实只需要读取前几个字节，不需要整个文件全部读取
                bos.write(buffer, 0, len);
            }
            byte[] result = bos.toByteArray(); // 得到的result是文件开头的字节
            // An empty file makes the read return -1 and leaves result empty, so such a file never
            // matches.
            if (result == null || result.length <= 0) {
                bos.close();
                fis.close();
                return false;
            }
            String filetype = byte2HexStr(result);
            for (int j = 0; j < headerName.length; j++) {
                // This is a prefix match on the hex text, so a header string of 6 hex digits
                // checks the first 3 bytes.
                if (filetype.startsWith(headerName[j])) {
                    bos.close();
                    fis.close();
                    return true;
                }
            }
            bos.close();
            fis.close();
        } catch (IOException e) {
        }
        // Reached when no prefix matched or an IOException was thrown, such as for a file that
        // cannot be opened.
        return false;
    }

    /**
     * 取得内容里面的的文件头部
     * @param bs
     * @return
     */
    public static String byte2HexStr(byte[] bs) {
        StringBuilder stringBuilder = new StringBuilder();
        // Positions past the end are skipped, so a 2-byte file yields 4 hex digits and any file of
        // 9 bytes or more yields 18.
        for (int i = 0; i < 9; i++) { // 只要前9个字节就要检测文件头
            if (i >= bs.length)
                continue;
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives ff
            // rather than ffffffff.
            int v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single digits are padded, so 10 becomes 0a. Every byte then takes two characters and
            // the header prefixes line up.
            if (hv.length() == 1) {
                stringBuilder.append("0").append(hv);
            } else {
                stringBuilder.append(hv);
            }
        }
        // Uppercased to compare with the uppercase header arrays.
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * 获得视频文件缩略图
     * @param data 视频的路径
     * @return 缩略图文件路径（libs_videoThumb目录下以视频路径MD5命名），失败返回空字符串
     */
    public static String getVideoThumb(String data) {
        String filename = "";
        sdCardPath1 = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdCardPath1 = sdCardPath1 + "/libs_videoThumb/";
        // The same video path always gives the same name, which turns the existence check below
        // into a cache lookup.
        filename = sdCardPath1 + digest(data); // 对视频路径进行MD5加密，得到的加密字符串当做缩略图的名字
        File file = new File(filename);
        if (file.exists()) { // 只要路径相同，图片名字就相同，即可知道该视频是否生成过缩略图。
            if (file.length() > 0) return filename; // 加上file.length() > 0，防止出现内容没有但是文件存在
            else {
                // An empty file left by an earlier failed attempt is removed, so a fresh thumbnail
                // is made for it.
                file.delete();
            }
        }
        // 先判断文件夹是否存在，不存在就创建
        File thumbDirFile = new File(sdCardPath1);
        if (!thumbDirFile.exists()) {
            thumbDirFile.mkdirs();
        }
        // 判断图片是否存在，不存在就创建
        try {
            // The file is created before the bitmap exists, so a failure below leaves an empty
            // file, which the next call deletes and retries.
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // 创建某个视频的缩略图
        Bitmap bm = ToolUtils.getVideoThumbnail(data, MediaStore.Video.Thumbnails.MICRO_KIND, 96, 96);
        if (bm != null && !bm.isRecycled()) {
            // BufferedOutputStream主要是缓存作用，为了提高效率
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Written as JPEG at quality 80, although the file name carries no extension.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Success means the file holds the written thumbnail; an empty one counts as failure.
            if(file.length() > 0){
                filename = file.getAbsolutePath();
            } else{
                filename = "";
            }
        } else filename = "";
        return filename;
    }

    /**
     * 指定某个视频路径参数，返回其对应的缩略图Bitmap
     * @param videoPath
     * @param kind
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getVideoThumbnail(String videoPath, int kind, int width, int height) {
        Bitmap bitmap = null;
        try {
            //获取视频缩略图
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            if (width > 0 && height > 0) { // 缩放bitmap
                // OPTIONS_RECYCLE_INPUT lets the scaler recycle the unscaled source, so only the
                // returned bitmap is kept.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Throwable t) {
        }
        // Any Throwable is swallowed, so callers get null, or whatever bitmap was held when it was
        // thrown, and must check for null as getVideoThumb does.
        return bitmap;
    }

    /**
     * MD5算法加密视频在sd卡上的全路径地址
     * @param s 视频文件的绝对路径
     * @return MD5加密后的十六进制字符串
     */
    public static String digest(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII paths the name depends
            // on that charset.
            byte[] results = messageDigest.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte result : results) {
                String result16 = Integer.toHexString(result & 0xff);
                // For example, byte 0x05 gives "5" and is padded to "05", so the 16 MD5 bytes
                // always give 32 hex digits.
                if(result16.length() < 2) sb.append(0);
                sb.append(result16);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void jsonBack(final JSCallback jsCallback, final Handler handler, final List<FileInfo> curList) {
        new Thread() {
            @Override
            public void run() {
                // Serialization runs on a new thread so the caller is not blocked. curList is read
                // there, after this method has returned.
                final String fileList = JSONObject.toJSONString(curList); // fastjson后台转成JSON字符串的方法
                handler.post(new Runnable() {
                    @Override
                    public void run() { // 回调前台JS方法
                        // invokeAndKeepAlive leaves the callback usable, so it can be called again
                        // for later lists.
                        jsCallback.invokeAndKeepAlive(fileList);
                    }
                });
            }
        }.start();
    }

    /**
     * 是否允许开始扫描
     * @return
     */
    public static boolean isTimeOK() {
        // Always true, so in FileSearchModule only the SEARCH_FLAG decides whether a scan may
        // start.
        return true;
    }
}
