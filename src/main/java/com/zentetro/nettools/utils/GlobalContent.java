/*
 * Holds app-wide constants: subscription product ids, keys for stored settings, cached
 * configuration and subscription state, broadcast names, integer codes for notification state, ad
 * network and VPN protocol, and an enum of connection states. Everything is static and read
 * directly. Token is the only value computed, once, when the class is initialized.
 */
package com.zentetro.nettools.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 全局变量
 */
public class GlobalContent {
    /**
     * Holds the same three product ids as SUB_ID_WEEK, SUB_ID_MOUNTH and SUB_ID_YEAR, in that
     * order. The array is built from its own literals, so editing one of those constants does not
     * update it.
     */
    public static String[] subsSKUS = new String[]{"zentetro.7.99.week.3dayfree.0grace", "zentetro.11.99.month.3dayfree.0grace", "zentetro.49.99.year.3dayfree.0grace"};
    public static final String SUB_ID_WEEK = "zentetro.7.99.week.3dayfree.0grace"; //订阅id
    public static final String SUB_ID_MOUNTH = "zentetro.11.99.month.3dayfree.0grace";
    public static final String SUB_ID_YEAR = "zentetro.49.99.year.3dayfree.0grace";
    public static final String TYPE_SHORT = "check_pop_short";
    public static final String SAVEDPEERSINFO = "save_last_time_peers_info_json";//APP本地储存的vpn配置信息
    public static final String SAVEDADSINFO = "save_last_time_ads_info_json";//APP本地储存的广告配置信息
    public static final String LANGUAGE = "free_vpn_language";//语言配置信息
    public static final String AD_CONFIG_BANNER_NA = "ad_config_banner";  //bannerAD
    public static final String AD_CONFIG_NATIVEBANNER_NA = "ad_config_native_banner_fb";   //nativeAD
    public static final String AD_CONFIG_CONNECT = "ad_config_connect";   //弹连接广告
    public static final String AD_CONFIG_MAIN = "ad_config_main";
    public static final String AD_CONFIG_DISCONNECT = "ad_config_disconnect"; //弹断开广告
    public static final String AD_CONFIG_BACK_NA = "ad_config_back";
    public static final String AD_CONFIG_EMBED_NA = "ad_config_embed"; // embed ad
    public static final String AD_CONFIG_CONNECT_REPORT_NA = "ad_config_connect_report";
    public static final String AD_CONFIG_LOCAL_NA = "ad_config_local";
    public static final String SAVE_NOTIFICATION = "hh_vpn_notification"; //存储是否存在通知栏

    public static final int SAVE_NOTIFICATION_ON = 0x0001;//存在通知栏
    public static final int SAVE_NOTIFICATION_OFF = 0x0000;//不存在通知栏

    /**
     * Codes are only unique within their group. ADS_ADMOB, AUTO and SAVE_NOTIFICATION_OFF are all
     * 0, and ADS_FB, OPEN_VPN and SAVE_NOTIFICATION_ON are all 1, so compare a value only against
     * constants from its own group.
     */
    public static final int ADS_ADMOB = 0x0000;
    public static final int ADS_FB = 0x0001;
    /**
     * AUTO is 0, and the protocol codes below run from 1 to 4.
     */
    public static final int AUTO = 0x0000;
    public static final int OPEN_VPN = 0x0001;
    public static final int WIREGUARD_VPN = 0x0002;
    public static final int OPEN_VPN_TCP = 0x0003;
    public static final int IKEV2_VPN = 0x0004;

    /**
     * Stored as a String, so compare it with equals against a string code, not against an int.
     */
    public static final String SERVER_BUSY = "40016";
    public static final String LICENSE_KEY = "MIIBIjANBgkqhkiG9w0ZAXHOFBGXWE8PGHEYSxPOEEQLzSvdVKXN2nU69/S7jmppNAtvHl14PnNXwse85iW6UxURTqVYWaAe2TNzzHjXKxhZaE8jrqTwxomx2GiYbQ2eWI+lLWVGcemF4Ho5alvcNCpKLRmvpJLjzFpgQjobGJI6H34Yg6q4jcutoih0ZQWKejUfLatqbYY4zApyNusc+bT7DTed5mL3RoPgsKFi9wA+j4IsiUr5QNJSoC597it5EJPN12Db0YjO/aOyIiK2PSYk8fcEw+1o5hSddpnI4+GRR86npsHpEpl1lKAXU/4rHFIr00wnqMW0ktR+7wo6iBPsGUL0n3OqS3d+W7RKLpn2omXUM9mWXQmnaxhWYfyIIeDVNZBX";
    public static final String NULL = "NULL";
    public static final String APP_ID = "10001";
    public static final String KEY = "UzBCMEpTQzBWUk8wVEpUMFlVUjBGUw";
    /**
     * Computed at class initialization in three steps: Base64-decode KEY with DEFAULT flags, read
     * the bytes as UTF-8, then remove every '0' character. If KEY is not valid Base64, decode
     * throws and initialization of GlobalContent fails.
     */
    public static final String Token = new String(Base64.decode(KEY, Base64.DEFAULT), StandardCharsets.UTF_8).replaceAll("0", "");

    public static final String SUBINFO = "check_sub_info";
    public static final String SUBSTATUE = "check_sub_statue";
    public static final String SAVECONFIGJSON = "save_config_json";
    public static final String VPN_SETTING = "vpn_settings";
    public static final String VPN_CONNECTION_INFO = "connection_data";//链接信息数据类缓存
    public static final String CONNECT_DATA_STATISTICS = "fast_connect_data_statistics"; //连接后流量广播
    public static final String CONNECT_TIME_BROADCAST = "fast_connect_time_broadcast"; //定时器时间广播

    /**
     * Declaration order sets ordinal() and values() order, from DISCONNECTED at 0 to OTHER at 4,
     * so reordering changes any code that relies on those.
     */
    public static enum ConnectStatus{
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, OTHER;
    }
}
