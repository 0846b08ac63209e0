package com.dranelor.tvgo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dranelor.tvgo.act.ActMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The host's part for the tests, as the start harness does it: a TV with its network connected, storage
 * mounted and the app's permissions granted, and the stand-in server (once per JVM, on the ports the app's
 * URLs name; the hosts file in surefire's argLine points the app's hosts at it).
 */
public final class TestDevice {
    public static StubServer server;

    public static StubServer setUp() throws IOException {
        if (server == null) {
            server = StubServer.start("stubs/server/data.json");
        }
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET,
                        0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** Lets time pass for the app (its clock) and for the server and threads (real time) until cond holds. */
    public static void until(BooleanSupplier cond, long ms) {
        for (long t = 0; !cond.getAsBoolean(); t += 20) {
            if (t > ms) {
                fail("timed out after " + ms + " ms");
            }
            pass(20);
        }
    }

    /** Lets ms pass for the app and in real time. */
    public static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens ActMain (in TVGOApp) as a focused TV window; frames run only as the test lets app time pass. */
    public static ActMain openMain() {
        // else looping animations run the app's clock on
        ShadowChoreographer.setPaused(true);
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        shadowMainLooper().idleFor(Duration.ofMillis(20)); // the first frame attaches the window
        return controller.windowFocusChanged(true).get();
    }

    /** A remote key, down and up, through the window's input stages (focus moves as on a device). */
    public static void key(Activity act, int code) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            act.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0));
            shadowMainLooper().idle();
        }
    }
}
