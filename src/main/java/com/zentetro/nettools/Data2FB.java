/*
 * Holds process-wide mutable state in static fields, shared by any code in the process. This
 * includes ad-related key strings, traffic and countdown values, retry counters, server lists,
 * cached ads per placement and per-placement request indexes. App.initConfig fills adClickTimes
 * and adImpressTimes from storage on a background thread, so both read 0 until that runs. Except
 * for the three flags at the end, the fields have no synchronization or volatile marking. Writes
 * from one thread are therefore not guaranteed visible to another.
 */
package com.zentetro.nettools;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.zentetro.nettools.dao.AdsInfo;
import com.zentetro.nettools.dao.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Data2FB {
    public static final String EXTRA_AD_TYPE = "extra_ad_type";
    public static final String EXTRA_AD_LEVEL = "extra_ad_level";
    public static final String EXTRA_AD_TOMAIN = "extra_ad_to_main";
    public static boolean VPN_UPLOAD_TAG = true;
    public static boolean subUSER;
    public static String FileUsername;
    public static String FilePassword;
    static String PREF_USAGE = "daily_usage";
    /**
     * Boxed Long values start at 0L rather than null, so code can unbox them right away without a
     * null check.
     */
    public static Long upload = 0L, download = 0L, lastUpload = 0L, lastDownload = 0L;
    public static String StringCountDown;
    public static String StringCountDownForReport;
    public static long LongCountDown = 0;
    public static long LongDataUsage = 0;


    public static boolean adFailedMain;
    public static int retryTimesMain;
    public static int retryTimesMainAD;
    public static boolean adFailedConnect = false;
    public static boolean adFailedDisConnect = false;
    public static int retryTimesConnect = 0;
    public static int retryTimesDisConnect = 0;
    public static int retryTimesConnectAD = 0;
    public static int retryTimesDisConnectAD = 0;
    public static int retryTimesBannerAD = 0;


    //装载list
    public static List<ServerInfo> peersInfoListWithDelaySpeed = new ArrayList<>();
    /**
     * All three server lists start empty, so code can iterate them without a null check unless a
     * field is reassigned to null.
     */
    public static List<ServerInfo> peersInfoListWithDelayDefult = new ArrayList<>();
    public static List<ServerInfo> peersInfoList = new ArrayList<>();
    //新广告请求
    public static HashMap<String, ArrayList<NativeAd>> adMapConnect = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapDisConnect = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapSplash = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapMainBanner = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapEmbed = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapConnectReport = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapLocal = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeAd>> adMapBack = new HashMap<>(1);
    public static HashMap<String, ArrayList<NativeBannerAd>> adMapMainNativeBanner = new HashMap<>(1);

    /**
     * Interstitial ads are cached per placement in separate lists, so a placement's list must be
     * emptied by whoever consumes its ads.
     */
    public static ArrayList<InterstitialAd> adListSplashIn = new ArrayList<>(1);
    public static ArrayList<InterstitialAd> adListDisConnectIn = new ArrayList<>(1);
    public static ArrayList<InterstitialAd> adListConnectIn = new ArrayList<>(1);
    public static ArrayList<InterstitialAd> adListBackIn = new ArrayList<>(1);
    public static ArrayList<AdView> adListBanner = new ArrayList<>(1);
    //广告信息列表
    public static List<AdsInfo> adsInfoList = new ArrayList<>();
    //一个标签，统计到位广告点击次数
    public static int adClickTimes = 0;
    //一个标签，统计到位广告展示次数
    public static int adImpressTimes = 0;
    //请求指针默认0
    public static int requestAdIndexInConnect = 0;
    public static int requestAdIndexInDisConnect = 0;
    public static int requestAdIndexInSplash = 0;
    public static int requestAdIndexInBack = 0;
    public static int requestAdIndexBanner = 0;
    public static int requestAdIndexNaConnect = 0;
    public static int requestAdIndexNaDisConnect = 0;
    public static int requestAdIndexNaSplash = 0;
    public static int requestAdIndexNaBanner = 0;
    public static int requestAdIndexNaEmbed = 0;
    public static int requestAdIndexNaConnectReport = 0;
    public static int requestAdIndexNaLocal = 0;
    public static int requestAdIndexNaBack = 0;
    public static int requestAdIndexNativeBanner = 0;
    /**
     * Volatile makes each write visible to other threads, but a read followed by a write is not
     * atomic. Two threads can both see false and both set true.
     */
    public static volatile boolean speedTestTag = false;
    public static volatile boolean speedTestIsRunning = false;
    public static volatile boolean timerTaskStop = false;
}
