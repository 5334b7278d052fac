package com.zentetro.nettools.repository

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.tencent.mmkv.MMKV
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.adapter.AdsStatus
import com.zentetro.nettools.api.AdLoadListenerInterface
import com.zentetro.nettools.api.AdsConfigListenerInterface
import com.zentetro.nettools.api.AdsRefrashListenerInterface
import com.zentetro.nettools.dao.AdsInfo
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LocalThreadPools
import com.zentetro.nettools.utils.LogUtils
import java.util.Calendar
import kotlin.reflect.KMutableProperty0

/**
 * Loads the Audience Network ads of every position from the ads config, keeps them in the Data2FB
 * pools the screens read, and reports their states through AdsStatus and app/adLog/add.
 */
class AdsRepository2FB private constructor(val context: Context) {

    // The codes of AdsInfo.adsPosition and AdsInfo.adsType. No code in the app names them, so the
    // values are our choice; positions 0-2 follow Ad2FBActivity's extra_ad_type.
    enum class Position(val code: Int) {
        SPLASHAD(0), CONNECTAD(1), DISCONNECTAD(2), CONNECTREPORTAD(3), LOCALAD(4), MAINBANNERAD(5)
    }

    enum class AdType(val code: Int) {
        INTERSTITIALAD(0), NATIVEAD(1), BANNERAD(2), NATIVEBANNERAD(3)
    }

    companion object {
        // eventType codes sent to app/adLog/add (our choice).
        private const val EVENT_LOADED = 1
        private const val EVENT_IMPRESSION = 2
        private const val EVENT_CLICK = 3
        private const val EVENT_CLOSE = 4
        private const val EVENT_FAILED = 5

        @Volatile
        private var instance: AdsRepository2FB? = null

        // The application context is kept, whatever context the first caller passes.
        fun getInstance(context: Context): AdsRepository2FB {
            return instance ?: synchronized(this) {
                instance ?: AdsRepository2FB(context.applicationContext ?: context).also { instance = it }
            }
        }
    }

    // Candidates of each (position code, type code), highest price first, from the last config.
    @Volatile
    private var candidates: Map<Pair<Int, Int>, List<AdsInfo>> = emptyMap()

    // Positions and types with a request chain under way, so that two chains never fill one pool.
    private val loading = HashSet<Pair<Position, AdType>>()
    private var adLoadListener: AdLoadListenerInterface? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    val adSplashAdsListIn: List<AdsInfo>?
        get() = candidatesOf(Position.SPLASHAD, AdType.INTERSTITIALAD)

    val adSplashAdsListNa: List<AdsInfo>?
        get() = candidatesOf(Position.SPLASHAD, AdType.NATIVEAD)

    fun getAdMainNativeBannerAdsListNa(): List<AdsInfo> = candidatesOf(Position.MAINBANNERAD, AdType.NATIVEBANNERAD)

    fun getBannerAdInfoList(): List<AdsInfo> = candidatesOf(Position.MAINBANNERAD, AdType.BANNERAD)

    fun setonAdloadlistener(listener: AdLoadListenerInterface) {
        adLoadListener = listener
    }

    /** Fetches the ads config and sorts it into candidates; fails at once when no ad may be shown. */
    fun refreshAd(listener: AdsRefrashListenerInterface) {
        if (!checkAdShowConfig()) {
            listener.onFailed()
            return
        }
        ConfigRepository.getInstance(context).getAdsConfig(object : AdsConfigListenerInterface {
            override fun onSuccess(adsInfoList: List<AdsInfo>) {
                // sortedWith is stable, so each group keeps the price order.
                candidates = adsInfoList.sortedWith(AdsPriceComparator()).groupBy { Pair(it.adsPosition, it.adsType) }
                if (adsInfoList.isEmpty()) listener.onFailed() else listener.onSuccess()
            }

            override fun onFailed() {
                listener.onFailed()
            }
        })
    }

    fun resetRequestIndex() {
        Data2FB.requestAdIndexInSplash = 0
        Data2FB.requestAdIndexInConnect = 0
        Data2FB.requestAdIndexInDisConnect = 0
    }

    fun resetRequestIndexNa() {
        Data2FB.requestAdIndexNaSplash = 0
        Data2FB.requestAdIndexNaConnect = 0
        Data2FB.requestAdIndexNaDisConnect = 0
        Data2FB.requestAdIndexNaConnectReport = 0
        Data2FB.requestAdIndexNaLocal = 0
    }

    fun resetRequestIndexBanner() {
        Data2FB.requestAdIndexBanner = 0
    }

    fun resetRequestIndexBannerNa() {
        Data2FB.requestAdIndexNativeBanner = 0
    }

    fun loadInterstitialAd(position: Position) {
        begin(position, AdType.INTERSTITIALAD, interstitialPool(position)?.isEmpty()) { info, listener ->
            val ad = InterstitialAd(context, info.adsId)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
        }
    }

