/*
 * Drives ImageScanManager and FileScanManager through their Java entry points under Robolectric.
 * Files are planted with Host.put, and each listener is a Host whose collected text is parsed as a
 * JSON array and reduced by names to a list to compare. The tests check which files a WeChat or QQ
 * walk lists, that walks running together keep their listeners apart, that an added image
 * extension skips the header check, and how files without a MIME type split between the image and
 * file scans. Settings changed on the shared singletons are reset in finally blocks, so a failed
 * assertion does not leak them into later tests.
 */
package com.zennotia.scanfilesdkwx;

import android.graphics.Bitmap;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.spring.datarecovery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import media.MediaIndexProvider;

import static com.spring.datarecovery.Host.PNG;
import static com.spring.datarecovery.Host.TXT;
import static com.spring.datarecovery.Host.names;
import static com.spring.datarecovery.Host.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scan managers as Java callers of the library use them. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagersTest {

    /**
     * Starts a WeChat walk with a fresh Host as its listener and returns the names it lists.
     */
    private static List<String> weixin() throws Exception {
        Host host = new Host();
        ImageScanManager.getInstance().scanWeixin(host::invoke);
        return names(JSON.parseArray(host.until("[")));
    }

    @Test
    public void scanWeixinTakesImagesByExtensionOrHeaderAndSkipsListedSuffixes() throws Exception {
        put("tencent/MicroMsg/wx.png", TXT);
        put("tencent/MicroMsg/image2/noext", PNG);
        put("tencent/MicroMsg/noise", TXT);
        put("tencent/MicroMsg/clip.mp4", PNG);
        // wx.png is kept by its extension although its content is text, and noext by its PNG
        // header. noise has neither, and clip.mp4 is dropped for its suffix despite its PNG
        // header.
        assertEquals(Arrays.asList("noext", "wx.png"), weixin());
    }

    @Test
    public void twoWalksAtOnceEachAnswerTheirOwnListener() throws Exception {
        put("tencent/MicroMsg/wx.png", PNG);
        put("tencent/MobileQQ/qq.png", PNG);
        Host wx = new Host(), qq = new Host();
        ImageScanManager.getInstance().scanWeixin(wx::invoke);
        // Both walks are started before either answer is read, so they overlap. Each Host must
        // still get only the file from its own folder.
        ImageScanManager.getInstance().scanQQ(qq::invoke);
        assertEquals(Collections.singletonList("qq.png"), names(JSON.parseArray(qq.until("["))));
        assertEquals(Collections.singletonList("wx.png"), names(JSON.parseArray(wx.until("["))));
    }

    @Test
    public void anAddedImageExtListsTheFileWithoutAHeaderCheck() throws Exception {
        put("tencent/MicroMsg/p.heic", TXT);
        // The extension is registered on the singleton, so p.heic is listed although its content
        // is text.
        ImageScanManager.getInstance().addImageExt(".heic");
        try {
            assertEquals(Collections.singletonList("p.heic"), weixin());
        } finally {
            ImageScanManager.getInstance().removeImageExt(".heic");
        }
    }

    @Test
    public void filesWithNoMimeTypeAreKeptOnlyAsImagesRecognisedByHeader() throws Exception {
        put("Stuff/pic", PNG);
        put("Stuff/blob", TXT);
        put("Stuff/real.png", PNG);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        ImageScanManager.getInstance().refresh(RuntimeEnvironment.getApplication(), null);
        List<String> stuff = Collections.singletonList(new File(Environment.getExternalStorageDirectory(), "Stuff").getAbsolutePath());
        FileScanManager manager = FileScanManager.getInstance();
        // pic and blob have no extension and so no MIME type in the index. This setting makes such
        // files candidates at all.
        manager.setNeedScanUnkonwFile(true);
        try {
            Host images = new Host(), files = new Host();
            manager.scanImage(RuntimeEnvironment.getApplication(), stuff, images::invoke);
            // pic gets in by its PNG header and real.png by its type. blob, with neither, is left
            // out.
            assertEquals(Arrays.asList("pic", "real.png"), names(JSON.parseArray(images.until("["))));
            manager.scanFile(RuntimeEnvironment.getApplication(), stuff, files::invoke);
            // The file scan keeps none of the three: the images go to the image scan, and blob is
            // kept nowhere.
            assertEquals("[]", files.until("["));
        } finally {
            manager.setNeedScanUnkonwFile(false);
        }
    }

    @Test
    public void isImageFileTellsARealImageFromAnotherFile() throws Exception {
        File png = put("real.png", "");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 4 by 4 PNG over the empty file, so the check has decodable image
            // content to find.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(FileScanManager.isImageFile(png.getAbsolutePath()));
        // fake.png has an image name but text content and is rejected, so the check goes by
        // content rather than by name.
        assertFalse(FileScanManager.isImageFile(put("fake.png", TXT).getAbsolutePath()));
    }
}
