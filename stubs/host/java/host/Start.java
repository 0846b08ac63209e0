/*
 * Start harness, a stand-in for the TV device that hosts the app: it starts the stand-in server, then runs the
 * app on Robolectric as a device would (TVGOApp, then the launcher activity) and does the host's part only:
 * the activity stack, permission prompts, the unknown-sources setting, the remote's keys from standard input
 * (one a line; "wait N" lets N seconds pass, "deny" refuses the next permission prompt) and, after each line,
 * the screen on standard output. Run by main through JUnitCore (not a test of the suite).
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi-notouch-nokeys-dpad")
public class Start {

    /** Starts the server on the data files named by -Dstub.data (comma separated), runs the device, exits. */
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(System.getProperty("stub.data", "stubs/server/data.json").split(","));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();   // intents the app sent out of itself
    private PermissionsRequest answered;
    private boolean deny;
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET,
                        0, true, NetworkInfo.State.CONNECTED));
        // the TV's own device id, so that its registration does not depend on this machine's network cards
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app.startActivity(app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName()));
        step(500);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; print()) {
            line = line.trim();
            System.out.println("<< " + line);
            // a waiting prompt is answered by the next line: refused after a "deny", else granted
            deny |= line.equals("deny");
            if (answer(!deny)) {
                deny = false;
                step(500);
            }
            if (line.equals("deny")) {
                continue;
            }
            try {
                if (line.startsWith("wait")) {
                    step(1000 * Integer.parseInt(line.substring(4).trim()));
                } else if (!line.isEmpty()) {
                    key(KeyEvent.class.getField("KEYCODE_" + line).getInt(null));
                    step(500);
                }
            } catch (NoSuchFieldException | NumberFormatException e) {
                System.out.println("   not a key or wait: " + line);
            }
        }
        System.out.println(stack.isEmpty() ? "== the app has left" : "== end of input");
    }

    /** Lets ms pass in steps of 100 ms, for the app's clock and for the server and threads alike. */
    private void step(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            manage();
        }
    }

    /** The activity manager's part: opens the app's activities, closes finished ones, records outside intents. */
    private void manage() throws ClassNotFoundException {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> under = top();
                if (under != null) {
                    under.windowFocusChanged(false).pause();
                }
                stack.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                        .asSubclass(Activity.class), i).setup().windowFocusChanged(true));
                if (under != null && !under.get().isFinishing()) {
                    under.stop();
                }
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) { // prompts: see answer
                sent.add((i.getAction() + " " + i.getData() + " " + (i.getType() == null ? "" : i.getType())).trim());
                if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction())) {
                    // the user allows installs from this app and comes back
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                    shadowOf(top().get()).receiveResult(i, Activity.RESULT_OK, null);
                }
            }
        }
        for (int n = stack.size() - 1; n >= 0; n--) {
            ActivityController<? extends Activity> c = stack.get(n);
            if (c.get().isFinishing()) {
                stack.remove(n);
                c.windowFocusChanged(false).pause().stop().destroy();
                if (n == stack.size() && n > 0) {
                    top().restart().resume().windowFocusChanged(true);
                }
            }
        }
    }

    /** Answers the foreground activity's permission prompt, if one waits; true when there was one. */
    private boolean answer(boolean grant) {
        PermissionsRequest r = stack.isEmpty() ? null : shadowOf(top().get()).getLastRequestedPermission();
        if (r == null || r == answered) {
            return false;
        }
        answered = r;
        if (grant) {
            shadowOf(app).grantPermissions(r.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(r.requestedPermissions);
        }
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // the result goes back the way the system returns it, which also ends the activity's pending request
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(top().get(), "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, r.requestCode), ClassParameter.from(Intent.class, data));
        return true;
    }

    /** A remote key, down and up, through the window's input stages (focus moves as on a device). */
    private void key(int code) throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        View root = top().get().getWindow().getDecorView();
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        shadowMainLooper().idle();
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        shadowMainLooper().idle();
        manage();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The foreground activity, its visible texts (the focused one marked ">"), a new toast, sent intents, a prompt. */
    private void print() {
        StringBuilder out = new StringBuilder("== screen: ");
        if (top() != null) {
            View root = top().get().getWindow().getDecorView();
            out.append(top().get().getClass().getSimpleName()).append('\n');
            texts(root, root.findFocus(), false, out);
            PermissionsRequest r = shadowOf(top().get()).getLastRequestedPermission();
            if (r != null && r != answered) {
                out.append("   prompt: ").append(String.join(", ", r.requestedPermissions)).append('\n');
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        sent.forEach(i -> out.append("   intent: ").append(i).append('\n'));
        sent.clear();
        System.out.print(out);
    }

    private static void texts(View v, View focus, boolean focused, StringBuilder out) {
        focused |= v == focus;
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(focused ? " > " : "   ").append(((TextView) v).getText().toString().replace("\n", "\n     "))
                    .append('\n');
        }
        for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
            texts(((ViewGroup) v).getChildAt(n), focus, focused, out);
        }
    }
}