    fun loadNativeAd(position: Position) {
        begin(position, AdType.NATIVEAD, nativePool(position)?.isEmpty()) { info, listener ->
            val ad = NativeAd(context, info.adsId)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
        }
    }

    // The banner is a view, so it is made with the caller's (activity) context.
    fun loadBannerAd(context: Context) {
        begin(Position.MAINBANNERAD, AdType.BANNERAD, Data2FB.adListBanner.isEmpty()) { info, listener ->
            val ad = AdView(context, info.adsId, AdSize.BANNER_HEIGHT_50)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
        }
    }

    fun loadNativeBannerAd2FB(context: Context) {
        begin(Position.MAINBANNERAD, AdType.NATIVEBANNERAD, Data2FB.adMapMainNativeBanner.isEmpty()) { info, listener ->
            val ad = NativeBannerAd(context, info.adsId)
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
        }
    }

    /**
     * Whether ads may be loaded and shown: false for subscribers and once today's impressions or
     * clicks reach the limits from app/appProduct/cfg. The result is also stored as ad_can_show.
     */
    fun checkAdShowConfig(): Boolean {
        val kv = settings()
        startDay(kv)
        // A limit of 0 (absent from the config, or not fetched yet) means no limit.
        val clickLimit = kv.decodeInt("ad_click_limit", 0)
        val impressLimit = kv.decodeInt("ad_impress_limit", 0)
        val canShow = (clickLimit <= 0 || Data2FB.adClickTimes < clickLimit) &&
                (impressLimit <= 0 || Data2FB.adImpressTimes < impressLimit)
        kv.encode("ad_can_show", canShow)
        return canShow && !Data2FB.subUSER
    }

