package com.android.library.base;

/**
 * Values sent as request headers. HttpUtil copies them once, when it first creates its client, so
 * set them before that.
 */
public class HeaderData {

    public static final String API_VERSION = "1.1.1";
    public static String MOBILE_NAME;//手机类型
    public static String CLIENT_VERSION;//client版本
    public static String CLIENT_SOURCE;//安装渠道号
    public static String NET_TYPE;//网络类型
    public static String IMEI;//imei号
    public static int SCREEN_WIDTH;//手机屏幕宽度
    public static int SCREEN_HEIGHT;//手机屏幕高度
    public static String SYSTEM_VERSION;//系统版本号
    public static int SYSTEM_LEAVEL;//系统版本等级
    public static String CITY_CODE;//城市代码
    public static double LAT;//纬度
    public static double LNG;//经度
}
