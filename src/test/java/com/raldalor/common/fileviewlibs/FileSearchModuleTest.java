/*
 * Robolectric tests for FileSearchModule and its FileSearchThread: each test lays files in
 * external storage with Host.put, starts a scan and reads the batches Host recorded. In the scan
 * calls the second argument picks matching by extension (0) or by header (1) and the third is the
 * batch size; several files have a name and content that disagree, so only one way of matching can
 * find them.
 */
package com.raldalor.common.fileviewlibs;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.spring.datarecovery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.UniAppHost;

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
public class FileSearchModuleTest {
    private final FileSearchModule module = Host.load(new FileSearchModule());

    /** The last batch of a scan: count, data and finish, sent with invoke. */
    private static JSONObject last(Host host) throws Exception {
        // Waits for the batch marked finish, then checks that the latest recorded call came
        // through invoke, not invokeAndKeepAlive, so the finishing batch closes the callback.
        JSONObject batch = JSON.parseObject(host.until("\"finish\":true"));
        assertFalse(host.keptAlive.get(host.texts.size() - 1));
        return batch;
    }

    private static List<String> found(Host host) throws Exception {
        // Only the finishing batch's names are returned, so tests using this pick a batch size
        // larger than the expected result.
        return names(last(host).getJSONArray("data"));
    }

    @Test
    public void scanImageByExtensionWalksTheStorageButNotThumbnails() throws Exception {
        // a.png holds text bytes and notes.txt PNG bytes, so in mode 0 a.png and the upper-case
        // B.JPG count, while notes.txt and the file under libs_videoThumb do not.
        File png = put("a.png", TXT);
        put("DCIM/B.JPG", JPG);
        put("libs_videoThumb/t.jpg", JPG);
        put("notes.txt", PNG);
        Host host = new Host();
        module.scanImage(1, 0, 10, host);
        JSONObject batch = last(host);
        assertEquals(2, batch.getIntValue("count"));
        assertEquals(Arrays.asList("B.JPG", "a.png"), names(batch.getJSONArray("data")));
        JSONObject a = Host.entry(batch.getJSONArray("data"), "a.png");
        assertEquals("a.png", a.getString("title"));
        assertEquals(png.getAbsolutePath(), a.getString("path"));
        assertEquals(png.lastModified(), a.getLongValue("date"));
        // TXT is 12 hex digits, so the file is 6 bytes.
        assertEquals(6, a.getLongValue("size"));
    }

    @Test
    public void scanVideoMatchesByHeaderOrByExtension() throws Exception {
        put("Movies/clip", MP4);
        put("Movies/movie.mp4", TXT);
        // clip has MP4 bytes and no extension, and movie.mp4 has the name but text bytes, so each
        // mode finds exactly one of them.
        Host byHeader = new Host(), byExtension = new Host();
        module.scanVideo(1, 1, 10, byHeader);
        assertEquals(Collections.singletonList("clip"), found(byHeader));
        module.scanVideo(1, 0, 10, byExtension);
        assertEquals(Collections.singletonList("movie.mp4"), found(byExtension));
    }

    @Test
    public void scanAudioFindsAudioFiles() throws Exception {
        put("Music/song.mp3", MP3);
        put("Music/voice.amr", MP3);
        put("Music/cover.png", PNG);
        Host host = new Host();
        module.scanAudio(1, 0, 10, host);
        assertEquals(Arrays.asList("song.mp3", "voice.amr"), found(host));
    }

    @Test
    public void scanDoctFindsDocuments() throws Exception {
        put("Documents/report", PDF);
        put("Documents/old.doc", "d0cf11e0a1b11ae1");
        put("Documents/notes", TXT);
        Host host = new Host();
        module.scanDoct(1, 1, 10, host);
        assertEquals(Arrays.asList("old.doc", "report"), found(host));
    }