    private fun settings(): MMKV = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)

    // The counts are per day: save_time_in_millis (first written by App) marks the day they count.
    private fun startDay(kv: MMKV) {
        val now = Calendar.getInstance()
        val saved = Calendar.getInstance().apply { timeInMillis = kv.decodeLong("save_time_in_millis", 0) }
        if (now.get(Calendar.YEAR) != saved.get(Calendar.YEAR) || now.get(Calendar.DAY_OF_YEAR) != saved.get(Calendar.DAY_OF_YEAR)) {
            kv.encode("save_time_in_millis", now.timeInMillis)
            Data2FB.adImpressTimes = 0
            Data2FB.adClickTimes = 0
            kv.encode("ad_impress_times", 0)
            kv.encode("ad_click_times", 0)
        }
    }

    private fun candidatesOf(position: Position, type: AdType): List<AdsInfo> =
        candidates[Pair(position.code, type.code)] ?: emptyList()

    // One request index per position and type (the Data2FB counters).
    private fun indexOf(position: Position, type: AdType): KMutableProperty0<Int>? = when (type) {
        AdType.INTERSTITIALAD -> when (position) {
            Position.SPLASHAD -> Data2FB::requestAdIndexInSplash
            Position.CONNECTAD -> Data2FB::requestAdIndexInConnect
            Position.DISCONNECTAD -> Data2FB::requestAdIndexInDisConnect
            else -> null
        }
        AdType.NATIVEAD -> when (position) {
            Position.SPLASHAD -> Data2FB::requestAdIndexNaSplash
            Position.CONNECTAD -> Data2FB::requestAdIndexNaConnect
            Position.DISCONNECTAD -> Data2FB::requestAdIndexNaDisConnect
            Position.CONNECTREPORTAD -> Data2FB::requestAdIndexNaConnectReport
            Position.LOCALAD -> Data2FB::requestAdIndexNaLocal
            else -> null
        }
        AdType.BANNERAD -> if (position == Position.MAINBANNERAD) Data2FB::requestAdIndexBanner else null
        AdType.NATIVEBANNERAD -> if (position == Position.MAINBANNERAD) Data2FB::requestAdIndexNativeBanner else null
    }

    private fun interstitialPool(position: Position): ArrayList<InterstitialAd>? = when (position) {
        Position.SPLASHAD -> Data2FB.adListSplashIn
        Position.CONNECTAD -> Data2FB.adListConnectIn
        Position.DISCONNECTAD -> Data2FB.adListDisConnectIn
        else -> null
    }

    private fun nativePool(position: Position): HashMap<String, ArrayList<NativeAd>>? = when (position) {
        Position.SPLASHAD -> Data2FB.adMapSplash
        Position.CONNECTAD -> Data2FB.adMapConnect
        Position.DISCONNECTAD -> Data2FB.adMapDisConnect
        Position.CONNECTREPORTAD -> Data2FB.adMapConnectReport
        Position.LOCALAD -> Data2FB.adMapLocal
        else -> null
    }

    // The MMKV store whose ad_id / ad_close_style the screens read for this position.
    private fun storeOf(position: Position, type: AdType): String = when (position) {
        Position.SPLASHAD -> GlobalContent.AD_CONFIG_MAIN
        Position.CONNECTAD -> GlobalContent.AD_CONFIG_CONNECT
        Position.DISCONNECTAD -> GlobalContent.AD_CONFIG_DISCONNECT
        Position.CONNECTREPORTAD -> GlobalContent.AD_CONFIG_CONNECT_REPORT_NA
        Position.LOCALAD -> GlobalContent.AD_CONFIG_LOCAL_NA
        Position.MAINBANNERAD ->
            if (type == AdType.NATIVEBANNERAD) GlobalContent.AD_CONFIG_NATIVEBANNER_NA else GlobalContent.AD_CONFIG_BANNER_NA
    }

    // Each pool holds one position's ads: a load starts only for an empty pool with no chain under
    // way, so a map never holds a key other than the stored ad_id.
    private fun begin(position: Position, type: AdType, poolEmpty: Boolean?, request: (AdsInfo, Listener) -> Unit) {
        if (Data2FB.subUSER || poolEmpty != true) return
        synchronized(loading) {
            if (!loading.add(Pair(position, type))) return
        }
        next(position, type, request)
    }

    // Requests the candidate at the request index, or reports FAILED when none is left.
    private fun next(position: Position, type: AdType, request: (AdsInfo, Listener) -> Unit) {
        val index = indexOf(position, type)
        val info = if (index == null) null else candidatesOf(position, type).getOrNull(index.get())
        if (info == null) {
            synchronized(loading) { loading.remove(Pair(position, type)) }
            report(AdLoadListenerInterface.State.FAILED, position, type)
            return
        }
        request(info, Listener(position, type, info, request))
    }

    private fun onLoaded(position: Position, type: AdType, info: AdsInfo, ad: Ad) {
        synchronized(loading) { loading.remove(Pair(position, type)) }
        // An interstitial has its own list; the store's ad_id is the key of the position's map.
        if (type != AdType.INTERSTITIALAD) {
            val kv = MMKV.mmkvWithID(storeOf(position, type))
            kv.encode("ad_id", info.adsId)
            kv.encode("ad_close_style", info.closeButtonStatus)
        }
        when (type) {
            AdType.INTERSTITIALAD -> interstitialPool(position)?.add(ad as InterstitialAd)
            AdType.NATIVEAD -> nativePool(position)?.getOrPut(info.adsId) { ArrayList() }?.add(ad as NativeAd)
            AdType.BANNERAD -> Data2FB.adListBanner.add(ad as AdView)
            AdType.NATIVEBANNERAD -> Data2FB.adMapMainNativeBanner.getOrPut(info.adsId) { ArrayList() }.add(ad as NativeBannerAd)
        }
        logEvent(info, EVENT_LOADED)
        report(AdLoadListenerInterface.State.LOADED, position, type)
    }

    // Counts an impression or click of today in vpn_settings, then updates ad_can_show.
    private fun count(click: Boolean) {
        val kv = settings()
        startDay(kv)
        if (click) kv.encode("ad_click_times", ++Data2FB.adClickTimes)
        else kv.encode("ad_impress_times", ++Data2FB.adImpressTimes)
        checkAdShowConfig()
    }

    private fun logEvent(info: AdsInfo, event: Int) {
        LocalThreadPools.getInstance(context).execute(
            AdStatusUpdateRunnable(this, info.adsId ?: "", info.adButtonStatus, info.closeButtonStatus, event))
    }

    private fun report(state: AdLoadListenerInterface.State, position: Position, type: AdType) {
        mainHandler.post {
            AdsStatus.updateState(state, position, type)
            adLoadListener?.onStateChange(state, position, type)
        }
    }

    /**
     * The listener of one candidate's request. SHOWED and CLOSE are reported for interstitials only:
     * native screens have no close callback, and a SHOWED without CLOSE would hold the splash screen.
     */
    private inner class Listener(
        private val position: Position,
        private val type: AdType,
        private val info: AdsInfo,
        private val request: (AdsInfo, Listener) -> Unit
    ) : InterstitialAdListener, NativeAdListener {
        override fun onAdLoaded(ad: Ad) = onLoaded(position, type, info, ad)

        // A failed candidate moves the request index on to the next one.
        override fun onError(ad: Ad, adError: AdError) {
            LogUtils.d("ADS_LOAD_", "${info.adsId} ${adError.errorMessage}")
            logEvent(info, EVENT_FAILED)
            indexOf(position, type)?.let { it.set(it.get() + 1) }
            next(position, type, request)
        }

        override fun onAdClicked(ad: Ad) {
            count(true)
            logEvent(info, EVENT_CLICK)
        }

        override fun onLoggingImpression(ad: Ad) {
            count(false)
            logEvent(info, EVENT_IMPRESSION)
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            report(AdLoadListenerInterface.State.SHOWED, position, type)
        }

        // A shown interstitial can't be shown again, so it leaves the pool.
        override fun onInterstitialDismissed(ad: Ad) {
            interstitialPool(position)?.remove(ad)
            logEvent(info, EVENT_CLOSE)
            report(AdLoadListenerInterface.State.CLOSE, position, type)
        }
    }
}
