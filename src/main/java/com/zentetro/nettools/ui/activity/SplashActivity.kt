/*
 * Runs the splash screen and decides when to leave it for MainActivity, racing a splash
 * interstitial ad against delayed timers. onCreate registers a broadcast receiver and an ad-state
 * listener, starts config sync, and queues a 6-second timeout. Returning users with splash ads
 * configured get a queued SHOW, while new users go to PrivacyActivity first. All navigation passes
 * through mhandler's messages. The flags showed and App.splashAdBlock keep it from leaving while
 * an ad is on screen and stop ads that load late from being shown.
 */
package com.zentetro.nettools.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.activity.viewModels
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.adapter.AdsStatus
import com.zentetro.nettools.api.AdLoadListenerInterface
import com.zentetro.nettools.api.onInitAppConfigFinish
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.ui.view.RenderingView
import com.zentetro.nettools.utils.AppConfiguration
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.Utils
import com.zentetro.nettools.viewmodel.CustomViewModelProvider
import com.zentetro.nettools.viewmodel.SplashModel
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.tencent.mmkv.MMKV
import java.util.Arrays

class SplashActivity : BaseActivity() {

    private var getConfigFailed = false

    private val splashModel by viewModels<SplashModel> {
        CustomViewModelProvider.providerSplashModel(this)
    }

    private var msgReceiver: MsgReceiver? = null

    /**
     * True from the splash ad's SHOWED event until its CLOSE event; while it is true, TOMAIN does
     * nothing.
     */
    private var showed = false

    /**
     * Each navigation branch first clears every pending message, so a later timer or a queued SHOW
     * cannot launch MainActivity a second time.
     */
    val mhandler = @SuppressLint("HandlerLeak")
    object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only returning users leave on TOMAIN; for a new user the message is consumed and the
            // splash stays.
            if (msg.what == TOMAIN) {
                removeCallbacksAndMessages(null)
                if (!showed) {
                    if (!AppConfiguration.getIsNewUser()) {
                        // Set before leaving so that a splash ad which finishes loading afterwards
                        // is no longer shown by the LOADED branch of adloadListener.
                        App.splashAdBlock = true
                        finish()
                        //调转到主页
                        val mmkv = MMKV.mmkvWithID("vpn_settings")
                        // The stored flag defaults to false, so the auto_connect extra is added
                        // only after it was explicitly saved as true.
                        val allowAutoConnect = mmkv.decodeBool("allow_auto_connect", false)
                        // Request code 26 is not handled in onActivityResult, which acts only on
                        // 27.
                        startActivityForResult(Intent(this@SplashActivity, MainActivity::class.java).also {
                            if (allowAutoConnect) it.putExtra("auto_connect", true)
                        }, 26)
                    }
                }
                return
            }

            // Unlike TOMAIN, this ignores showed and sets splashAdBlock even for new users, who
            // still stay on this screen.
            if (msg.what == TOMAINFORTIMEOUT) {
                removeCallbacksAndMessages(null)
                App.splashAdBlock = true
                if (!AppConfiguration.getIsNewUser()) {
                    finish()
                    //调转到主页
                    val mmkv = MMKV.mmkvWithID("vpn_settings")
                    val allowAutoConnect = mmkv.decodeBool("allow_auto_connect", false)
                    startActivityForResult(Intent(this@SplashActivity, MainActivity::class.java).also {
                        if (allowAutoConnect) it.putExtra("auto_connect", true)
                    }, 26)
                }
                return
            }

            if (msg.what == FINISH) {
                finish()
                return
            }

