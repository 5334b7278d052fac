/*
 * Loads remote ad lists, app settings and IP-based location data, and reports device identifiers
 * to the app's backend, all through one shared instance. Each public method hands its work to the
 * LocalThreadPools pool. That task builds a Volley request and adds it to the shared
 * SingleVolleyRequestQueue. Replies go into process-wide state (Data2FB fields, AppConfiguration,
 * MMKV stores and the ACache disk cache) or to a caller's listener. The ad and settings fetches
 * keep the last good reply and reuse it when the network call fails, and the location lookup moves
 * to a second endpoint when the first fails.
 */
package com.zentetro.nettools.repository

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.api.AdsConfigListenerInterface
import com.zentetro.nettools.api.LocalInfoListenerInterface
import com.zentetro.nettools.dao.AdsInfo
import com.zentetro.nettools.dao.LocalInfo
import com.zentetro.nettools.utils.ACache
import com.zentetro.nettools.utils.AppAPI
import com.zentetro.nettools.utils.AppConfiguration
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LocalThreadPools
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.SingleVolleyRequestQueue
import com.zentetro.nettools.utils.Utils
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/**
 * The constructor is private, so the only way to get an instance is getInstance. The stored
 * context is used for the thread pool, the request queue, the cache and the device-id helpers.
 */
class ConfigRepository private constructor(val context: Context) {

