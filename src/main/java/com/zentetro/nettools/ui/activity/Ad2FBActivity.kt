/*
 * Shows one preloaded Facebook native ad on a full-screen page and closes itself when no ad is
 * ready. The intent extras pick an ad type, and the type picks both an MMKV config store and a
 * Data2FB ad map. onCreate reads the extras and sets up the close or skip control from the store's
 * "ad_close_style". onResume renders the first ad in the list stored under that store's "ad_id".
 * onDestroy removes that same first entry, so the next visit shows the following ad, and finish
 * broadcasts ADACTIVITYCLOSE before the activity closes.
 */
package com.zentetro.nettools.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.dao.MessageEvent
import com.zentetro.nettools.ui.view.CountdownView
import com.zentetro.nettools.utils.LanguageUtils
import com.tencent.mmkv.MMKV
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class Ad2FBActivity : BaseActivity() {
    /**
     * Selects the store and map pair: 0 uses ad_config_main with adMapSplash, 1 uses the connect
     * pair, and 2 uses the disconnect pair.
     */
    private var adType = 0
    private var adLevel = 0
    /**
     * When true for type 0, onDestroy posts a MessageEvent naming AdActivity, unless
     * App.privacyBlock is set.
     */
    private var tomain = false
    /**
     * Set only by the countdown end listeners. In close style 2 the skip area ignores taps until
     * this is true.
     */
    var tag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.splashAdBlock = true
        setContentView(R.layout.activity_ad2fb)
        initData()
        val cdView = findViewById<CountdownView?>(R.id.cd_view)
        if (cdView != null) {
            // Runs after initData, so in close style 2 the 5-step maximum and the end listener are
            // already in place when counting starts.
            cdView.timeStart()
        }
    }

    private fun initData() {
        adType = intent.getIntExtra("extra_ad_type", 0)
        adLevel = intent.getIntExtra("extra_ad_level", 0)
        tomain = intent.getBooleanExtra("extra_ad_to_main", false)
        // Each type has its own default style: main 2, connect 1, disconnect 0. For example, a
        // connect ad with nothing stored gets style 1, a close icon that works at once.
        if (adType == 0) {
            val adCloseStyle =
                MMKV.mmkvWithID("ad_config_main").decodeInt("ad_close_style", 2)
            initAdButton(adCloseStyle)
        } else if (adType == 1) {
            val adCloseStyle = MMKV.mmkvWithID("ad_config_connect")
                .decodeInt("ad_close_style", 1)
            initAdButton(adCloseStyle)
        } else {
            val adCloseStyle = MMKV.mmkvWithID("ad_config_disconnect")
                .decodeInt("ad_close_style", 0)
            initAdButton(adCloseStyle)
        }
    }

    override fun onDestroy() {
        if (adType == 0) {
            // Must use the same store and map as loadAd, so the entry removed is the one that was
            // shown.
            destroyAds("ad_config_main", Data2FB.adMapSplash)
            if (tomain && !App.privacyBlock) {
                EventBus.getDefault().post(MessageEvent(true, AdActivity::class.java))
            }
        } else if (adType == 1) {
            destroyAds("ad_config_connect", Data2FB.adMapConnect)
        } else if (adType == 2) {
            destroyAds("ad_config_disconnect", Data2FB.adMapDisConnect)
        }
        // Cleanup runs before the superclass call, while the intent-derived fields are still set.
        super.onDestroy()
    }

    // As in AdActivity: the splash screen waits for this to go on to home.
    override fun finish() {
        sendBroadcast(Intent(ADACTIVITYCLOSE))
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        if (adType == 0) {
            loadAd(0, Data2FB.adMapSplash, "ad_config_main")
        } else if (adType == 1) {
            loadAd(1, Data2FB.adMapConnect, "ad_config_connect")
        } else {
            loadAd(2, Data2FB.adMapDisConnect, "ad_config_disconnect")
        }
    }


    /**
     * Style 2 shows a grey countdown skip bar that only closes after the countdown ends. Style 1
     * shows the small close icon, and any other value shows the big close icon; both close on the
     * first tap.
     */
    private fun initAdButton(adCloseStyle: Int) {
        if (adCloseStyle == 2) {
            val ivAdClose = findViewById<ImageView?>(R.id.iv_ad_close)
            ivAdClose?.visibility = View.GONE
            val llSkip = findViewById<LinearLayout?>(R.id.ll_skip)
            llSkip?.setBackgroundColor(Color.GRAY)
            val config = LanguageUtils.getSetLocale(this)
            // Only the label order changes. The Chinese form puts the number first, followed by "s
            // " and the skip text, while other locales put the skip text before the number and
            // then "s".
            if (Locale.CHINESE.language == config.language) {
                val cdView = findViewById<CountdownView?>(R.id.cd_view)
                if (cdView != null) {
                    cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL)
                        .setLeftStr("")
                        .setRightStr("s " + this.getString(R.string.string_ads_skip))
                        .setEndListener(object : CountdownView.CountdownEndListener {
                            // The view is looked up again here instead of captured. When the
                            // countdown ends, the label switches to the skip-button text.
                            override fun countdownEnd() {
                                val cdView2 = findViewById<CountdownView?>(R.id.cd_view)
                                if (cdView2 != null) {
                                    cdView2.setText(getString(R.string.string_ads_skip_btn))
                                }
                                tag = true
                            }
                        })
                }
            } else {
                val cdView = findViewById<CountdownView?>(R.id.cd_view)
                if (cdView != null) {
                    cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL)
                        .setLeftStr(this.getString(R.string.string_ads_skip)).setRightStr("s")
                        .setEndListener(object : CountdownView.CountdownEndListener {
                            override fun countdownEnd() {
                                cdView.setText(getString(R.string.string_ads_skip_btn))
                                tag = true
                            }
                        })
                }
            }
            // Only this style makes the countdown visible; the other two styles hide it.
            val cdView = findViewById<CountdownView?>(R.id.cd_view)
            cdView?.visibility = View.VISIBLE
            // The click listener is on the whole ll_skip row, not on the countdown view, so the
            // gate on tag covers taps anywhere in the bar.
            findViewById<LinearLayout?>(R.id.ll_skip)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (tag) {
                        finish()
                    }
                }
            })
        } else if (adCloseStyle == 1) {
            val cdView = findViewById<CountdownView?>(R.id.cd_view)
            cdView?.visibility = View.GONE
            val ivAdClose = findViewById<ImageView?>(R.id.iv_ad_close)
            ivAdClose?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close)
            findViewById<LinearLayout?>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout?>(R.id.ll_skip)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
        } else {
            val cdView = findViewById<CountdownView?>(R.id.cd_view)
            cdView?.visibility = View.GONE
            val ivAdClose = findViewById<ImageView?>(R.id.iv_ad_close)
            ivAdClose?.setImageResource(R.drawable.ic_ad_close_big)
            findViewById<ImageView?>(R.id.iv_ad_close)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout?>(R.id.ll_skip)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
        }
    }

    /**
     * Returns early when ll_adView is absent or already has a child. Because onResume calls this
     * on every resume, the guard keeps a returning user from seeing a second rendered copy of the
     * ad.
     */
    private fun reloadAdContainer(nativeAd: NativeAd) {
        if (findViewById<LinearLayout?>(R.id.ll_adView) == null) {
            return
        }
        val llAdView = findViewById<LinearLayout?>(R.id.ll_adView)
        if (llAdView != null) {
            val childCount = llAdView.childCount
            if (childCount != 0) {
                return
            }
        }
        // Title, description and call-to-action colours come from the companion constants. The
        // background and the button fill are white.
        val nativeAdViewAttributes: NativeAdViewAttributes =
            NativeAdViewAttributes().setBackgroundColor(Color.WHITE)
                .setTitleTextColor(COLOR_DARK_GRAY)
                .setDescriptionTextColor(COLOR_LIGHT_GRAY)
                .setButtonBorderColor(COLOR_CTA_BLUE_BG)
                .setButtonTextColor(COLOR_CTA_BLUE_BG)
                .setButtonColor(Color.WHITE)


        // Create native UI using the ad metadata.
        val adView: View = NativeAdView.render(
            this,
            nativeAd,
            nativeAdViewAttributes
        ) // Add the Ad view into the ad container.

        val adContainer = findViewById<LinearLayout?>(R.id.ll_adView)
        adContainer?.addView(adView)
    }

    /**
     * Called from onResume. It finishes the activity when the map is null or empty, or when the
     * list under the stored "ad_id" is missing or empty. Otherwise it renders the first ad and
     * reveals fl_ad.
     */
    private fun loadAd(adType: Int, map: java.util.HashMap<String, java.util.ArrayList<NativeAd>>?, adId: String) {
        if (map == null || map.size == 0) {
            finish()
            return
        }

        // decodeString can return null when no id is stored. A HashMap lookup with that key then
        // yields null unless a null key was put in, which leads to finish.
        val ads = map[MMKV.mmkvWithID(adId).decodeString("ad_id")]
        if (ads == null || ads.size == 0) {
            finish()
        } else {
            reloadAdContainer(ads[0])
            val flAd = findViewById<FrameLayout?>(R.id.fl_ad)
            flAd?.visibility = View.VISIBLE
        }


    }

    /**
     * Treats the list as a queue of ready ads and drops the head after it is shown. For example,
     * with two ads one remains after the first visit. After the second visit the key is removed,
     * so the next loadAd finishes straight away.
     */
    private fun destroyAds(
        adID: String,
        map: java.util.HashMap<String, java.util.ArrayList<NativeAd>>
    ) {
        val adIDId = MMKV.mmkvWithID(adID).decodeString("ad_id")
        val mutableList = map[adIDId]
        // The emptiness checks make this a no-op when nothing was loaded for that id.
        if (map.size != 0 && mutableList != null && mutableList.size != 0) {
            mutableList.removeAt(0)

            if (mutableList.isEmpty()) {
                map.remove(adIDId)
            }
        }
    }

    companion object {
        /**
         * Broadcast action sent from finish.
         */
        const val ADACTIVITYCLOSE: String = "free_ad_activity_close"

        private val COLOR_DARK_GRAY = -0xb1a99b
        private val COLOR_LIGHT_GRAY = -0x6f6b64
        private val COLOR_CTA_BLUE_BG = -0xbf7f01

    }
}
