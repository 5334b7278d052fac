/*
 * Keeps process-wide mutable state in public static fields that other code reads and writes
 * directly, with no accessors. It covers stored credentials, countdown strings, traffic counters,
 * three orderings of the same server list, speed-test coordination flags, and caches of loaded ad
 * objects with their per-slot retry counters and request indices. Only the three speed-test flags
 * are volatile, so a write to one of them is seen at once by every thread. All other fields have
 * no synchronization, so code that touches them from several threads must order those accesses
 * itself.
 */
package com.zentetro.nettools;

import com.zentetro.nettools.dao.AdsInfo;
import com.zentetro.nettools.dao.ServerInfo;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Data {


    public static String FileUsername;
    public static String FilePassword;
    /**
     * Package-private key string, so only code in this package can reach it, unlike the public
     * fields around it.
     */
    static String PREF_USAGE = "daily_usage";

    public static boolean VPN_UPLOAD_TAG = true;

    public static String StringCountDownForReport;
    public static String StringCountDown;
    /**
     * Starts at 0, so a countdown is not running until something assigns a positive value.
     */
    public static long LongCountDown = 0;

    /**
     * These are boxed Long values set to 0L, so arithmetic on them auto-unboxes, and assigning
     * null to one would make the next arithmetic throw a NullPointerException.
     */
    public static Long upload = 0L, download = 0L;
    public static Long lastUpload = 0L;
    public static Long lastDownload = 0L;
    public static long LongDataUsage = 0;
    //score第一位表示是否可用1可用0不可用,第二位表示延迟表现,第三位表示下载速率表现
    //peersInfoListWithDelaySpeed是根据score测试后排好序的列表
    public static List<ServerInfo> peersInfoListWithDelaySpeed = new ArrayList<>(1);

    //peersInfoListWithDelayDefult是根据默认排序的的服务器列表,用来与peersInfoListWithDelaySpeed比对
    public static List<ServerInfo> peersInfoListWithDelayDefult = new ArrayList<>(1);

    //peersInfoList是直接从服务器列表获取的原始列表，用于服务器列表UI显示
    public static List<ServerInfo> peersInfoList = new ArrayList<>(1);
    //自动选择 手动启动速度检测,这里是入口
    public static volatile boolean speedTestTag = false;

    //速度检测接口启动检测,是真正调用接口的地方
    public static volatile boolean speedTestIsRunning = false;
    // 自动选择从VPN的一条连接完成之后一直运行	直到再点击断开检测不会停止，这个是结束tag
    public static volatile boolean timerTaskStop = false;


    public static boolean subUSER = false;
    /**
     * Maps a string key to a list of native ads, with one such map per screen or slot. The initial
     * capacity of 1 only sizes the table, which grows as entries are added.
     */
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapConnect = new HashMap<>(1);

    public static boolean adFailedConnect = false;

    /**
     * Retry counters start at 0 and are separate for each slot, so failures on the connect slot do
     * not use up attempts for the disconnect or main slots.
     */
    public static int retryTimesConnect = 0;

    public static int retryTimesConnectAD = 0;
    public static int retryTimesBannerAD = 0;

    public static int retryTimesDisConnect = 0;

    public static int retryTimesDisConnectAD = 0;

    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapDisConnect = new HashMap<>(1);

    public static boolean adFailedDisConnect = false;
    public static int retryTimesMain = 0;
    public static int retryTimesMainAD = 0;

    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapSplash = new HashMap<>(1);
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapMainBanner = new HashMap<>(1);
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapEmbed = new HashMap<>();
    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapConnectReport = new HashMap<>(1);

    public static HashMap<String, ArrayList<UnifiedNativeAd>> adMapLocal = new HashMap<>(1);

    public static boolean adFailedMain = false;

    /**
     * Interstitial ads are kept in lists apart from the native-ad maps because they are a
     * different ad type and cannot share a collection with them.
     */
    public static ArrayList<InterstitialAd> adListSplashIn = new ArrayList<>(1);
    public static ArrayList<InterstitialAd> adListDisConnectIn = new ArrayList<>(1);
    public static ArrayList<InterstitialAd> adListConnectIn = new ArrayList<>(1);

    public static ArrayList<AdView> adListBanner = new ArrayList<>(1);

    public static List<AdsInfo> adsInfoList = new ArrayList<>(1);


    public static int adClickTimes = 0;
    public static int adImpressTimes = 0;
    /**
     * These are the only final fields here, so their values can serve as fixed keys that every
     * reader agrees on.
     */
    public static final String EXTRA_AD_LEVEL = "extra_ad_level";
    public static final String EXTRA_AD_TYPE = "extra_ad_type";
    public static final String EXTRA_AD_TOMAIN = "extra_ad_to_main";

    /**
     * -1 lies outside any valid list index, so it can be told apart from a real group or child
     * position.
     */
    public static int groupPosition = -1;
    public static int childPosition = -1;

    /**
     * Request indices all start at 0, and there is one for each interstitial, banner and native
     * slot, so each slot advances its own position independently.
     */
    public static int requestAdIndexInConnect = 0;
    public static int requestAdIndexInDisConnect = 0;
    public static int requestAdIndexInSplash = 0;
    public static int requestAdIndexBanner = 0;
    public static int requestAdIndexNaConnect = 0;
    public static int requestAdIndexNaDisConnect = 0;
    public static int requestAdIndexNaSplash = 0;
    public static int requestAdIndexNaBanner = 0;
    public static int requestAdIndexNaEmbed = 0;
    public static int requestAdIndexNaConnectReport = 0;

    public static int requestAdIndexNaLocal = 0;

}
