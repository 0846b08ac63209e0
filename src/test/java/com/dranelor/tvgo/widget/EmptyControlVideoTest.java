package com.dranelor.tvgo.widget;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.Const;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmptyControlVideoTest {
    static StubServer server;
    static int from, records;
    private static JSONObject saved;
    static ActMain act;
    static EmptyControlVideo video;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        saved = (JSONObject) server.data.clone();
        from = server.requests.size();
        records = server.watches.size();
        SharedPreferenceUtil.getInstance().setInt(Const.NET_WORK_TYPE, Live.Network.UNICOM);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        server.data.putAll(saved);
        GSYVideoManager.releaseAllVideos();
        ShadowChoreographer.setPaused(false);
    }

    /** Opens ActMain (in TVGOApp) as a focused TV window; gives its player. */
    static EmptyControlVideo open() {
        act = TestDevice.openMain();
        return video = act.findViewById(R.id.video_view);
    }

    /** Opens ActMain until its first channel's first line plays; BACK hides the menu. */
    static void start() {
        open();
        TestDevice.until(() -> "新闻综合".equals(video.tvPlayerTitle.getText().toString()) && playing(), 5000);
        key(KEYCODE_BACK);
    }

    static boolean playing() {
        return video.sourceInfo.length() > 0 && !video.loadingView.isShown();
    }

    /** A remote key, down and up, through the window's input stages. */
    static void key(int code) {
        TestDevice.key(act, code);
    }

    static long count(String request) {
        return server.requests.subList(from, server.requests.size()).stream().filter(r -> r.startsWith(request)).count();
    }

    /** Waits until the player shows line "n/m" and that line's URL was asked for. */
    private static void line(String info, String path) {
        TestDevice.until(() -> video.sourceInfo.getText().toString().equals("线路 " + info) && count("GET " + path) > 0, 5000);
    }

    /** This test's watch reports (new records or records it made; a late reply to an earlier test's player makes none). */
    private static List<String> reports() {
        return server.requests.subList(from, server.requests.size()).stream().filter(r -> r.startsWith("POST /log/watch"))
                .map(r -> JSON.parseObject(r.substring(r.indexOf('{'))))
                .filter(r -> r.getIntValue("logId") < 0 || r.getIntValue("logId") > records)
                .map(r -> r.get("channelId") + " " + r.get("logId") + " " + r.get("liveId") + " " + r.get("changed") + " "
                        + r.get("successful")).collect(Collectors.toList());
    }

    /** True while the player's next watch report waits (scheduled by a reply). */
    private static boolean reportDue() {
        Handler handler = ReflectionHelpers.getField(video, "handler");
        return handler.hasMessages(ReflectionHelpers.getStaticField(EmptyControlVideo.class, "Update_Watch_Log"));
    }

    /** Waits until n reports were sent and the last reply scheduled the next one. */
    private static void replied(int n) {
        TestDevice.until(() -> reports().size() == n && reportDue(), 3000);
    }

    /** Lines in weight order, title, "n/m", tips, speed; LEFT/RIGHT step through them, wrapping. */
    @Test
    public void playsLinesInWeightOrder() {
        start();
        assertEquals("线路 1/3", video.sourceInfo.getText().toString());
        assertEquals(View.VISIBLE, video.tvSourceTips.getVisibility());
        assertTrue(video.tvNetSpeed.getText().toString().endsWith("KB/s"));
        assertTrue(video.adsLayout.isShown());
        key(KEYCODE_DPAD_RIGHT);
        line("2/3", "/files/live/news1.ts?line=3");
        key(KEYCODE_DPAD_RIGHT);
        line("3/3", "/files/live/news1.ts?line=2");
        key(KEYCODE_DPAD_RIGHT);
        TestDevice.until(() -> count("GET /files/live/news1.ts?line=1") == 2, 3000);
        key(KEYCODE_DPAD_LEFT);
        TestDevice.until(() -> count("GET /files/live/news1.ts?line=2") == 2, 3000);
        assertEquals("线路 3/3", video.sourceInfo.getText().toString());
    }

    /** A broken line (404) and a finished stream move on to the channel's next line. */
    @Test
    public void movesOnAfterErrorAndEnd() {
        start();
        key(KEYCODE_DPAD_UP);
        assertEquals("国际新闻", video.tvPlayerTitle.getText().toString());
        line("2/2", "/files/live/news2.ts?line=2");
        assertEquals(1, count("GET /files/live/news2-broken.ts?line=1"));
        key(KEYCODE_DPAD_UP);
        TestDevice.until(() -> {
            key(KEYCODE_DPAD_UP);
            return video.tvPlayerTitle.getText().toString().equals("体育赛事");
        }, 3000);
        key(KEYCODE_DPAD_UP);
        assertEquals("足球频道", video.tvPlayerTitle.getText().toString());
        line("2/2", "/files/live/sports2.ts?line=2");
        assertEquals(1, count("GET /files/vod/goal.ts?line=1"));
    }

    /** getLiveUrl's rule: 10 s of loading moves on; empty lines are skipped, wrapping both ways. */
    @Test
    public void skipsEmptyLinesAndTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("api.service.example"))) {
            JSONObject channels = JSON.parseObject(server.data.getJSONObject("channels").toJSONString());
            channels.getJSONArray("1").getJSONObject(0).put("lives", JSON.parseArray("[{id:1,url:''}, {id:2,url:"
                    + "'http://api.service.example:" + silent.getLocalPort() + "/'}, {id:3}, {id:4,url:'http://api.service.example:800/files/live/news1.ts?line=4'}]"));
            server.data.put("channels", channels);
            open();
            TestDevice.until(() -> "线路 2/4".equals(video.sourceInfo.getText().toString()), 5000);
            key(KEYCODE_BACK);
            assertTrue(video.loadingView.isShown());
            shadowMainLooper().idleFor(Duration.ofMillis(9900));
            assertEquals("线路 2/4", video.sourceInfo.getText().toString());
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            line("4/4", "/files/live/news1.ts?line=4");
            key(KEYCODE_DPAD_RIGHT);
            assertEquals("线路 2/4", video.sourceInfo.getText().toString());
            key(KEYCODE_DPAD_LEFT);
            TestDevice.until(() -> count("GET /files/live/news1.ts?line=4") == 2, 3000);
            assertEquals("线路 4/4", video.sourceInfo.getText().toString());
        }
    }

    /** A report at once and 10 s after each reply, with logId, line, changed, successful; old channel on a change; none once detached. */
    @Test
    public void reportsWatching() {
        start();
        replied(1);
        assertEquals("101 -1 1011 0 0", reports().get(0));
        key(KEYCODE_DPAD_RIGHT);
        TestDevice.until(EmptyControlVideoTest::playing, 3000);
        shadowMainLooper().idleFor(Duration.ofSeconds(10));
        replied(2);
        String id = reports().get(1).split(" ")[1];
        assertEquals("101 " + id + " 1013 1 1", reports().get(1));
        shadowMainLooper().idleFor(Duration.ofMillis(9900));
        assertTrue(reportDue());
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        replied(3);
        assertEquals("101 " + id + " 1013 1 1", reports().get(2));
        key(KEYCODE_DPAD_UP);
        replied(5);
        assertEquals(new HashSet<>(Arrays.asList("101 " + id + " 1013 1 1", "102 -1 1021 0 0")),
                new HashSet<>(reports().subList(3, 5)));
        // a player taken off the screen while its report is out schedules no more
        shadowMainLooper().idleFor(Duration.ofSeconds(10));
        ((ViewGroup) video.getParent()).removeView(video);
        TestDevice.until(() -> reports().size() == 6, 3000);
        TestDevice.pass(300);
        assertFalse(reportDue());
    }
}
