/*
 * Calls the ToolUtils helpers directly: searchFile against a FileSearchThread that is never
 * started and serves only as the queue of full batches, isTargetFile in extension (0) and header
 * (1) mode, the hex and digest helpers, and jsonBack's delivery through a Handler.
 */
package com.raldalor.common.fileviewlibs;

import android.os.Environment;
import android.os.Handler;

import com.spring.datarecovery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.spring.datarecovery.Host.PNG;
import static com.spring.datarecovery.Host.TXT;
import static com.spring.datarecovery.Host.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {

    @Test
    public void searchFileQueuesFullBatchesAndDescendsNoFurtherOnceStopped() throws Exception {
        put("a/1.png", PNG);
        put("a/b/2.png", PNG);
        put("c/3.png", PNG);
        put("c/4.txt", PNG);
        File root = Environment.getExternalStorageDirectory();
        FileSearchThread thread = new FileSearchThread(new Handler(), null, 2);
        List<FileInfo> list = new ArrayList<>();
        // searchFile reads this flag, so it is set by hand as a running scan would set it.
        FileSearchModule.SEARCH_FLAG1 = true;
        // Three PNG names match, while 4.txt does not despite its PNG bytes; with batch size 2 one
        // full batch is queued on the thread and the leftover file stays in the caller's list.
        ToolUtils.searchFile(thread, root, 1, 0, 2, list, ScanUtils.picExtension);
        assertEquals(1, thread.curList.size());
        assertEquals(2, thread.curList.get(0).size());
        assertEquals(1, list.size());

        FileSearchModule.SEARCH_FLAG1 = false;
        list.clear();
        // With the flag cleared the walk adds nothing, neither a batch nor a file.
        ToolUtils.searchFile(thread, root, 1, 0, 2, list, ScanUtils.picExtension);
        assertEquals(1, thread.curList.size());
        assertTrue(list.isEmpty());
    }

    @Test
    public void isTargetFileMatchesByExtensionOrByHeader() throws Exception {
        // IMG.JPG has text bytes and pic.txt PNG bytes: extension matching ignores case and
        // content, header matching ignores the name, and an empty file has no header to match.
        File upper = put("IMG.JPG", TXT);
        File disguised = put("pic.txt", PNG);
        assertTrue(ToolUtils.isTargetFile(0, upper, ScanUtils.picExtension));
        assertFalse(ToolUtils.isTargetFile(0, disguised, ScanUtils.picExtension));
        assertTrue(ToolUtils.isTargetFile(1, disguised, ScanUtils.picHeaderValue));
        assertFalse(ToolUtils.isTargetFile(1, upper, ScanUtils.picHeaderValue));
        assertFalse(ToolUtils.isTargetFile(1, put("empty", ""), ScanUtils.picHeaderValue));
    }

    @Test
    public void hexAndDigestHelpers() {
        // Two upper-case digits per byte.
        assertEquals("0AFF", ToolUtils.byte2HexStr(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals(18, ToolUtils.byte2HexStr(new byte[12]).length());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ToolUtils.digest("abc"));
        assertEquals(ToolUtils.digest("/sdcard/a.mp4"), ToolUtils.digest("/sdcard/a.mp4"));
        assertNotEquals(ToolUtils.digest("/sdcard/a.mp4"), ToolUtils.digest("/sdcard/b.mp4"));
    }

    @Test
    public void jsonBackHandsTheListToTheCallbackAsJson() throws Exception {
        FileInfo info = new FileInfo();
        info.setTitle("a.png");
        info.setPath("/sdcard/a.png");
        info.setDate(5);
        info.setSize(7);
        Host host = new Host();
        ToolUtils.jsonBack(host, new Handler(), Collections.singletonList(info));
        // fastjson writes the fields in alphabetical order, and the list is sent once, through
        // invokeAndKeepAlive.
        assertEquals("[{\"date\":5,\"path\":\"/sdcard/a.png\",\"size\":7,\"title\":\"a.png\"}]", host.until("a.png"));
        assertEquals(Collections.singletonList(true), host.keptAlive);
    }
}
