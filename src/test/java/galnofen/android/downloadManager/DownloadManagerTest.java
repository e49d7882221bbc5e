/*
 * Drives the download manager against a file the server serves and compares the result with that
 * file's bytes and MD5 digest. @Before boots, computes the expected digest and registers a
 * callback that records each download event as text, which the tests wait on and inspect; checks
 * cover completion and restart, a failing checksum, pause and resume, and query and cancel.
 */
package galnofen.android.downloadManager;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.downloadManager.DownloadEntry.STATUS;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.downloadManager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadManager.exception.DownloadEntryNotFoundException;
import galnofen.server.GameServicesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private GalnofenRun run;
    private DownloadManager downloads;
    private String url;
    private byte[] content;
    /**
     * JUnit makes a new instance per test, so this starts empty and boot() builds it once.
     */
    private String md5 = "";
    private final List<String> events = new ArrayList<String>();

    @Before
    public void boot() throws Exception {
        run = new GalnofenRun(null).boot();
        downloads = Galnofen.getDownloadManager();
        url = run.server.getFileUrl("levels.json");
        // The expected bytes come straight from the server's files directory.
        content = Files.readAllBytes(new File(GameServicesServer.FILES_DIR, "levels.json").toPath());
        // Upper-case hex, two digits per byte, e.g. byte 0x0A gives "0A"; the 16-byte digest
        // yields 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            md5 += String.format("%02X", b);
        }
        Galnofen.addCallback(new DownloadManagerCallback() {
            public void onDownloadStart(DownloadEntry entry) { events.add("start " + entry.getFileName()); }
            public void onDownloadProgressChange(DownloadEntry entry, int progress) { events.add("progress " + progress); }
            public void onDownloadPause(DownloadEntry entry) { events.add("pause " + entry.getFileName()); }
            public void onDownloadCancel(DownloadEntry entry) { events.add("cancel " + entry.getFileName()); }
            public void onDownloadComplete(DownloadEntry entry) { events.add("complete " + entry.getFileName()); }
            public void onDownloadFail(DownloadEntry entry, Exception e) { events.add("fail " + entry.getFileName()); }
        });
    }

    @After
    public void stop() {
        run.stop();
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Entries are not removed, so waiting for an event that already happened returns
                // at once.
                return events.contains(event);
            }
        });
    }

    @Test
    public void downloadsTheFileWithProgressAndKeepsTheEntryAcrossRestarts() throws Exception {
        // The JSON cargo {"pack":1} is stored with the entry and checked after the restart.
        downloads.download("levels.json", url, md5, new JSONObject().put("pack", 1));
        waitForEvent("complete levels.json");
        assertEquals("start levels.json", events.get(0));
        assertTrue(events.contains("progress 100"));
        DownloadEntry entry = downloads.query("levels.json").get(0);
        assertEquals(STATUS.DOWNLOADED, entry.getStatus());
        assertArrayEquals(content, Files.readAllBytes(entry.getFile().toPath()));
        assertEquals("application/json", entry.getContentType());
        assertFalse(entry.isExpired());

        // After a new boot the entry keeps its status and cargo, and downloading the same file
        // name again throws DownloadEntryAlreadyExistsException.
        run.boot();
        entry = Galnofen.getDownloadManager().query().get(0);
        assertEquals(STATUS.DOWNLOADED, entry.getStatus());
        assertEquals(1, entry.getCargo().getInt("pack"));
        try {
            Galnofen.getDownloadManager().download("levels.json", url, md5, null);
            fail();
        } catch (DownloadEntryAlreadyExistsException expected) {
        }
    }

    @Test
    public void aWrongChecksumFailsTheDownload() throws Exception {
        // A 32-character hex checksum that does not match the content; the entry ends FAILED and
        // its file is removed.
        downloads.download("levels.json", url, "0123456789abcdef0123456789abcdef", null);
        waitForEvent("fail levels.json");
        DownloadEntry entry = downloads.query("levels.json").get(0);
        assertEquals(STATUS.FAILED, entry.getStatus());
        assertFalse(entry.getFile().exists());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        downloads.download("levels.json", url, md5, null);
        DownloadEntry entry = downloads.query("levels.json").get(0);
        // Waits until some bytes are on disk so the pause lands mid-download.
        while (entry.getFile().length() == 0) {
            Thread.sleep(1);
        }
        downloads.pause("levels.json");
        // Lets the transfer stop before its length is measured; the equal length after the pause
        // event shows no more was written.
        Thread.sleep(200);
        long part = entry.getFile().length();
        waitForEvent("pause levels.json");
        assertEquals(STATUS.PAUSED, entry.getStatus());
        assertTrue(part < content.length);
        assertEquals(part, entry.getFile().length());

        downloads.resume("levels.json");
        waitForEvent("complete levels.json");
        // Events from the last start onward; index 1 is the first progress after resuming.
        List<String> resumed = events.subList(events.lastIndexOf("start levels.json"), events.size());
        // Trace: with 300 of 1000 bytes kept, 300*100/1000 = 30, so the first resumed progress
        // must exceed 30, which shows the download continued instead of starting over.
        assertTrue(Integer.parseInt(resumed.get(1).substring("progress ".length())) > part * 100 / content.length);
        assertArrayEquals(content, Files.readAllBytes(entry.getFile().toPath()));
    }

    @Test
    public void queryListsTheEntriesAndCancelRemovesOne() throws Exception {
        downloads.download("one.json", url, md5, null);
        downloads.download("two.json", url, md5, null);
        downloads.pause("two.json");
        // Unknown names are skipped: "three.json" has no entry, so only two.json is returned.
        List<DownloadEntry> found = downloads.query("two.json", "three.json");
        assertEquals(1, found.size());
        assertEquals(STATUS.PAUSED, found.get(0).getStatus());
        assertEquals(2, downloads.query().size());

        downloads.cancel("one.json");
        waitForEvent("cancel one.json");
        assertEquals("two.json", downloads.query().get(0).getFileName());
        assertEquals(1, downloads.query().size());
        // The cancelled file is gone from the directory that holds two.json's file.
        assertFalse(new File(found.get(0).getFile().getParentFile(), "one.json").exists());
        for (String call : new String[] { "cancel", "pause", "resume" }) {
            try {
                // Invoking through reflection wraps the thrown exception in
                // InvocationTargetException, so its cause is checked for each of cancel, pause and
                // resume.
                DownloadManager.class.getMethod(call, String.class).invoke(downloads, "three.json");
                fail(call);
            } catch (java.lang.reflect.InvocationTargetException e) {
                assertTrue(e.getCause() instanceof DownloadEntryNotFoundException);
            }
        }
    }
}
