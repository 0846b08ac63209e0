/*
 * Tests BaseActivity, BaseFragment and ActivityManager under Robolectric. baseScreen drives one
 * Screen through the progress dialog, toasts, pause and resume, EventBus registration via
 * EventCenter, the wake lock, status bar colour and permission results, recording events and
 * permission hooks in got. activityStackLimits checks ActivityManager's shared activity list and
 * its cap on limited classes, then restores the shared settings.
 */
package com.bramezo.ui.base;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bramezo.sdk.app.ActivityManager;
import com.dranelor.tvgo.event.EventCenter;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class Screen extends BaseActivity {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            got.add(event);
        }

        public void openCamera() {
            got.add("camera");
        }

        public void openMic() {
            got.add("mic");
        }

        public void deniedMic() {
            got.add("deniedMic");
        }
    }

    /**
     * A separate class so the limit on Screen and finishing by class can tell activities apart.
     */
    public static class Other extends Screen {
    }

    public static class Frag extends BaseFragment {
        boolean wrote;

        public void writeExtenalStorage() {
            wrote = true;
        }
    }

    private static Activity start(Class<? extends Screen> c) {
        return Robolectric.buildActivity(c).create().get();
    }

    /** Progress dialog (a fragment's pause hides it), toasts, WebView, EventBus, wake lock, status bar, permissions. */
    @Test
    public void baseScreen() {
        ActivityController<Screen> ac = Robolectric.buildActivity(Screen.class).setup();
        Screen s = ac.get();
        s.getSupportFragmentManager().beginTransaction().add(new Frag(), "f").commitNow();
        // Assigned to the base's field so pause and resume reach this WebView.
        WebView web = s.mBaseWebView = new WebView(s);
        s.showProgressDialog(null);
        s.showMessage("hi");
        assertTrue(s.isProgressShowing());
        // While paused, the expected latest toast stays "hi", so "no" is not shown, and the
        // progress dialog ends up hidden.
        ac.pause();
        s.showMessage("no");
        ac.resume();
        s.register();
        // Registering twice must not fail, and one unRegister stops delivery, so only "e" arrives.
        s.register();
        EventCenter.getInstance().post("e");
        s.unRegister();
        EventCenter.getInstance().post("f");
        s.screenOn();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wake lock is held after screenOn and expected released after screenOff.
        s.screenOff();
        s.setStatusBarColor(7);
        assertEquals("hi false true true false 7", ShadowToast.getTextOfLatestToast() + " " + s.isProgressShowing() + " "
                + shadowOf(web).wasOnPauseCalled() + " " + shadowOf(web).wasOnResumeCalled() + " "
                + ShadowPowerManager.getLatestWakeLock().isHeld() + " " + s.getWindow().getStatusBarColor());
        shadowOf(s).grantPermissions("android.permission.CAMERA");
        // CAMERA is already granted, so the camera hook runs at once, while the mic check requests
        // RECORD_AUDIO.
        s.openCameraCheck();
        s.openMicCheck();
        ShadowActivity.PermissionsRequest r = shadowOf(s).getLastRequestedPermission();
        // A denied result calls deniedMic; the granted one that follows calls openMic.
        s.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PERMISSION_DENIED});
        s.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Screen t = Robolectric.buildActivity(Screen.class).setup().get(); // one request at a time
        Frag f = new Frag();
        t.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        f.writeExtenalStorageWithCheck(); // the fragment's index in the code's high bits
        ShadowActivity.PermissionsRequest fr = shadowOf(t).getLastRequestedPermission();
        // The result reaches f through t, setting wrote.
        t.onRequestPermissionsResult(fr.requestCode, fr.requestedPermissions, new int[]{PERMISSION_GRANTED});
        s.finish();
        // After finish, s must be gone from ActivityManager's list.
        assertEquals("[e, camera, deniedMic, mic] android.permission.RECORD_AUDIO true false", s.got + " " + r.requestedPermissions[0] + " "
                + f.wrote + " " + ActivityManager.getAllActivitys().contains(s));
    }

    /** ActivityManager: past MaxActCount the oldest limited screen is finished; finish by class; finish all. */
    @Test
    public void activityStackLimits() {
        ActivityManager am = ActivityManager.getInstance();
        start(Other.class);
        // Clears activities left by earlier tests so only this test's count toward the cap.
        ActivityManager.getAllActivitys().clear();
        ActivityManager.setMaxActCount(2);
        am.addLimitActivity(Screen.class);
        // With a cap of 2 and Screen limited, starting c pushes out a, the oldest limited one,
        // which is finished.
        Activity a = start(Screen.class), b = start(Other.class), c = start(Other.class);
        assertEquals(Arrays.asList(b, c), ActivityManager.getAllActivitys());
        am.finishActivity(Other.class);
        // Expects b finished while c stays and is current.
        assertTrue(a.isFinishing() && b.isFinishing() && !c.isFinishing() && am.currentActivity() == c);
        am.finishAllActivity();
        assertTrue(c.isFinishing());
        // The cap and limited classes are static, so they are reset for later tests.
        ActivityManager.setMaxActCount(15);
        am.clearLimitActivity();
    }
}
