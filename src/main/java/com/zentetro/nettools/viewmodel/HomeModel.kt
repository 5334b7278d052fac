/*
 * Backs the home screen of a VPN client. It exposes LiveData for connection state, button and
 * loading flags, connect time and the status of two VPN engines: the OpenVPN core through
 * VpnStatus and strongSwan through VpnStateService. Engine callbacks and setter methods post their
 * writes to the UI thread through the held Activity. To measure latency it pings every server and
 * child node on a fixed 40-thread pool, writes each delay into the shared Data2FB server list,
 * then copies that list and sorts the copy by delay. Ad display and loading read and change the
 * shared Data2FB ad lists and maps, gated by the "ad_can_show" MMKV setting and the subUSER flag.
 * Call initCoreOP to add the OpenVPN listeners and destroyOP to remove them.
 */
package com.zentetro.nettools.viewmodel

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.api.AdsRefrashListenerInterface
import com.zentetro.nettools.api.onDecodeFileFinish
import com.zentetro.nettools.api.onUpDateConnectStatus
import com.zentetro.nettools.dao.ServerInfo
import com.zentetro.nettools.data.RepositoryProvider
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.ui.activity.Ad2FBActivity
import com.zentetro.nettools.ui.activity.ConnectReportsActivity
import com.zentetro.nettools.ui.fragment.main.HomeFragment
import com.zentetro.nettools.ui.view.GlideRoundTransform
import com.zentetro.nettools.utils.GlideApp
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LocalThreadPools
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.Utils
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.BiConsumer

import org.strongswan.android.logic.VpnStateService

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

/**
 * The Activity passed in is kept as context for the model's lifetime; every runOnUiThread,
 * broadcast, asset read and Activity start below goes through it.
 */
class HomeModel(var context: Activity,private val connectRepository: ConnectRepository,val adsRepository: AdsRepository2FB) : ViewModel(), VpnStatus.StateListener, VpnStatus.ByteCountListener, VpnStateService.VpnStateListener {
    private var conThread = 0
    private var hasRunning = false
    /**
     * Starts as DISCONNECTED. It is refreshed from App.connection_status only when onConnectStatue
     * is called.
     */
    val connectStatus = MutableLiveData(GlobalContent.ConnectStatus.DISCONNECTED)
    val autoConnects = MutableLiveData(false)
    val loadingViewShow = MutableLiveData(false)
    val enableButton = MutableLiveData(true)
    val showCancelButton = MutableLiveData(false)
    /**
     * Seeded from the shared companion value. After that, only setConnectTime writes it, copying
     * Data2FB.StringCountDown.
     */
    val connectTime = MutableLiveData(connectTimes)
    /**
     * Holds the raw state string from the OpenVPN core. It is written only when updateState's
     * agreement condition passes.
     */
    var opVPNStatus = MutableLiveData("NOPROCESS")
    /**
     * Mirrors mService.state each time the strongSwan service reports a change.
     */
    var swVPNStatus = MutableLiveData(VpnStateService.State.DISABLED)
    /**
     * Set through setSWServiceInstens. Until then, stateChanged leaves swVPNStatus untouched.
     */
    var mService : VpnStateService ?=null
    private var threadPool: ExecutorService

    companion object{
        /**
         * Shared by all instances. Here it is read only as the initial value of connectTime.
         */
        var connectTimes = "00:00:00"
    }
    /**
     * setThread already assigns threadPool itself; this stores the same executor a second time, so
     * the non-null field is set before any ping can be submitted.
     */
    init { threadPool =setThread() }

    private fun getAssetsImage(country: String): Bitmap? {
        var image: InputStream?
        var resultBitmap: Bitmap? = null
        try {
            image = context.assets.open("flags/$country@3x.png")
            resultBitmap = BitmapFactory.decodeStream(image)
            image.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return resultBitmap
    }

    /**
     * Holds every ping Future submitted by speedTest, and testSpeed's wait loops scan it. Nothing
     * here removes entries, so a later scan also walks futures that finished in earlier runs.
     */
    private val futureList = mutableListOf<Future<*>>()

    /**
     * shutdown lets queued and running pings finish but accepts no new tasks, so speedTest cannot
     * submit after the model is cleared.
     */
    override fun onCleared() {
        threadPool.shutdown()
    }

    /**
     * Builds a pool with core and maximum size both 40. The zero keep-alive therefore never
     * retires a thread, and threads are created on demand up to 40.
     */
    private fun setThread(): ExecutorService {
        val namedThreadFactory: ThreadFactory = object : ThreadFactory {
            // The counter starts at 1, so the first thread is named "DownloadTask#1", the next
            // "DownloadTask#2", and so on.
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "DownloadTask#" + mCount.getAndIncrement())
            }
        }
        // 40 threads are fixed; the queue is unbounded, so a list of any size has all its pings
        // queued and none is rejected.
        val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
        conThread  = 40

