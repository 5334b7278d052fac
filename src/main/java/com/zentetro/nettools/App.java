/*
 * Sets up process-wide state when the app starts. The static block registers a certificate key
 * store provider and loads native libraries before any instance exists, and attachBaseContext
 * starts crash capture. onCreate then initializes MMKV storage, the notification channel, ad
 * loading, three services and the Glide tag id, and hands slower setup to a background thread. The
 * static fields act as global state that other code reads and writes. The background thread's
 * initConfig reads MMKV and copies the ad counters into Data2FB, so MMKV.initialize must run
 * before that thread starts.
 */
package com.zentetro.nettools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.request.target.ViewTarget;
import com.zentetro.nettools.api.AdsRefrashListenerInterface;
import com.zentetro.nettools.bus.AudienceNetworkInitializeHelper;
import com.zentetro.nettools.repository.AdsRepository2FB;
import com.zentetro.nettools.service.AdService;
import com.zentetro.nettools.service.ConnectInfoService;
import com.zentetro.nettools.service.SubService;
import com.zentetro.nettools.utils.ChangeLanguageHelper;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.tencent.mmkv.MMKV;

import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.StatusListener;

import java.security.Security;
import java.util.Calendar;
import java.util.Locale;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import xcrash.XCrash;

public class App extends Application {
    /**
     * Notifications posted to this app's channel must use this exact id, because
     * createNotificationChannel registers the channel under it.
     */
    public static final String CHANNEL_ID = "COM.ZENTETRO.TOOLS.HHTEC";
    NotificationManager manager;
    public static Context applicationContext;
    public static GlobalContent.ConnectStatus connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
    public static String device_id;
    public static boolean firstRun = false;
    public static int agreement = 0;
    public static Bundle saveInstence = new Bundle();
    public static boolean splashAdBlock=false;
    public static boolean privacyBlock=false;
    /**
     * Read once at class load from the default locale, so a later locale change does not update
     * it.
     */
    public static String country = Locale.getDefault().getCountry();

    public static final int NOTIFICATION_ID = 10001;

    public static boolean vpnProcessIsStart=false;
    public static boolean autoStatusIsOp=true;//控制自动连接开关控件状态的变量
    public static boolean switchNightMode=false;//禁止软件自动切换成夜间模式标志位
    public static boolean stopWg=true;

    static {
        // Registered in the static initializer so the provider is in place before any code in this
        // process asks for that key store.
        Security.addProvider(new LocalCertificateKeyStoreProvider());

        /* 加载原生库 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            System.loadLibrary("strongswan");
            System.loadLibrary("tpmtss");
            System.loadLibrary("tncif");
            System.loadLibrary("tnccs");
            System.loadLibrary("imcv");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }
        System.loadLibrary("androidbridge");
    }

    /**
     * Channels exist only from Android 8.0, so older devices skip this. The channel is minimum
     * importance, with no lights, badge or sound, and is hidden on the lock screen. Any exception
     * is swallowed, so a failure leaves no channel and may leave manager null.
     */
    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notifChannel = new NotificationChannel(CHANNEL_ID, "FREE VPN", NotificationManager.IMPORTANCE_MIN);
                notifChannel.enableLights(false);
                notifChannel.setShowBadge(false);
                notifChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notifChannel.setSound(null, null);
                manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(notifChannel);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the multi-process MMKV instance so other processes of the app see the same values. The
     * timestamp is written only while the stored value is 0 (absent), so it keeps the first launch
     * time. Counters default to 0 when never stored.
     */
    private void initConfig() {
        MMKV kv = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE);
        //选定标志位时间
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        //首次启动时写入时间标志位
        if (kv.decodeLong("save_time_in_millis", 0) == 0) {
            kv.encode("save_time_in_millis", timeInMillis);
        }
        //一个标签，统计到位广告展示次数
        int ad_impress_times = kv.decodeInt("ad_impress_times", 0);
        //一个标签，统计到位广告点击次数
        int ad_click_times = kv.decodeInt("ad_click_times", 0);
        //同步到全局数据
        Data2FB.adImpressTimes = ad_impress_times;
        Data2FB.adClickTimes = ad_click_times;

    }

    private void initFbAd() {
        AudienceNetworkInitializeHelper.initialize(this);
        // Both callbacks are empty, so the refresh result is ignored here.
        AdsRepository2FB.Companion.getInstance(this).refreshAd(new AdsRefrashListenerInterface() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so crashes during onCreate are also
        // captured.
        XCrash.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化数据存储库
        MMKV.initialize(this);

        // Code that reads this static field before onCreate reaches this line sees null.
        applicationContext = getApplicationContext();
        createNotificationChannel();

        initFbAd();

        // These services listen for the app's broadcasts (ad config, subscription check, connect
        // timer) for as long as the process runs.
        startService(new Intent(this, AdService.class));
        startService(new Intent(this, SubService.class));
        startService(new Intent(this, ConnectInfoService.class));

        //设置Glide使用的View tag id: Glide rejects a tag id set after its first request, so it is
        // set before any screen can load an image.
        ViewTarget.setTagId(R.id.glideIndexTag);

        // This setup runs off the main thread, so device_id and the ad counters may still be unset
        // when early UI code runs.
        Thread initThread = new Thread() {
            // initConfig depends on MMKV.initialize having already run on the main thread.
            // device_id stays null until getUniqueId returns.
            public void run() {
                //将初始化线程的优先级设为后台
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                //从本地存储恢复配置
                initConfig();
                //获取设备唯一标识
                device_id = GetAndroidUniqueMark.getUniqueId(App.this);

                //初始化语言设置
                ChangeLanguageHelper.init(App.this);

                //随机数修复
                PRNGFixes.apply();

                //openvpn
                new StatusListener().init(App.this.getApplicationContext());
            }
        };
        initThread.start();
    }
}
