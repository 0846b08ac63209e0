/*
 * Checks ActMain's exit rule: with the menu hidden, BACK shows the press-again toast and only a
 * second BACK within 3 s of the previous one finishes the screen. Toasts are counted from before
 * the first key, so earlier toasts don't matter.
 */
package com.dranelor.tvgo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.TestDevice;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActMainExitTest {
    @After
    public void tearDown() {
        // Stops the player ActMain started so it does not carry into the next test.
        GSYVideoManager.releaseAllVideos();
    }

    /** Menu hidden, BACK says "press again"; a second BACK after 3 s says it again, one within 3 s leaves. */
    @Test
    public void secondBackWithinThreeSecondsLeaves() throws Exception {
        TestDevice.setUp();
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        // The menu shows once loading is done; the first BACK goes to hiding it.
        TestDevice.until(() -> act.menuLay.isShown(), 3000);
        int toasts = ShadowToast.shownToastCount();
        ActUpdateTest.key(act, KeyEvent.KEYCODE_BACK); // hides the menu
        assertFalse(act.menuLay.isShown());
        assertEquals(toasts, ShadowToast.shownToastCount());
        for (int n = 1; n <= 2; n++) {
            ActUpdateTest.key(act, KeyEvent.KEYCODE_BACK);
            assertEquals(toasts + n, ShadowToast.shownToastCount());
            assertEquals(act.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(act.isFinishing());
            if (n == 1) { // as if 3001 ms had passed (the screen reads the wall clock)
                long last = ReflectionHelpers.getField(act, "lastBackTime");
                // Moving the stored time back 3001 ms puts the first press just outside the 3 s
                // window, so the second press toasts again instead of exiting.
                ReflectionHelpers.setField(act, "lastBackTime", last - 3001);
            }
        }
        // 2500 ms later, within 3 s of the second press, the third BACK leaves.
        TestDevice.pass(2500);
        ActUpdateTest.key(act, KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());
    }
}
