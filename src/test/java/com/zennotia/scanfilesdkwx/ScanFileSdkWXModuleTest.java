/*
 * Robolectric tests for ScanFileSdkWXModule. Before each test the media provider is registered, a
 * fresh module is loaded and a fixed tree of files is laid in external storage, some with names
 * and contents that disagree so extension matching can be told from header matching. Most tests
 * call refresh first, then compare the sorted names in a scan's code 0 payload; the filter tests
 * restore the default filters in finally blocks.
 */
package com.zennotia.scanfilesdkwx;

import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.spring.datarecovery.Host;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import example.UniAppHost;
import media.MediaIndexProvider;

import static com.spring.datarecovery.Host.JPG;
import static com.spring.datarecovery.Host.MP3;
import static com.spring.datarecovery.Host.MP4;
import static com.spring.datarecovery.Host.PDF;
import static com.spring.datarecovery.Host.PNG;
import static com.spring.datarecovery.Host.TXT;
import static com.spring.datarecovery.Host.names;
import static com.spring.datarecovery.Host.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanFileSdkWXModuleTest {
    /**
     * Sorted names of the five images setUp lays, in the order names returns them.
     */
    private static final List<String> IMAGES = Arrays.asList("cam.jpg", "other.png", "qq.jpg", "shot.png", "wx.png");
    private ScanFileSdkWXModule module;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        module = Host.load(new ScanFileSdkWXModule());
        put("DCIM/Camera/cam.jpg", JPG);
        put("DCIM/Camera/camclip.mp4", MP4);
        put("Pictures/Screenshots/shot.png", PNG);
        put("Download/other.png", PNG);
        // notes.txt and memo.docx hold text bytes, tune.flac and wxvoice.amr hold MP3 bytes and
        // qqdoc.doc holds PDF bytes, so their names and contents disagree.
        put("Download/notes.txt", TXT);
        put("Download/memo.docx", TXT);
        put("Documents/report.pdf", PDF);
        put("Movies/movie.mp4", MP4);
        put("Music/song.mp3", MP3);
        put("Music/tune.flac", MP3);
        put("tencent/MicroMsg/wx.png", PNG);
        put("tencent/MicroMsg/wxclip.mp4", MP4);
        put("tencent/MicroMsg/wxvoice.amr", MP3);
        put("tencent/MicroMsg/wxdoc.pdf", PDF);
        put("tencent/MobileQQ/qq.jpg", JPG);
        put("tencent/MobileQQ/qqclip.mp4", MP4);
        put("tencent/MobileQQ/qqvoice.mp3", MP3);
        put("tencent/MobileQQ/qqdoc.doc", PDF);
    }

    private void refresh() throws Exception {
        Host host = new Host();
        module.refresh(host);
        // Blocks until the refresh answer arrives, ten seconds at most, so later scans see a
        // finished index.
        host.until("refresh finished");
    }

    private static String dir(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }

    /** The files of the code 0 answer of a scan called with 10 and a callback. */
    private static List<String> scanned(BiConsumer<Integer, JSCallback> scan) throws Exception {
        Host host = new Host();
        // Each scan gets 10 as its integer argument; finalData waits for the code 0 payload.
        scan.accept(10, host);
        return names(host.finalData());
    }

    private List<String> scan(String dir, String kind) throws Exception {
        Host host = new Host();
        module.scan(Collections.singletonList(dir(dir)), kind, false, host);
        // scan is expected to answer once, through invoke, with a bare JSON array; until takes the
        // first recorded text that contains a bracket.
        String text = host.until("[");
        assertEquals(Collections.singletonList(false), host.keptAlive);
        return names(JSON.parseArray(text));
    }

    @Test
    public void refreshIndexesTheStorageForScanAlbum() throws Exception {
        Host refreshed = new Host();
        module.refresh(refreshed);
        assertEquals("refresh finished", refreshed.until("refresh"));

        Host host = new Host();
        module.scanAlbum(10, host);
        JSONArray data = host.finalData();
        assertEquals(IMAGES, names(data));
        // Five images fit one call for 10, and that call comes through invokeAndKeepAlive even
        // though it carries code 0.
        assertEquals(Collections.singletonList(true), host.keptAlive);
        JSONObject cam = Host.entry(data, "cam.jpg");
        // The title drops the extension, and size 10 is the 20 hex digits of JPG.
        assertEquals("cam", cam.getString("title"));
        assertEquals("image/jpeg", cam.getString("mime_type"));
        assertEquals(10L, cam.getLongValue("size"));
        assertTrue(cam.getLongValue("date") > 0);
    }

    @Test
    public void getVieoThumbnailAnswersBase64Jpeg() throws Exception {
        String path = dir("Movies/movie.mp4");
        UniAppHost.registerFrame(path);
        Host host = new Host();
        module.getVieoThumbnail(path, 3, host);
        byte[] jpeg = Base64.decode(host.texts.get(0), Base64.DEFAULT);
        // The answer decodes from Base64 to bytes that begin with the JPEG start marker.
        assertEquals("ffd8ff", String.format("%02x%02x%02x", jpeg[0], jpeg[1], jpeg[2]));
    }

    @Test
    public void chatImageWalksTakeImagesByExtensionAndExtensionlessFilesByHeader() throws Exception {
        put("tencent/MicroMsg/image2/noext", PNG);
        put("tencent/MicroMsg/noise", TXT);
        // Inside a chat folder the extensionless noext is taken for its PNG header, while noise,
        // with text bytes, is not.
        assertEquals(Arrays.asList("noext", "wx.png"), scanned(module::scanWXImage));
        assertEquals(Collections.singletonList("qq.jpg"), scanned(module::scanQQImage));
    }

    @Test
    public void anEmptyWalkEndsWithAnEmptyArrayAndTheManagerScansAgain() throws Exception {
        Host first = new Host();
        module.scanWXImage(1, first);
        assertEquals("[]", JSON.toJSONString(first.finalData()));
        // With 1, wx.png arrives in an earlier batch and the code 0 payload is empty; a second
        // full scan finds wx.png again, so the ended scan leaves nothing behind.
        assertEquals(Collections.singletonList("wx.png"), names(JSON.parseObject(first.texts.get(0)).getJSONArray("data")));
        assertEquals(Collections.singletonList("wx.png"), scanned(module::scanWXImage));
    }

    @Test
    public void screenshotsAreInScanShotAndNotInScanOtherImage() throws Exception {
        refresh();
        assertEquals(Collections.singletonList("shot.png"), scanned(module::scanShot));
        // Other images leave out the camera, screenshot and chat-folder images.
        assertEquals(Collections.singletonList("other.png"), scanned(module::scanOtherImage));
    }

    @Test
    public void scanVideoListsEveryVideo() throws Exception {
        refresh();
        assertEquals(Arrays.asList("camclip.mp4", "movie.mp4", "qqclip.mp4", "wxclip.mp4"), scanned(module::scanVideo));
    }

    @Test
    public void chatVideosAreTakenByFolder() throws Exception {
        refresh();
        assertEquals(Collections.singletonList("wxclip.mp4"), scanned(module::scanWXVideo));
        assertEquals(Collections.singletonList("qqclip.mp4"), scanned(module::scanQQVideo));
        assertEquals(Collections.singletonList("movie.mp4"), scanned(module::scanOtherVideo));
    }

    @Test
    public void eachAudioScanReturnsEachFileOnce() throws Exception {
        refresh();
        List<String> audio = Arrays.asList("qqvoice.mp3", "song.mp3", "tune.flac", "wxvoice.amr");
        assertEquals(audio, scanned(module::scanAudio));
        // A second scan returns the same four files, so repeated scans add no duplicates.
        assertEquals(audio, scanned(module::scanAudio));
    }

    @Test
    public void chatAudioIsTakenByFolderAndByExtension() throws Exception {
        refresh();
        assertEquals(Collections.singletonList("wxvoice.amr"), scanned(module::scanWXAudio));
        assertEquals(Collections.singletonList("qqvoice.mp3"), scanned(module::scanQQAudio));
        // Other audio is whatever lies outside the two chat folders.
        assertEquals(Arrays.asList("song.mp3", "tune.flac"), scanned(module::scanOtherAudio));
    }

    @Test
    public void scanAttachmentTakesDocumentsByMimeTypeOrExtension() throws Exception {
        refresh();
        // memo.docx holds text bytes yet is taken, and notes.txt is not, so matches here go by
        // name, not content.
        assertEquals(Arrays.asList("memo.docx", "qqdoc.doc", "report.pdf", "wxdoc.pdf"), scanned(module::scanAttachment));
    }

    @Test
    public void chatAttachmentsAreTakenByFolder() throws Exception {
        refresh();
        assertEquals(Collections.singletonList("wxdoc.pdf"), scanned(module::scanWXAttachment));
        assertEquals(Collections.singletonList("qqdoc.doc"), scanned(module::scanQQAttachment));
        assertEquals(Arrays.asList("memo.docx", "report.pdf"), scanned(module::scanOtherAttachment));
    }

    @Test
    public void scanTakesOnlyFilesUnderTheKeysAndEveryFileForAnUnknownKind() throws Exception {
        refresh();
        // Only files under the given folder count, and tune.flac is left out here; the unknown
        // kind everything takes every file in Download.
        assertEquals(Collections.singletonList("song.mp3"), scan("Music", "audio"));
        assertEquals(Arrays.asList("memo.docx", "notes.txt", "other.png"), scan("Download", "everything"));
    }

    @Test
    public void aStopEndsTheScanWithWhatWasReadAndTheManagerScansAgain() throws Exception {
        refresh();
        Host stopped = new Host();
        module.scanAlbum(10, stopped);
        module.stopScanAlbum();
        // A stop right after the start still ends with code 0 and a subset of the images; the next
        // scan finds all of them.
        assertTrue(IMAGES.containsAll(names(stopped.finalData())));
        assertEquals(IMAGES, scanned(module::scanAlbum));
    }

    @Test
    public void imageFiltersGovernScanImage() throws Exception {
        put("Pics/a.webp", TXT);
        put("Pics/noext", PNG);
        refresh();
        // a.webp has text bytes and noext a PNG header. By default only noext counts, and with all
        // MIME types removed it still counts by header. Adding image/webp takes a.webp by type,
        // and removing all headers drops noext.
        assertEquals(Collections.singletonList("noext"), scan("Pics", "image"));
        try {
            module.removeAllImageMimeTypes();
            assertEquals(Collections.singletonList("noext"), scan("Pics", "image"));
            module.addImageMimeType("image/webp");
            assertEquals(Arrays.asList("a.webp", "noext"), scan("Pics", "image"));
            module.removeAllImageHeaders();
            assertEquals(Collections.singletonList("a.webp"), scan("Pics", "image"));
        } finally {
            // Restores the default image types and header prefixes so later tests see them.
            module.removeImageMimeType("image/webp");
            for (String type : new String[] {"image/gif", "image/jpeg", "image/jpg", "image/png", "image/bmp"}) {
                module.addImageMimeType(type);
            }
            module.addImageHeader("47494638");
            module.addImageHeader("89504e470d0a1a0a");
            module.addImageHeader("ffd8ff");
        }
    }

    @Test
    public void videoAudioAndFileFiltersShowInTheNextScan() throws Exception {
        put("Download/data.csv", TXT);
        refresh();
        try {
            module.removeVideoMimeType("video/mp4");
            module.addAudioExt("flac");
            module.addFileExt("csv");
            // Removing video/mp4 drops movie.mp4, adding flac takes tune.flac, and adding csv puts
            // data.csv into the file kind beside memo.docx and notes.txt.
            assertFalse(scan("Movies", "video").contains("movie.mp4"));
            assertEquals(Arrays.asList("song.mp3", "tune.flac"), scan("Music", "audio"));
            assertEquals(Arrays.asList("data.csv", "memo.docx", "notes.txt"), scan("Download", "file"));
        } finally {
            // Undoes each change, even if an assertion failed.
            module.addVideoMimeType("video/mp4");
            module.removeAudioExt("flac");
            module.removeFileExt("csv");
        }
    }
}