    @Test
    public void fullBatchesAreKeptAliveAndTheRemainderFinishes() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five matches with batch size 2 give batches of 2, 2 and 1: the full ones are sent
            // kept alive with finish false, the remainder with invoke and finish true.
            put("p" + i + ".png", PNG);
        }
        Host host = new Host();
        module.scanImage(1, 0, 2, host);
        last(host);
        assertEquals(Arrays.asList(true, true, false), host.keptAlive);
        for (int i = 0; i < 3; i++) {
            JSONObject batch = JSON.parseObject(host.texts.get(i));
            assertEquals(i < 2 ? 2 : 1, batch.getIntValue("count"));
            assertEquals(i == 2, batch.getBooleanValue("finish"));
        }
    }

    @Test
    public void aLastFullBatchQueuedBeforeTheWalkEndsFinishes() throws Exception {
        Host host = new Host();
        // The thread starts with no walk behind it and a full batch is queued by hand; clearing
        // the run flag afterwards must turn that batch into the single finishing call, not a
        // kept-alive call plus an empty finish.
        FileSearchThread thread = new FileSearchThread(new Handler(), host, 1);
        thread.start();
        thread.curList.add(Collections.singletonList(new FileInfo()));
        Thread.sleep(300); // the walk goes on past its last match
        thread.setRunFlag(1, false);
        assertEquals(1, last(host).getIntValue("count"));
        assertEquals(1, host.texts.size());
    }

    @Test
    public void aScanOfAnUnknownTypeEndsAndTheNextScanRuns() throws Exception {
        put("a.png", PNG);
        // The first argument 4 is an unknown kind; the loop waits up to two seconds for
        // SEARCH_FLAG1 to clear, and a kind-1 scan must still run afterwards.
        module.scanImage(4, 0, 10, new Host());
        for (int i = 0; i < 200 && FileSearchModule.SEARCH_FLAG1; i++) {
            Thread.sleep(10);
        }
        Host host = new Host();
        module.scanImage(1, 0, 10, host);
        assertEquals(Collections.singletonList("a.png"), found(host));
    }

    @Test
    public void scanStopLetsANewScanOfThatKindStart() throws Exception {
        put("a/b/c/a.png", PNG);
        module.scanStop(2); // a kind never started here
        module.scanImage(1, 0, 10, new Host());
        module.scanStop(1);
        // scanStop clears the kind's flag at once, before the stopped walk has ended, so a new
        // scan of that kind can start.
        assertFalse(FileSearchModule.SEARCH_FLAG1);
        Host host = new Host();
        module.scanImage(1, 0, 10, host);
        assertEquals(Collections.singletonList("a.png"), found(host));
    }

    @Test
    public void aStoppedWalkEndingAfterANewScanStartedLeavesThatScanRunning() throws Exception {
        put("a/b/c/a.png", PNG);
        FileSearchThread stopped = new FileSearchThread(new Handler(), new Host(), 10);
        FileSearchThread newer = new FileSearchThread(new Handler(), new Host(), 10);
        // The flag is cleared for the stop, set again as a newer scanImage would, then cleared a
        // second time as the old walk ends late; the newer walk must still find a.png.
        stopped.setRunFlag(1, false);
        FileSearchModule.SEARCH_FLAG1 = true; // as scanImage starts the newer scan
        stopped.setRunFlag(1, false); // the stopped walk ends
        ScanUtils.scanImage(newer, 1, 0, 10);
        assertEquals("a.png", newer.curList.get(0).get(0).getTitle());
    }

    @Test
    public void getVideoThumbWritesAJpegNamedByTheMd5OfThePathOnce() throws Exception {
        String video = put("Movies/movie.mp4", MP4).getAbsolutePath();
        UniAppHost.registerFrame(video);
        Host first = new Host(), second = new Host();
        module.getVideoThumb(video, first);
        // The thumbnail is expected under libs_videoThumb in external storage, named by
        // ToolUtils.digest of the video path with no extension.
        String thumb = first.until("libs_videoThumb");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "libs_videoThumb/" + ToolUtils.digest(video)).getAbsolutePath(), thumb);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumb, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(96, bounds.outWidth);
        long written = new File(thumb).lastModified();
        // Backdating the file by a minute and finding that time unchanged after the second call
        // shows that an existing thumbnail is reused, not rewritten.
        new File(thumb).setLastModified(written - 60000);
        module.getVideoThumb(video, second);
        assertEquals(thumb, second.until("libs_videoThumb"));
        assertEquals(written - 60000, new File(thumb).lastModified());
    }

    @Test
    public void getVideoThumbAnswersEmptyWhenNoFrameCanBeHad() throws Exception {
        Host host = new Host();
        // broken.mp4 holds text bytes and has no registered frame; until with an empty marker
        // returns the first answer, which must be empty.
        module.getVideoThumb(put("broken.mp4", TXT).getAbsolutePath(), host);
        assertEquals("", host.until(""));
    }
}