            // Dropping any duplicate SHOW first means each burst of SHOW messages displays the ad
            // once.
            if (msg.what == SHOW) {
                removeMessages(SHOW)
                showSplashAd()
            }
        }
    }

    /**
     * Message codes for mhandler; handleMessage checks them in turn and returns after each
     * navigation case.
     */
    private val TOMAIN = 32
    private val FINISH = 33

    private val TOMAINFORTIMEOUT = 34

    private val SHOW = 35

    /**
     * Every startActivity call plays the enter animation chosen once per instance by animIndex.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(amin[animIndex], R.anim.slide_no)
    }


    /**
     * Math.random() is below 1, so this yields 0, 1 or 2 and selects one of the first three
     * entries of amin.
     */
    var animIndex = (Math.random()*3).toInt()

    var amin = intArrayOf(R.anim.slide_up, R.anim.slide_down, R.anim.slide_left, R.anim.slide_right)

    /**
     * Drives the splash flow from ad events: a loaded splash ad is shown after the animation ends,
     * SHOWED cancels all timers, and CLOSE sends the user on to MainActivity.
     */
    private val adloadListener = object : AdLoadListenerInterface {
        override fun onStateChange(state: AdLoadListenerInterface.State, position: AdsRepository2FB.Position, type: AdsRepository2FB.AdType) {
            when (state) {
                AdLoadListenerInterface.State.LOADED -> {
                    LogUtils.d("ADS_LOAD_", "-----loaded----$position")
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        // After the user has left or timed out, splashAdBlock is true and a splash
                        // ad that loads late is ignored.
                        if (!App.splashAdBlock) {
                            if (!AppConfiguration.getIsNewUser()) {
                                stopAmiandShowAd()
                            }
                        }
                    }
                }
                AdLoadListenerInterface.State.SHOWED -> {
                    LogUtils.d("ADS_LOAD_", "-----show----$position")
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        showed = true
                        mhandler?.removeCallbacksAndMessages(null)
                    }
                }

                AdLoadListenerInterface.State.FAILED -> {
                    LogUtils.d("ADS_LOAD_", "-----failed----$position")
                }

                AdLoadListenerInterface.State.CLOSE -> {
                    LogUtils.d("ADS_LOAD_", "-----close----$position")
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        showed = false
                        if (!AppConfiguration.getIsNewUser()) {
                            mhandler?.sendEmptyMessage(TOMAIN)
                        }
                    }
                    // Runs after any ad closes, whatever its position, so another ad is already
                    // loading.
                    splashModel.loadAd()
                }
                AdLoadListenerInterface.State.NONE -> {
                    LogUtils.d("ADS_LOAD_", "-----NONE----$position")
                }
            }
        }
    }

    private fun showSplashAd() {
        //展示广告
        splashModel.showAd(AdsRepository2FB.Position.SPLASHAD, AdsRepository2FB.AdType.INTERSTITIALAD)
    }

    /**
     * Ends the animation at 500 ms and shows the ad at 1000 ms, both posted on the view; without
     * that view neither step runs.
     */
    private fun stopAmiandShowAd() {
        findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            findViewById<RenderingView>(R.id.iv_message)?.endAnimation()
        }, 500L)
        findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
            showSplashAd()
        }, 1000L)
    }

    //检查订阅状态
    private fun syncSubStatus() {
        // Broadcasts check_type 0 under this action to request a subscription status check.
        val intent = Intent("check_user_sub_status_broadcast").also {
            it.putExtra("check_type", 0)
        }
        sendBroadcast(intent)
    }

    //上报用户信息
    private fun upDateInfo() {
        splashModel.uploadInfo()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 27 is the PrivacyActivity request; on RESULT_OK the ad is shown and the timeout is reset
        // to 5 s, which SHOWED cancels if the ad appears.
        if (requestCode == 27) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("SPLASH", "----onActivity回调")

                showSplashAd()
                mhandler?.removeMessages(TOMAINFORTIMEOUT)
                mhandler?.sendEmptyMessageDelayed(TOMAINFORTIMEOUT, 5 * 1000L)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Both App flags are set before super.onCreate, so a splashAdBlock left true by an earlier
        // splash is cleared.
        App.firstRun = true
        App.splashAdBlock = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        msgReceiver = MsgReceiver()
        val filter =  IntentFilter()
        filter.addAction(SPLASH_BROADCAST)
        filter.addAction("free_ad_activity_close")
        // Listens for a close request and for the ad screen closing; onDestroy unregisters it.
        registerReceiver(msgReceiver, filter)

        findViewById<RenderingView>(R.id.iv_message)?.let {
            it.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_splash_tips))
        }

        AdsStatus.addStateListener(adloadListener)

        //检查订阅状态
        syncSubStatus()
        //上报用户信息
        upDateInfo()

        //封装的VPN同步配置信息
        splashModel.initAppConfig(object : onInitAppConfigFinish {
            override fun onFinish(statue: onInitAppConfigFinish.STATUS) {
                when (statue) {
                    // Clears whatever messages are pending when the callback runs, then ends the
                    // animation after 2 s; SUCCESS needs no action here.
                    onInitAppConfigFinish.STATUS.ERROR -> {
                        mhandler?.removeCallbacksAndMessages(null)
                        findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                            findViewById<RenderingView>(R.id.iv_message)?.let {
                                it.endAnimation()
                            }
                        }, 2000)
                    }

                    onInitAppConfigFinish.STATUS.SUCCESS -> {
                    }
                }
            }
        })

        // Fallback exit: a returning user gets SHOW at 1 s, and if no ad reaches SHOWED by 6 s
        // this message opens MainActivity.
        mhandler?.sendEmptyMessageDelayed(TOMAINFORTIMEOUT, 6 * 1000L)
        //判断广告能否加载
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val adCanShow = mmkv.decodeBool("ad_can_show", true)
        // With ads disabled (the default is true), the animation ends at 1 s and TOMAIN follows at
        // 2 s.
        if (!adCanShow) {
            findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                findViewById<RenderingView>(R.id.iv_message)?.let {
                    it.endAnimation()
                }
            }, 1000L)
            findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                mhandler?.sendEmptyMessage(TOMAIN)
            }, 2000L)

        }
        //初始化广告
        splashModel.loadAd()
        if (!AppConfiguration.getIsNewUser()) {
            // With no splash ad configured, no SHOW is queued, and leaving depends on the 6 s
            // timeout or a LOADED event.
            val hasSplashAds = Data2FB.adListSplashIn.isNotEmpty() || Data2FB.adMapSplash.isNotEmpty()
            if (!hasSplashAds) {
                return
            }
            mhandler?.sendEmptyMessageDelayed(SHOW, 1000L)
        } else {
            findViewById<RenderingView>(R.id.iv_message)?.postDelayed({
                findViewById<RenderingView>(R.id.iv_message)?.let {
                    it.endAnimation()
                }
                // Checked again after the 1 s delay; a new user without a connection is not sent
                // to PrivacyActivity and stays here.
                if (AppConfiguration.getIsNewUser() && Utils.hasInternetConnection(this)) {
                    startActivityForResult(Intent(this, PrivacyActivity::class.java), 27)
                }
            }, 1000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener first stops ad events from reaching a destroyed activity; the
        // cleanup after it runs inside try so an unregister error is only printed.
        AdsStatus.removeStateListener(adloadListener)
        try {
            msgReceiver?.let {
                unregisterReceiver(msgReceiver)
            }
            mhandler?.removeCallbacksAndMessages(null)
            App.splashAdBlock = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        App.firstRun = true

    }

    /**
     * Marks first run again and initializes MobileAds on every start; its completion callback
     * starts another ad load.
     */
    override fun onStart() {
        super.onStart()
        App.firstRun = true
        MobileAds.initialize(this) { initializationStatus ->
            splashModel.loadAd()
        }
        // Registers the listed test device ID for later ad requests.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("280DCD055C10B7A15BA031892D1483AD")).build()
        )
    }


    companion object {
        /**
         * Action this activity listens for, and the boolean extra that asks it to finish.
         */
        const val SPLASH_BROADCAST = "free_splash_broadcast"
        const val SPLASH_CLOSE = "free_splash_close"
    }

    /**
     * Inner class so it can call finish and reach mhandler; "free_ad_activity_close" goes through
     * TOMAIN, so showed and the new-user check still apply.
     */
    inner class MsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                SPLASH_BROADCAST -> {
                    intent.getIntExtra("broadcast_type", 0)
                    val close = intent.getBooleanExtra(SPLASH_CLOSE, false)
                    if (close) {
                        finish()
                    }
                }
                "free_ad_activity_close" -> {
                    mhandler?.sendEmptyMessage(TOMAIN)
                }
            }
        }
    }
}
