/*
 * Checks the channel ad that EmptyControlVideo places in its ads layout: its corner, size and
 * margins, and its hide/show cycle on the main looper's clock. Setup and teardown come from
 * EmptyControlVideoTest, which prepares the stub server and releases the player. Times are
 * measured from t0, the moment the ad view first appears.
 */
package com.dranelor.tvgo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dranelor.tvgo.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {
    private final EmptyControlVideoTest device = new EmptyControlVideoTest();
    private AdsView ad;
    /**
     * Uptime when the ad was added; every check in at() is relative to it.
     */
    private long t0;

    @Before
    public void setUp() throws Exception {
        device.setUp();
    }

    @After
    public void tearDown() {
        device.tearDown();
    }

    /** Lets app time run to t0 + ms and checks the ad's visibility then. */
    private void at(long ms, int visibility) {
        // Idles only the gap from now to t0 + ms, so calls must come in rising ms order.
        shadowMainLooper().idleFor(Duration.ofMillis(t0 + ms - SystemClock.uptimeMillis()));
        assertEquals(visibility, ad.getVisibility());
    }

    /** The channel's ad at its corner and size, hidden intervalTime (10 s), shown displayTime (5 s), repeating. */
    @Test
    public void showsTheChannelsAdOnItsTimer() {
        EmptyControlVideo video = EmptyControlVideoTest.open();
        TestDevice.until(() -> video.adsLayout.getChildCount() == 1, 5000);
        t0 = SystemClock.uptimeMillis();
        ad = (AdsView) video.adsLayout.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, lp.gravity);
        assertEquals("320x180 20,20", lp.width + "x" + lp.height + " " + lp.rightMargin + "," + lp.topMargin);
        TestDevice.until(EmptyControlVideoTest::playing, 3000);
        assertEquals(View.VISIBLE, video.adsLayout.getVisibility());
        // Each switch is checked 100 ms either side: hidden until 10 000, shown until 10 000 + 5
        // 000 = 15 000, then hidden until 15 000 + 10 000 = 25 000.
        at(9900, View.INVISIBLE);
        at(10100, View.VISIBLE);
        at(14900, View.VISIBLE);
        at(15100, View.INVISIBLE);
        at(24900, View.INVISIBLE);
        at(25100, View.VISIBLE);
        // After BACK and then UP, no ad view may remain in the layout.
        EmptyControlVideoTest.key(KeyEvent.KEYCODE_BACK);
        EmptyControlVideoTest.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, video.adsLayout.getChildCount());
    }
}
