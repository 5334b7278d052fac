/*
 * Keeps three sets of remote state current: the ad list, a group of limits and block lists written
 * to MMKV, and the device identifiers sent in an install report. Each start command restores the
 * saved upload flag and posts a LOAD message, and handling that message runs all three refreshes.
 * A receiver registered in onCreate lets other components rerun any one refresh by broadcasting
 * UPDATE_INFO_BROADCAST with a type. Every refresh submits its work to LocalThreadPools and sends
 * its requests through the shared SingleVolleyRequestQueue, so results arrive later through Volley
 * listeners. Results go into Data2FB static fields, AppConfiguration, ACache and MMKV stores, not
 * into fields of this service.
 */
package com.zentetro.nettools.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.dao.AdsInfo;
import com.zentetro.nettools.data.RepositoryProvider;
import com.zentetro.nettools.repository.AdsRepository2FB;
import com.zentetro.nettools.utils.ACache;
import com.zentetro.nettools.utils.AppAPI;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.LocalThreadPools;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.zentetro.nettools.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdService extends Service {

    private AdsRepository2FB adsRepository;
    /**
     * Action that MsgReceiver listens for; senders put an int under UPDATE_BROADCAST_TYPE to
     * choose which refresh runs.
     */
    public static final String UPDATE_INFO_BROADCAST = "update_info_broadcast";
    public static final String UPDATE_BROADCAST_TYPE = "broadcast_type";
    private MsgReceiver msgReceiver;
    /**
     * Only identifies the load message; the value has no other use.
     */
    private static final int LOAD = 0x11;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service, and
     * a LOAD sent from onStartCommand is handled after that call returns.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOAD) {
                // Drops any LOAD still queued, so several start commands that arrive before the
                // first message is handled produce one refresh. For example, two starts queue two
                // messages, and handling the first removes the second.
                mhandler.removeCallbacksAndMessages(null);
                // Each call only submits a runnable, so this order fixes when work is submitted,
                // not which request finishes first.
                getAdsConfig();
                updateIds();
                getConfig();
            }
        }
    };

    /**
     * Uses the cached ad response if ACache holds one and fetches it otherwise. In both cases the
     * parsed list replaces Data2FB.adsInfoList and the home and splash screens are told to
     * refresh.
     */
    private void getAdsConfig() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ACache aCache = ACache.get(AdService.this);
                // The network branch writes this same key, so a null here means no response is
                // cached and the call goes to the network.
                String adsInfoJsonString = aCache.getAsString("free_ads_config");
                if (adsInfoJsonString != null) {
                    try {
                        Log.d("ADS_INFO_CACHE", adsInfoJsonString);
                        JSONObject jsonObject = JSON.parseObject(adsInfoJsonString);
                        // A missing status makes getInteger return null and the unboxing throw.
                        // The catch swallows this, so the list is not changed and nothing is
                        // broadcast.
                        int status = jsonObject.getInteger("status");
                        if (status == 200) {
                            String dataString = jsonObject.getString("data");
                            // The data field is read back as text and parsed again, so this works
                            // whether the server sends it as an object or as a JSON string.
                            JSONObject dataJson = JSON.parseObject(dataString);
                            String adsString = dataJson.getString("ads");
                            // Keeps the raw ads array in AppConfiguration so the network error
                            // branch can rebuild the list later without a response.
                            AppConfiguration.putAdsInfoJson(App.applicationContext, adsString);

                            // If the ads key is absent, parseArray yields null and the ArrayList
                            // copy throws, so the catch skips the broadcasts below.
                            List<AdsInfo> infoList = JSON.parseArray(adsString, AdsInfo.class);
                            Data2FB.adsInfoList = new ArrayList<>(infoList);
                            // The cache branch broadcasts right away because no request is
                            // pending; the network branch sends the same three broadcasts from its
                            // finished listener.
                            Intent homeOptIntent_1 = new Intent("home_fragment_broadcast");
                            homeOptIntent_1.putExtra("broadcast_type", 0);
                            sendBroadcast(homeOptIntent_1);
                            Intent homeOptIntent = new Intent("home_fragment_broadcast");
                            homeOptIntent.putExtra("broadcast_type", 2);
                            sendBroadcast(homeOptIntent);
                            //splash 刷新
                            Intent splashIntent = new Intent("free_splash_broadcast");
                            splashIntent.putExtra("broadcast_type", 0);
                            sendBroadcast(splashIntent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Network branch: only a response with status 200 is cached and applied. Any
                    // other status leaves the current list and cache as they were.
                    StringRequest jsonObjRequest = new StringRequest
                            (Request.Method.GET, "https://ads.example/app/ad/list?appId=10001&deviceId=" + GetAndroidUniqueMark.getUniqueId(AdService.this), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.d("ADS_INFO_JSON", response);
                                        JSONObject jsonObject = JSON.parseObject(response);
                                        int status = jsonObject.getInteger("status");
                                        if (status == 200) {
                                            ACache.get(AdService.this).put("free_ads_config", response, 60 * 60);
                                            String dataString = jsonObject.getString("data");
                                            JSONObject dataJson = JSON.parseObject(dataString);
                                            String adsString = dataJson.getString("ads");

                                            AppConfiguration.putAdsInfoJson(App.applicationContext, adsString);
                                            List<AdsInfo> infoList = JSON.parseArray(adsString, AdsInfo.class);
                                            Data2FB.adsInfoList = new ArrayList<>(infoList);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the list falls back to the ads array saved by an
                                    // earlier success. The stored text "NULL", in any letter case,
                                    // counts as nothing saved, and the list is left as it was.
                                    String adsInfoJsonString = AppConfiguration.getAdsInfoJson(App.applicationContext);
                                    if (!("NULL".equalsIgnoreCase(adsInfoJsonString))) {
                                        try {
                                            List<AdsInfo> infoList = JSON.parseArray(adsInfoJsonString, AdsInfo.class);
                                            Data2FB.adsInfoList = new ArrayList<>(infoList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                    SingleVolleyRequestQueue.getInstance(AdService.this).addToRequestQueue(jsonObjRequest);
                    // Volley calls finished listeners after the response or error listener has
                    // run, whether the request succeeded or failed. The broadcasts below therefore
                    // see the list as it was updated above.
                    SingleVolleyRequestQueue.getInstance(AdService.this)
                            .getRequestQueue()
                            .addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                                @Override
                                public void onRequestFinished(Request<String> request) {
                                    // The queue is shared, so the identity check ignores other
                                    // requests. Removing the listener makes it fire only once.
                                    if (request == jsonObjRequest) {
                                        SingleVolleyRequestQueue.getInstance(AdService.this).removeRequestFinishedListener(this);
                                        Intent homeOptIntent_1 = new Intent("home_fragment_broadcast");
                                        homeOptIntent_1.putExtra("broadcast_type", 0);
                                        sendBroadcast(homeOptIntent_1);

                                        Intent homeOptIntent = new Intent("home_fragment_broadcast");
                                        homeOptIntent.putExtra("broadcast_type", 2);
                                        sendBroadcast(homeOptIntent);

                                        //splash 刷新
                                        Intent splashIntent = new Intent("free_splash_broadcast");
                                        splashIntent.putExtra("broadcast_type", 0);
                                        sendBroadcast(splashIntent);

                                    }
                                }
                            });

                }
            }
        };
        LocalThreadPools.getInstance(AdService.this).execute(runnable);
    }

    /**
     * Fetches the app configuration and copies its ad limits, country block list, device allow
     * list and disconnect time into the vpn_settings MMKV store.
     */
    private void getConfig() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StringRequest jsonObjRequest = new StringRequest
                        (Request.Method.GET, AppAPI.API + "app/appProduct/cfg?appId=10001&deviceId=" + GetAndroidUniqueMark.getUniqueId(AdService.this), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    MMKV mmkv = MMKV.mmkvWithID("vpn_settings");
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    int status = jsonObject.getInteger("status");
                                    if (status == 200) {
                                        // The whole response is saved before its data is parsed,
                                        // so a 200 reply is kept for the error branch even if the
                                        // fields below fail to parse.
                                        AppConfiguration.putConfigJson(response);

                                        String dataString = jsonObject.getString("data");
                                        JSONObject dataJson = JSON.parseObject(dataString);
                                        String disableCountries = dataJson.getString("disableCountries");
                                        String deviceWhiteList = dataJson.getString("deviceWhiteList");
                                        // getIntValue yields 0 for a missing key, so an absent
                                        // limit is stored as 0 rather than skipped.
                                        int userDailyMaxAdsClickNum = dataJson.getIntValue("userDailyMaxAdsClickNum");
                                        int userDailyMaxAdsShowNum = dataJson.getIntValue("userDailyMaxAdsShowNum");
                                        int autoDisconnectMinute = dataJson.getIntValue("autoDisconnectMinute");
                                        mmkv.encode("ad_click_limit", userDailyMaxAdsClickNum);
                                        mmkv.encode("ad_impress_limit", userDailyMaxAdsShowNum);
                                        mmkv.encode("block_country", disableCountries);
                                        mmkv.encode("block_white", deviceWhiteList);
                                        mmkv.encode("auto_disconnect_time", autoDisconnectMinute);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Replays the last saved response when the request fails. Unlike
                                // the success path, it does not write auto_disconnect_time, so
                                // that key keeps its earlier value.
                                String configJson = AppConfiguration.getConfigJson();
                                if (!("NULL".equalsIgnoreCase(configJson))) {
                                    try {
                                        MMKV mmkv = MMKV.mmkvWithID("vpn_settings");
                                        JSONObject jsonObject = JSON.parseObject(configJson);
                                        int status = jsonObject.getInteger("status");
                                        if (status == 200) {

                                            String dataString = jsonObject.getString("data");
                                            JSONObject dataJson = JSON.parseObject(dataString);
                                            String disableCountries = dataJson.getString("disableCountries");
                                            String deviceWhiteList = dataJson.getString("deviceWhiteList");
                                            int userDailyMaxAdsClickNum = dataJson.getIntValue("userDailyMaxAdsClickNum");
                                            int userDailyMaxAdsShowNum = dataJson.getIntValue("userDailyMaxAdsShowNum");

                                            mmkv.encode("ad_click_limit", userDailyMaxAdsClickNum);
                                            mmkv.encode("ad_impress_limit", userDailyMaxAdsShowNum);
                                            mmkv.encode("block_country", disableCountries);
                                            mmkv.encode("block_white", deviceWhiteList);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                SingleVolleyRequestQueue.getInstance(AdService.this).addToRequestQueue(jsonObjRequest);
            }
        };
        LocalThreadPools.getInstance(this).execute(runnable);
    }

    /**
     * Collects the unique id, Android id, advertising id and country. It stores the first three in
     * the vpn_unique_ids MMKV store and passes all four to uploadInfo.
     */
    private void updateIds() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String unique_id = "";
                String android_id = "";
                String google_ad_id = "";
                try {
                    unique_id = GetAndroidUniqueMark.getUniqueId(AdService.this);
                    android_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    google_ad_id = GetAndroidUniqueMark.getGoogleAdId(AdService.this);
                    String country = Utils.getCountry(AdService.this);
                    MMKV mmkv = MMKV.mmkvWithID("vpn_unique_ids");
                    mmkv.putString("google_ad_id", google_ad_id);
                    mmkv.putString("unique_id", unique_id);
                    mmkv.putString("android_id", android_id);
                    uploadInfo(google_ad_id, android_id, unique_id, country);

                } catch (Exception e) {
                    // If any lookup above throws, the whole sequence is repeated with the
                    // advertising id set to "N/A", so an install report is still sent.
                    e.printStackTrace();
                    unique_id = GetAndroidUniqueMark.getUniqueId(AdService.this);
                    android_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    google_ad_id = "N/A";
                    String country = Utils.getCountry(AdService.this);
                    MMKV mmkv = MMKV.mmkvWithID("vpn_unique_ids");
                    mmkv.putString("google_ad_id", google_ad_id);
                    mmkv.putString("unique_id", unique_id);
                    mmkv.putString("android_id", android_id);
                    uploadInfo(google_ad_id, android_id, unique_id, country);
                }


            }
        };
        LocalThreadPools.getInstance(this).execute(runnable);
    }


    /**
     * Posts the install report as a JSON body. The parameters are captured by the runnable, which
     * only builds and queues the request.
     */
    private void uploadInfo(String google_ad_id, String android_id, String unique_id, String country) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("googleAdsId", google_ad_id);
                params.put("deviceId", unique_id);
                params.put("androidId", android_id);
                params.put("region", country);
                params.put("appId", GlobalContent.APP_ID);
                // Joins model, release and SDK level with "|". For example, model X1 on release 13
                // at level 33 gives "X1|Android-13|33".
                params.put("systemVersion", Build.MODEL + "|" + "Android-" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT);
                org.json.JSONObject parameter = new org.json.JSONObject(params);
                JsonObjectRequest jsonRequestPOST = new JsonObjectRequest(Request.Method.POST, AppAPI.API + "app/user/install",
                        parameter,
                        AdService4ResponseListener.INSTANCE,
                        AdService4ErrorListener.INSTANCE
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json;charset=UTF-8");
                        return headers;
                    }
                };
                SingleVolleyRequestQueue.getInstance(AdService.this).addToRequestQueue(jsonRequestPOST);
                SingleVolleyRequestQueue.getInstance(AdService.this)
                        .getRequestQueue()
                        .addRequestFinishedListener(new RequestQueue.RequestFinishedListener<org.json.JSONObject>() {
                            @Override
                            public void onRequestFinished(Request<org.json.JSONObject> request) {
                                // Runs after the response or error listener, so it stores whatever
                                // value Data2FB.VPN_UPLOAD_TAG holds once the request has
                                // finished. onStartCommand reads this key back.
                                if (request == jsonRequestPOST) {
                                    SingleVolleyRequestQueue.getInstance(AdService.this).removeRequestFinishedListener(this);
                                    MMKV mmkv = MMKV.mmkvWithID("vpn_upload_config");
                                    mmkv.putBoolean("vpn_upload_tag", Data2FB.VPN_UPLOAD_TAG);
                                    mmkv.apply();
                                }
                            }
                        });
            }
        };
        LocalThreadPools.getInstance(this).execute(runnable);
    }

    // Results of the uploadInfo request: success clears VPN_UPLOAD_TAG, an error sets it again
    static void onUploadResponse(org.json.JSONObject response) {
        Data2FB.VPN_UPLOAD_TAG = false;
    }

    static void onUploadError(VolleyError error) {
        Data2FB.VPN_UPLOAD_TAG = true;
    }

    public AdService() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // From API 24 the base context is wrapped by LanguageUtils before it is attached, so
        // strings such as the notification text come from the wrapped context. Older versions
        // attach the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(base));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above the service enters the foreground with the App.NOTIFICATION_ID
        // notification; below that it runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(App.NOTIFICATION_ID, Utils.getInstance().getMyActivityNotification(AdService.this, getString(R.string.string_notification_tap_to_app), ""));
        }
        //注册广播
        msgReceiver = new AdService.MsgReceiver();
        // Only the UPDATE_INFO_BROADCAST action is filtered, so the home and splash broadcasts
        // this service sends do not reach its own receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_INFO_BROADCAST);
        registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the catch keeps that from
        // stopping super.onDestroy.
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MMKV mmkv = MMKV.mmkvWithID("vpn_upload_config");
        // Restores the upload flag saved after the last install report, defaulting to true when
        // none was saved, before the load that sends a new report.
        Data2FB.VPN_UPLOAD_TAG = mmkv.getBoolean("vpn_upload_tag", true);
        mhandler.sendEmptyMessage(LOAD);
        adsRepository = RepositoryProvider.INSTANCE.providerAdsRepository2FB(AdService.this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps the broadcast type to one refresh: 0, or no extra at all, reruns the ad list; 1 reruns
     * the device ids and upload; any other value reruns the configuration.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(UPDATE_BROADCAST_TYPE, 0);
            if (type == 0) {
                getAdsConfig();
            } else if (type == 1) {
                updateIds();
            } else {
                getConfig();
            }
        }
    }
}
