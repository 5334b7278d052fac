/*
 * Drives the splash screen by fetching the server node list, restoring the previously chosen node
 * (or one of its child nodes) into the "connection_data" MMKV store, and deciding which splash ad
 * to show. initAppConfig calls initConfig first, then sends one Volley GET. On a response it
 * caches the raw body for an hour and writes node fields. On a network failure it rebuilds the
 * same fields from that cache. Both paths share the index and index_child fields, which keep their
 * values between calls, and both end in the listener's onFinish. showAd picks interstitial or
 * native display from state held in Data2FB, then asks the repository for fresh ads through
 * loadAd.
 */
package com.zentetro.nettools.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.api.AdLoadListenerInterface
import com.zentetro.nettools.api.AdsRefrashListenerInterface
import com.zentetro.nettools.api.onInitAppConfigFinish
import com.zentetro.nettools.dao.AdsInfo
import com.zentetro.nettools.dao.ServerInfo
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.ui.activity.Ad2FBActivity
import com.zentetro.nettools.ui.activity.MainActivity
import com.zentetro.nettools.utils.ACache
import com.zentetro.nettools.utils.AppAPI
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.LanguageUtils
import com.zentetro.nettools.utils.LogUtils
import com.tencent.mmkv.MMKV
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import java.io.UnsupportedEncodingException
import java.util.Locale

/**
 * The constructor's Activity is used for the Volley queue, the locale lookup, starting
 * Ad2FBActivity and building the error dialog.
 */
