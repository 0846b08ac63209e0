/*
 * Keeps the user and app settings in SharedPreferences: the user is stored as JSON under USER_INFO
 * and cached in memory after the first read, config lookups parse the JSON under CONFIG_LIST on
 * each call, and the client id is built once from device identifiers and then reused. Most
 * failures come back as null, false or an empty string.
 */
package com.dranelor.tvgo.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.constants.Const;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;

public class SessionContext {
    private static UserInfo mUser;


    /**
     * Writes only to storage and leaves mUser as is, so getUserInfo keeps returning a cached user
     * until destoryUserInfo clears it; null stores an empty string, which reads back as no user.
     */
    public static boolean setUserInfo(UserInfo user) {
        try {
            if (user != null) {
                return SharedPreferenceUtil.getInstance().setString(Const.USER_INFO, JSON.toJSONString(user));
            } else {
                return SharedPreferenceUtil.getInstance().setString(Const.USER_INFO, "");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when there is no user, since the null user throws inside the try.
     */
    public static String getUserUuid() {
        try {
            return getUserInfo().uuid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null result is not cached, so each call reads storage again until a user is found.
     */
    public static UserInfo getUserInfo() {
        try {
            if (mUser != null)
                return mUser;

            mUser = getStoreUserInfo();
        } catch (Exception e) {
        }
        return mUser;
    }

    public static UserInfo getStoreUserInfo() {
        try {
            String jsonStr = SharedPreferenceUtil.getInstance().getString(Const.USER_INFO);
            if (StringUtil.isNotEmpty(jsonStr)) {
                return JSON.parseObject(jsonStr, UserInfo.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void destoryUserInfo() {
        mUser = null;
    }

    public static String getAppConfigValue(String key) {
        try {
            // Returns null when nothing is stored or it cannot be parsed, as either case throws
            // inside the try.
            JSONObject json = JSON.parseObject(SharedPreferenceUtil.getInstance().getString(Const.CONFIG_LIST));
            return json.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getAppConfig(String key) {
        try {
            JSONObject json = JSON.parseObject(SharedPreferenceUtil.getInstance().getString(Const.CONFIG_LIST));
            return json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray getAppConfigArray(String key) {
        try {
            JSONObject json = JSON.parseObject(SharedPreferenceUtil.getInstance().getString(Const.CONFIG_LIST));
            return json.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getClientId() {
        String key = "clientID";
        String clientId = SharedPreferenceUtil.getInstance().getString(key);
        // Built as 0# plus IMEI plus Wi-Fi MAC on first use and saved under clientID, so later
        // calls return the saved id even if those device values change.
        if (StringUtil.isEmpty(clientId)) {
            clientId = "0#" + MDMUtils.getIMEI(AppContext.mMainContext) + DeviceUtil.getWifiMac(AppContext.mMainContext);
            SharedPreferenceUtil.getInstance().setString(key, clientId);
        }
        return clientId;
    }
}
