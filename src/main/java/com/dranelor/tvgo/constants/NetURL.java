/*
 * Lists the server base addresses and the endpoint URLs built from the first of them.
 */
package com.dranelor.tvgo.constants;

public class NetURL {
    public static String SERVERS_DEBUG[] = new String[]{
            "http://api.service.example:800",
    };
    public static String SERVERS[] = new String[]{
            "http://api.service.example:800",
    };
    /**
     * The endpoint strings below are concatenated once at class load, so reassigning SERVER_URL
     * later does not change them.
     */
    public static String SERVER_URL = SERVERS[0];

    public static String URL_USER_AUTH = SERVER_URL + "/system/auth";//用户认证
    public static String URL_Err_Upload = SERVER_URL + "/log/error";//上传日志
    public static String URL_CATEGORY = SERVER_URL + "/category/list"; //分类
    /**
     * Ends with the query key, so callers append the category id.
     */
    public static String URL_SUB_CATEGORY = SERVER_URL + "/channel/list?categoryId="; //分类对应的直播视频
    public static String URL_LOG_WATCH=SERVER_URL + "/log/watch";//观看时长
}
