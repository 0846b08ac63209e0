/*
 * Drives DownLoader.getInstance() into a fresh local path per test and watches its DownCallback
 * reports. down() waits for progress 100 or status 2. resume() pauses a LocalServer /file download
 * at half through the gate and cancels it by callback class. It may then change Last-Modified,
 * checks that "<local>tmp" kept 10000 bytes, and downloads again, comparing the result with FILE.
 * LocalServer.hits shows whether the second request carried a Range.
 */
package com.bramezo.sdk.net.down;

import static org.junit.Assert.*;

import com.bramezo.sdk.net.LocalServer;
import com.bramezo.sdk.util.MDMUtils;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.constants.NetURL;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderTest {
    static class Cb implements DownCallback {
        final List<Integer> status = new ArrayList<>(), progress = new ArrayList<>();
        /**
         * volatile because the download thread writes it while until reads it on the test thread.
         */
        volatile int last = -1;
        long total;

        public void down(String url, String local, String id, int s, int p, long cur, long total) {
            status.add(s);
            progress.add(last = p);
            this.total = total;
        }
    }

    private final DownLoader dl = DownLoader.getInstance();
    private final List<String> hits = LocalServer.hits;
    private String local;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        local = MDMUtils.getFolderDir("down") + "/" + UUID.randomUUID();
    }

    private Cb down(String url) {
        Cb cb = new Cb();
        dl.downData(cb, url, local, null);
        // Status 2 ends the wait as well; the missing-file case reports [0, 2].
        TestDevice.until(() -> cb.last == 100 || cb.status.contains(2), 5000);
        return cb;
    }

    /** Downloads /file after a cancel (by callback class) left its first half, with Last-Modified then set. */
    private void resume(String lastModified) throws Exception {
        LocalServer.gate = new CountDownLatch(1);
        Cb cb = new Cb();
        dl.downData(cb, LocalServer.url("/file"), local, null);
        // Progress 50 means the 10000 of 20000 bytes flushed before the gate.
        TestDevice.until(() -> cb.last == 50, 5000);
        // Cancels by the Cb class, matching cb.
        dl.clearRequest(new Cb());
        LocalServer.lastModified = lastModified;
        LocalServer.gate.countDown();
        // After the gate opens, the cancelled task must not finish: no status 2, no final file,
        // and the tmp file still holds 10000 bytes.
        TestDevice.pass(100);
        assertFalse(cb.status.contains(2) || new File(local).exists());
        assertEquals(10000, new File(local + "tmp").length());
        down(LocalServer.url("/file"));
        assertArrayEquals(LocalServer.FILE, Files.readAllBytes(new File(local).toPath()));
    }

    /** The update APK from the server, with rising progress up to 100 and the file in place. */
    @Test
    public void downloadsWithProgress() {
        Cb cb = down(NetURL.SERVER_URL + "/files/update/TVGO12.apk");
        // First status 0, more than 10 reports, and a total and file of 40960 bytes.
        assertTrue(cb.status.get(0) == 0 && cb.progress.size() > 10 && cb.total == 40960 && new File(local).length() == 40960);
        // Progress must rise strictly from the third report on; the first two are not compared.
        for (int i = 2; i < cb.progress.size(); i++) assertTrue(cb.progress.get(i) > cb.progress.get(i - 1));
    }

    /**
     * A cancelled download resumes by Range if Last-Modified is unchanged, else starts over; an error fails; a reply
     * with no length is read to its end.
     */
    @Test
    public void resumesRedownloadsAndFails() throws Exception {
        // An unchanged Last-Modified must resume from byte 10000.
        resume(LocalServer.lastModified);
        assertEquals("/file bytes=10000-", hits.get(hits.size() - 1));
        // A new path, so the next resume starts with no tmp file.
        local += "2";
        resume("Tue, 02 Jan 2024 00:00:00 GMT");
        // A changed Last-Modified: the Range request is followed by a full /file, so the download
        // starts over.
        assertEquals("[/file bytes=10000-, /file]", hits.subList(hits.size() - 2, hits.size()).toString());
        local += "3";
        assertEquals("[0, 2]", down(NetURL.SERVER_URL + "/files/none").status.toString());
        assertFalse(new File(local).exists());
        local += "4";
        // A reply with no length must still be read to its end.
        down(LocalServer.url("/file?chunked"));
        assertArrayEquals(LocalServer.FILE, Files.readAllBytes(new File(local).toPath()));
    }
}
