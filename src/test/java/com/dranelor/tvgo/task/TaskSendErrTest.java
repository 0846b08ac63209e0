/*
 * Checks the crash-log path, starting with CrashCollector writing an uncaught exception to
 * logs.txt in the app's files directory. A later launch of ActLoading either uploads that log to
 * /log/error and deletes it, or deletes it unsent, according to the version code stored in
 * preferences. crash() produces the log by ending a plain thread under a recording default
 * handler. Each test then launches ActLoading and waits for the file to vanish. setUp fixes the
 * device id, clears the session's user info and deletes any old log, so each test starts without
 * one.
 */
package com.dranelor.tvgo.task;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.act.ActLoading;
import com.dranelor.tvgo.act.ActLoadingTest;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.constants.Const;
import com.dranelor.tvgo.utils.CrashCollector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskSendErrTest {
    private StubServer server;
    private Application app;
    private File logs;
    private int version;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // The device id is fixed to the value ActLoadingTest uses.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(ActLoadingTest.IMEI);
        SessionContext.destoryUserInfo();
        logs = new File(app.getFilesDir(), "logs.txt");
        logs.delete();
        // The installed version code; the tests store it as is, or store 0 or an older value, to
        // choose between upload and deletion.
        version = MDMUtils.getVersionCode(app, app.getPackageName());
    }

    /** An app thread dies of an uncaught exception (with a cause); gives logs.txt's text. */
    private String crash() throws Exception {
        // Saved so the finally block restores it, keeping the throwing handler from reaching later
        // tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record the exception that is handed on.
        Throwable[] handedOn = {null};
        // the system's handler, which CrashCollector wraps as TVGOApp installs it; here it ends only the thread
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handedOn[0] = e;
            throw new IllegalStateException("the process would end here");
        });
        // Installed after the recording handler, which is the one it then hands exceptions on to.
        CrashCollector.getInstance().init(app);
        try {
            Thread t = new Thread(() -> {
                throw new IllegalArgumentException("boom", new IOException("disk full"));
            });
            t.start();
            // join returns only after the dying thread has run the handler chain, so the log is
            // written before it is read below.
            t.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Shows the collector passed the exception on instead of stopping at the log.
        assertEquals("boom", handedOn[0].getMessage());
        return new String(Files.readAllBytes(logs.toPath()), UTF_8);
    }

    /** A crash is written to logs.txt; after the next registration it goes to /log/error and is deleted. */
    @Test
    public void crashLogIsUploadedAfterRegistration() throws Exception {
        // Equal to the installed version, so this launch is not a first run and the log is sent.
        SharedPreferenceUtil.getInstance().setInt(Const.VERSION_CODE, version); // this version ran before
        String text = crash();
        assertTrue(text, text.contains("IllegalArgumentException: boom") && text.contains("IOException: disk full"));
        // Counted first, so exactly one new upload is expected whatever earlier tests sent.
        int sent = server.errors.size();
        Robolectric.buildActivity(ActLoading.class).setup();
        TestDevice.until(() -> !logs.exists(), 3000);
        assertEquals(sent + 1, server.errors.size());
        // The uploaded body must equal the file's text, cause included.
        assertEquals(text, server.errors.get(sent));
        // The upload must carry the uuid the session holds after the launch.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /log/error")
                && r.contains("\"uuid\":\"" + SessionContext.getUserUuid() + "\"")));
    }

    /** Crash-log rule: on a first run, or a new version's first, the log is deleted unsent and the version stored. */
    @Test
    public void firstRunOfVersionDeletesLogUnsent() throws Exception {
        int sent = server.errors.size();
        // 0 means no run recorded and version - 1 an older version; both must delete the log
        // without sending it.
        for (int stored : new int[]{0, version - 1}) {
            SharedPreferenceUtil.getInstance().setInt(Const.VERSION_CODE, stored);
            crash();
            Robolectric.buildActivity(ActLoading.class).setup();
            TestDevice.until(() -> !logs.exists(), 3000);
            assertEquals(version, SharedPreferenceUtil.getInstance().getInt(Const.VERSION_CODE, 0));
        }
        // A further 300 ms, so an upload trailing the deletion would still be counted.
        TestDevice.pass(300);
        assertEquals(sent, server.errors.size());
    }
}
