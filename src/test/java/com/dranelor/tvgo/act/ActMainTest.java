/*
 * Exercises ActMain as a TV window: browsing the category and channel menu, moving across
 * categories at list ends, zapping with UP and DOWN, retries after failed loads and the rate
 * chooser. Each test opens the screen through TestDevice.openMain with frames paused and drives it
 * with remote keys, reading the focused row's name and the player title. Server data is cloned
 * before each test and put back after it, so a test may remove keys, and count only looks at
 * requests logged after from, the log's size when the test began.
 */
package com.dranelor.tvgo.act;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.adapter.AdapterCategoryList;
import com.dranelor.tvgo.adapter.AdapterChannelList;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.Const;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    private StubServer server;
    private JSONObject saved;
    private ActMain act;
    private int from;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        // A copy, so a test can remove keys and tearDown can put them back with putAll.
        saved = (JSONObject) server.data.clone();
        // The request log is shared by all tests in the JVM; count skips the entries before this
        // index.
        from = server.requests.size();
        SharedPreferenceUtil.getInstance().setInt(Const.NET_WORK_TYPE, Live.Network.UNICOM);
        // Out of touch mode, D-pad keys move focus from view to view as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        server.data.putAll(saved);
        GSYVideoManager.releaseAllVideos();
        // openMain paused the choreographer; this puts it back for later tests.
        ShadowChoreographer.setPaused(false);
    }

    /** Opens ActMain (in TVGOApp) as a focused TV window; with wait, until the first channel plays. */
    private void start(boolean wait) {
        act = TestDevice.openMain();
        if (wait) {
            // Waits for the first channel's title and exactly one request for its stream, so later
            // counts start from one.
            TestDevice.until(() -> title().equals("新闻综合") && count("GET /files/live/news1.ts?line=1") == 1, 5000);
        }
    }

    /** A remote key, down and up, through the window's input stages (focus moves as on a device). */
    private void key(int code) {
        TestDevice.key(act, code);
    }

    private long count(String request) {
        return server.requests.subList(from, server.requests.size()).stream().filter(r -> r.startsWith(request)).count();
    }

    private String title() {
        return ((TextView) act.findViewById(R.id.tv_player_title)).getText().toString();
    }

    /** Name on the focused category, channel or rate button. */
    private String focused() {
        View f = act.getWindow().getDecorView().findFocus();
        // The first of these ids found inside the focused view gives the name; null if nothing has
        // focus or none match.
        for (int id : new int[]{R.id.item_category_title, R.id.item_sub_category_title, R.id.tv_rate_name}) {
            TextView t = f == null ? null : f.findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return null;
    }

    /** Categories, channels, LEFT/RIGHT between the lists, BACK/10 s hide, ENTER/tap show, click plays. */
    @Test
    public void browsesTheMenu() {
        start(true);
        assertTrue(act.menuLay.isShown());
        // The menu opens with the first category focused.
        assertEquals("新闻", focused());
        // the rows' names take the theme's text view style, as a plain text view does
        TextView name = act.recyclerCategory.getChildAt(0).findViewById(R.id.item_category_title);
        assertEquals(new TextView(act).getBreakStrategy(), name.getBreakStrategy());
        // The first category holds three channels.
        assertEquals(3, act.recyclerSubCategory.getAdapter().getItemCount());
        key(KEYCODE_DPAD_RIGHT);
        assertEquals("新闻综合", focused());
        key(KEYCODE_DPAD_DOWN);
        assertEquals("国际新闻", focused());
        key(KEYCODE_DPAD_LEFT);
        assertEquals("新闻", focused());
        key(KEYCODE_DPAD_DOWN);
        // Moving to the second category loads its channels from the server; the list has switched
        // once its first item is that category's first channel.
        TestDevice.until(() -> "体育赛事".equals(((AdapterChannelList) act.recyclerSubCategory.getAdapter()).getItem(0).name), 3000);
        assertEquals("体育", focused());
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        // ENTER on the second channel plays it, as the title shows.
        key(KEYCODE_ENTER);
        assertEquals("足球频道", title());
        key(KEYCODE_BACK);
        assertFalse(act.menuLay.isShown());
        key(KEYCODE_ENTER);
        assertTrue(act.menuLay.hasFocus());
        // The menu hides 10 s after it was shown: still there at 9 s, gone at 10 s.
        shadowMainLooper().idleFor(Duration.ofSeconds(9));
        assertTrue(act.menuLay.isShown());
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertFalse(act.menuLay.isShown());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A tap, down and up at one point on the screen, shows the menu again.
            act.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1500, 500, 0));
        }
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(act.menuLay.isShown());
        // the selected category's row, recycled for another category (as when scrolled by), is not selected
        AdapterCategoryList categories = (AdapterCategoryList) act.recyclerCategory.getAdapter();
        RecyclerView.ViewHolder row = act.recyclerCategory.findViewHolderForAdapterPosition(categories.getLastSelectPos());
        // Rebinding the selected row to position 2 must clear its selected state, since it now
        // shows another category.
        categories.bindViewHolder((AdapterCategoryList.VHItem) row, 2);
        assertFalse(row.itemView.isSelected());
    }

    /** DOWN on the last channel opens the next category's first, UP on the first the previous one's last (cached). */
    @Test
    public void movesAcrossCategoriesAtListEnds() {
        start(true);
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        // Two DOWNs reach the category's third channel, its last.
        key(KEYCODE_DPAD_DOWN);
        assertEquals("财经频道", focused());
        key(KEYCODE_DPAD_DOWN);
        // DOWN on the last channel loads the next category and focus lands on its first channel.
        TestDevice.until(() -> "体育赛事".equals(focused()), 3000);
        key(KEYCODE_DPAD_UP);
        TestDevice.until(() -> "财经频道".equals(focused()), 3000);
        // Going back used the cached list, so category 1 was requested only once; browsing never
        // changed the playing channel.
        assertEquals(1, count("GET /channel/list?categoryId=1"));
        assertEquals("新闻综合", title());
    }

    /** Zapping and the wrap rule: UP next, DOWN previous, into the neighbouring category once it is loaded. */
    @Test
    public void zapsChannels() {
        start(true);
        key(KEYCODE_BACK);
        // DOWN on the first channel of the first category has no previous channel and keeps
        // playing.
        key(KEYCODE_DPAD_DOWN);
        assertEquals("新闻综合", title());
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_DPAD_UP);
        assertEquals("财经频道", title());
        // UP on the last channel before the next category is loaded stays put but starts that
        // load.
        key(KEYCODE_DPAD_UP);
        assertEquals("财经频道", title());
        TestDevice.until(() -> count("GET /channel/list?categoryId=2") == 1, 3000);
        // Keeps pressing UP until the loaded category's first channel plays.
        TestDevice.until(() -> {
            key(KEYCODE_DPAD_UP);
            return title().equals("体育赛事");
        }, 3000);
        // DOWN from there goes back to the previous category's last channel.
        key(KEYCODE_DPAD_DOWN);
        assertEquals("财经频道", title());
        key(KEYCODE_DPAD_DOWN);
        assertEquals("国际新闻", title());
        assertFalse(act.menuLay.isShown());
        // browsing another category leaves UP the next of the playing one
        key(KEYCODE_ENTER);
        key(KEYCODE_DPAD_DOWN);
        TestDevice.until(() -> "体育赛事".equals(((AdapterChannelList) act.recyclerSubCategory.getAdapter()).getItem(0).name), 3000);
        key(KEYCODE_BACK);
        // Zapping follows the playing channel, the first category's second, not the browsed
        // category, so UP plays its third.
        key(KEYCODE_DPAD_UP);
        assertEquals("财经频道", title());
    }

    /** Rules: categories, then a category's channels, are asked again every 5 s after a failure. */
    @Test
    public void retriesAfterFailures() {
        // Without these keys the server fails the category and channel requests.
        server.data.remove("categories");
        server.data.remove("channels");
        start(false);
        TestDevice.until(() -> count("GET /category/list") == 1, 3000);
        // Time for the failure to come back; the list stays empty.
        TestDevice.pass(300);
        assertEquals(0, act.recyclerCategory.getAdapter().getItemCount());
        server.data.put("categories", saved.get("categories"));
        // 4500 ms after the failure there is still one request; the next 500 ms make 5000 and
        // bring the retry.
        shadowMainLooper().idleFor(Duration.ofMillis(4500));
        assertEquals(1, count("GET /category/list"));
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        TestDevice.until(() -> act.recyclerCategory.getAdapter().getItemCount() == 3, 3000);
        TestDevice.until(() -> count("GET /channel/list?categoryId=1") == 1, 3000);
        // The first category's channel request now fails the same way.
        TestDevice.pass(300);
        server.data.put("channels", saved.get("channels"));
        // After 5 s the channels are asked again, the request succeeds and the first channel
        // plays: two requests in all.
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        TestDevice.until(() -> title().equals("新闻综合"), 3000);
        assertEquals(2, count("GET /channel/list?categoryId=1"));
    }

    /** MENU shows the channel's rates (high needs hdUrl); a new choice restarts the stream; BACK or 10 s hides. */
    @Test
    public void choosesTheRate() {
        start(true);
        key(KEYCODE_BACK);
        key(KEYCODE_MENU);
        assertTrue(act.settingLay.isShown());
        // Two rate buttons for the first channel, the high one focused.
        assertEquals(2, act.rateLay.getChildCount());
        assertEquals("高清", focused());
        key(KEYCODE_ENTER);
        TestDevice.pass(200);
        // Choosing the rate already playing does not restart: still one stream request.
        assertEquals(1, count("GET /files/live/news1.ts?line=1"));
        key(KEYCODE_DPAD_RIGHT);
        assertEquals("标清", focused());
        key(KEYCODE_ENTER);
        // The other rate restarts the stream with a second request to the same URL.
        TestDevice.until(() -> count("GET /files/live/news1.ts?line=1") == 2, 3000);
        key(KEYCODE_BACK);
        assertFalse(act.settingLay.isShown());
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_MENU);
        // The next channel offers one rate, with standard focused.
        assertEquals(1, act.rateLay.getChildCount());
        assertEquals("标清", focused());
        // 10 s without a key hides the rate menu.
        shadowMainLooper().idleFor(Duration.ofSeconds(10));
        assertFalse(act.settingLay.isShown());
    }
}