        hasRunning = true
        threadPool = ThreadPoolExecutor(
            conThread,
            conThread,
            0,
            TimeUnit.SECONDS,
            workQueue,
            namedThreadFactory
        )
        return threadPool
    }


    /**
     * Shows only the first cached interstitial for the connect or disconnect position, and only if
     * it has finished loading. The ad is not removed from its list. Any other position does
     * nothing.
     */
    private fun showInterstitialAd(adsType: AdsRepository2FB.Position){
        synchronized(this){
            when (adsType) {
                AdsRepository2FB.Position.DISCONNECTAD -> {
                    if (Data2FB.adListDisConnectIn.isNotEmpty()&&!Data2FB.subUSER){
                        val interstitialAd:InterstitialAd = Data2FB.adListDisConnectIn[0]
                        if (interstitialAd.isAdLoaded) interstitialAd.show()
                    }
                }
                AdsRepository2FB.Position.CONNECTAD -> {
                    if (Data2FB.adListConnectIn.isNotEmpty()&&!Data2FB.subUSER){
                        val interstitialAd:InterstitialAd = Data2FB.adListConnectIn[0]
                        if (interstitialAd.isAdLoaded) interstitialAd.show()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * If native ads are cached for the position and the user is not subscribed, it opens
     * Ad2FBActivity with extra_ad_type 2 for disconnect or 1 for connect. Otherwise it falls back
     * to the interstitial, which itself does nothing for subscribers.
     */
    private fun showNativeAd(adsType: AdsRepository2FB.Position){
        when (adsType) {
            AdsRepository2FB.Position.DISCONNECTAD -> {
                if (Data2FB.adMapDisConnect.isNotEmpty()&&!Data2FB.subUSER){
                    val task = Runnable {
                        // The 500 ms pause runs on a LocalThreadPools worker, so the UI thread is
                        // not blocked before the Activity starts.
                        Thread.sleep(500)
                        val intent = Intent(context, Ad2FBActivity::class.java)
                        intent.putExtra("extra_ad_type", 2)
                        context.startActivity(intent)
                    }
                    LocalThreadPools.getInstance(context).execute(task)
                }else{
                    showInterstitialAd(AdsRepository2FB.Position.DISCONNECTAD)
                }
            }
            AdsRepository2FB.Position.CONNECTAD -> {
                if (Data2FB.adMapConnect.isNotEmpty()&&!Data2FB.subUSER){
                    val task = Runnable {
                        Thread.sleep(500)
                        val intent = Intent(context, Ad2FBActivity::class.java)
                        intent.putExtra("extra_ad_type", 1)
                        context.startActivity(intent)
                    }
                    LocalThreadPools.getInstance(context).execute(task)
                }else{
                    showInterstitialAd(AdsRepository2FB.Position.CONNECTAD)
                }
            }
            else -> {}
        }
    }

    /**
     * Reads the ad key stored under "ad_id" in the MMKV instance named adIdKey, then drops the
     * first NativeAd for that key. Example: a list of two ads is removed from the map on the
     * second call.
     */
    fun destroyAds(adIdKey:String,adMap:HashMap<String,ArrayList<NativeAd>>){
        val adKey = MMKV.mmkvWithID(adIdKey).decodeString("ad_id")
        val nativeAdList = adMap[adKey]
        // Nothing is dropped when the map holds no entry for the stored key.
        if (adMap.isNotEmpty()&&nativeAdList!=null&&nativeAdList.isNotEmpty()){
            nativeAdList.removeAt(0)
            if (nativeAdList.isEmpty()){
                adMap.remove(adKey)
            }
        }
    }

    /**
     * Returns the first native banner for the configured key without removing it from the list. It
     * returns null when ads are turned off or no ads are cached for that key.
     */
    fun showAdForNativeBanner(): NativeBannerAd? {
        // "ad_can_show" defaults to true, so a device that never stored the setting shows ads.
        val ableShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        if (ableShow){
            val nativeBannerAdKey = MMKV.mmkvWithID("ad_config_native_banner_fb").decodeString("ad_id")
            val nativeBannerAdList = Data2FB.adMapMainNativeBanner[nativeBannerAdKey]
            if (nativeBannerAdList!= null&&nativeBannerAdList.isNotEmpty()){
                return nativeBannerAdList[0]
            }
        }
        return null
    }

    /**
     * Returns the first cached banner without removing it. When none is cached, it requests one
     * and returns null, so a caller gets a banner only on a later call after loading finishes.
     */
    fun showAdForBanner(): AdView? {
        val ableShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        if (ableShow){
            if (Data2FB.adListBanner.isNotEmpty()&&!Data2FB.subUSER){
                return Data2FB.adListBanner[0]
            }else{
                loadBannerAd()
            }
        }
        return null
    }

    /**
     * Pairs with initCoreOP. Without it, VpnStatus keeps calling this model after its screen is
     * gone.
     */
    fun destroyOP(){
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    /**
     * LiveData.value may only be set on the main thread, so the copy of the shared countdown
     * string is posted there.
     */
    fun setConnectTime(){
        context.runOnUiThread(object : Runnable{
            override fun run() {
                connectTime.value = Data2FB.StringCountDown
            }
        })
    }

    /**
     * Sets the shared stop flag before broadcasting "connect_stop", so any receiver that reads
     * Data2FB.timerTaskStop already sees true.
     */
    fun stopConnectTimer(){
        synchronized(this) {
            Data2FB.timerTaskStop = true
            val intent = Intent("connect_stop")
            context.sendBroadcast(intent)
        }
    }

    /**
     * Broadcasts "update_connect_info_broadcast" with connect_type 0. Whatever receives it starts
     * the timer.
     */
    fun startConnectTimer(){
        synchronized(this) {
            val intent = Intent("update_connect_info_broadcast")
            intent.putExtra("connect_type",0)
            context.sendBroadcast(intent)
        }
    }

     fun initCoreOP(){
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

     fun getDecodeFileFromServer(serverType:Int, fileStatus: onDecodeFileFinish) {
        connectRepository.getConnectFile(context,serverType, fileStatus)
    }


     /**
      * Same as the overload below, with an empty failure reason.
      */
     fun upDateConnectStatus(serverType:Int,status: onUpDateConnectStatus) {
        connectRepository.upDateConnectStatus(context,serverType,"", status)
    }

     fun upDateConnectStatus(serverType:Int, failureReason:String,status: onUpDateConnectStatus) {
        connectRepository.upDateConnectStatus(context,serverType, failureReason, status)
    }

    fun setConnectData(){
    }

    /**
     * Stores the cumulative totals only when both are non-zero. Example: ins=1000 and outs=0
     * leaves the previous download and upload values unchanged.
     */
    override fun updateByteCount(ins: Long, outs: Long, diffIn: Long, diffOut: Long) {
        if (ins!=0L&&outs!=0L){
            Data2FB.download = ins
            Data2FB.upload = outs
        }

    }

    /**
     * The check runs on the UI thread. The state is published only when App.agreement is 1 or 3,
     * or when it is 0 and autoStatusIsOp is true. With agreement 2, for example, the update is
     * dropped.
     */
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        context.runOnUiThread(object : Runnable {
            override fun run() {
                if (App.agreement == 1 || App.agreement == 3 || (App.agreement == 0 && App.autoStatusIsOp == true)){
                    opVPNStatus.value = state
                    LogUtils.d("OP_STATUS","-----" + state)
                }
            }
        })
    }

    /**
     * Posting under App.NOTIFICATION_ID replaces any notification already shown with that id
     * instead of adding a second one.
     */
    fun updateNotification(city: String, s: String) {
        val notification = Utils.getInstance().getMyActivityNotification(App.applicationContext, city, s)
        val manager = App.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(App.NOTIFICATION_ID, notification)
    }

    /**
     * Posted to the UI thread, so it can be called from worker threads, as can the loading and
     * cancel-button setters.
     */
    fun setButtonStatue(click:Boolean){
        context.runOnUiThread(object : Runnable{
            override fun run() {
                enableButton.value = click
            }

        })
    }

    fun setLoadingViewStatue(show: Boolean) {
        context.runOnUiThread(object : Runnable{
            override fun run() {
                loadingViewShow.value = show
            }
        })
    }

    /**
     * Returns the LiveData at once. On the UI thread the refresh runs before returning; from
     * another thread it is only queued, so the value read right after may still be the old one.
     */
    fun onConnectStatue(): MutableLiveData<GlobalContent.ConnectStatus> {
        context.runOnUiThread(object : Runnable{
            override fun run() {
                connectStatus.value = App.connection_status
            }
        })
        return connectStatus
    }

    /**
     * Pings one host on the pool and stores the delay in peersInfoList[i] when type is 0, or in
     * that server's child j otherwise. The result is the average round trip in whole milliseconds,
     * or 10000 when no value is found.
     */
    private fun speedTest(host: String, i: Int, j: Int, type:Int) {
        val pingTask = object : Runnable {
            override fun run() {
                try {
                    // Sends 4 echo requests 0.2 s apart and waits at most 1 s for each reply.
                    val p: Process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "4", "-i", "0.2", "-W", "1", host))
                    val reader = BufferedReader(InputStreamReader(p.inputStream))
                    var str = ""
                    // Remains 10000 when no output line contains "avg", for example when every
                    // packet is lost.
                    var speed = 10000
                    // also() copies each non-null line into str; the loop ends when readLine
                    // returns null at end of output.
                    while (reader.readLine().also { if (it != null) str = it } != null) {
                        // the summary line holds min/avg/max; take the integer part of the average
                        if (str.contains("avg")) {
                            // For "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms", the
                            // first "/" at or after index 20 is at 29 and the next "." is at 32,
                            // so substring(30, 32) gives "23".
                            val avgStart = str.indexOf("/", 20)
                            val avgEnd = str.indexOf(".", avgStart)
                            println("延迟:" + host + "------" + str.substring(avgStart + 1, avgEnd))
                            speed = str.substring(avgStart + 1, avgEnd).toInt()
                        }
                    }
                    p.destroy()
                    if (type == 0) {
                        Data2FB.peersInfoList[i].delay = speed
                    } else {
                        // The child write is skipped when index j is no longer within that
                        // server's child list.
                        if (Data2FB.peersInfoList[i].childrenNode.size > j) {
                            Data2FB.peersInfoList[i].childrenNode[j].delay = speed
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("延迟:" + host + "------超时" + e)
                    if (Data2FB.peersInfoList.size>=i) {
                            if (type == 0) {
                                Data2FB.peersInfoList[i].delay = 10000
                            }else{
                                if (Data2FB.peersInfoList[i].childrenNode.size>j){
                                    Data2FB.peersInfoList[i].childrenNode[j].delay = 10000
                                }
                            }
                    }
                }
            }
        }

        // The Future is kept so testSpeed can wait until every ping has finished before copying
        // the results.
        val future =  threadPool.submit(pingTask)
        futureList.add(future)
    }

    /**
     * Runs on LocalThreadPools. It sorts each server's children by ascending delay and sets the
     * server's delay to that of its fastest child, then sorts the servers by ascending delay.
     * Example: children at 80, 30 and 10000 are reordered to 30, 80, 10000, and the server's delay
     * becomes 30.
     */
    private fun sortList(){
        val task = Runnable {
            if (Data2FB.peersInfoListWithDelaySpeed !=null&& Data2FB.peersInfoListWithDelaySpeed.isNotEmpty()) {
                for (i in 0 until Data2FB.peersInfoListWithDelaySpeed.size) {
                    // peersInfoListWithDelaySpeed was built with ArrayList(...), which copies only
                    // element references. setDelay here therefore changes the same ServerInfo
                    // objects held by peersInfoList and peersInfoListWithDelayDefult; only the
                    // outer order is separate.
                    val ctInfo = (Data2FB.peersInfoListWithDelaySpeed[i])
                    val childrenNode = ctInfo.childrenNode
                    Collections.sort(childrenNode, object : Comparator<ServerInfo.ChildrenNodeBean?> {
                        override fun compare(o1: ServerInfo.ChildrenNodeBean?, o2: ServerInfo.ChildrenNodeBean?): Int {
                            var result = 0
                            if (o2 != null && o1 != null) {
                                // Returns -1 when o1 is faster, which gives ascending order. A
                                // null on either side compares as equal.
                                if (o2.delay > o1.delay) result = -1 else if (o2.delay < o1.delay) result = 1
                            }
                            return result
                        }
                    })
                    if (Data2FB.peersInfoListWithDelaySpeed[i].childrenNode.isNotEmpty()) {
                        Data2FB.peersInfoListWithDelaySpeed[i].setDelay(childrenNode[0].delay)
                    } else {
                        // A server with no children keeps its own pinged delay.
                        val delay = Data2FB.peersInfoListWithDelaySpeed[i].delay
                        Data2FB.peersInfoListWithDelaySpeed[i].setDelay(delay)
                    }
                    Data2FB.peersInfoListWithDelaySpeed[i].setChildrenNode(childrenNode)
                }
                Collections.sort(
                    Data2FB.peersInfoListWithDelaySpeed,
                    object : Comparator<ServerInfo?> {
                        override fun compare(o1: ServerInfo?, o2: ServerInfo?): Int {
                            var result = 0
                            if (o2 != null && o1 != null) {
                                if (o2.delay > o1.delay) result = -1 else if (o2.delay < o1.delay) result = 1
                            }
                            return result
                        }
                    })
            }
        }
        LocalThreadPools.getInstance(context).execute(task)
    }

    /**
     * Starts a ping run only when none is running, the default-order list is still empty and the
     * VPN is disconnected. Once a run has filled peersInfoListWithDelayDefult, later calls return
     * early unless that list is emptied elsewhere.
     */
    private fun testSpeed() {
        synchronized(this){
            // speedTestIsRunning is set under the lock below, so a second quick call returns here.
            if (Data2FB.speedTestIsRunning) return
        if (Data2FB.peersInfoListWithDelayDefult.isEmpty()) {
        if (App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
        // Reset before the run. Setting speedTestTag to true from elsewhere stops the outer loop
        // after the current server and its children have been submitted.
        Data2FB.speedTestTag = false
        Data2FB.speedTestIsRunning = true
        // CompletableFuture needs API 24; older devices take the LocalThreadPools branch below,
        // which performs the same steps.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
        // runAsync only submits the pings, which run in parallel on threadPool. The waiting and
        // copying happen in whenComplete.
        CompletableFuture.runAsync(object :Runnable{
            override fun run() {
                if (Data2FB.peersInfoList!=null&& Data2FB.peersInfoList.isNotEmpty()){
                    Data2FB.speedTestIsRunning = true
                    run {
                        for (i in  Data2FB.peersInfoList.indices) {
                            val serverInfo =  Data2FB.peersInfoList[i]
                            val host: String = serverInfo.nodeIp
                            speedTest(host, i, 0, 0)
                            run {
                                for (j in serverInfo.childrenNode.indices) {
                                    val childrenNodeBean: ServerInfo.ChildrenNodeBean = serverInfo.childrenNode[j]
                                    val childHost: String = childrenNodeBean.nodeIp
                                    speedTest(childHost, i, j, 1)
                                }
                            }
                            if (Data2FB.speedTestTag) {
                                break
                            }
                        }
                    }
                }
            }
        }).whenComplete(object :BiConsumer<Void?, Throwable?>{
            // whenComplete runs even when the loop threw (t is non-null), so the results are still
            // copied and the running flag is still cleared.
            override fun accept(v: Void?, t: Throwable?) {
                // busy-wait until every submitted ping task has finished
                var flag = true
                while (flag) {
                        flag = false
                        for (future in futureList) {
                                if (!future.isDone){
                                    flag = true
                                    break
                                }
                        }
                }
                // Both are copies of the list as pinged. Defult keeps the server order and is
                // never sorted; Speed is the one that sortList reorders.
                Data2FB.peersInfoListWithDelayDefult = ArrayList(Data2FB.peersInfoList)
                Data2FB.peersInfoListWithDelaySpeed = ArrayList(Data2FB.peersInfoList)
                // sortList only queues its work, so speedTestIsRunning is cleared before that sort
                // necessarily finishes.
                sortList()
                Data2FB.speedTestIsRunning = false
                Log.d("SPEED_HOME","执行完成")
            }
        })
        }else{
            val speedTestTask = Runnable {
                if (Data2FB.peersInfoList!=null&&Data2FB.peersInfoList.isNotEmpty()){
                    Data2FB.speedTestIsRunning = true
                    run {
                        for (i in  Data2FB.peersInfoList.indices) {
                            val serverInfo =  Data2FB.peersInfoList[i]
                            val host: String = serverInfo.nodeIp
                            speedTest(host, i, 0, 0)
                            run {
                                for (j in serverInfo.childrenNode.indices) {
                                    val childrenNodeBean: ServerInfo.ChildrenNodeBean = serverInfo.childrenNode[j]
                                    val childHost: String = childrenNodeBean.nodeIp
                                    speedTest(childHost, i, j, 1)
                                }
                            }
                            if (Data2FB.speedTestTag) {
                                break
                            }
                        }
                    }

                    // busy-wait until every submitted ping task has finished
                    var flag = true
                    while (flag) {
                        flag = false
                        for (future in futureList) {
                            if (!future.isDone){
                                flag = true
                                break
                            }
                        }
                    }
                    Data2FB.peersInfoListWithDelayDefult = ArrayList(Data2FB.peersInfoList)
                    Data2FB.peersInfoListWithDelaySpeed = ArrayList(Data2FB.peersInfoList)
                    sortList()
                    Data2FB.speedTestIsRunning = false
                    Log.d("SPEED_HOME","执行完成")
                }
            }
            LocalThreadPools.getInstance(context).execute(speedTestTask)
        }
        }
        }
        }
    }

    /**
     * Entry point for latency tests. It does nothing when there are no servers to ping.
     */
    fun sycPeerInfo() {
        if (Data2FB.peersInfoList.isEmpty()){
            return
        }
        testSpeed()
    }

    /**
     * On a background thread, and only when the repository's show config allows it, refreshes ads.
     * On success it reloads interstitials for any position whose list is empty and native ads for
     * both positions, resetting the request indexes first. Failures and exceptions are ignored.
     */
    fun loadAd(){
        synchronized(this){
                try {
                    val task = Runnable {
                        try {
                            if (adsRepository.checkAdShowConfig()) {
                                // The lowered priority applies to the pool thread running this
                                // task and stays on that thread for later tasks.
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                                adsRepository.refreshAd(object : AdsRefrashListenerInterface {
                                    override fun onFailed() {
                                    }

                                    override fun onSuccess() {
                                        if (Data2FB.adListDisConnectIn.isEmpty()&&!Data2FB.subUSER){
                                            adsRepository.resetRequestIndex()
                                            adsRepository.loadInterstitialAd(AdsRepository2FB.Position.DISCONNECTAD)
                                        }
                                        if (Data2FB.adListConnectIn.isEmpty()&&!Data2FB.subUSER){
                                            adsRepository.resetRequestIndex()
                                            adsRepository.loadInterstitialAd(AdsRepository2FB.Position.CONNECTAD)
                                        }
                                        if (!Data2FB.subUSER) {
                                            adsRepository.resetRequestIndexNa()
                                            adsRepository.loadNativeAd(AdsRepository2FB.Position.DISCONNECTAD)
                                            adsRepository.loadNativeAd(AdsRepository2FB.Position.CONNECTAD)
                                        }
                                    }
                                })
                            }
                        } catch (_: Exception) {
                        }
                    }
                    LocalThreadPools.getInstance(context).execute(task)
                } catch (_: Exception) {
                }
        }
    }

    fun resetAdIndex() {
        synchronized(this){
            adsRepository.resetRequestIndex()
        }
    }

    /**
     * Uses the repository from RepositoryProvider (the local name shadows the field), and loads
     * only when no banner is cached and the user is not subscribed.
     */
    fun loadBannerAd(){
        synchronized(this){
            val adsRepository = RepositoryProvider.providerAdsRepository2FB(context)
            if (Data2FB.adListBanner.isEmpty() && !Data2FB.subUSER) {
                adsRepository.resetRequestIndexBanner()
                adsRepository.loadBannerAd(context)
            }
        }
    }

    /**
     * Same pattern as loadBannerAd, for the native banner map.
     */
    fun loadNativeBannerAd2FB(){
        synchronized(this){
            val adsRepository = RepositoryProvider.providerAdsRepository2FB(context)
            if (Data2FB.adMapMainNativeBanner.isEmpty() && !Data2FB.subUSER) {
                adsRepository.resetRequestIndexBannerNa()
                adsRepository.loadNativeBannerAd2FB(context)
            }
        }
    }

    fun loadIcon(imageView: ImageView, icon: String) {
        if (imageView.tag!=null&&imageView.tag==icon) return
        imageView.tag = icon
        if (icon.contains("http")){
            GlideApp.with(App.applicationContext)
                .load(icon)
                .error(R.drawable.ic_logo_app)
                .transform(GlideRoundTransform(context, 8, 0, 1, context.resources.getColor(R.color.gnt_gray),15))
                .into(imageView)
        }else{
            val country: String = icon.lowercase(Locale.getDefault())
            // If the asset is missing, nothing is loaded into the view. The tag is already set, so
            // the same icon is not retried on that view.
            val bitmap = getAssetsImage(country)
            if (bitmap!=null){
                GlideApp.with(App.applicationContext)
                    .load(bitmap)
                    .error(R.drawable.ic_logo_app)
                    .transform(GlideRoundTransform(context, 8, 0, 1, context.resources.getColor(R.color.gnt_gray),15))
                    .into(imageView)
            }
        }
    }

    /**
     * The dialog uses layout_dialog_block and closes on back, on a touch outside it, or on the
     * tv_ok view.
     */
    fun showErrorDialog() {
        val layer: DialogLayer = AnyLayer.dialog(context)
            .contentView(R.layout.layout_dialog_block)
        layer.cancelableOnClickKeyBack(true)
        layer.cancelableOnTouchOutside(true)
        layer.backgroundColorRes(R.color.dialog_background)
        layer.onBackClick(object :Layer.OnBackClickListener{
            override fun onBackClick(pLayer: Layer?) {
               layer.dismiss()
            }
        })
        layer.onClick(object :Layer.OnClickListener{
            override fun onClick(pLayer: Layer, v: View) {
                layer.dismiss()
            }

        },R.id.tv_ok)

        layer.show()
    }

    fun showCancelButton(show:Boolean){
        context.runOnUiThread{
            showCancelButton.value = show
        }
    }

    /**
     * First, unless this is the first run or a night-mode switch, it opens ConnectReportsActivity
     * from the fragment with request code 275, so the result comes back to the fragment. Then, if
     * ads are allowed and no night-mode switch is in progress, it shows the interstitial or native
     * ad for the position and calls loadAd to refill the caches.
     */
    fun showAd(fragment: HomeFragment?, position: AdsRepository2FB.Position, adType: AdsRepository2FB.AdType) {
        LogUtils.d("ADS_SHOW","---$position---$adType")
        if (fragment!=null) {
            if (!App.firstRun && !App.switchNightMode){
                // A fragment that is not attached has a null context, and no report is opened.
                val connectReportIntent = fragment.context?.let { Intent(it, ConnectReportsActivity::class.java) }
                if (connectReportIntent != null) fragment.startActivityForResult(connectReportIntent,275)
            }
        }
        val ableShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        if (ableShow&& !App.switchNightMode){
            if (adType == AdsRepository2FB.AdType.INTERSTITIALAD){
                showInterstitialAd(position)
            }else if(adType == AdsRepository2FB.AdType.NATIVEAD){
                showNativeAd(position)
            }
            // This runs for any other AdType as well, so ads are refilled even when none was
            // shown.
            loadAd()
        }
    }

    fun showToast(activity: Activity, duration: Long, message: Int) {
        activity.runOnUiThread(object : Runnable{
            override fun run() {
                AnyLayer.toast(activity)
                    .duration(duration)
                    .marginBottom(300)
                    .message(message)
                    .show()
            }

        })
    }

    /**
     * Required by VpnStateListener; selecting a VPN needs no action here.
     */
    override fun setConnectedVPN(selectedUUID: String?) { }

    /**
     * The App-wide flag is written on the UI thread, so readers on that thread see writes in
     * posting order.
     */
    fun vpnProcessIsStart(processIsAlive: Boolean) {
        context.runOnUiThread(object :Runnable{
            override fun run() {
                App.vpnProcessIsStart = processIsAlive
                Log.d("PROCESS_","----$processIsAlive")
            }
        })
    }


    /**
     * Must be called before strongSwan state changes can reach swVPNStatus.
     */
    fun setSWServiceInstens(service: VpnStateService) { mService = service }


    fun onSWStatueChange(): MutableLiveData<VpnStateService.State> { return swVPNStatus }
    /**
     * Reads the current state from the service on the UI thread. It does nothing while no service
     * has been set.
     */
    override fun stateChanged() { context.runOnUiThread{ mService?.let { swVPNStatus.value = it.state } }}
    fun onOPStatueChange(): MutableLiveData<String> { return opVPNStatus }
}