class SplashModel(
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository2FB,
    private val configRepository: ConfigRepository
) : ViewModel() {
    private val adSplashAdslist: ArrayList<AdsInfo> = ArrayList()
    private var requestAdIndexInSplash = 0
    /**
     * Replaced by each successful parse, whether from the network or from the cache. It stays null
     * until the first parse, and the same elements are copied into Data2FB.peersInfoList.
     */
    var serverInfoList: List<ServerInfo>? = null
    /**
     * Position in serverInfoList of the group written into connection_data. It is never reset, so
     * a later lookup with no match reuses the earlier value, which is 0 on first use.
     */
    private var index = 0
    /**
     * Position of the chosen child within the chosen group's childrenNode. Like index, it keeps
     * its previous value when no child id matches.
     */
    private var index_child = 0

    /**
     * Returns the display name of the group at index in the app's set language. It reads the
     * nodeNames field for that language, falls back to en, then to an empty string. An empty list
     * or a group with null childrenNode gives an empty string. An index past the end of a
     * non-empty list throws IndexOutOfBoundsException. Example: with the locale French, fr null
     * and en "X", the result is "X".
     */
    private fun putString2LocalFather(list: List<ServerInfo>, index: Int): String? {
        val country: String?
        when (LanguageUtils.getSetLocale(context).language) {
            // English needs no fallback because en is itself the fallback field, so a missing en
            // gives an empty string.
            Locale.ENGLISH.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (list[index].nodeNames?.en == null) "" else list[index].nodeNames?.en
                } else ""
            }
            Locale.CHINESE.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.cn) list[index].nodeNames?.cn else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            Locale.FRENCH.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.fr) list[index].nodeNames?.fr else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.SPANISH.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.es) list[index].nodeNames?.es else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.PT.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.pt) list[index].nodeNames?.pt else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.AR.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.sa) list[index].nodeNames?.sa else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.FA.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.ir) list[index].nodeNames?.ir else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.IN.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.id) list[index].nodeNames?.id else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            // This HI branch reads the field named in, while the IN branch above reads id.
            LanguageUtils.HI.language -> {
                country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                    if (null != list[index].nodeNames?.`in`) list[index].nodeNames?.`in` else {
                        if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
                    }
                } else ""
            }
            else -> country = if (list.isNotEmpty() && list[index] != null && list[index].childrenNode != null) {
                // Any language not matched by a branch above gets the English name.
                if (null == list[index].nodeNames?.en) "" else list[index].nodeNames?.en
            } else ""
        }
        return country
    }

    /**
     * Same lookup as putString2LocalFather but for the child node at position son. It has no
     * childrenNode check, so an empty list is the only case that yields an empty string without
     * reading nodeNames.
     */
    private fun putString2LocalSon(list: List<ServerInfo.ChildrenNodeBean>, son: Int): String? {
        val country: String?
        when (LanguageUtils.getSetLocale(context).language) {
            Locale.ENGLISH.language -> {
                country = if (list.isNotEmpty() && list[son] != null) if (list[son].nodeNames?.en == null) "" else list[son].nodeNames?.en else ""
            }
            Locale.CHINESE.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.cn) list[son].nodeNames?.cn else {
                        if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                    }
                } else ""
            }
            Locale.FRENCH.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.fr) list[son].nodeNames?.fr else if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                } else ""
            }
            LanguageUtils.SPANISH.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.es) list[son].nodeNames?.es else if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                } else ""
            }
            LanguageUtils.PT.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.pt) list[son].nodeNames?.pt else if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                } else ""
            }
            LanguageUtils.AR.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.sa) list[son].nodeNames?.sa else if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                } else ""
            }
            LanguageUtils.FA.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.ir) list[son].nodeNames?.ir else if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                } else ""
            }
            LanguageUtils.IN.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.id) list[son].nodeNames?.id else {
                        if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                    }
                } else ""
            }
            LanguageUtils.HI.language -> {
                country = if (list.isNotEmpty() && list[son] != null) {
                    if (null != list[son].nodeNames?.`in`) list[son].nodeNames?.`in` else {
                        if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
                    }
                } else ""
            }
            else -> country = if (list.isNotEmpty() && list[son] != null) {
                if (null == list[son].nodeNames?.en) "" else list[son].nodeNames?.en
            } else ""
        }
        return country
    }

    /**
     * Only SPLASHAD is handled. When Data2FB.adListSplashIn has entries and subUSER is false, only
     * the first entry is considered, and it is shown only if it has finished loading. If it has
     * not loaded, nothing is displayed. An empty list, or subUSER true, falls through to
     * showNativeAd.
     */
    private fun showInterstitialAd(position: AdsRepository2FB.Position) {
        when (position) {
            AdsRepository2FB.Position.SPLASHAD -> if (Data2FB.adListSplashIn.isNotEmpty() && !Data2FB.subUSER) {
                val ad = Data2FB.adListSplashIn[0]
                if (ad.isAdLoaded) {
                    ad.show()
                }
            } else {
                showNativeAd(AdsRepository2FB.Position.SPLASHAD)
            }
            else -> {}
        }
    }

    /**
     * Starts Ad2FBActivity for the splash native ad when Data2FB.adMapSplash has entries and
     * subUSER is false. The extras carry ad type 0 and the extra_ad_to_main flag set to true. Any
     * other position, an empty map or subUSER true does nothing.
     */
    private fun showNativeAd(position: AdsRepository2FB.Position) {
        when (position) {
            AdsRepository2FB.Position.SPLASHAD -> if (Data2FB.adMapSplash.isNotEmpty() && !Data2FB.subUSER) {
                // Checked after the map and subscription tests, so while App.splashAdBlock is true
                // the call returns without starting anything and has no fallback.
                if (App.splashAdBlock) {
                    return
                }
                val intent = Intent(context, Ad2FBActivity::class.java)
                intent.putExtra("extra_ad_type", 0)
                intent.putExtra("extra_ad_to_main", true)
                context.startActivity(intent)
            }
            else -> {}
        }
    }

    /**
     * Returns at once and reports later through listener from Volley's response callbacks. SUCCESS
     * follows any server response, even when status is not 200 or parsing throws. ERROR follows
     * any network failure, even when the cached list was restored.
     */
    fun initAppConfig(listener: onInitAppConfigFinish) {
        initConfig()

        // A new queue is built on each call. Its cache is cleared so the GET is not answered from
        // Volley's stored responses.
        val queue = Volley.newRequestQueue(context)
        queue.cache.clear()
        queue.add(StringRequest(
            Request.Method.GET,
            AppAPI.API.toString() + "app/vpsNode/list?appId=10001&deviceId=" + GetAndroidUniqueMark.getUniqueId(context),
            Response.Listener<String> { s: String ->
                // The queue serves this one request, so its threads are stopped once it is answered.
                queue.stop()
                var peersInfo = s
                LogUtils.d("PEERSINFO_JSON", s)
                try {
                    peersInfo = String(s.toByteArray(), charset("UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                try {
                    LogUtils.d("PEERSINFO_JSON", peersInfo)
                    val peersinfoJO = JSON.parseObject(peersInfo)
                    // Only a status of 200 updates the cache, serverInfoList and connection_data.
                    // Any other status leaves them as they were, yet SUCCESS is still reported
                    // below.
                    if (peersinfoJO.getInteger("status") == 200) {
                        val aCache = ACache.get(App.applicationContext)
                        // The raw body s is cached for 3600 seconds under the key that the error
                        // path reads back as its fallback.
                        aCache.put("save_last_time_peers_info_json", s, 3600)
                        serverInfoList = JSON.parseArray(peersinfoJO.getString("data"), ServerInfo::class.java)
                        // Ids below are read from this copy and other fields from serverInfoList.
                        // Both lists hold the same elements.
                        Data2FB.peersInfoList = ArrayList(serverInfoList)
                        val kv = MMKV.mmkvWithID("connection_data")
                        // When no id has been stored, the string "NULL" is compared against the
                        // node ids instead.
                        val id = kv.getString("id", "NULL")
                        // Restore the previously selected node, or its child node, into connection_data
                        for (i in serverInfoList!!.indices) {
                            // A match on the group's own id or on any child's id selects the
                            // group. The loop runs to the end, so the last match wins. Example: if
                            // the stored id belongs to children of groups 1 and 3, index ends as
                            // 3. With no match, index keeps its earlier value.
                            if (serverInfoList!![i].id == id || serverInfoList!![i].childrenNode.any { it.id == id }) index = i
                        }
                        // A childless group's own fields are written. Otherwise the matching
                        // child's fields are written, while country and image still come from the
                        // parent group.
                        if (serverInfoList!![index].childrenNode.size == 0) {
                            kv.encode("id", Data2FB.peersInfoList[index].id)
                            kv.encode("server_id", Data2FB.peersInfoList[index].serverId)
                            kv.encode("link_op", serverInfoList!![index].link)
                            kv.encode("link_wg", serverInfoList!![index].wgLink)
                            kv.encode("file_id", serverInfoList!![index].nodeIp)
                            // For a childless group, city and country both receive the same
                            // localized group name.
                            kv.encode("city", putString2LocalFather(serverInfoList!!, index))
                            kv.encode("country", putString2LocalFather(serverInfoList!!, index))
                            kv.encode("image", serverInfoList!![index].enSimpleName)
                            kv.encode("service_id", serverInfoList!![index].serverId)
                            kv.encode("ip", serverInfoList!![index].nodeIp)
                            // active is stored as the string "true", not as a boolean.
                            kv.encode("active", "true")
                        } else {
                            val childrenNode = serverInfoList!![index].childrenNode
                            val kv2 = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
                            // If the stored id was a group id rather than a child id, no child
                            // matches and the previous index_child is used, which is 0 on first
                            // use.
                            for (i in childrenNode.indices) {
                                if (childrenNode[i].id == id) index_child = i
                            }
                            kv2.encode("id", childrenNode[index_child].id)
                            kv2.encode("server_id", childrenNode[index_child].serverId)
                            kv2.encode("link_op", childrenNode[index_child].link)
                            kv2.encode("link_wg", childrenNode[index_child].wgLink)
                            kv2.encode("file_id", childrenNode[index_child].nodeIp)
                            kv2.encode("city", putString2LocalSon(childrenNode, index_child))
                            // country here is the parent's enNodeName, not a localized name.
                            kv2.encode("country", serverInfoList!![index].enNodeName)
                            kv2.encode("image", serverInfoList!![index].enSimpleName)
                            kv2.encode("service_id", childrenNode[index_child].serverId)
                            kv2.encode("ip", childrenNode[index_child].nodeIp)
                            kv2.encode("active", "true")
                        }
                    }
                } catch (e: Exception) {
                    // Parse and storage exceptions are printed and swallowed, so the listener
                    // below still runs and the connection_data fields written before the throw
                    // stay in place.
                    e.printStackTrace()
                }
                listener.onFinish(onInitAppConfigFinish.STATUS.SUCCESS)
            },
            Response.ErrorListener { volleyError: VolleyError? ->
                queue.stop()
                val bundle = Bundle()
                bundle.putString("device_id", App.device_id)
                bundle.putString("exception", "WA3$volleyError")

                // Fall back to the node list cached by the last successful request
                val aCache = ACache.get(App.applicationContext)
                // A null value here means no cached node list is available to fall back on.
                val jsonStr = aCache.getAsString("save_last_time_peers_info_json")
                try {
                    // Without a cached list, the listener gets ERROR and the callback returns, so
                    // the final ERROR below is not sent a second time.
                    if (jsonStr == null || "NULL".equals(jsonStr, ignoreCase = true)) {
                        listener.onFinish(onInitAppConfigFinish.STATUS.ERROR)
                        return@ErrorListener
                    } else {
                        val peersinfoJO = JSON.parseObject(jsonStr)
                        serverInfoList = JSON.parseArray(peersinfoJO.getString("data"), ServerInfo::class.java)
                        Data2FB.peersInfoList = ArrayList(serverInfoList)
                        val kv = MMKV.mmkvWithID("connection_data")
                        val id = kv.getString("id", "NULL")
                        // Last match wins, and with no match index keeps its previous value.
                        for (i in serverInfoList!!.indices) {
                            if (serverInfoList!![i].id == id || serverInfoList!![i].childrenNode.any { it.id == id }) index = i
                        }
                        // This childless branch differs from the success path. It also stores
                        // index_group and resets index_child to 0 in connection_data, and it
                        // writes through the MULTI_PROCESS_MODE handle.
                        if (serverInfoList!![index].childrenNode.size == 0) {
                            val kv2 = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
                            kv2.encode("id", serverInfoList!![index].id)
                            kv2.encode("server_id", serverInfoList!![index].serverId)
                            kv2.encode("index_group", index)
                            kv2.encode("index_child", 0)
                            kv2.encode("link_op", serverInfoList!![index].link)
                            kv2.encode("link_wg", serverInfoList!![index].wgLink)
                            kv2.encode("file_id", serverInfoList!![index].nodeIp)
                            kv2.encode("city", putString2LocalFather(serverInfoList!!, index))
                            kv2.encode("country", putString2LocalFather(serverInfoList!!, index))
                            kv2.encode("image", serverInfoList!![index].enSimpleName)
                            kv2.encode("service_id", serverInfoList!![index].serverId)
                            kv2.encode("ip", serverInfoList!![index].nodeIp)
                            kv2.encode("active", "true")
                        } else {
                            val childrenNode = serverInfoList!![index].childrenNode
                            val kv2 = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
                            for (i in childrenNode.indices) {
                                if (childrenNode[i].id == id) index_child = i
                            }
                            // As on the success path, index_child is the last child whose id
                            // matched, or its earlier value when none did.
                            kv2.encode("id", childrenNode[index_child].id)
                            kv2.encode("server_id", childrenNode[index_child].serverId)
                            kv2.encode("link_op", childrenNode[index_child].link)
                            kv2.encode("link_wg", childrenNode[index_child].wgLink)
                            kv2.encode("file_id", childrenNode[index_child].nodeIp)
                            kv2.encode("city", putString2LocalSon(childrenNode, index_child))
                            kv2.encode("country", serverInfoList!![index].enNodeName)
                            kv2.encode("image", serverInfoList!![index].enSimpleName)
                            kv2.encode("service_id", childrenNode[index_child].serverId)
                            kv2.encode("ip", childrenNode[index_child].nodeIp)
                            kv2.encode("active", "true")
                        }
                    }
                } catch (e: Exception) {
                    // Restore errors are printed and swallowed, leaving whatever fields were
                    // already encoded.
                    e.printStackTrace()
                }

                // ERROR is sent even when the cache restored the node list, so callers cannot tell
                // a cached restore from a total failure by the status alone.
                listener.onFinish(onInitAppConfigFinish.STATUS.ERROR)
            }
        ))
    }

    /**
     * initAppConfig also calls this method, so calling both runs getConfig twice.
     */
    fun initConfig() {
        configRepository.getConfig()
    }

    /**
     * Asks the repository to refresh ad settings and ignores a failure. On success, and only when
     * subUSER is false, it resets each request index before loading the splash interstitial and
     * then the splash native ad.
     */
    fun loadAd() {
        adsRepository.refreshAd(object : AdsRefrashListenerInterface {
            override fun onFailed() {}
            override fun onSuccess() {
                if (!Data2FB.subUSER) {
                    adsRepository.resetRequestIndex()
                    adsRepository.loadInterstitialAd(AdsRepository2FB.Position.SPLASHAD)
                    adsRepository.resetRequestIndexNa()
                    adsRepository.loadNativeAd(AdsRepository2FB.Position.SPLASHAD)
                }
            }
        })
    }

    /**
     * Load callbacks for the ads requested in loadAd come through the listener registered here
     * with the repository.
     */
    fun setAdloadListener(adLoadListener: AdLoadListenerInterface) {
        adsRepository.setonAdloadlistener(adLoadListener)
    }

    /**
     * The ad_can_show flag in the vpn_settings store, true by default, gates both the display and
     * the reload. When it is false, the call does nothing.
     */
    fun showAd(position: AdsRepository2FB.Position, type: AdsRepository2FB.AdType) {
        if (MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE).decodeBool("ad_can_show", true)) {
            if (type == AdsRepository2FB.AdType.INTERSTITIALAD) showInterstitialAd(
                position
            ) else if (type == AdsRepository2FB.AdType.NATIVEAD) showNativeAd(
                position
            )
            // The reload is requested right after the show call, whether or not an ad was actually
            // displayed.
            loadAd()
        }
    }

    /**
     * The back key and the OK button both dismiss the dialog and call exit on activity, and a
     * touch outside does not close it. The dialog is built on the constructor's context, while
     * exit goes to the MainActivity passed in.
     */
    fun showErrorDialog(activity: MainActivity) {
        val layer = AnyLayer.dialog(context)
            .contentView(R.layout.layout_dialog_network_error)
        layer.cancelableOnClickKeyBack(true)
        layer.cancelableOnTouchOutside(false)
        layer.backgroundColorRes(R.color.dialog_background)
        layer.onBackClick(Layer.OnBackClickListener {
            activity.exit()
            layer.dismiss()
        })
        layer.onClick({ _: Layer, _: View ->
            layer.dismiss()
            activity.exit()
        }, R.id.tv_ok)
        layer.show()
    }

    fun showToast(activity: Activity, duration: Long, message: Int) {
        // Posted to the UI thread, so the toast can be requested from a callback running on
        // another thread.
        activity.runOnUiThread {
            AnyLayer.toast(activity)
                .duration(duration)
                .marginBottom(300)
                .message(message)
                .show()
        }
    }

    /**
     * Delegates entirely to configRepository.updateIds.
     */
    fun uploadInfo() {
        configRepository.updateIds()
    }

    companion object {
        /**
         * Shared by every instance through the companion object. It starts at "00:00:00" and is
         * not changed by this class.
         */
        var connectTimes: String = "00:00:00"
    }
}