    companion object {
        /**
         * Volatile makes a thread that reads instance without the lock see the object only after
         * it has been fully assigned.
         */
        @Volatile
        private var instance: ConfigRepository? = null

        fun getInstance(context: Context): ConfigRepository {
            // Double-checked locking: the second null test inside synchronized stops two racing
            // first callers from each building an instance. Only the context passed on the very
            // first call is kept; later context arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: ConfigRepository(context).also { instance = it }
            }
        }
    }

    /**
     * Posts the install record for this device and records whether the post failed.
     * Data2FB.VPN_UPLOAD_TAG is true after an error reply and false after a success reply, and
     * that value is then persisted to MMKV.
     */
    private fun uploadInfo(
        googleAdId: String,
        androidId: String,
        uniqueId: String,
        countryCode: String
    ) {
        // Submitted as its own pool task even when the caller is already on a pool thread, so
        // uploadInfo returns before anything is sent.
        LocalThreadPools.getInstance(context).execute { // 在线程池中启动异步任务
            val map: MutableMap<String, String> = HashMap()
            map["googleAdsId"] = googleAdId
            map["deviceId"] = uniqueId
            map["androidId"] = androidId
            map["region"] = countryCode
            // Each map key is a field name in the POST body, and every value is a plain string.
            map["appId"] = GlobalContent.APP_ID

            // 获取当前系统的SDK版本号
            val sdkVersion = Build.VERSION.SDK_INT

            // 获取设备的版本信息
            val osVersion = Build.VERSION.RELEASE

            // Joins model, release and SDK level with pipes; for example, model "ModelX" on
            // release 14 with SDK 34 gives "ModelX|Android-14|34".
            val systemVersion = "${Build.MODEL}|Android-${osVersion}|${sdkVersion}"
            map["systemVersion"] = systemVersion

            // JSONObject(map) gives a flat object with one string member per map entry, and that
            // object becomes the request body.
            val json = JSONObject(map)
            LogUtils.d("IDSUP", json.toString())

            val jsonObjectRequest: JsonObjectRequest =
                object : JsonObjectRequest(
                    Request.Method.POST, AppAPI.API + "app/user/install", json,
                    { response: JSONObject? ->
                        Data2FB.VPN_UPLOAD_TAG = false
                    },
                    { error: VolleyError? ->
                        Data2FB.VPN_UPLOAD_TAG = true
                    }) {
                    // Only these two headers are supplied. Both state that the body and the reply
                    // are JSON in UTF-8.
                    override fun getHeaders(): Map<String, String> {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json;charset=UTF-8"
                        return headers
                    }
                }

            // 将请求添加到队列中
            SingleVolleyRequestQueue.getInstance(context)
                .addToRequestQueue(jsonObjectRequest)
            // Volley marks a request finished only after it has delivered the response or error,
            // so this listener reads the flag that the callbacks above have just set.
            SingleVolleyRequestQueue.getInstance(context)
                .requestQueue
                .addRequestFinishedListener(
                    object : RequestQueue.RequestFinishedListener<Any?> {
                        override fun onRequestFinished(request: Request<Any?>) {
                            // The queue is shared by every request in the app, so this check lets
                            // only this call's own request trigger the save.
                            if (request == jsonObjectRequest) {
                                // The listener removes itself on its first match, so listeners
                                // from repeated calls do not pile up on the shared queue.
                                SingleVolleyRequestQueue.getInstance(context).removeRequestFinishedListener(this)
                                // Writing the flag to a named MMKV store keeps the upload outcome
                                // after the process restarts.
                                val kv = MMKV.mmkvWithID("vpn_upload_config")
                                kv.putBoolean("vpn_upload_tag", Data2FB.VPN_UPLOAD_TAG)
                                kv.apply()
                            }
                        }
                    })
        }
    }

    /**
     * Gets the ad list from three sources in order: the cached raw reply, then the network, then
     * the ads JSON last saved in AppConfiguration if the request fails. onSuccess is called only
     * when a status-200 body or the saved JSON parses. The listener interface used here has no
     * failure path, so a bad status or a parse error leaves the caller without any callback.
     */
    fun getAdsConfig(adsConfigListener: AdsConfigListenerInterface) {
        LocalThreadPools.getInstance(context).execute(Runnable {
            // 缓存检查
            val mCache = ACache.get(context)
            // The cache holds the whole response body under free_ads_config. A null result sends
            // the method to the network branch.
            val cacheJson = mCache.getAsString("free_ads_config")
            if (cacheJson != null) {
                try {
                    LogUtils.d("ADS_INFO_CACHE", cacheJson)
                    // The cached body uses the same envelope as the network reply, for example
                    // {"status":200,"data":{"ads":[...]}}. A cached body with any other status
                    // gives no callback and no network request.
                    val jsonObject =
                        com.alibaba.fastjson.JSON.parseObject(cacheJson)
                    val code =
                        jsonObject.getInteger("status")
                    if (code != null && code == 200) {
                        // 数据坐标
                        val dataJson = com.alibaba.fastjson.JSON.parseObject(
                            jsonObject.getString("data")
                        )
                        val adsInfoJson = dataJson.getString("ads")
                        // Saving the ads array here gives the network error branch a copy to fall
                        // back on.
                        AppConfiguration.putAdsInfoJson(App.applicationContext, adsInfoJson)
                        // 解析JSON数据
                        val adsInfoList: List<AdsInfo> =
                            com.alibaba.fastjson.JSON.parseArray(
                                adsInfoJson,
                                AdsInfo::class.java
                            )
                        // The list is copied into a new ArrayList for Data2FB before the listener
                        // gets the parsed list.
                        Data2FB.adsInfoList = ArrayList(adsInfoList)
                        adsConfigListener.onSuccess(adsInfoList)
                    }
                } catch (e: Exception) {
                    // Errors here are only logged. The listener is not told.
                    e.printStackTrace()
                }
            } else {
                // The query sends the device id from GetAndroidUniqueMark with appId and
                // adsPlatform fixed in the URL. getConfig instead takes its app id from
                // GlobalContent.APP_ID.
                val jsonObjectRequest: StringRequest =
                    StringRequest(
                        Request.Method.GET,
                        AppAPI.API + "app/ad/list?appId=10001&deviceId=" + GetAndroidUniqueMark.getUniqueId(
                            context
                        ) + "&adsPlatform=1",
                        Response.Listener { response: String ->
                            try {
                                // 直接使用response作为JSON字符串
                                Log.d("ADS_INFO_JSON", response)
                                // 直接操作JSONObject
                                val jsonObject =
                                    com.alibaba.fastjson.JSON.parseObject(response)

                                // 获取状态码，确保安全操作
                                val code =
                                    jsonObject.getInteger("status")
                                // A non-200 status saves nothing and calls nothing.
                                if (code != null && code == 200) {
                                    // 数据坐标
                                    val dataJson = com.alibaba.fastjson.JSON.parseObject(
                                        jsonObject.getString("data")
                                    )
                                    val adsInfoJson =
                                        dataJson.getString("ads")
                                    // The ads JSON is saved before it is parsed, so a body whose
                                    // array then fails to parse still replaces the saved copy used
                                    // by the error branch.
                                    AppConfiguration.putAdsInfoJson(
                                        App.applicationContext,
                                        adsInfoJson
                                    )
                                    // 解析JSON数据
                                    val adsInfoList: List<AdsInfo> =
                                        com.alibaba.fastjson.JSON.parseArray(
                                            adsInfoJson,
                                            AdsInfo::class.java
                                        )
                                    // 只有当列表不为空时才进行缓存
                                    if (adsInfoList.isNotEmpty()) {
                                        // The full response is cached, not just the ads array,
                                        // because the cache branch re-reads status and data from
                                        // it. An empty list is never cached, so the next call goes
                                        // to the network again.
                                        val mCacheNew = ACache.get(context)
                                        // 设置缓存有效期为1小时
                                        mCacheNew.put("free_ads_config", response, 60 * 60)
                                    }
                                    Data2FB.adsInfoList = ArrayList(adsInfoList)
                                    adsConfigListener.onSuccess(adsInfoList)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error: VolleyError? ->
                            // 请求失败时使用本地保存的广告配置
                            val adsInfoJsonLocal =
                                AppConfiguration.getAdsInfoJson(App.applicationContext)
                            // The saved value is skipped when it equals the text NULL in any
                            // letter case, and the listener is then not called.
                            if (!"NULL".equals(adsInfoJsonLocal, ignoreCase = true)) {
                                try {
                                    // 解析JSON数据
                                    val adsInfoList: List<AdsInfo> =
                                        com.alibaba.fastjson.JSON.parseArray(
                                            adsInfoJsonLocal,
                                            AdsInfo::class.java
                                        )
                                    // On failure the listener gets the last saved list, which may
                                    // be from any earlier successful fetch.
                                    Data2FB.adsInfoList = ArrayList(adsInfoList)
                                    adsConfigListener.onSuccess(adsInfoList)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })

                SingleVolleyRequestQueue.getInstance(context)
                    .addToRequestQueue(jsonObjectRequest)


                // A new listener is added on every cache miss. Its only job is to remove itself
                // once this call's request finishes.
                SingleVolleyRequestQueue.getInstance(context)
                    .requestQueue.addRequestFinishedListener(object : RequestQueue.RequestFinishedListener<String> {
                        override fun onRequestFinished(request: Request<String>) {
                            if (request == jsonObjectRequest) SingleVolleyRequestQueue.getInstance(context).removeRequestFinishedListener(this)
                        }
                    })
            }
        })
    }

    //获取服务器配置信息
    fun getConfig() {
        // getConfig has no callback. Its results are only written to the vpn_settings MMKV store,
        // so callers read the values from there after the request completes.
        LocalThreadPools.getInstance(context).execute {

            val jsonObjectRequest: StringRequest =
                StringRequest(
                    Request.Method.GET,
                    AppAPI.API
                            + "app/appProduct/cfg?appId="
                            + GlobalContent.APP_ID
                            + "&deviceId="
                            + GetAndroidUniqueMark.getUniqueId(context),
                    Response.Listener { response: String ->
                        try {
                            LogUtils.d("CONFIG_JSON", response)
                            val kv = MMKV.mmkvWithID("vpn_settings")
                            val jsonObject =
                                com.alibaba.fastjson.JSON.parseObject(response)
                            val code =
                                jsonObject.getInteger("status")
                            // The raw body is saved only when status is 200, so the error branch
                            // replays the last good reply.
                            if (code != null && code == 200) {
                                // 保存配置JSON，供请求失败时使用
                                AppConfiguration.putConfigJson(response)

                                // 数据坐标
                                val dataJson =
                                    com.alibaba.fastjson.JSON.parseObject(jsonObject.getString("data"))
                                val blockCountry =
                                    dataJson.getString("disableCountries")
                                val whiteList = dataJson.getString("deviceWhiteList")
                                // fastjson's getIntValue returns 0 for a missing or null member,
                                // so an absent limit or minute count is stored as 0.
                                val adMaxClickLimit =
                                    dataJson.getIntValue("userDailyMaxAdsClickNum")
                                val adMaxImpressLimit =
                                    dataJson.getIntValue("userDailyMaxAdsShowNum")
                                val autoDisconnectTime =
                                    dataJson.getIntValue("autoDisconnectMinute")
                                // These five MMKV keys are the names under which the values are
                                // read from vpn_settings.
                                kv.encode("ad_click_limit", adMaxClickLimit)
                                kv.encode("ad_impress_limit", adMaxImpressLimit)
                                kv.encode("block_country", blockCountry)
                                kv.encode("block_white", whiteList)
                                kv.encode("auto_disconnect_time", autoDisconnectTime)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error: VolleyError? ->
                        // 请求失败时使用本地保存的配置
                        val configJsonLocal =
                            AppConfiguration.configJson
                        // The same NULL check as in getAdsConfig. A matching value leaves
                        // vpn_settings unchanged.
                        if (!"NULL".equals(configJsonLocal, ignoreCase = true)) {
                            try {
                                val kv = MMKV.mmkvWithID("vpn_settings")
                                val jsonObject =
                                    com.alibaba.fastjson.JSON.parseObject(configJsonLocal)
                                val code =
                                    jsonObject.getInteger("status")
                                // The saved body was stored only after a 200 check, so this test
                                // normally passes. It still guards any value that reached the
                                // store another way.
                                if (code != null && code == 200) {
                                    // 数据坐标
                                    val dataJson =
                                        com.alibaba.fastjson.JSON.parseObject(jsonObject.getString("data"))
                                    val blockCountry =
                                        dataJson.getString("disableCountries")
                                    val whiteList =
                                        dataJson.getString("deviceWhiteList")
                                    val adMaxClickLimit =
                                        dataJson.getIntValue("userDailyMaxAdsClickNum")
                                    val adMaxImpressLimit =
                                        dataJson.getIntValue("userDailyMaxAdsShowNum")
                                    // This branch restores four of the keys. auto_disconnect_time
                                    // keeps whatever value vpn_settings already holds.
                                    kv.encode("ad_click_limit", adMaxClickLimit)
                                    kv.encode("ad_impress_limit", adMaxImpressLimit)
                                    kv.encode("block_country", blockCountry)
                                    kv.encode("block_white", whiteList)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })

            SingleVolleyRequestQueue.getInstance(context)
                .addToRequestQueue(jsonObjectRequest)
        }
    }

    /**
     * Finds the device's public-IP location by trying a direct geo-IP endpoint and then an
     * enveloped second endpoint. The result reaches the listener as a LocalInfo through onSuccess
     * or onFailed.
     */
    fun getLocalInfo(localInfoListener: LocalInfoListenerInterface) {
        LocalThreadPools.getInstance(context).execute {
            // This is built first but sent only from the error listener of geoIpRequest. Its
            // reply is wrapped in a status/data envelope.
            val fallbackRequest: StringRequest =
                object : StringRequest(
                    Request.Method.GET,
                    "https://api.vpnservice.example/app/ip/get",
                    Response.Listener { response: String ->
                        try {
                            LogUtils.d("LOCAL_INFO_JSON_2", response)
                            val jsonObject =
                                com.alibaba.fastjson.JSON.parseObject(response)
                            val code =
                                jsonObject.getInteger("status")
                            // A non-200 status calls neither onSuccess nor onFailed; a parse error
                            // or a failure of this fallback request calls onFailed.
                            if (code != null && code == 200) {
                                // 数据坐标
                                val localInfoFromMain =
                                    com.alibaba.fastjson.JSON.parseObject(
                                        jsonObject.getString("data"), LocalInfo.LocalInfoFromMain::class.java
                                    )
                                // Both endpoints are turned into a LocalInfo from a
                                // LocalInfoFromMain, so the listener gets the same shape whichever
                                // source answered.
                                val localInfo = LocalInfo()
                                localInfo.setLocalInfoFromMain(localInfoFromMain)
                                localInfoListener.onSuccess(localInfo)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // onSuccess is called inside the try, so an exception thrown from the
                            // listener's own onSuccess also ends here and leads to onFailed.
                            localInfoListener.onFailed()
                        }
                    },
                    Response.ErrorListener { error: VolleyError? ->
                        localInfoListener.onFailed()
                    }) {
                    // Both requests send the same desktop browser User-Agent and no other headers.
                    override fun getHeaders(): Map<String, String> {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["User-Agent"] =
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                        return headers
                    }
                }

            // This source is queried first and its body is parsed directly, with no status/data
            // envelope. A network or HTTP error, or a body that fails to parse, triggers the second
            // request.
            val geoIpRequest: StringRequest =
                object : StringRequest(
                    Request.Method.GET,
                    "https://api-ipv4.ip.sb/geoip",
                    Response.Listener { response: String ->
                        try {
                            LogUtils.d("LOCAL_INFO_JSON_1", response)
                            // 解析JSON数据
                            val localInfoFromMain =
                                com.alibaba.fastjson.JSON.parseObject(
                                    response, LocalInfo.LocalInfoFromMain::class.java
                                )
                            // Any member of the geo-IP body that LocalInfoFromMain does not
                            // declare is left out of the parsed result.
                            val localInfo = LocalInfo()
                            localInfo.setLocalInfoFromMain(localInfoFromMain)
                            localInfoListener.onSuccess(localInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The try also covers onSuccess, so an exception thrown by the
                            // listener sends the second request as well.
                            SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(fallbackRequest)
                        }
                    },
                    Response.ErrorListener { error: VolleyError? ->
                        // 失败时改用第二个接口
                        SingleVolleyRequestQueue.getInstance(context)
                            .addToRequestQueue(fallbackRequest)
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["User-Agent"] =
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                        return headers
                    }
                }
            // Only the first request is queued here. The second is queued only from the first
            // request's error path or its catch block.
            SingleVolleyRequestQueue.getInstance(context)
                .addToRequestQueue(geoIpRequest)
        }
    }

    /**
     * Reads the device identifiers on a pool thread, stores them in the vpn_unique_ids MMKV store,
     * and passes them to uploadInfo.
     */
    fun updateIds() {
        LocalThreadPools.getInstance(context).execute {
            try {
                val androidId = GetAndroidUniqueMark.getUniqueId(context)
                @SuppressLint("HardwareIds") val deviceId = Settings.System.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                // If this lookup or any other step in the try throws, the catch block repeats the
                // work with "N/A" as the ad id.
                val googleAdId = GetAndroidUniqueMark.getGoogleAdId(context)
                val region = Utils.getCountry(context)
                val kv = MMKV.mmkvWithID("vpn_unique_ids")
                kv.putString("google_ad_id", googleAdId)
                // The local names are crossed. androidId holds the getUniqueId value, is stored as
                // unique_id and is sent as deviceId. deviceId holds the ANDROID_ID setting, is
                // stored as android_id and is sent as androidId.
                kv.putString("unique_id", androidId)
                kv.putString("android_id", deviceId)
                // uploadInfo queues another pool task, so this one finishes without waiting for
                // the upload.
                uploadInfo(googleAdId, deviceId, androidId, region)
            } catch (e: Exception) {
                // The catch block re-reads the unique id, the ANDROID_ID setting and the region
                // outside any try, so an exception from those calls leaves this task.
                e.printStackTrace()
                val androidId = GetAndroidUniqueMark.getUniqueId(context)
                val deviceId = Settings.System.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                val region = Utils.getCountry(context)
                val kv = MMKV.mmkvWithID("vpn_unique_ids")
                // Storing and uploading "N/A" means the google_ad_id key and the upload field are
                // written even when the ad id could not be read.
                kv.putString("google_ad_id", "N/A")
                kv.putString("unique_id", androidId)
                kv.putString("android_id", deviceId)
                uploadInfo("N/A", deviceId, androidId, region)
            }
        }
    }

}
