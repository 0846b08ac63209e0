/*
 * Collects app-wide flags, SharedPreferences key names and the fallback network type.
 */
package com.dranelor.tvgo.constants;

import com.dranelor.tvgo.bean.Live;

public class Const {
    public static final boolean DEBUG = false;
    public static final boolean OPEN_ADS = true;//true:开启广告；false：关闭广告

    public static final String RSA_PRIVATE_KEY = "";
    public static final String RSA_PUBLICK_KEY = "";

    public static final String USER_INFO = "USER_INFO";
    public static final String CONFIG_LIST = "CONFIG_LIST";
    public static final String NET_WORK_TYPE = "NET_WORK_TYPE";
    /**
     * Used when no carrier has been stored, so Other-network streams then rank as the local
     * carrier in Live.getWeight.
     */
    public static final int Default_Network_Type = Live.Network.Other;
    public static final String VERSION_CODE = "VERSION_CODE";


}
