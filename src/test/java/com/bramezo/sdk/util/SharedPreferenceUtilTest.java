/*
 * Checks SharedPreferenceUtil by reading the raw "config_encrypt" preferences it writes, and
 * checks SessionContext getters built on it. setUp clears the stored user before each case.
 * Strings must be stored unreadable and read back intact, while numbers and booleans are stored
 * plain. Strings that fail to decrypt, and missing ones, read as the default. ReflectionUtil must
 * load resources by name from a given package.
 */
package com.bramezo.sdk.util;

import static org.junit.Assert.*;

import android.content.*;
import android.content.pm.PackageManager.NameNotFoundException;

import com.bramezo.sdk.algo.Aes;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.constants.Const;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilTest {
    private final SharedPreferenceUtil p = SharedPreferenceUtil.getInstance();
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Read directly to see what is actually stored.
     */
    private final SharedPreferences raw = c.getSharedPreferences("config_encrypt", 0);

    @Before
    public void setUp() {
        SessionContext.destoryUserInfo();
    }

    /** Strings stored encrypted, numbers and booleans plain; SessionContext's user and config getters. */
    @Test
    public void keepsSettings() {
        UserInfo u = new UserInfo();
        u.uuid = "u1";
        SessionContext.setUserInfo(u);
        p.setString(Const.CONFIG_LIST, "{\"a\":\"x\",\"o\":{\"k\":1},\"l\":[1,2]}");
        p.setString("k", "值 v");
        p.setInt("i", 5);
        p.setLong("l", 6);
        p.setBoolean("b", true);
        // The stored text lacks "值", while getString returns the original.
        assertFalse(raw.getString("k", "").contains("值"));
        assertEquals("值 v 5 6 true", p.getString("k") + " " + raw.getInt("i", 0) + " " + raw.getLong("l", 0) + " "
                + raw.getBoolean("b", false));
        // Config values come from the CONFIG_LIST JSON: "a" is x, "o".k is 1, "l" has 2 items, and
        // the missing "z" gives null.
        assertEquals("u1 x 1 2 null", SessionContext.getUserUuid() + " " + SessionContext.getAppConfigValue("a") + " "
                + SessionContext.getAppConfig("o").get("k") + " " + SessionContext.getAppConfigArray("l").size() + " "
                + SessionContext.getAppConfigValue("z"));
    }

    /** A string that does not decrypt (plain, or another key) reads as the default, as does a missing one. */
    @Test
    public void undecryptableGivesDefault() throws Exception {
        // Written straight to the file: "a" plain, "b" encrypted with another key, and the user
        // entry as plain "x".
        raw.edit().putString("a", "plain").putString("b", Aes.Encrypt2Str("x", "other")).putString(Const.USER_INFO, "x").commit();
        // All three read as "d"; the expected text ends "d d d ", so getUserUuid gives an empty
        // string for the unreadable user.
        assertEquals("d d d ", p.getString("a", "d") + " " + p.getString("b", "d") + " " + p.getString("c", "d") + " "
                + SessionContext.getUserUuid());
    }

    /** Resources by name from the app's own package and the android one; an unknown package throws. */
    @Test
    public void readsAnotherPackagesResources() throws Exception {
        String app = c.getPackageName();
        // The colour ints are printed as signed decimals by concatenation and must equal the
        // resolved colours.
        assertEquals("TVGO " + 0xFF1E88E5 + " " + 0xFF000000, ReflectionUtil.string(c, app, "app_name") + " "
                + ReflectionUtil.color(c, app, "focused") + " " + ReflectionUtil.color(c, "android", "black"));
        assertTrue(ReflectionUtil.drawable(c, app, "bg_item") != null && ReflectionUtil.dimen(c, "android", "app_icon_size") > 0);
        // An unknown package fails with NameNotFoundException.
        assertThrows(NameNotFoundException.class, () -> ReflectionUtil.string(c, "no.such.app", "app_name"));
    }
}
