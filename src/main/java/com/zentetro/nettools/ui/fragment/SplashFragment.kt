/*
 * Runs the splash screen: it asks SplashModel to upload info, load the app config and load ads,
 * then plays a RenderingView animation. When the animation ends, it decides whether to open
 * PrivacyActivity, show a splash interstitial, show the config error dialog or navigate to
 * mainFragment. Timing goes through mhandler messages (TOMAIN, TOMAINFORTIMEOUT, SHOW), and
 * navigating handlers clear the queue so only one navigation runs. Ad state arrives through the
 * AdsStatus listener and EventBus events, which update `showed` and queue messages. Listeners are
 * added in onCreateView and removed in onDestroy, and navController is set in onActivityCreated
 * before any message can navigate.
 */
package com.zentetro.nettools.ui.fragment

import android.animation.Animator
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.adapter.AdsStatus
import com.zentetro.nettools.api.AdLoadListenerInterface
import com.zentetro.nettools.api.onInitAppConfigFinish
import com.zentetro.nettools.dao.MessageEvent
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.ui.activity.Ad2FBActivity
import com.zentetro.nettools.ui.activity.MainActivity
import com.zentetro.nettools.ui.activity.PrivacyActivity
import com.zentetro.nettools.ui.view.RenderingView
import com.zentetro.nettools.utils.AppConfiguration
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.StatusBarUtil
import com.zentetro.nettools.utils.Utils
import com.zentetro.nettools.viewmodel.CustomViewModelProvider
import com.zentetro.nettools.viewmodel.SplashModel
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashFragment : Fragment(), Animator.AnimatorListener {

    /**
     * Built by the factory from CustomViewModelProvider with the host activity, and scoped to this
     * fragment by viewModels.
     */
    private val splashModel: SplashModel by viewModels {
        CustomViewModelProvider.providerSplashModel(requireActivity())
    }

    /**
     * True from the splash ad's SHOWED state until it closes; TOMAIN skips navigation while it is
     * set, so every close path resets it before sending TOMAIN.
     */
    private var showed: Boolean = false
    /**
     * Set by the config ERROR callback and read only in onAnimationEnd.
     */
    private var getConfigFailed = false


    /**
     * Acts only on SPLASHAD events; other positions and states are ignored apart from logging.
     */
    private val adloadListener = object : AdLoadListenerInterface {
        override fun onStateChange(
            state: AdLoadListenerInterface.State,
            position: AdsRepository2FB.Position,
            type: AdsRepository2FB.AdType
        ) {
            when (state) {
                AdLoadListenerInterface.State.LOADED -> {
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        LogUtils.d("ADS_LOAD_", "-----loaded----$position")
                        // splashAdBlock is set once navigation to main begins, so a late load does
                        // not show an ad; otherwise queued timers are dropped so none navigates
                        // under the ad.
                        if (!App.splashAdBlock) {
                            mhandler?.removeCallbacksAndMessages(null)
                            showSplashAd()
                        }
                    }
                }
                AdLoadListenerInterface.State.SHOWED -> {
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        LogUtils.d("ADS_LOAD_", "-----show----$position")
                        showed = true
                        // Cancels queued TOMAIN and timeout messages while the ad is on screen.
                        mhandler?.removeCallbacksAndMessages(null)
                    }
                }
                AdLoadListenerInterface.State.FAILED -> {
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        LogUtils.d("ADS_LOAD_", "-----failed----$position")
                    }
                }
                AdLoadListenerInterface.State.CLOSE -> {
                    if (position == AdsRepository2FB.Position.SPLASHAD) {
                        LogUtils.d("ADS_LOAD_", "-----close----$position")
                        showed = false
                        mhandler?.sendEmptyMessage(TOMAIN)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Starts from AppConfiguration.getIsNewUser() and is cleared when PrivacyActivity reports
     * back.
     */
    private var waitingForPrivacy: Boolean = AppConfiguration.getIsNewUser()

    private lateinit var navController: NavController

    /**
     * Message codes for mhandler; TOMAINFORTIMEOUT differs from TOMAIN by ignoring `showed`.
     */
    private val TOMAIN = 0x20
    private val FINISH = 0x21
    private val SHOW = 0x23

    private val INITADMOB = 0x24

    private val TOMAINFORTIMEOUT = 0x22

    // Navigates to the main screen or shows the splash ad, depending on the message
    private val mhandler: Handler? = object : Handler() {
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            if (message.what == TOMAIN) {
                // Clears every other queued message so a later timeout or SHOW cannot act after
                // this navigation.
                removeCallbacksAndMessages(null)
                // New users never navigate from here; they must pass PrivacyActivity first.
                if (!showed && !AppConfiguration.getIsNewUser()) {
                    // Blocks later LOADED callbacks from showing the splash ad once main is
                    // opening.
                    App.splashAdBlock = true
                    val allowAutoConnect = MMKV.mmkvWithID("vpn_settings")
                        .decodeBool("allow_auto_connect", false)
                    val bundle = Bundle()
                    // mainFragment gets auto_connect only when the stored setting is true;
                    // otherwise the bundle is empty.
                    if (allowAutoConnect) {
                        bundle.putBoolean("auto_connect", true)
                    }
                    navController.navigate(R.id.mainFragment,bundle)
                }
            } else if (message.what == TOMAINFORTIMEOUT) {
                removeCallbacksAndMessages(null)
                // Set even for new users, so a splash ad loading later is not shown.
                App.splashAdBlock = true
                if (!AppConfiguration.getIsNewUser()){
                    val allowAutoConnect = MMKV.mmkvWithID("vpn_settings").decodeBool(
                        "allow_auto_connect",
                        false
                    )
                    val bundle = Bundle()
                    if (allowAutoConnect) {
                        bundle.putBoolean("auto_connect", true)
                    }
                    navController.navigate(R.id.mainFragment,bundle)
                }
            }else if(message.what == FINISH){

            }else if(message.what == SHOW){
                // Drops any duplicate SHOW still queued so the ad request is made once per
                // handling.
                removeMessages(SHOW)
                showSplashAd()
            }
        }
    }

    private fun setBarColor() {
        val vpnSetting = MMKV.mmkvWithID("vpn_settings")
        // Default 1; only the value 2 selects the dark status bar, any other value the light one.
        val darkMode = vpnSetting.decodeInt("dark_mode", 1)
        // Fragment.resources throws IllegalStateException when the fragment is not attached; the
        // catch prints the trace instead.
        try {
            if (darkMode == 2) {
                activity?.window?.statusBarColor = resources.getColor(R.color.colorBackground)
                activity?.let {
                    StatusBarUtil.setStatusBarDarkMode(
                        it,
                        3
                    )
                }
            } else {
                activity?.window?.statusBarColor = resources.getColor(R.color.colorWhite)
                activity?.let {
                    StatusBarUtil.setStatusBarLightMode(
                        it,
                        3
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun showSplashAd() {
        // Returns without showing anything when Data2FB.subUSER is true.
        if (Data2FB.subUSER) {
            return
        }
        // Two posts on the same view: the animation is ended at 500 ms and the ad requested at 700
        // ms, so the ad comes after the animation stops.
        requireView().findViewById<RenderingView>(R.id.iv_messages)?.postDelayed({
            splashModel.showAd(AdsRepository2FB.Position.SPLASHAD, AdsRepository2FB.AdType.INTERSTITIALAD)
        }, 700)
        requireView().findViewById<RenderingView>(R.id.iv_messages)?.postDelayed({
            // Looks the view up again through view? because the fragment's view may be gone when
            // the runnable fires.
            view?.findViewById<RenderingView>(R.id.iv_messages)?.endAnimation()
        },500)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setBarColor()

        // Must run before any handler message navigates, because reading the lateinit
        // navController earlier throws.
        navController = findNavController()

        splashModel.uploadInfo()

        splashModel.initAppConfig(object : onInitAppConfigFinish{
            override fun onFinish(statue: onInitAppConfigFinish.STATUS) {
                when(statue){
                    onInitAppConfigFinish.STATUS.ERROR -> {
                        // A config error cancels every pending navigation; onAnimationEnd then
                        // shows the error dialog instead.
                        mhandler?.removeCallbacksAndMessages(null)
                        getConfigFailed = true
                    }
                    onInitAppConfigFinish.STATUS.SUCCESS -> {
                    }
                    else -> {

                    }
                }
            }
        })


        requireView().findViewById<RenderingView>(R.id.iv_messages)?.setImageBitmap(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_splash_tips
            )
        )
        // onAnimationEnd of this view drives the rest of the splash flow.
        requireView().findViewById<RenderingView>(R.id.iv_messages)?.addAnimatorListener(this)

        // Called after onCreateView has added adloadListener, so the LOADED state reaches it.
        splashModel.loadAd()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseMessage(messageEvent: MessageEvent) {
        // Handles the close of Ad2FBActivity the same way as the listener's CLOSE state.
        if (messageEvent.getBooleanMessage(Ad2FBActivity::class.java)) {
            showed = false
            mhandler?.sendEmptyMessage(TOMAIN)
        }
    }


    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Defaults to true; when false, navigation is queued for 500 ms.
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        if (!adCanShow) {
            mhandler?.sendEmptyMessageDelayed(TOMAIN, 500)
        }


        // Without an internet connection a new user gets no PrivacyActivity here, and the TOMAIN
        // paths skip new users.
        if(AppConfiguration.getIsNewUser() && Utils.hasInternetConnection(App.applicationContext)){
            context?.let {
                startActivity(Intent(it, PrivacyActivity::class.java))
            }
        }

        val adSplashAdsListINFB = Data2FB.adListSplashIn
        val adSplashAdsListNAFB = Data2FB.adMapSplash
        // SHOW is queued only for returning users and only when Data2FB holds splash ad entries.
        if (adSplashAdsListINFB.isNotEmpty() || adSplashAdsListNAFB.isNotEmpty()) {
            if(!AppConfiguration.getIsNewUser()){
                mhandler?.sendEmptyMessageDelayed(SHOW, 500)
            }
        }

        // The error dialog is the end of the splash: its OK and back key exit, so nothing queued
        // may navigate under it.
        if(getConfigFailed){
            activity?.let { splashModel.showErrorDialog(it as MainActivity) }
            mhandler?.removeCallbacksAndMessages(null)
            return
        }


        context?.let {
            val adSplashAdsListIN = AdsRepository2FB.getInstance(it).adSplashAdsListIn
            val adSplashAdsListNA = AdsRepository2FB.getInstance(it).adSplashAdsListNa
            // Both repository lists null or empty means no ad can show, so TOMAIN follows at 500
            // ms.
            if (adSplashAdsListIN.isNullOrEmpty() && adSplashAdsListNA.isNullOrEmpty()) {
                mhandler?.sendEmptyMessageDelayed(TOMAIN, 500)
            }
        }

        // Queued on every path that reaches here; messages due at the same time run in send order,
        // and whichever of TOMAIN or TOMAINFORTIMEOUT runs first clears the rest.
        mhandler?.sendEmptyMessageDelayed(TOMAINFORTIMEOUT, 500)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        // Hides the loading bar as soon as the animation begins.
        requireView().findViewById<ProgressBar>(R.id.pb_loadings)?.setVisibility(View.GONE);
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // EventBus throws if an already registered subscriber registers again, so unregistering
        // first lets a recreated view register without error.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        AdsStatus.addStateListener(adloadListener)
        return inflater.inflate(R.layout.splash_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        AdsStatus.removeStateListener(adloadListener)
        // Stops any queued message from navigating after the fragment is destroyed.
        mhandler?.removeCallbacksAndMessages(null)

        // Drops only the first Data2FB.adListSplashIn entry; an empty list is left untouched.
        if (Data2FB.adListSplashIn.isNotEmpty()) {
            Data2FB.adListSplashIn.removeAt(0)
        }
    }

    fun isWaitingForPrivacy(): Boolean {
        return waitingForPrivacy
    }

    fun setWaitingForPrivacy(waitingForPrivacy: Boolean) {
        this.waitingForPrivacy = waitingForPrivacy
    }

    companion object {
        const val SPLASH_CLOSE = "fast_splash_close"
        const val SPLASH_BROADCAST = "fast_splash_broadcast"
        fun newInstance() = SplashFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(messageEvent: MessageEvent) {
        // Reacts only to the event that PrivacyActivity posts.
        if (messageEvent.getBooleanMessage(PrivacyActivity::class.java)) {
            waitingForPrivacy = false

            context?.let {
                // True when the repository has no splash ads, and then navigation follows after
                // 500 + 100 ms.
                val noSplashAds = AdsRepository2FB.getInstance(it).adSplashAdsListIn.isNullOrEmpty() &&
                        AdsRepository2FB.getInstance(it).adSplashAdsListNa.isNullOrEmpty()

                if (noSplashAds) {
                    requireView().findViewById<RenderingView>(R.id.iv_messages)?.postDelayed({
                            mhandler?.sendEmptyMessageDelayed(TOMAIN,100)
                    }, 500)
                }
            }


            // Once AppConfiguration no longer reports a new user, the ad is shown and the timeout
            // is moved from any earlier schedule to 4000 ms.
            if (!AppConfiguration.getIsNewUser()){
                showSplashAd()
                mhandler?.removeMessages(TOMAINFORTIMEOUT)
                mhandler?.sendEmptyMessageDelayed(TOMAINFORTIMEOUT,4000)
            }



        }
    }
}
