/*
 * Drives the main screen of a VPN client: a connect button, a server and protocol picker, a side
 * drawer of links, and banner ads. A tap runs connectInit, which checks the network and a country
 * block list, then connectStart. That sets App.connection_status to CONNECTING, starts the shared
 * 30-second timeout and asks HomeModel for a config. The download callback passes the config to
 * the OpenVPN path for protocol values 0, 1 and 3, or to the strongSwan IKEv2 path for 4, through
 * services bound in initCore. State is shared through App, Data2FB, MMKV stores and the
 * companion's timeOutTimer and file, so initTimeOutTimer must run before any path that touches the
 * timer.
 */
package com.zentetro.nettools.ui.fragment.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdViewAttributes
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.adapter.AdsStatus
import com.zentetro.nettools.api.AdLoadListenerInterface
import com.zentetro.nettools.api.onDecodeFileFinish
import com.zentetro.nettools.api.onUpDateConnectStatus
import com.zentetro.nettools.databinding.HomeFragmentBinding
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.ui.activity.AboutActivity
import com.zentetro.nettools.ui.activity.BaseActivity
import com.zentetro.nettools.ui.activity.ChooseActivity
import com.zentetro.nettools.ui.activity.FeedBackActivity
import com.zentetro.nettools.ui.activity.LanguageActivity
import com.zentetro.nettools.ui.activity.LocalsActivity
import com.zentetro.nettools.ui.activity.MainActivity
import com.zentetro.nettools.ui.activity.SettingsActivity
import com.zentetro.nettools.ui.activity.SubActivity
import com.zentetro.nettools.ui.activity.WebActivity
import com.zentetro.nettools.ui.adview.MyLLAddViewOnLayoutView
import com.zentetro.nettools.ui.view.RippleBackground
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LanguageUtils
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.Utils
import com.zentetro.nettools.viewmodel.CustomViewModelProvider
import com.zentetro.nettools.viewmodel.HomeModel
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID

import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity

import per.goweii.anylayer.AnyLayer

/***
Main卡片（用于主页面）
 */
class HomeFragment : Fragment() {

    /**
     * Receives the app_param_error and app_param_country events; each error event carries
     * device_id plus an exception string prefixed with a short code such as MA2 or MA16 that
     * identifies which step threw.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * OpenVPN profile built by startVPNByOP from the downloaded config and then reloaded from
     * ProfileManager under the name OPEVPN; stopVPNByOP reassigns it by that same name before
     * removing it.
     */
    lateinit var vp: VpnProfile
    lateinit var pm: ProfileManager

    /**
     * Binder interface of the bound OpenVPNService, set in mConnection; stopVPNByOP asks it to
     * stop when it is non-null and otherwise falls back to the static OpenVPNService.stopVPN and a
     * local state reset.
     */
    var mService: IOpenVPNServiceInternal? = null
    /**
     * strongSwan state service set by mServiceConnection; stopVPNBySW disconnects through it, and
     * onDestroy unbinds only while it is set.
     */
    private var mServiceSW: VpnStateService? = null

    /**
     * Selected node fields, loaded from the connection_data MMKV store in onResume and after a
     * server is picked; "NULL" is both the initial value and the decode default, and city also
     * labels the notification and the app_param_country event.
     */
    var nodeId ="NULL"
    var serverId ="NULL"
    var city ="NULL"
    var image ="NULL"

    /**
     * HomeModel scoped to this fragment but built by a factory that is given the host activity; it
     * owns the LiveData that onSubscribeUi renders, as well as the config download, ad and
     * notification work.
     */
    internal val homeModel: HomeModel by viewModels {
        CustomViewModelProvider.providerHomeModel(requireActivity())
    }

    /**
     * Assigned in onCreateView and unregistered in onDestroy; the lateinit check in onCreateView
     * lets a second view creation drop the earlier registration first.
     */
    private lateinit var msgReceiver: MsgReceiver


