/*
 * Process-wide static settings that the game hands over: channel id, app id and a flag for the
 * timestamp length. Values live until they are set again, which is why tests reset them before
 * each run.
 */
package com.zm.util;

/**
 * 游戏侧下发的渠道配置；未设置时为空（tenTime 为 "0"）
 */
public class ZCocos2dxHelper {

    /**
     * When these are left empty, the tests show login reporting other ids (cc and 1001) instead.
     */
    private static String channelid = "";
    private static String appid = "";
    private static String tenTime = "0"; // 非 "0" 时时间戳截取为10位

    public static String getChannelid() {
        return channelid;
    }

    public static void setChannelid(String id) {
        channelid = id;
    }

    public static String getAppid() {
        return appid;
    }

    public static void setAppid(String id) {
        appid = id;
    }

    public static String getTenTime() {
        return tenTime;
    }

    public static void setTenTime(String ten) {
        tenTime = ten;
    }
}
