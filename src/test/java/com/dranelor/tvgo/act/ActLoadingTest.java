/*
 * Drives the splash screen ActLoading against the StubServer shared by every test in the JVM,
 * checking the permission prompts, registration with the IMEI, retries of failed registrations and
 * the hand-off to ActMain. setUp prepares the host through TestDevice, fixes the device id and
 * clears the stored session before each test. The server's request log outlives a test, so each
 * test first counts the registration requests already made and then asserts on the difference.
 * answer plays the system's part in a permission prompt, and opened drains the queue of started
 * activities to find where the splash went.
 */
package com.dranelor.tvgo.act;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.app.SessionContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActLoadingTest {
    public static final String IMEI = "860000000000011";
    private StubServer server;
    private ShadowApplication app;
    private String screen;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        Application a = RuntimeEnvironment.getApplication();
        app = shadowOf(a);
        // known by its IMEI, whatever network interfaces the host has
        shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        // Clears the saved user so the splash registers again; the first test waits for
        // getUserUuid to become non-empty, which only proves a registration if it starts empty.
        SessionContext.destoryUserInfo();
    }

    /** The next screen the app opened (permission prompts skipped), or null. */
    private String opened() {
        // Each call consumes intents from the queue, so a screen returned here is not seen by a
        // later call; permission prompts also arrive as started activities and are skipped.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    private List<String> auths() {
        // Each entry is a request line as the server logged it; only POSTs to the auth path count,
        // whatever their body.
        return server.requests.stream().filter(r -> r.startsWith("POST /system/auth")).collect(Collectors.toList());
    }

    /** Answers the splash's permission prompt, which must ask for permission, the way the system does. */
    private static void answer(ActLoading act, String permission, boolean grant) {
        PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        // The splash must ask for exactly one permission per prompt; an array holding both, or the
        // wrong one, fails here.
        assertArrayEquals(new String[]{permission}, r.requestedPermissions);
        if (grant) {
            // Granting in the shadow first makes any later permission check in the app agree with
            // the result it is handed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // prompt's request code, the way the system delivers the result; it leads on to the
        // activity's permission callback.
        ReflectionHelpers.callInstanceMethod(act, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, r.requestCode), ClassParameter.from(Intent.class, result));
    }

    /** Registration and the splash rule: prompts, registration, uuid kept, updates/ cleared, ActMain 3 s after the request. */
    @Test
    public void registersAndOpensMainThreeSecondsAfterRequest() throws Exception {
        File old = new File(MDMUtils.getExternalFilesDir("updates"), "TVGO10.apk");
        assertTrue(old.createNewFile());
        // With both denied the splash prompts for each in turn, phone state first, as the two
        // answer calls assert.
        app.denyPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        int auths = auths().size();
        ActLoading act = Robolectric.buildActivity(ActLoading.class).setup().get();
        answer(act, READ_PHONE_STATE, true);
        answer(act, WRITE_EXTERNAL_STORAGE, true);
        // The 3 s rule is measured in wall-clock time from here, just after the last grant;
        // TestDevice.until lets real time pass along with the app's clock, so the later check can
        // hold.
        long sent = System.currentTimeMillis();
        TestDevice.until(() -> !SessionContext.getUserUuid().isEmpty(), 3000);
        // Throws if the stored uuid is not in UUID form.
        UUID.fromString(SessionContext.getUserUuid());
        assertEquals(auths + 1, auths().size());
        // auths is the count before the test, so this index picks the request the splash made.
        assertTrue(auths().get(auths).contains("\"imei\":\"" + IMEI + "\""));
        assertFalse(old.exists());
        TestDevice.until(() -> (screen = opened()) != null, 5000);
        // However fast the server answered, ActMain must not open before 3000 ms of wall time
        // since sent.
        assertTrue(System.currentTimeMillis() - sent >= 3000);
        assertEquals(ActMain.class.getName(), screen);
        assertTrue(act.isFinishing());
    }

    /** Registration rule: a failed request is retried 3 s after each failure, until one succeeds. */
    @Test
    public void failedRegistrationIsRetriedEveryThreeSeconds() {
        // remove returns the old value, kept so the finally block can put it back for later tests
        // in this JVM.
        Object version = server.data.remove("version"); // the server fails without it
        try {
            int auths = auths().size();
            ActLoading act = Robolectric.buildActivity(ActLoading.class).setup().get();
            for (int n = 1; n <= 2; n++) {
                // requestID names the splash's current registration task; each retry gets a new
                // one.
                String id = ReflectionHelpers.getField(act, "requestID");
                // Waits for the task to leave the loader, that is for the server's answer; real
                // time passes too so the request thread can run.
                TestDevice.until(() -> !DataLoader.getInstance().isHasTask(id), 3000);
                shadowMainLooper().idle(); // the failure comes back
                // 2900 ms of app time after the failure: no retry yet, so the id is unchanged; the
                // next 100 ms make 3000 ms and the retry brings a new id.
                shadowMainLooper().idleFor(Duration.ofMillis(2900));
                assertEquals(id, ReflectionHelpers.getField(act, "requestID"));
                if (n == 2) {
                    // Restored before the second retry, so the third request succeeds: two failed
                    // auth requests plus the one that registers.
                    server.data.put("version", version);
                }
                shadowMainLooper().idleFor(Duration.ofMillis(100));
                assertNotEquals(id, ReflectionHelpers.getField(act, "requestID"));
            }
            TestDevice.until(() -> (screen = opened()) != null, 5000);
            assertEquals(ActMain.class.getName(), screen);
            assertEquals(auths + 3, auths().size());
        } finally {
            server.data.put("version", version);
        }
    }

    /** Permission rule: refusing the phone state, or then the storage, closes the splash without registering. */
    @Test
    public void deniedPermissionClosesSplash() {
        int auths = auths().size();
        // Only one permission is denied per round, the other being granted by TestDevice.setUp or
        // re-granted at the end of the previous round, so the splash asks for just that one.
        for (String denied : new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}) {
            app.denyPermissions(denied);
            ActLoading act = Robolectric.buildActivity(ActLoading.class).setup().get();
            answer(act, denied, false);
            assertTrue(act.isFinishing());
            app.grantPermissions(denied);
        }
        // Leaves 300 ms for any request or screen start the splash might still make; none may
        // appear.
        TestDevice.pass(300);
        assertEquals(auths, auths().size());
        assertNull(opened());
    }
}