    //刷新页面广播
    inner class MsgReceiver : BroadcastReceiver() {
        /**
         * Dispatches the actions in onCreateView's filter; any other action in that filter, or an
         * unknown broadcast_type on MAIN_BROADCAST, falls through and does nothing.
         */
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            when(intent.action){
                MAIN_BROADCAST -> {
                    // Type 0 re-renders the banner ad and type 1 tears down both VPN backends; a
                    // missing extra reads as 0, so a bare MAIN_BROADCAST only refreshes the ad.
                    val broadcastType = intent.getIntExtra("broadcast_type",0)
                    if(broadcastType == 0){
                        showBannerAd()
                    }else if(broadcastType == 1){
                        stopAll()
                    }
                }
                "fast_connect_time_broadcast" -> {
                    // Refreshes the connection time and data values held in HomeModel; the
                    // connectTime observer in onSubscribeUi then redraws the time label.
                    homeModel.setConnectTime()
                    homeModel.setConnectData()
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    //The action of the Home key is equivalent to intent.action_close_system_dialogs
                    var reason = intent.getStringExtra("reason")
                    // System dialogs close for several reasons, and only the "homekey" reason is
                    // acted on: a connection still in progress is torn down, then the activity
                    // exits.
                    if (reason == "homekey"
                        ) { //Monitor Home key
                        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
                            stopAll()
                        }
                        if(activity != null){
                            // exit() exists only on BaseActivity; if the host is some other
                            // activity, the cast throws and the activity is finished directly
                            // instead.
                            try{
                                (activity as BaseActivity).exit()
                            }catch (e:Exception){
                                activity?.finish()
                            }
                        }
                    }
                }
                STOP_VPN ->{
                    // Stops only the backend chosen by App.agreement, then forces DISCONNECTED,
                    // because the OpenVPN branch leaves the status untouched while its service is
                    // bound.
                    stopVPN(true)
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatue()
                }

            }
        }
    }

    /**
     * Set to true when the 30-second timeout fires, and set back to false once HomeModel finishes
     * reporting a failed IKEv2 start through upDateConnectStatus.
     */
    internal var connectFailed = false

    /**
     * Target of the delayed AUTOCONNECT message; it runs the same network and block-list checks as
     * a tap on the connect button.
     */
    private fun autoConnect(){
        connectInit()
    }

    /**
     * Order matters: initCore binds the services; initClick and initProxyButton call
     * requireView(), so the view must already exist; and initTimeOutTimer must assign the shared
     * timer before any connect or stop path starts or cancels it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }

        initCore()

        initClick()
        initProxyButton()

        initTimeOutTimer()

        homeModel.sycPeerInfo()

        homeModel.loadAd()
        showBannerAd()

    }

    /**
     * Main-thread queue for delayed UI work; each case except RELOADAD first removes further
     * pending copies of its own code, so repeated posts collapse into a single run.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CloseDrawer -> {
                    removeMessages(CloseDrawer)
                    // Closes the navigation drawer; drawer item clicks post this with a 500 ms
                    // delay after launching their screen or action.
                    requireView().findViewById<DrawerLayout?>(R.id.drawer_layout)?.closeDrawer(requireView().findViewById<NavigationView>(R.id.navigation_view)!!)
                }
                AUTOCONNECT -> {
                    removeMessages(AUTOCONNECT)
                    autoConnect()
                }
                CLOSE -> {
                    removeMessages(CLOSE)
                    // Sends the whole task to the background without finishing the activity.
                    activity?.moveTaskToBack(true)
                }
                RELOADAD -> {
                    // Posted 1500 ms after LocalsActivity returns; it does not remove pending
                    // copies, so each post reloads ads once.
                    homeModel.loadAd()
                }
                LOADING -> {
                    // Only clears pending LOADING messages; no other work is tied to this code.
                    removeMessages(LOADING)
                }
            }
        }
    }

    /**
     * Wires the clickable views of the main layout and the drawer. Request codes route results to
     * onActivityResult: 273 for ChooseActivity, where result 274 means a node was chosen, and 275
     * for LocalsActivity; code 10 for SubActivity has no branch there.
     */
    private fun initClick(){
        // The same button connects, disconnects or cancels; connectStart decides which from
        // App.connection_status.
        requireView().findViewById<ImageButton>(R.id.iv_main_connect)?.setOnClickListener {
            connectInit()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_main_choice)?.setOnClickListener {
            if(context != null){
                val intent = Intent(context,ChooseActivity::class.java)
                // Code 273 is matched in onActivityResult, which reloads the chosen node and stops
                // any current connection when the result is 274.
                startActivityForResult(intent, 273)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_main_sub)?.setOnClickListener {
            if(context != null){
                startActivityForResult(Intent(context,SubActivity::class.java), 10)
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_main_menu)?.setOnClickListener {
            requireView().findViewById<DrawerLayout?>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
        }

        requireView().findViewById<ImageView>(R.id.iv_main_vip)?.setOnClickListener {
            if(context != null){
                startActivityForResult(Intent(context,SubActivity::class.java), 10)

            }
        }

        requireView().findViewById<ImageView>(R.id.iv_main_local)?.setOnClickListener {
            if(context != null){
                startActivityForResult(Intent(context,LocalsActivity::class.java), 275)

            }
        }

        // A tap on the header opens the subscription screen only for non-subscribers; for
        // subscribers nothing happens and the drawer stays open.
        requireView().findViewById<ConstraintLayout?>(R.id.cl_head_view)?.setOnClickListener {
            if (!Data2FB.subUSER) {
                if(context != null){
                    val intent = Intent(context,SubActivity::class.java)
                    startActivity(intent)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
                }
            }
        }

        requireView().findViewById<RelativeLayout?>(R.id.ll_language)?.setOnClickListener {
            if(context != null){
                // The language screen is not opened while connecting, but the drawer still closes
                // either way.
                if(App.connection_status != GlobalContent.ConnectStatus.CONNECTING){
                    val intent = Intent(context,LanguageActivity::class.java)
                    startActivity(intent)
                }
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }


        /**
         * 点击测试按钮后，进入服务器选择页面，并执行测试
         */
        requireView().findViewById<RelativeLayout?>(R.id.ll_speed_test)?.setOnClickListener {
            if(context != null){
                // Without network nothing opens, but the drawer still closes. The run_speed_test
                // extra goes to ChooseActivity, and its result returns through the same 273 code
                // as a normal pick.
                if(Utils.hasInternetConnection(context as Context)){
                        val intent = Intent(context,ChooseActivity::class.java)
                        intent.putExtra("run_speed_test",true)
                    startActivityForResult(intent,273)
                    }
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_feedback)?.setOnClickListener {
            if(context != null){
                val intent = Intent(context,FeedBackActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_rate)?.setOnClickListener {
            if(context != null){
                Utils.rateNow(context as Context)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_share)?.setOnClickListener {
            if(context != null){
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.string_main_share_text))
                }
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.string_main_share_subject))
                startActivity(shareIntent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_privacy)?.setOnClickListener {
            if(context != null){
                // The page follows the app's set locale rather than the system one: its language
                // code is lowercased and placed into the URL path, so a set locale of de_DE
                // selects the de page.
                val currentLocale = LanguageUtils.getSetLocale(context as Context)
                val languageCode = currentLocale.language.lowercase(Locale.getDefault())
                var intent_url = String.format("https://docs.example/doc/android/zentetro/%s/PrivacyPolicy.html", languageCode)

                val intent = Intent(context,WebActivity::class.java).apply {
                    putExtra("intent_url",intent_url) }
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_help)?.setOnClickListener {
            if(context != null){
                val currentLocale = LanguageUtils.getSetLocale(context as Context)
                val languageCode = currentLocale.language.lowercase(Locale.getDefault())
                // Same locale-to-path rule as the privacy page, applied to the help page.
                var intent_url = String.format("https://docs.example/doc/android/zentetro/%s/Help.html", languageCode)

                val intent = Intent(context,WebActivity::class.java).apply {
                    putExtra("intent_url",intent_url)}
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_about)?.setOnClickListener {
            if(context != null){
                val intent = Intent(context,AboutActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_setting)?.setOnClickListener {
            if(context != null){
                val intent = Intent(context,SettingsActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)
            }
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_restore)?.setOnClickListener {
            if(context != null){
                // The toast shows before the restore call; any failure from the cast or from the
                // billing call is swallowed, so the user sees the same message either way.
                AnyLayer.toast(context)
                    .duration(2500)
                    .marginBottom(300)
                    .message(R.string.string_main_restore_text)
                    .show()
                mHandler.sendEmptyMessageDelayed(CloseDrawer,500)

                try{
                    (activity as MainActivity).getBillingProcess()?.loadOwnedPurchasesFromGoogle()
                }catch (e:Exception){}
            }
        }
    }
    /**
     * First gate of a connect tap. With no network and no live connection, only a toast shows.
     * Otherwise the App flags are reset and the device is checked against MMKV lists: a device id
     * found in block_white proceeds, while a match of the system country or the detected country
     * in block_country shows an error dialog instead of connecting.
     */
    private fun connectInit(){
        //如果没有网络，加一个提示
        if (!Utils.hasInternetConnection(App.applicationContext) && App.connection_status != GlobalContent.ConnectStatus.CONNECTED) {
            if(context != null) {
                AnyLayer.toast(context)
                .duration(4000)
                .marginBottom(300)
                .message(R.string.string_main_connect_failed)
                .show()
            }
        }else{
            App.switchNightMode = false
            App.firstRun = false
            App.autoStatusIsOp = true

            val country = Locale.getDefault().country
            LogUtils.d("TAG_COUNTRY","----" + country)
            if(context != null) {
                // Local value that shadows the city field; the field keeps the node name shown in
                // the UI.
                val city = Utils.getCountry(context as Context).lowercase(Locale.getDefault())
                val vpnSetting = MMKV.mmkvWithID("vpn_settings")
                // Matching is substring containment on the stored string: with block_country
                // "cn,ir" and system country IR, "cn,ir" contains "ir", so the error dialog is
                // shown.
                var blockCountry = vpnSetting.decodeString("block_country", "NULL").lowercase(Locale.getDefault())

                val externalWhiteList = vpnSetting.decodeString("block_white", "NA")
                val uniqueId = GetAndroidUniqueMark.getUniqueId(context as Context)
                //判断是否是白名单
                if (externalWhiteList.contains(uniqueId)) {
                    connectStart()
                } else if (blockCountry.contains(country.toString().lowercase(Locale.getDefault()))
                    || blockCountry.contains(city)
                ) {
                    homeModel.showErrorDialog()
                } else {
                    connectStart()
                }
            }
        }
    }
    /**
     * Acts on the current status. CONNECTED disconnects and shows a native disconnect ad,
     * DISCONNECTED begins a connection, and CONNECTING cancels it. DISCONNECTING and any other
     * status are ignored.
     */
    private fun connectStart(){
        when(App.connection_status){
            GlobalContent.ConnectStatus.CONNECTED  ->{
                stopVPN(true)
                homeModel.showAd(this@HomeFragment,AdsRepository2FB.Position.DISCONNECTAD,AdsRepository2FB.AdType.NATIVEAD)
            }
            GlobalContent.ConnectStatus.DISCONNECTED ->{
                // Started before the download, so a slow config fetch also counts toward the
                // 30-second limit.
                timeOutTimer.start()
                homeModel.vpnProcessIsStart(true)
                //显示等待动画
                homeModel.setButtonStatue(false)
                homeModel.setLoadingViewStatue(true)
                App.connection_status = GlobalContent.ConnectStatus.CONNECTING
                homeModel.onConnectStatue()

                // Resets the shared config to the "NULL" marker; startVPNByOP and startVPNBySW
                // treat that marker like null and stop instead of connecting, until the download
                // callback replaces it.
                file = "NULL"

                // With needShowError true, a missing config resets the UI to DISCONNECTED and a
                // busy-server status shows a toast.
                startVPNByType(App.agreement, true)
            }
            GlobalContent.ConnectStatus.CONNECTING ->{
                //连接中，关闭进度条，并结束所有操作
                stopVPN(true)
            }
            else -> {}
        }
    }
    /**
     * Binds both services with BIND_AUTO_CREATE; the connections fill mService and mServiceSW
     * asynchronously, so both stay null until the system calls back.
     */
    private fun initCore(){

        try{
            if(context != null){
                homeModel.initCoreOP()
                /**
                 * 绑定VPN服务
                 */
                val intent = Intent(context, OpenVPNService::class.java)
                intent.action = OpenVPNService.START_SERVICE
                (context as Context).bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            }
        }catch (e:Exception){
            val params = Bundle()
            params.putString("device_id", App.device_id)
            params.putString("exception", "MA2$e")
            mFirebaseAnalytics?.logEvent("app_param_error", params)
        }

        if(context != null){
            val intent = Intent(context,VpnStateService::class.java)
            (context as Context).bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Restores the saved protocol from proxy_type (default 0) into App.agreement and highlights
     * its label; a value outside 0, 1, 3 and 4 leaves App.agreement as it was and highlights no
     * label.
     */
    private fun initProxyButton(){
        val vpnSetting = MMKV.mmkvWithID("vpn_settings")
        val agreement = vpnSetting.decodeInt("proxy_type",0)
        when(agreement){
            0 -> {
                App.agreement = 0
                // The selected label is drawn in colorTextBlack and all others in colorWhite; the
                // same six-label pattern repeats in each branch and in each click handler below.
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
            1 -> {
                App.agreement = 1
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
            3 -> {
                App.agreement = 3
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
            4 -> {
                App.agreement = 4
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
            }
        }
        // A switch is refused while a VPN process is flagged as started or the status is anything
        // other than DISCONNECTED, so the protocol cannot change under a live or pending
        // connection. An accepted pick is saved to proxy_type and read back by this method on the
        // next launch.
        requireView().findViewById<TextView>(R.id.tv_auto)!!.setOnClickListener {//自动模式
            //判断当前vpn是否启动，如果启动则不允许用户进行切换操作
            if(!App.vpnProcessIsStart
                && App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED){
                App.agreement = 0
                vpnSetting.encode("proxy_type",App.agreement)
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
        }
        requireView().findViewById<TextView>(R.id.tv_udp1)!!.setOnClickListener {//UDP1模式
            //判断当前vpn是否启动，如果启动则不允许用户进行切换操作
            if(!App.vpnProcessIsStart
                && App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED){
                App.agreement = 1
                vpnSetting.encode("proxy_type",App.agreement)
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
        }
        requireView().findViewById<TextView>(R.id.tv_tcp)!!.setOnClickListener {//TCP模式
            //判断当前vpn是否启动，如果启动则不允许用户进行切换操作
            if(!App.vpnProcessIsStart
                && App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED){
                App.agreement = 3
                vpnSetting.encode("proxy_type",App.agreement)
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorWhite))
            }
        }
        // IKEv2 choice, value 4, sends later connects to startVPNBySW instead of the OpenVPN path.
        requireView().findViewById<TextView>(R.id.tv_ike)!!.setOnClickListener {
            if(!App.vpnProcessIsStart
                && App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED){
                App.agreement = 4
                vpnSetting.encode("proxy_type",App.agreement)
                requireView().findViewById<TextView>(R.id.tv_auto)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp1)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_udp2_tip)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tcp)!!.setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_ike)!!.setTextColor(resources.getColor(R.color.colorTextBlack))
            }
        }
    }

    /**
     * Clears the countdown values in Data2FB, then asks HomeModel for the config of the given
     * protocol; the callback runs later, so file and the backend start are only set once it
     * returns.
     */
    private fun startVPNByType(agreement : Int, needShowError : Boolean){

        Data2FB.LongCountDown = 0
        Data2FB.StringCountDown = ""
        Data2FB.StringCountDownForReport = ""
        homeModel.getDecodeFileFromServer(agreement,object : onDecodeFileFinish{
            override fun onFinish(
                mAgreement: Int?,
                oldfile: String?,
                statue: onDecodeFileFinish.STATUS?
            ) {
                // Stores the result in the shared companion field, including null, so the VPN
                // consent result in onActivityResult can restart with the same config.
                file = oldfile
                if(oldfile != null){
                    // Protocol-to-backend mapping: 0, 1 and 3 go to the OpenVPN parser and 4 goes
                    // to strongSwan; any other value downloads a config but starts nothing.
                    App.stopWg = false
                    // the config carries credentials, so only its size is logged
                    when(agreement){
                        0 -> {
                            LogUtils.d("FILE__AUTO",oldfile.length.toString())
                            startVPNByOP(oldfile)
                        }
                        1 -> {
                            LogUtils.d("FILE__OP",oldfile.length.toString())
                            startVPNByOP(oldfile)
                        }
                        3 -> {
                            LogUtils.d("FILE__OP_TCP",oldfile.length.toString())
                            startVPNByOP(oldfile)
                        }
                        4 -> {
                            LogUtils.d("FILE__OP_IKE",oldfile.length.toString())
                            startVPNBySW(oldfile)
                        }
                    }
                }
                // A null config with needShowError undoes connectStart's CONNECTING state and
                // re-enables the button.
                if(oldfile == null && needShowError){
                    homeModel.vpnProcessIsStart(false)
                    homeModel.setButtonStatue(true)
                    homeModel.setLoadingViewStatue(false)
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatue()
                }
                // The busy toast is checked separately from the null check, so a busy status shows
                // it whether or not a config came back.
                if(statue == onDecodeFileFinish.STATUS.BUSYERROR && needShowError){
                    if(context != null){
                        AnyLayer.toast(context)
                            .duration(DURATION_TOAST.toLong())
                            .marginBottom(300)
                            .message(R.string.string_main_server_busy_toast)
                            .show()
                    }
                }
            }
        })
    }

    /**
     * With needStopProcess true, the backend chosen by App.agreement is stopped, with 0 stopping
     * both, and then the UI flags are reset and the timeout is cancelled; with false, only the UI
     * reset and the cancel run. App.connection_status is not set here; callers or the backend stop
     * methods set it.
     */
    private fun stopVPN(needStopProcess:Boolean){
        if(needStopProcess){
            when(App.agreement){
                0 -> {
                    stopVPNByOP()
                    stopVPNBySW()
                }
                1 -> {
                    stopVPNByOP()
                }
                3 -> {
                    stopVPNByOP()
                }
                4 -> {
                    stopVPNBySW()
                }
            }
            homeModel.setLoadingViewStatue(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatue(true)
            homeModel.onConnectStatue()
            timeOutTimer.cancel()

        }else{
            homeModel.setLoadingViewStatue(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatue(true)
            homeModel.onConnectStatue()
            timeOutTimer.cancel()
        }
    }

    /**
     * Resets the UI and timeout first and sets App.stopWg, then, if asked, stops the OpenVPN
     * backend for protocols 0 and 1 or strongSwan for 4.
     */
    private fun stopVPN(type:Int,needStopProcess:Boolean){
        App.stopWg = true
        homeModel.setLoadingViewStatue(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatue(true)
        homeModel.onConnectStatue()
        timeOutTimer.cancel()

        if(needStopProcess){
            when(App.agreement){
                0 -> {
                    stopVPNByOP()
                }
                1 -> {
                    stopVPNByOP()
                }
                4 -> {
                    stopVPNBySW()
                }
            }
        }
    }

    /**
     * Teardown used by the broadcasts and by unmatched statuses after a server pick: it forces
     * DISCONNECTED, stops the connect timer and stops both backends, whatever App.agreement holds.
     */
    private fun stopAll(){
        homeModel.setLoadingViewStatue(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatue(true)
        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.stopConnectTimer()
        homeModel.onConnectStatue()
        timeOutTimer.cancel()

        stopVPNByOP()
        stopVPNBySW()
    }

    /**
     * Starts OpenVPN from config text. Without VPN consent, it launches the system dialog with
     * code 257 and returns, and onActivityResult re-enters here with the shared file after
     * consent. Otherwise it rebinds the service, parses the config into a VpnProfile named OPEVPN
     * with the session credentials, stores it, checks it and starts the tunnel. Each step that
     * throws is reported under its own MA code and is not shown to the user.
     */
    private fun startVPNByOP(file : String?){
        // The "NULL" marker set by connectStart is treated like a missing config, compared
        // case-insensitively.
        if ((file == null) || "NULL".equals(file,true)) {
            stopVPNByOP()
            return
        }else{
            if(context != null){
                // prepare returns null once this app holds VPN consent, and otherwise returns the
                // intent for the consent dialog.
                val intent = VpnService.prepare(App.applicationContext)
                if (intent != null) { //如果没有授权
                    startActivityForResult(intent, 257)
                } else {
                    try {
                        // Rebinds the service so mService is available for a later stopVPNByOP.
                        val intent = Intent(context, OpenVPNService::class.java)
                        intent.action = OpenVPNService.START_SERVICE
                        (context as Context).bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
                    }catch (e:Exception){
                        val params = Bundle()
                        params.putString("device_id", App.device_id)
                        params.putString("exception", "MA2$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }

                    val params = Bundle()
                    params.putString("device_id", App.device_id)
                    params.putString("city", city)
                    // Logged on each OpenVPN start attempt that gets past consent, tagged with the
                    // selected node's city.
                    mFirebaseAnalytics!!.logEvent("app_param_country", params)

                    try{
                        var inputStream: InputStream? = null
                        var isr: BufferedReader? = null
                        try {
                            inputStream = ByteArrayInputStream(file.toByteArray(StandardCharsets.UTF_8))
                        }catch (e:Exception){
                            val params = Bundle()
                            params.putString("device_id", App.device_id)
                            params.putString("exception", "MA11$e")
                            mFirebaseAnalytics!!.logEvent("app_param_error", params)
                        }
                        try {
                            assert(inputStream != null)
                            isr = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
                        }catch (e:Exception){
                            val params = Bundle()
                            params.putString("device_id", App.device_id)
                            params.putString("exception", "MA12$e")
                            mFirebaseAnalytics!!.logEvent("app_param_error", params)
                        }
                        // A parse failure is only logged; convertProfile still runs on whatever
                        // the parser collected and may throw, which lands in the MA17 handler.
                        val cp = ConfigParser()
                        try {
                            cp.parseConfig(isr)
                        }catch (e:Exception){
                            val params = Bundle()
                            params.putString("device_id", App.device_id)
                            params.putString("exception", "MA13$e")
                            mFirebaseAnalytics!!.logEvent("app_param_error", params)
                        }
                        vp = cp.convertProfile()

                        // Treats the profile's allowed-app list as an exclusion list rather than
                        // an inclusion list.
                        vp.mAllowedAppsVpnAreDisallowed = true
                        try{
                            vp.mName = "OPEVPN"
                        }catch (e:Exception){
                            val params = Bundle()
                            params.putString("device_id", App.device_id)
                            params.putString("exception", "MA15$e")
                            mFirebaseAnalytics!!.logEvent("app_param_error", params)
                        }
                        val vpnSetting = MMKV.mmkvWithID("vpn_settings")
                        // allow_lan defaults to false and is copied into the profile's local-LAN
                        // flag below.
                        var allow_lan = vpnSetting.decodeBool("allow_lan",false)
                        // The login is not taken from the config text; username and password come
                        // from Data2FB.
                        vp.mUsername = Data2FB.FileUsername
                        vp.mPassword = Data2FB.FilePassword
                        // The first remote host is saved as server_name in connection_data; a
                        // config without any remote throws here and is reported as MA17.
                        val serverName = vp.mConnections[0].mServerName
                        LogUtils.d("IP_Address_1","------" + vp.mConnections[0].mServerName )
                        MMKV.mmkvWithID("connection_data").encode("server_name",serverName)
                        vp.mAllowLocalLAN = allow_lan
                        // failures while storing or starting the profile are reported as MA16
                        try{
                            pm = ProfileManager.getInstance(App.applicationContext)
                            // Stores the profile, then reads it back by name, so vp is the
                            // instance that ProfileManager holds.
                            pm.cleanProfile()
                            pm.addProfile(vp)
                            pm.saveProfileList(App.applicationContext)
                            pm.saveProfile(App.applicationContext,vp)

                            vp = pm.getProfileByName("OPEVPN")

                            // checkProfile returns a string resource id; anything other than
                            // no_error_found stops the service and sets DISCONNECTED without a
                            // toast.
                            val result = vp.checkProfile(App.applicationContext)
                            if (result != R.string.no_error_found) {//再次检查
                                OpenVPNService.stopVPN()
                                App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                                return
                            }
                            LogUtils.d("IP_Address_2","------" + vp.mConnections[0].mServerName )
                            // The tunnel is started from the raw config text again; the stored
                            // profile serves the name lookup and the check above.
                            OpenVpnApi.startVpn(App.applicationContext, file)
                        }catch (e:Exception){
                            val params = Bundle()
                            params.putString("device_id", App.device_id)
                            params.putString("exception", "MA16$e")
                            mFirebaseAnalytics!!.logEvent("app_param_error", params)
                        }
                    }catch (e:Exception){
                        val params = Bundle()
                        params.putString("device_id", App.device_id)
                        params.putString("exception", "MA17$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                }
            }
        }
    }

    /**
     * Two paths. With the service bound, it asks the service to stop and deletes the OPEVPN
     * profile, without changing status or UI here. Unbound, it calls the static stop and itself
     * resets status, UI, notification and timeout.
     */
    private fun stopVPNByOP(){
        homeModel.stopConnectTimer()
        if(context != null){
            /**
             * 断开VPN服务并删除当前连接记录
             */
            ProfileManager.setConntectedVpnProfileDisconnected(context)
            if (mService != null) {
                try {
                    mService!!.stopVPN(true)
                } catch (e: RemoteException) {
                    val params = Bundle()
                    params.putString("device_id", App.device_id)
                    params.putString("exception", "MA18$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }
                try{
                    pm = ProfileManager.getInstance(App.applicationContext)
                    vp = pm.getProfileByName("OPEVPN")
                    pm.removeProfile(App.applicationContext, vp)
                }catch (e:Exception){
                    val params = Bundle()
                    params.putString("device_id", App.device_id)
                    params.putString("exception", "MA17$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }

            }else{
                OpenVPNService.stopVPN()
                homeModel.setLoadingViewStatue(false)
                homeModel.vpnProcessIsStart(false)
                homeModel.showCancelButton(false)
                homeModel.setButtonStatue(true)

                App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                homeModel.onConnectStatue()
                homeModel.stopConnectTimer()
                homeModel.updateNotification(city,"")
                timeOutTimer.cancel()
            }
        }
    }

    /**
     * Starts IKEv2 through strongSwan from a JSON config holding ip, userName and password,
     * handling consent as startVPNByOP does. Valid input becomes a new IKEV2_EAP profile stored in
     * VpnProfileDataSource and launched through VpnProfileControlActivity by its UUID. A missing
     * field or any exception reports status 3 to HomeModel and returns the screen to DISCONNECTED.
     */
    private fun startVPNBySW(file : String?){
        if ((file == null) || "NULL".equals(file,true)){
            stopVPNBySW()
            return
        }else{
            val intent = VpnService.prepare(App.applicationContext)

            if(intent != null) { //如果没有授权
                startActivityForResult(intent, 257)
            } else {
                if(context != null){
                    try{
                        // A JSON object lacking the password key makes getString return null, so
                        // the input takes the reset branch below.
                        val json = JSON.parseObject(file)
                        val ip = json.getString("ip")
                        val username = json.getString("userName")
                        val password = json.getString("password")
                        if(ip == null || username == null || password == null){
                            if(activity != null){
                                homeModel.showToast(activity as Activity,DURATION_TOAST.toLong(),R.string.string_main_server_busy_toast)
                            }
                            // The failure is reported with reason IKEV2_CONFIG_HAS_NULL_VALUE; the
                            // callback clears connectFailed once reporting ends.
                            homeModel.upDateConnectStatus(3,"IKEV2_CONFIG_HAS_NULL_VALUE",object :
                                onUpDateConnectStatus{
                                override fun upDateFinish() {
                                    connectFailed = false
                                }
                            })
                            timeOutTimer.cancel()
                            homeModel.vpnProcessIsStart(false)
                            homeModel.setLoadingViewStatue(false)
                            App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                            homeModel.onConnectStatue()
                            homeModel.setButtonStatue(true)
                            homeModel.updateNotification(city,"")
                            homeModel.stopConnectTimer()
                            return
                        }
                        val dataSource = VpnProfileDataSource(context)
                        dataSource.open()
                        val profile = org.strongswan.android.data.VpnProfile()
                        val MMKV_CONNECTION_INFO = MMKV.mmkvWithID("connection_data")
                        // A UUID is generated only if the profile has none; the control activity
                        // finds the profile by this UUID string.
                        if (profile.uuid == null) {
                            profile.uuid = UUID.randomUUID()
                        }
                        MMKV_CONNECTION_INFO.encode("server_name",ip)

                        profile.gateway = ip
                        profile.vpnType = VpnType.IKEV2_EAP
                        // Fixed id 0 and name VPN are given to each inserted profile.
                        profile.id = 0L
                        profile.name = "VPN"
                        profile.username = username
                        profile.password = password
                        dataSource.insertProfile(profile)
                        //调用ikev2方式会连接
                        val connIntent = Intent(
                            context,
                            VpnProfileControlActivity::class.java
                        )
                        // The action and extra name the profile for VpnProfileControlActivity to
                        // start; from here that activity, not this fragment, drives the
                        // connection.
                        connIntent.action = "org.strongswan.android.action.START_PROFILE"
                        connIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.uuid.toString())
                        startActivity(connIntent)
                        dataSource.close()
                    }catch (e:Exception){
                        // Unlike the null-field case, this path reports status 3 without a reason
                        // string and relies on stopVPNBySW for the state reset.
                        homeModel.upDateConnectStatus(3,object :
                            onUpDateConnectStatus{
                            override fun upDateFinish() {
                                connectFailed = false
                            }
                        })
                        if(context != null){
                            AnyLayer.toast(context)
                                .duration(DURATION_TOAST.toLong())
                                .marginBottom(300)
                                .message(R.string.string_main_connect_failed_toast)
                                .show()
                        }
                        stopVPNBySW()
                    }
                }
            }
        }
    }

    /**
     * Disconnects through the bound state service when it is available, then always forces
     * DISCONNECTED, re-enables the button and stops the connect timer; the loading view and the
     * timeout are not touched here.
     */
    private fun stopVPNBySW(){
        if(mServiceSW != null){
            mServiceSW!!.disconnect()
        }

        // Resets autoStatusIsOp to true, the same value connectInit sets before a connect.
        App.autoStatusIsOp = true
        homeModel.vpnProcessIsStart(false)
        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.setButtonStatue(true)
        homeModel.onConnectStatue()
        homeModel.stopConnectTimer()
    }

    /**
     * Builds the shared 30-second timeout with 1-second ticks and stores it in the companion,
     * replacing any timer built by an earlier fragment instance.
     */
    private fun initTimeOutTimer(){
        try{
            timeOutTimer = object : CountDownTimer(30000,1000){
                override fun onTick(millisUntilFinished: Long) {
                    // Once connected, the timer cancels itself, so onFinish never runs.
                    if(App.connection_status == GlobalContent.ConnectStatus.CONNECTED){
                        timeOutTimer.cancel()
                        return
                    }
                    // Integer division: with 10999 ms left, 10999 / 1000 = 10, so from about 20
                    // seconds in the button is re-enabled and the cancel state is shown; a tap
                    // then hits connectStart's CONNECTING branch and stops.
                    if(millisUntilFinished / 1000 <= 10){
                        homeModel.setButtonStatue(true)
                        homeModel.showCancelButton(true)
                    }
                }
                // Reached only if CONNECTED did not arrive within 30 seconds: stops the chosen
                // backend, marks connectFailed and shows the failure toast.
                override fun onFinish() {
                    timeOutTimer.cancel()
                    homeModel.showCancelButton(false)
                    try{
                        stopVPN(true)
                        connectFailed = true
                        if(context != null){
                            AnyLayer.toast(context)
                                .duration(DURATION_TOAST.toLong())
                                .marginBottom(300)
                                .message(R.string.string_main_connect_failed_toast)
                                .show()
                        }
                    }catch (e:Exception){
                        val params = Bundle()
                        params.putString("device_id", App.device_id)
                        params.putString("exception", "MA3$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                }
            }
        }catch (e:Exception){
            val params = Bundle()
            params.putString("device_id", App.device_id)
            params.putString("exception", "MA4$e")
            mFirebaseAnalytics!!.logEvent("app_param_error", params)
        }
    }

    /**
     * Converts the OpenVPN binder through the AIDL stub; mService is cleared when the connection
     * to the service is lost, which switches stopVPNByOP to its unbound path.
     */
    private val mConnection: ServiceConnection =  object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder ) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }
    }

    /**
     * The strongSwan service is local, so the binder is cast directly to its LocalBinder;
     * HomeModel is registered as its state listener and is also handed the service instance.
     */
    private val mServiceConnection : ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mServiceSW = (service as VpnStateService.LocalBinder).service
            mServiceSW?.registerListener(homeModel)

            mServiceSW?.let { homeModel.setSWServiceInstens(it) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mServiceSW = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered for every view creation, in place of the earlier view's receiver, and
        // unregistered in onDestroy. RECEIVER_NOT_EXPORTED keeps other apps from sending these
        // actions.
        if (::msgReceiver.isInitialized) context?.unregisterReceiver(msgReceiver)
        msgReceiver  = MsgReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(MAIN_BROADCAST)
            addAction("fast_connect_time_broadcast")
            addAction("free_ad_activity_close")
            addAction(STOP_VPN)
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        if(context != null){
            ContextCompat.registerReceiver(
                context as Context,
                msgReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // Inflated with data binding so that layout expressions can reach the homeModel and
        // activity variables set in onSubscribeUi.
        val binding = DataBindingUtil.inflate<HomeFragmentBinding>(
            inflater,
            R.layout.home_fragment,
            container,
            false
        )

        // Removed in onDestroy; the listener re-runs showBannerAd when a main banner finishes
        // loading.
        AdsStatus.addStateListener(adLoadListener)

        onSubscribeUi(binding)
        homeModel.onConnectStatue()

        return binding.root
    }

    /**
     * Unbinds the strongSwan service, drops the ad listener and the broadcast receiver, and clears
     * cached banners. It then unbinds OpenVPN and releases ads and OpenVPN state in HomeModel. The
     * OpenVPN unbind has its own try, so a failure in the first block does not skip it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if(mServiceSW != null){
                if(context != null){
                    (context as Context).unbindService(mServiceConnection)
                }
            }
            AdsStatus.removeStateListener(adLoadListener)
            if(context != null){
                (context as Context).unregisterReceiver(msgReceiver)
            }
            Data2FB.adListBanner?.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try{
            if (mService != null && mConnection != null && context != null) {
                (context as Context).unbindService(mConnection)
            }
        }catch (e:Exception){}

        homeModel.destroyAds("ad_config_banner",Data2FB.adMapMainBanner)
        homeModel.destroyOP()
        super.onDestroy()
    }

    /**
     * Connects HomeModel's LiveData to the views. Each observer is bound to viewLifecycleOwner, so
     * it stops with the view. The last two pass the OpenVPN and strongSwan status streams to
     * observer classes that are given this fragment.
     */
    private fun onSubscribeUi(binding: HomeFragmentBinding){
        binding.model = homeModel
        binding.activity = activity
        binding.lifecycleOwner = this//生命周期绑定

        //监听加载状态
        homeModel.loadingViewShow.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {
                if(show == true){
                    requireView().findViewById<RippleBackground>(R.id.rb_ami)!!.startRippleAnimation()
                }else{
                    requireView().findViewById<RippleBackground>(R.id.rb_ami)!!.stopRippleAnimation()
                }
            }
        })

        //禁用按键
        homeModel.enableButton.observe(viewLifecycleOwner, object :
            Observer<Boolean> {
            override fun onChanged(enable: Boolean?) {
                requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.isEnabled = enable!!
            }
        })

        homeModel.showCancelButton.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {
                // Only a true value acts, enabling the button for a cancel; false leaves the
                // button's state to enableButton.
                if(show!!){
                    requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.isEnabled = show
                }
            }
        })

        //监听时间
        homeModel.connectTime.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                // The emitted string is not used; the label reads Data2FB.StringCountDown instead,
                // and an empty value or the text null leaves the previous time on screen.
                if(!"".equals(Data2FB.StringCountDown,true)){
                    val countDown = java.lang.String.format(Locale.US, "%s", Data2FB.StringCountDown)
                    if (countDown != null) {
                        if (!TextUtils.isEmpty(countDown) && !"null".equals(countDown,true)) {
                            requireView().findViewById<TextView?>(R.id.tv_connect_time)!!.text = countDown
                        }
                    }
                }
            }
        })

        //监听连接状态
        homeModel.onConnectStatue().observe(viewLifecycleOwner, object : Observer<GlobalContent.ConnectStatus> {
            override fun onChanged(status: GlobalContent.ConnectStatus?) {
                if (status != null) {
                    // Maps each status to the button background, icon, message and time
                    // visibility; the elapsed time is shown only while CONNECTED.
                    when(status){//这里只进行显示相关的切换
                        GlobalContent.ConnectStatus.DISCONNECTED ->{
                            requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.setBackgroundResource(R.drawable.ic_disconnect)
                            requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)!!.setImageResource(R.drawable.ic_main_disconnect)
                            requireView().findViewById<TextView>(R.id.tv_message)!!.text = context?.getString(R.string.string_main_connect_start)
                            requireView().findViewById<TextView>(R.id.tv_connect_time)!!.visibility = View.GONE
                        }
                        GlobalContent.ConnectStatus.CONNECTED ->{
                            requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.setBackgroundResource(R.drawable.ic_connect)
                            requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)!!.setImageResource(R.drawable.ic_main_connected)
                            requireView().findViewById<TextView>(R.id.tv_message)!!.text = context?.getString(R.string.string_main_connected)
                            requireView().findViewById<TextView>(R.id.tv_connect_time)!!.visibility = View.VISIBLE
                        }
                        GlobalContent.ConnectStatus.CONNECTING  ->{
                            requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)!!.setImageResource(R.drawable.ic_main_disconnect)
                            requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.setBackgroundResource(R.drawable.ic_disconnect)
                            requireView().findViewById<TextView>(R.id.tv_message)!!.text = context?.getString(R.string.string_main_connecting)
                            requireView().findViewById<TextView>(R.id.tv_connect_time)!!.visibility = View.GONE
                        }
                        GlobalContent.ConnectStatus.DISCONNECTING  ->{
                            requireView().findViewById<ImageButton>(R.id.iv_main_connect)!!.setBackgroundResource(R.drawable.ic_disconnect)
                            requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)!!.setImageResource(R.drawable.ic_main_connected)
                            requireView().findViewById<TextView>(R.id.tv_message)!!.text = context?.getString(R.string.string_main_disconnecting)
                            requireView().findViewById<TextView>(R.id.tv_connect_time)!!.visibility = View.GONE
                        }
                        else -> {}
                    }
                }
            }
        })

        //OP状态监听
        homeModel.onOPStatueChange().observe(viewLifecycleOwner, ProcessStatusObserver(this))
        //SW状态监听
        homeModel.onSWStatueChange().observe(viewLifecycleOwner, VpnStateObserver(this))
    }

    /**
     * Reloads the selected node from connection_data each time the screen returns, updates account
     * and ad visibility for subscribers, and may schedule an auto connect.
     */
    override fun onResume() {
        super.onResume()

        val MMKV_CONNECTION_INFO = MMKV.mmkvWithID("connection_data")

        nodeId = MMKV_CONNECTION_INFO.decodeString("id","NULL")
        serverId = MMKV_CONNECTION_INFO.decodeString("server_id", "NULL")
        city = MMKV_CONNECTION_INFO.decodeString("city", "NULL")
        image = MMKV_CONNECTION_INFO.decodeString("image", "NULL")

        requireView().findViewById<TextView?>(R.id.tv_city)!!.text = city
        homeModel.loadIcon(requireView().findViewById<ImageView>(R.id.iv_city_icon)!!, image)
        homeModel.updateNotification(city,"")
        if(Data2FB.subUSER){
            requireView().findViewById<TextView?>(R.id.tv_status)?.setText(R.string.string_account_vip)
            requireView().findViewById<RelativeLayout?>(R.id.rl_main_sub)?.visibility = View.GONE
        } else{
            requireView().findViewById<TextView?>(R.id.tv_status)?.setText(R.string.string_account_free)
            requireView().findViewById<RelativeLayout?>(R.id.rl_main_sub)?.visibility = View.VISIBLE
        }

        //自动连接
        var autoConnect = activity?.intent?.getBooleanExtra("auto_connect",false)
        // An auto_connect extra on the launching intent schedules a connect 2 seconds later,
        // unless App.switchNightMode is set or a connection is already up; connectInit later
        // clears App.switchNightMode.
        if( autoConnect == true &&
            !App.switchNightMode &&
            App.connection_status != GlobalContent.ConnectStatus.CONNECTED
            ){
            mHandler.sendEmptyMessageDelayed(AUTOCONNECT,2000)
        }

        val vpnSetting = MMKV.mmkvWithID("vpn_settings")
        // When ad_can_show is false, all three ad containers are hidden, whatever the account
        // type.
        if(!vpnSetting.decodeBool("ad_can_show",true)){
            requireView().findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
            requireView().findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
        }

        // Subscribers also lose the VIP icon and all ad containers; free users get the icon and
        // the subscription row back, but the ad containers are not re-shown here.
        if(Data2FB.subUSER){
            requireView().findViewById<TextView?>(R.id.tv_status)?.setText(R.string.string_account_vip)
            requireView().findViewById<RelativeLayout?>(R.id.rl_main_sub)?.visibility = View.GONE
            requireView().findViewById<ImageView?>(R.id.iv_main_vip)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.ll_adview_group)?.visibility = View.GONE
            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.visibility = View.GONE
        } else{
            requireView().findViewById<TextView?>(R.id.tv_status)?.setText(R.string.string_account_free)
            requireView().findViewById<RelativeLayout?>(R.id.rl_main_sub)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.iv_main_vip)?.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("nodeId", nodeId)
        outState.putString("serverId", serverId)
        outState.putString("city", city)
        outState.putString("image", image)
        outState.putBoolean("show_loading", homeModel.loadingViewShow.value!!)
        super.onSaveInstanceState(outState)
    }

    /**
     * 返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,data: Intent?) {
        // Request codes: 273 with result 274 means a new node was picked, 257 is the VPN consent
        // dialog, and 275 returns from LocalsActivity and reloads ads after 1.5 seconds.
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            273 ->{
                if(resultCode == 274){
                    LogUtils.d("OP_STATUS","----onActivity回调")
                    val MMKV_CONNECTION_INFO = MMKV.mmkvWithID("connection_data")
                    nodeId = MMKV_CONNECTION_INFO.decodeString("id", "NULL")
                    serverId = MMKV_CONNECTION_INFO.decodeString("server_id", "NULL")
                    city = MMKV_CONNECTION_INFO.decodeString("city", "NULL")
                    image = MMKV_CONNECTION_INFO.decodeString("image", "NULL")
                    homeModel.updateNotification(city,"")

                    // After a new pick, the timer is cancelled and any live or pending connection
                    // is stopped, so the user connects again to the new node; DISCONNECTED only
                    // resets the UI.
                    timeOutTimer.cancel()
                    when(App.connection_status){
                        GlobalContent.ConnectStatus.CONNECTED -> {
                            stopVPN(true)
                        }
                        GlobalContent.ConnectStatus.CONNECTING  -> {
                            stopVPN(true)
                        }
                        GlobalContent.ConnectStatus.DISCONNECTED -> {
                            stopVPN(false)
                        }
                        else -> {
                            stopAll()
                        }
                    }
                }
            }
            257 -> {//权限回调
                // On consent, the saved config is retried with the backend for App.agreement, and
                // unknown values fall back to OpenVPN. A refusal forces DISCONNECTED and resets
                // the UI without stopping a backend.
                if(resultCode == Activity.RESULT_OK){
                    if(file == null){
                        stopVPN(false)
                    }else{
                        when(App.agreement){
                            0 -> {
                                if(file != null){
                                    startVPNByOP(file)
                                }
                            }
                            1 -> {
                                if(file != null){
                                    startVPNByOP(file)
                                }
                            }
                            3 -> {
                                if(file != null){
                                    startVPNByOP(file)
                                }
                            }
                            4 -> {
                                if(file != null){
                                    startVPNBySW(file)
                                }
                            }
                            else -> {
                                if(file != null){
                                    startVPNByOP(file)
                                }
                            }
                        }
                    }
                }else{
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    stopVPN(false)
                }
            }
            275 -> {
                mHandler.sendEmptyMessageDelayed(RELOADAD,1500)
            }
        }
    }

    //adview 加载广告回调
    private val adLoadListener: AdLoadListenerInterface = object : AdLoadListenerInterface {
        // Only a LOADED main-banner event of type BANNERAD or NATIVEBANNERAD re-renders; other
        // states, positions and types are ignored.
        override fun onStateChange(state: AdLoadListenerInterface.State, position: AdsRepository2FB.Position, type: AdsRepository2FB.AdType) {
            if (state === AdLoadListenerInterface.State.LOADED &&  position === AdsRepository2FB.Position.MAINBANNERAD && type === AdsRepository2FB.AdType.BANNERAD) {
                showBannerAd()
            } else if (state === AdLoadListenerInterface.State.LOADED &&  position === AdsRepository2FB.Position.MAINBANNERAD && type === AdsRepository2FB.AdType.NATIVEBANNERAD) {
                showBannerAd()
            }
        }
    }

    /**
     * The native banner takes priority: whenever adMapMainNativeBanner has entries, the method
     * returns after trying it, even if nothing was shown, so the classic banner and the reload
     * calls below are skipped. Each container is filled only while it has no children, so repeated
     * calls add no duplicate views.
     */
    fun showBannerAd(){

        var available = true
        if(context != null){
            val adsInstance = AdsRepository2FB.getInstance(context as Context)
            // available is true when either ad list is empty; for example, 0 native entries and 2
            // banner entries give true. Without a context it stays true.
            available = adsInstance.getAdMainNativeBannerAdsListNa().size == 0 || adsInstance.getBannerAdInfoList().size == 0
        }
        if(!Data2FB.adMapMainNativeBanner.isNullOrEmpty()){
            try{
                val nativeBannerAd : NativeBannerAd? = homeModel.showAdForNativeBanner()
                if(nativeBannerAd != null){
                    if(requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.childCount == 0){
                        val viewAttributes = NativeAdViewAttributes()
                            .setBackgroundColor(-0x1)
                            .setTitleTextColor(-0xb1a99b)
                            .setDescriptionTextColor(-0x6f6b64)
                            .setButtonBorderColor(-0xbf7f01)
                            .setButtonTextColor(-0x1)
                            .setButtonColor(-0xbf7f01)
                        if(context != null){
                            // Rendered with the HEIGHT_120 template and added at index 0 of the
                            // native container, which then replaces the classic banner group on
                            // screen.
                            val nativeBannerAdView = NativeBannerAdView.render(
                                activity,
                                nativeBannerAd,
                                NativeBannerAdView.Type.HEIGHT_120,
                                viewAttributes
                            )
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                            )
                            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.mAddViewInlayout(nativeBannerAdView,0,layoutParams)

                            requireView().findViewById<LinearLayout?>(R.id.ll_adview_group)?.visibility = View.GONE
                            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.visibility = View.VISIBLE
                            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.requestLayout()
                        }
                    }


                }
            }catch (e:Exception){}
            return
        }


        if(!Data2FB.adListBanner.isNullOrEmpty() && available){
            try{
                val bannerAd : AdView? = homeModel.showAdForBanner()
                if(bannerAd != null){
                    if(requireView().findViewById<LinearLayout>(R.id.ll_adview)?.childCount == 0){
                        requireView().findViewById<LinearLayout>(R.id.ll_adview)?.addView(bannerAd)
                        requireView().findViewById<LinearLayout?>(R.id.ll_adview_group)?.visibility = View.VISIBLE
                        requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.visibility = View.GONE
                    }
                }
            }catch (e:Exception){}
        }

        // Each empty cache triggers a load; a later LOADED event from AdsStatus calls this method
        // again through adLoadListener.
        if(Data2FB.adMapMainBanner.isNullOrEmpty()){
            homeModel.loadBannerAd()
        }

        if(Data2FB.adMapMainNativeBanner.isNullOrEmpty()){
            homeModel.loadNativeBannerAd2FB()
        }
    }

    companion object {
        /**
         * Toast duration in milliseconds for connect errors and for the busy-server notice.
         */
        const val DURATION_TOAST = 6000
        /**
         * Action names handled by MsgReceiver; the receiver is registered as not exported, so only
         * this app can deliver them.
         */
        const val MAIN_BROADCAST = "home_fragment_broadcast"
        const val STOP_VPN = "home_fragment_broadcast_stop"

        /**
         * Message codes for mHandler; they are separate from the activity request codes, even
         * where the numbers match, as 257 does.
         */
        val CloseDrawer = 257

        val AUTOCONNECT = 259
        val CLOSE = 260
        val LOADING = 261
        val RELOADAD = 262

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        /**
         * Shared by all instances through the companion and assigned by initTimeOutTimer; being
         * lateinit, any start or cancel before that assignment throws.
         */
        lateinit var timeOutTimer: CountDownTimer

        /**
         * Last downloaded config, kept in the companion so the consent result can restart with it;
         * "NULL" marks a pending download and null a failed one.
         */
        var file : String? = "NULL"
    }
}
