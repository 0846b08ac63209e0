/*
 * Tests the update screen ActUpdate: the splash opens it when the server offers a newer version, a
 * failed download offers Retry, and a finished one asks for install permission and then starts the
 * package installer. Cancel and BACK behave according to the forceUpdate flag. setUp clears two
 * static states left by earlier tests in the same JVM. key hands events straight to the activity's
 * dispatchKeyEvent rather than through the window's input stages as TestDevice.key does;
 * ActMainExitTest uses it too.
 */
package com.dranelor.tvgo.act;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActUpdateTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(ActLoadingTest.IMEI);
        // FileProvider keeps the roots of an earlier test's application
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // an earlier test's last click may have left ButterKnife's debounce closed
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    static void key(Activity act, int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private ActUpdate open(int forceUpdate) {
        // An empty url, and the forceUpdate value the test asks for, 0 or 1.
        Intent i = new Intent(app, ActUpdate.class).putExtra("version",
                "{\"version\":\"12\",\"desc\":\"d\",\"url\":\"\",\"forceUpdate\":" + forceUpdate + "}");
        return Robolectric.buildActivity(ActUpdate.class, i).setup().get();
    }

    /** A newer version opens ActUpdate; Update fails offline, Retry downloads in percent, then installs. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        JSONObject version = server.data.getJSONObject("version");
        // The version object from data-update.json is served only while the splash checks for
        // updates and is restored in finally.
        JSONObject newer = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data-update.json")),
                UTF_8)).getJSONObject("version");
        Intent intent;
        server.data.put("version", newer);
        try {
            Robolectric.buildActivity(ActLoading.class).setup();
            // peek leaves the intent in the queue so the next line can take it.
            TestDevice.until(() -> shadowOf(app).peekNextStartedActivity() != null, 3000);
            intent = shadowOf(app).getNextStartedActivity();
        } finally {
            server.data.put("version", version);
        }
        assertEquals(ActUpdate.class.getName(), intent.getComponent().getClassName());
        ActUpdate act = Robolectric.buildActivity(ActUpdate.class, intent).setup().get();
        assertEquals(newer.getString("desc"), act.tvContent.getText().toString());
        // Not forced, so Cancel is shown.
        assertEquals(View.VISIBLE, act.tvCancel.getVisibility());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the download fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        key(act, KeyEvent.KEYCODE_ENTER);
        // Starting the update hides Cancel.
        assertEquals(View.GONE, act.tvCancel.getVisibility());
        // Update is disabled during the download and enabled again once it fails, now reading
        // Retry, with a failure toast.
        TestDevice.until(() -> act.tvUpdate.isEnabled(), 2000);
        assertEquals(act.sRetry, act.tvUpdate.getText().toString());
        assertEquals(act.sDownloadFail, ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(net);
        shadowOf(act).getNextStartedActivityForResult(); // ActLoading's opening of this screen
        key(act, KeyEvent.KEYCODE_ENTER);
        // The button shows progress as a percentage, starting at 0%.
        assertEquals(act.getString(R.string.upgrade_progress_tip, "0%"), act.tvUpdate.getText().toString());
        // The finished download shows up as an activity started for a result, the settings page
        // for unknown sources.
        TestDevice.until(() -> shadowOf(act).peekNextStartedActivityForResult() != null, 5000);
        assertEquals(act.sInstall, act.tvUpdate.getText().toString());
        IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The package is named in the intent's data, as that settings action takes it.
        assertEquals("package:com.love.tv", settings.intent.getDataString());
        // the user allows installs from this app and comes back
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Coming back from settings with installs allowed starts the installer.
        shadowOf(act).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is served through the app's FileProvider from the updates folder, named after
        // the version, 12 here.
        assertEquals("content://com.love.tv.fileProvider/updates/TVGO12.apk", install.getDataString());
        // The saved file must match the one the server sent byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("java.io.tmpdir"),
                "tvgo-stub-files/update/TVGO12.apk")),
                Files.readAllBytes(new File(app.getExternalFilesDir("updates"), "TVGO12.apk").toPath()));
    }

    /** Update rule: not forced, Cancel opens ActMain and BACK only closes; forced, no Cancel and BACK exits the app. */
    @Test
    public void onlyUnforcedUpdateCanBeLeft() {
        ActUpdate act = open(0);
        // Cancel opens ActMain once the main looper runs, and closes the update screen.
        act.tvCancel.performClick();
        shadowMainLooper().idle();
        assertEquals(ActMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        ActUpdate act2 = open(0);
        key(act2, KeyEvent.KEYCODE_BACK);
        assertTrue(act2.isFinishing());
        // BACK on an unforced update only finishes: nothing is started and the process is not
        // killed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ActUpdate forced = open(1);
        assertEquals(View.GONE, forced.tvCancel.getVisibility());
        int[] exit = {-1};
        // Leaving a forced update calls System.exit; this manager lets every other check pass and
        // turns exit into a SecurityException after noting its status, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status; // the host keeps its JVM
                throw new SecurityException("exit " + status);
            }
        });
        try {
            key(forced, KeyEvent.KEYCODE_BACK);
        } finally {
            // Removed in finally so the manager does not outlive this test.
            System.setSecurityManager(null);
        }
        assertTrue(forced.isFinishing());
        // Forced, BACK finishes the screen, kills the process and exits with status 0.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, exit[0]);
    }
}
