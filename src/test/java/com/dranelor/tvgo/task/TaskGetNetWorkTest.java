/*
 * Checks how the carrier found from the device's IP location is stored under NET_WORK_TYPE and how
 * that stored carrier orders a channel's lines. Each test clears the stored carrier, then launches
 * ActLoading or submits TaskGetNetWork directly. It waits for a value to land in preferences
 * before reading the line order from a Channel parsed afterwards. The second test edits the stub
 * server's shared location table and restores it in a finally block.
 */
package com.dranelor.tvgo.task;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.net.executor.TaskUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.act.ActLoading;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskGetNetWorkTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.setUp();
        // Starting from no stored carrier makes carrier() read 0, so each wait below ends only
        // once the task has stored a value.
        SharedPreferenceUtil.getInstance().removeValue(Const.NET_WORK_TYPE);
    }

    private static int carrier() {
        // 0 is the fallback when nothing is stored, which the tests read as no carrier found yet.
        return SharedPreferenceUtil.getInstance().getInt(Const.NET_WORK_TYPE, 0);
    }

    /** The line ids of a channel, in the order it plays them. */
    private static String order(Channel channel) {
        return channel.getLives().stream().map(l -> String.valueOf(l.id)).collect(Collectors.joining(" "));
    }

    /** At launch the IP location's address (UNICOM in the data) sets NET_WORK_TYPE, which orders the lines. */
    @Test
    public void launchFindsCarrierThatOrdersLines() {
        Robolectric.buildActivity(ActLoading.class).setup();
        TestDevice.until(() -> carrier() == Live.Network.UNICOM, 3000);
        // This Channel is parsed only after the wait above, so its order reflects the carrier just
        // stored.
        Channel news = server.data.getJSONObject("channels").getJSONArray("1").getObject(0, Channel.class);
        assertEquals("1011 1013 1012", order(news));
    }

    /** Carrier rule: CMNET, CHINANET, UNICOM, else Other; its lines first, then Other, multi-line, rest; quality 1 before 3. */
    @Test
    public void addressSetsCarrierAndLineOrder() {
        String lines = "{lives:[{id:1,network:1},{id:2,network:2},{id:3,network:3},{id:4,network:4},"
                + "{id:5,network:5},{id:6,network:5,type:1,quality:3},{id:7,network:5,type:1,quality:1}]}";
        String[][] cases = {{"CN|北京|北京|None|CERNET|0|0", "5", "7 6 5 1 2 3 4"},
                {"CN|北京|北京|None|CMNET|0|0", "3", "3 7 6 5 1 2 4"},
                {"CN|上海|上海|None|CHINANET|0|0", "2", "2 7 6 5 1 3 4"}};
        JSONObject locations = server.data.getJSONObject("locations");
        // Kept so the finally block can put back the shared stub data that other tests read.
        String address = locations.getString("127.0.0.1");
        try {
            for (String[] c : cases) {
                // Cleared for each case, since the previous case's nonzero value would otherwise
                // end the wait at once.
                SharedPreferenceUtil.getInstance().removeValue(Const.NET_WORK_TYPE);
                locations.put("127.0.0.1", c[0]);
                TaskUtil.submitTask(new TaskGetNetWork());
                TestDevice.until(() -> carrier() != 0, 2000);
                assertEquals(c[0], Integer.parseInt(c[1]), carrier());
                assertEquals(c[0], c[2], order(JSON.parseObject(lines, Channel.class)));
            }
            // no address for this IP: the carrier found before stays
            locations.remove("127.0.0.1");
            // Only requests after this index count, so the wait sees this task's own lookup and
            // not an earlier one.
            int asked = server.requests.size();
            TaskUtil.submitTask(new TaskGetNetWork());
            TestDevice.until(() -> server.requests.subList(asked, server.requests.size()).contains(
                    "GET /location/ip?ak=YOUR_BAIDU_AK"), 2000);
            // Gives the task time to handle the reply after its request is seen, so an overwrite
            // would show in the check.
            TestDevice.pass(200);
            // CHINANET is what the last case stored, and nothing clears it before this run.
            assertEquals(Live.Network.CHINANET, carrier());
        } finally {
            locations.put("127.0.0.1", address);
        }
    }
}
