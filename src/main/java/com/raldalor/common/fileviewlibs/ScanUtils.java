/*
 * Turns a media-kind scan request into directory walks and result batches for a FileSearchThread.
 * Each scan method runs on the walk thread started by FileSearchModule. It picks the extension
 * list or header-prefix list for its kind, picks the roots from type, and hands one accumulator
 * list to ToolUtils.searchFile, which queues each full batch of count items into thread.curList.
 * After the walk it queues a copy of whatever is left. It then calls setRunFlag with its kind
 * number (1 image, 2 video, 3 audio, 4 document), so the consumer sends the last batch marked
 * finished and the matching SEARCH_FLAG is cleared.
 */
package com.raldalor.common.fileviewlibs;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanUtils {
	/**
	 * These are path suffixes, not full paths. Each entry is appended to "/storage", and only when
	 * that directory is missing, to "/sdcard", and both entries are walked in order when type is
	 * 2.
	 */
	static final String[] wxPath = {"/tencent/MicroMsg/", "/Android/data/com.tencent.mm"};
	/**
	 * Used the same way as wxPath, but when type is 3.
	 */
	static final String[] qqPath = {"/tencent/MobileQQ", "/Android/data/com.tencent.mobileqq"};
    /* 图片后缀名 */
    static final String[] picExtension = {"png", "jpg", "jpeg", "gif", "bmp"};
    /* 图片文件头16进制值 */
    static final String[] picHeaderValue = {"89504E", "FFD8FF", "47494638", "424D"};

    /* 视频后缀名 */
    static final String[] videoExtension = {"mp4", "avi", "3gp", "flv", "mpeg", "rmvb"};
    /* 视频文件头16进制值（也可能是这个值，“0000002066746F", "0000001466747970", "0000002066747970", "464C560105000000, 000000186674797033677035*/
    static final String[] videoHeaderValue = {"0000001866", "41564920", "000000nn66", "464C5601", "000001B3", "2E524D46"};

    /* 音频后缀名 */
    static final String[] voiceExtension = {"mp3", "wma", "amr", "aac", "m4a"};
    /* 音频文件头16进制值 */
    static final String[] voiceHeaderValue = {"494433", "FFFB50", "3026B2", "2321414D52", "FFF14C", "2321414D52", "000000206674"};

    /* 文档后缀名 */
    static final String[] doctExtension = {"doc", "docx", "docm", "dotx", "dotm", "xls", "xlsx", "xlsm", "xlstx",
            "xlstm", "xlsb", "ppt", "pptx", "pptm", "ppsx", "potx", "potm", "ppam", "pdf", "pdfx", "zip", "gz", "rtf"};
    /* 文档文件头16进制值
    * 7F454C4602（linux文件头）,EFBBBF（UTF-8文件头），00000100（ico文件头），00000200（cur文件头）
    *
    * WORD：00000100 00
    * DOCX：504B030414000600080000002100
    * JPG：FFD8FF
    * MDB：5374616E64617264204A6574204442
    * MP3：494433
    * WEBM：1A45DFA3
    * XLS：D0CF11E0
    * XLSX/DOCX/PPTX/ZIP：504B03041400000008
    * PPTX(新版PPT2007)，同DOCX
    * */
    static final String[] doctHeaderValue = {"0D444F43", "1234567890FF", "31BE000000AB", "7FFE340A", "D0CF11E0", "0902060000",
            "D0CF11", "D0CF11E0", "000000206674", "D0CF11", "255044", "504B03", "7B5C72"};

    /**
     * 扫描图片文件
     * @param thread
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次通知页面更新条数
     */
	public static void scanImage(FileSearchThread thread, int type, int checkHead, int count) {
        // One accumulator serves the whole scan across every root. searchFile adds to it and
        // clears it each time it reaches count items, so between directories it holds at most
        // count - 1 entries when count is at least 1.
        List<FileInfo> list = new ArrayList<FileInfo>();
        String[] searchCond = null;
        String[] fileExtension = null;
        String[] fileHeaderValue = null;
        // checkHead 0 matches by extension and 1 by leading bytes. Any other value leaves both
        // arrays null, so the cond handed to searchFile is null.
        if (checkHead == 0) {
            fileExtension = picExtension;
        } else if (checkHead == 1) {
            fileHeaderValue = picHeaderValue;
        }
		// Type 1 walks the whole external storage root and returns early, so the path arrays below
		// are never consulted for it.
		if (type == 1) { // 扫描手机所有图片文件
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (file1.exists()) {
				// The 1 is the kind number searchFile checks against SEARCH_FLAG1, together with
				// the thread's own flag, before entering each directory.
				ToolUtils.searchFile(thread, file1, 1, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
                // This is the remainder after the last full batch. With count 10 and 23 matches,
                // searchFile has already queued two batches of 10, and these 3 go out here.
                if (list.size() > 0) {
                    // 下面这样处理下，防止curList里面的数据集和list是同一个对象的引用
                    List<FileInfo> tempList = new ArrayList<FileInfo>();
                    tempList.addAll(list);
                    thread.curList.add(tempList);
                }
			}
            // The remainder must be queued before this call. Once runFlag is false, the consumer
            // may see an empty curList as done and exit, so a batch added afterwards would never
            // be sent. If scanStop already cleared the flag, this call returns at once and leaves
            // SEARCH_FLAG1 alone.
            thread.setRunFlag(1, false);
            return;
		}

        // Any type other than 1, 2 or 3 leaves searchCond null. In that case nothing is scanned,
        // and setRunFlag below still ends the scan.
        if (type == 2) { // 扫描微信图片
            searchCond = wxPath;
        } else if (type == 3) { // 扫描qq图片
            searchCond = qqPath;
        }

        if (searchCond != null) {
            for (int i = 0; i < searchCond.length; i++) {
                // The list is shared across both roots, so batches run on from one root to the
                // next. With count 10, 7 matches in the first root and 5 in the second give one
                // batch of 10, queued during the second walk, and 2 left over.
                String path2 = "/storage" + searchCond[i];
                File file2 = new File(path2);
				if (file2.exists()) {
					ToolUtils.searchFile(thread, file2, 1, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				} else {
					// The /sdcard prefix is tried only when the /storage one does not exist, so a
					// suffix present under both is walked once.
					path2 = "/sdcard" + searchCond[i];
					file2 = new File(path2);
					if (file2.exists()) {
						ToolUtils.searchFile(thread, file2, 1, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
					}
				}
            }
            // This is the same remainder flush as for type 1. It also covers a scan stopped
            // midway, since searchFile then returns early and leaves its partial list here.
            if (list.size() > 0) {
                // 下面这样处理下，防止curList里面的数据集和list是同一个对象的引用
                List<FileInfo> tempList = new ArrayList<FileInfo>();
                tempList.addAll(list);
                thread.curList.add(tempList);
            }
        }

        // Reached for types 2, 3 and every unknown type, so a request that scans nothing still
        // ends its consumer thread and frees SEARCH_FLAG1.
        thread.setRunFlag(1, false);
	}

    /**
     * 扫描视频文件
     * @param thread
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次通知页面更新条数
     */
    public static void scanVideo(FileSearchThread thread, int type, int checkHead, int count) {
        // The flow is the same as scanImage, but with the video arrays and kind number 2, which
        // searchFile and setRunFlag map to SEARCH_FLAG2.
        List<FileInfo> list = new ArrayList<FileInfo>();
        String[] searchCond = null;
        String[] fileExtension = null;
        String[] fileHeaderValue = null;
        if (checkHead == 0) {
            fileExtension = videoExtension;
        } else if (checkHead == 1) {
            fileHeaderValue = videoHeaderValue;
        }
        if (type == 1) { // 扫描手机所有视频文件
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (file1.exists()) {
				// The 2 passed here has to match the 2 passed to setRunFlag. Otherwise the walk
				// would watch one SEARCH_FLAG while stopping clears another.
				ToolUtils.searchFile(thread, file1, 2, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				if (list.size() > 0) {
                    List<FileInfo> tempList = new ArrayList<FileInfo>();
                    tempList.addAll(list);
                    thread.curList.add(tempList);
                }
            }
            // Ends the video consumer only after the remainder is queued, and clears SEARCH_FLAG2
            // unless a stop already did.
            thread.setRunFlag(2, false);
            return;
        }

        // For other type values nothing is scanned, and setRunFlag below still ends the scan.
        if (type == 2) { // 扫描微信视频
            searchCond = wxPath;
        } else if (type == 3) { // 扫描qq视频
            searchCond = qqPath;
        }

        if (searchCond != null) {
            for (int i = 0; i < searchCond.length; i++) {
                String path2 = "/storage" + searchCond[i];
                File file2 = new File(path2);
				if (file2.exists()) {
					ToolUtils.searchFile(thread, file2, 2, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				} else {
					path2 = "/sdcard" + searchCond[i];
					file2 = new File(path2);
					if (file2.exists()) {
						ToolUtils.searchFile(thread, file2, 2, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
					}
				}
            }
            if (list.size() > 0) {
                List<FileInfo> tempList = new ArrayList<FileInfo>();
                tempList.addAll(list);
                thread.curList.add(tempList);
            }
        }
        // Reached for types 2, 3 and any unknown type, so an empty request still ends its consumer
        // and frees SEARCH_FLAG2.
        thread.setRunFlag(2, false);
    }

    /**
     * 扫描音频文件
     * @param thread
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次通知页面更新条数
     */
    public static void scanAudio(FileSearchThread thread, int type, int checkHead, int count) {
        // This is the audio variant. It uses voiceExtension or voiceHeaderValue and kind number 3
        // for both searchFile and setRunFlag.
        List<FileInfo> list = new ArrayList<FileInfo>();
        String[] searchCond = null;
        String[] fileExtension = null;
        String[] fileHeaderValue = null;
        if (checkHead == 0) {
            fileExtension = voiceExtension;
        } else if (checkHead == 1) {
            fileHeaderValue = voiceHeaderValue;
        }
        if (type == 1) { // 扫描手机所有音频文件
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (file1.exists()) {
				ToolUtils.searchFile(thread, file1, 3, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				if (list.size() > 0) {
                    List<FileInfo> tempList = new ArrayList<FileInfo>();
                    tempList.addAll(list);
                    thread.curList.add(tempList);
                }
            }
            // Ends the audio consumer after the remainder is queued, and clears SEARCH_FLAG3
            // unless a stop already did.
            thread.setRunFlag(3, false);
            return;
        }

        // For other type values nothing is scanned, and setRunFlag below still ends the scan.
        if (type == 2) { // 扫描微信音频
            searchCond = wxPath;
        } else if (type == 3) { // 扫描qq音频
            searchCond = qqPath;
        }

        if (searchCond != null) {
            for (int i = 0; i < searchCond.length; i++) {
                String path2 = "/storage" + searchCond[i];
                File file2 = new File(path2);
				if (file2.exists()) {
					ToolUtils.searchFile(thread, file2, 3, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				} else {
					path2 = "/sdcard" + searchCond[i];
					file2 = new File(path2);
					if (file2.exists()) {
						ToolUtils.searchFile(thread, file2, 3, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
					}
				}
            }
            if (list.size() > 0) {
                List<FileInfo> tempList = new ArrayList<FileInfo>();
                tempList.addAll(list);
                thread.curList.add(tempList);
            }
        }
        // Reached for types 2, 3 and any unknown type, so SEARCH_FLAG3 is freed even when nothing
        // was scanned.
        thread.setRunFlag(3, false);
    }

    /**
     * 扫描文档文件
     * @param thread
     * @param type ( 1, 所有文件; 2, 微信文件; 3, qq文件; )
     * @param checkHead ( 0, 以后缀方式查找; 1, 以文件头文件方式查找 )
     * @param count 每次通知页面更新条数
     */
    public static void scanDoct(FileSearchThread thread, int type, int checkHead, int count) {
        // This is the document variant. It uses doctExtension or doctHeaderValue and kind number 4
        // for both searchFile and setRunFlag.
        List<FileInfo> list = new ArrayList<FileInfo>();
        String[] searchCond = null;
        String[] fileExtension = null;
        String[] fileHeaderValue = null;
        if (checkHead == 0) {
            fileExtension = doctExtension;
        } else if (checkHead == 1) {
            fileHeaderValue = doctHeaderValue;
        }
        if (type == 1) { // 扫描手机所有文档文件
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (file1.exists()) {
				ToolUtils.searchFile(thread, file1, 4, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				if (list.size() > 0) {
                    List<FileInfo> tempList = new ArrayList<FileInfo>();
                    tempList.addAll(list);
                    thread.curList.add(tempList);
                }
            }
            // Ends the document consumer after the remainder is queued, and clears SEARCH_FLAG4
            // unless a stop already did.
            thread.setRunFlag(4, false);
            return;
        }

        // For other type values nothing is scanned, and setRunFlag below still ends the scan.
        if (type == 2) { // 扫描微信
            searchCond = wxPath;
        } else if (type == 3) { // 扫描qq
            searchCond = qqPath;
        }

        if (searchCond != null) {
            for (int i = 0; i < searchCond.length; i++) {
                String path2 = "/storage" + searchCond[i];
                File file2 = new File(path2);
				if (file2.exists()) {
					ToolUtils.searchFile(thread, file2, 4, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
				} else {
					path2 = "/sdcard" + searchCond[i];
					file2 = new File(path2);
					if (file2.exists()) {
						ToolUtils.searchFile(thread, file2, 4, checkHead, count, list, fileExtension == null ? fileHeaderValue : fileExtension);
					}
				}
            }
            if (list.size() > 0) {
                List<FileInfo> tempList = new ArrayList<FileInfo>();
                tempList.addAll(list);
                thread.curList.add(tempList);
            }
        }
        // Clears SEARCH_FLAG4 so scanDoct can start again, including after a request with an
        // unknown type that scanned nothing.
        thread.setRunFlag(4, false);
    }
}
