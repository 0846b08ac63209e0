/*
 * Exercises DataLoader.getInstance() against TestDevice.server, reached through NetURL and
 * RequestBuilder, and against LocalServer. Each case gives a ResponseData, and sometimes a
 * DataLoadType, and collects replies in a Cb. It then either polls with TestDevice.until or calls
 * load(), which waits for the tag to leave the loader and then drains Robolectric's main looper so
 * posted callbacks run. The cases cover main-thread delivery, request building, error broadcasts
 * and retries, timeouts, delays, cancelling, and every cache mode with LruDiskCache.
 */
package com.bramezo.sdk.net.data;

import static com.bramezo.sdk.net.LocalServer.url;
import static com.bramezo.sdk.net.data.DataLoadType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.*;
import com.bramezo.sdk.algo.MD5Tool;
import com.bramezo.sdk.constants.*;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.cache.disc.impl.ext.LruDiskCache;
import com.bramezo.sdk.util.*;
import com.dranelor.tvgo.TestDevice;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.constants.NetURL;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    /** Keeps each reply's data, or "error" with its status and exception. */
    static class Cb implements DataCallback {
        /**
         * Holds r.data for each reply, or an error string, in arrival order.
         */
        final List<Object> got = new ArrayList<>();
        /**
         * onMain starts true and is ANDed on every message, so it stays true only if all
         * notifyMessage calls ran on the main looper; errors leave it alone.
         */
        boolean pre, onMain = true;

        public void preExecute(ResponseData q) {
            pre = true;
        }

        public void notifyMessage(ResponseData q, ResponseData r) {
            got.add(r.data);
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        public void notifyError(ResponseData q, ResponseData r, Exception e) {
            // Status 1 with no exception gives "error 1"; no reply and no exception gives "error
            // ".
            got.add("error " + (r == null ? "" : r.status) + (e == null ? "" : e.getClass().getSimpleName()));
        }
    }

    /**
     * The loader is shared by every test, so its tasks and cache outlive a single case.
     */
    private final DataLoader dl = DataLoader.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
    }

    /**
     * Bypasses RequestBuilder, so no headers or params are added to the full URL.
     */
    private static ResponseData get(String url) {
        ResponseData r = new ResponseData();
        r.path = url;
        r.type = InfoType.GET_REQUEST.toString();
        return r;
    }

    /** Runs a load to its end while the main thread is busy, then delivers its callbacks. */
    private List<Object> load(ResponseData r, DataLoadType type) throws Exception {
        Cb cb = new Cb();
        String tag = dl.loadData(cb, r, type);
        // t rises by 10 up to 6000, so this polls 600 times at 10 ms, about 6 s, before giving up.
        for (int t = 0; dl.isHasTask(tag) && t < 6000; t += 10) Thread.sleep(10);
        // Callbacks posted to the paused main looper wait there; idling it delivers them to cb
        // before got is read.
        ShadowLooper.idleMainLooper();
        return cb.got;
    }

    /** Categories loaded as ActMain asks for them, parsed into ResponseData, callbacks on the main thread. */
    @Test
    public void loadsCategories() {
        Cb cb = new Cb();
        dl.loadData(cb, RequestBuilder.create(NetURL.URL_CATEGORY).build(InfoType.GET_REQUEST));
        TestDevice.until(() -> cb.got.size() > 0, 5000);
        assertTrue(cb.pre && cb.onMain);
        assertEquals("新闻", ((JSONArray) cb.got.get(0)).getJSONObject(0).get("name"));
    }

    /** A form; a built POST gzipped with the client id (made once), paging, IMEI, no RSA param or sign. */
    @Test
    public void sendsBuiltRequests() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("8601");
        ResponseData form = get(url("/echo"));
        form.type = InfoType.POST_REQUEST.toString();
        form.isForm = true;
        form.data = new JSONObject().fluentPut("a", "b");
        // p joins the two results, the form's reply first and then the built request's.
        String imei = "8601" + DeviceUtil.getWifiMac(app), p = load(form, FROM_NET) + " " + load(RequestBuilder.create(url("/echo"))
                .addParamsPgae(2).addParamsIMEI().addParamsRSA("c", "x").addSign().build(), FROM_NET);
        // The form goes out with neither Content-Encoding nor ClientId and body "a=b". The built
        // request is gzipped and carries ClientId "0#" + imei. Its JSON holds only startIndex 2,
        // pageSize 15 and imei, with no "c" param and no sign.
        assertEquals("[null null a=b] [gzip 0#" + imei + " " + new JSONObject().fluentPut("startIndex", 2).fluentPut("pageSize", 15)
                .fluentPut("imei", imei) + "]", p);
        // After the device id changes, a new request still carries the old ClientId, so the id is
        // made once and kept.
        shadowOf(tm).setDeviceId("9");
        assertEquals("0#" + imei, RequestBuilder.create("/").build().header.get("ClientId"));
    }

    /** A non-zero status is broadcast and fails; a failing reply is tried retry + 1 times. */
    @Test
    public void errorsAndRetries() throws Exception {
        // Expects the auth URL's non-zero status 1 to end as an error with no exception.
        assertEquals("[error 1]", load(RequestBuilder.create(NetURL.URL_USER_AUTH).build(), FROM_NET).toString());
        Intent i = shadowOf(app).getBroadcastIntents().get(0);
        // Concatenation compares the action, the STATUS extra 1 and whether the app's package is a
        // category in a single string.
        assertEquals(MDMConst.DATA_ERROR_STATUS + 1 + true,
                i.getAction() + i.getIntExtra("STATUS", 0) + i.hasCategory(app.getPackageName()));
        ResponseData fail = get(NetURL.SERVER_URL + "/none");
        fail.retry = 2;
        List<String> seen = TestDevice.server.requests;
        // The server's request log persists across tests, so the count before this load is
        // subtracted afterwards.
        int n = Collections.frequency(seen, "GET /none");
        // retry = 2 means the failing GET is sent three times.
        assertEquals("[error ] 3", load(fail, FROM_NET) + " " + (Collections.frequency(seen, "GET /none") - n));
    }

    /** maxWait times out; lazyDelay holds the reply back; cancel by tag, and by callback class (tag prefix). */
    @Test
    public void waitsAndCancels() throws Exception {
        ResponseData slow = get(url("/slow")), lazy = get(url("/echo"));
        // 300 ms against a reply that takes 1.5 s, so this load must time out.
        slow.maxWait = 300;
        lazy.lazyDelay = 1000;
        // s and l are anonymous subclasses, so their classes differ from Cb, and clearRequest(new
        // Cb()) cancels only c, whose tag comes from the Cb class; a goes by its tag "t1".
        Cb s = new Cb() {
        }, l = new Cb() {
        }, a = new Cb(), c = new Cb();
        dl.loadData(s, slow);
        dl.loadData(l, lazy);
        dl.loadData(a, get(url("/slow")), "t1");
        String tc = dl.loadData(c, get(url("/slow")));
        dl.clearRequest("t1");
        dl.clearRequest(new Cb());
        assertFalse(dl.isHasTask("t1") || dl.isHasTask(tc));
        TestDevice.until(() -> s.got.size() > 0, 1000);
        // The fast /echo reply is still held back by lazyDelay here.
        assertTrue(l.got.isEmpty());
        TestDevice.until(() -> l.got.size() == 1, 3000);
        // Waits long enough for the cancelled 1.5 s /slow loads to finish on the server; their
        // empty lists show they got no callback.
        TestDevice.pass(700);
        assertEquals("[error TimeoutException] [] []", s.got + " " + a.got + " " + c.got);
    }

    /** The disk cache's LRU drop past its size; each DataLoadType (offline, or with new data); getCacheData. */
    @Test
    public void cacheModes() throws Exception {
        // 250 bytes fit two 100-byte entries. Re-reading "a" makes "b" the least recently used, so
        // saving "c" drops "b". pass(20) gives each access a later time.
        LruDiskCache lru = new LruDiskCache(new File(MDMUtils.getFolderDir("lru" + UUID.randomUUID())), 250);
        for (String k : new String[]{"a", "b", "a", "c"}) {
            if (lru.get(k) == null) lru.save(k, new byte[100], null);
            TestDevice.pass(20);
        }
        assertTrue(lru.get("a") != null && lru.get("b") == null && lru.get("c") != null);
        JSONObject channels = TestDevice.server.data.getJSONObject("channels");
        channels.put("99", new JSONArray().fluentAdd(1));
        // The random k makes the cache key new in each run.
        ResponseData r = get(NetURL.URL_SUB_CATEGORY + "99&k=" + UUID.randomUUID());
        // The cache key is the path, "#", then the MD5 of the request's JSON.
        String key = r.path + "#" + MD5Tool.getMD5(JSON.toJSONString(r));
        // FROM_NET returns [1] without caching it (getCacheData gives null); FROM_NET_CACHE
        // returns [1] and stores it.
        assertEquals("[[1]] null [[1]]", load(r, FROM_NET) + " " + dl.getCacheData(key) + " " + load(r, FROM_NET_CACHE));
        // The whole reply JSON is stored, its "data" being [1].
        assertEquals("[1]", JSON.parseObject(new String(dl.getCacheData(key))).getString("data"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline: FROM_NET_CACHE falls back to the cache, FROM_NET fails, FROM_CACHE and
        // FROM_CACHE_NET read [1], and FROM_CACHE on the uncached path+"0" fails.
        assertEquals("[[1]] [error ConnectException] [[1]] [[1]] [error ConnectException]", load(r, FROM_NET_CACHE) + " "
                + load(r, FROM_NET) + " " + load(r, FROM_CACHE) + " " + load(r, FROM_CACHE_NET) + " "
                + load(get(r.path + 0), FROM_CACHE));
        TestDevice.setUp();
        channels.put("99", new JSONArray().fluentAdd(2));
        // The first lazy load gives cached [1] and then the server's [2], updating the cache; the
        // second gives only [2].
        assertEquals("[[1], [2]] [[2]]", load(r, FROM_CACHE_LAZY_NET) + " " + load(r, FROM_CACHE_LAZY_NET));
        // A changed lazyDelay changes the request JSON and so the key.
        r.lazyDelay = 1000; // a new key: cached [2], the network now quicker with [3]
        Cb net = new Cb(), lazy = new Cb();
        dl.loadData(net, r, FROM_NET_CACHE);
        TestDevice.until(() -> net.got.size() > 0, 3000);
        channels.put("99", new JSONArray().fluentAdd(3));
        // The cached [2] must come first, then the network's [3].
        dl.loadData(lazy, r, FROM_CACHE_LAZY_NET);
        TestDevice.until(() -> lazy.got.size() > 1, 5000);
        assertEquals("[[2], [3]]", lazy.got.toString());
    }
}
