/*
 * Main screen that sets up the VPN certificate trust store and keeps the stored subscription flag
 * in step with the billing processor. onCreate sets startup flags, sends two info-update
 * broadcasts, imports the bundled CA certificate from assets and then loads trusted certificates
 * on a background executor. Each onResume records the first launch time once and re-checks
 * subscriptions; when the stored flag and the owned subscriptions disagree, it stores the new flag
 * and posts a sub or unsub request on a pool thread. Back key presses and startActivity calls are
 * intercepted to broadcast, finish or animate.
 */
package com.zentetro.nettools.ui.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.anjlab.android.iab.v3.BillingProcessor
import com.zentetro.nettools.App
import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.R
import com.zentetro.nettools.api.BackHandledInterface
import com.zentetro.nettools.service.SubService
import com.zentetro.nettools.ui.fragment.main.HomeFragment
import com.zentetro.nettools.utils.AppAPI
import com.zentetro.nettools.utils.AppConfiguration
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LocalThreadPools
import com.zentetro.nettools.utils.SingleVolleyRequestQueue
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.strongswan.android.logic.TrustedCertificateManager
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import java.util.HashMap

class MainActivity : SubBase(), BackHandledInterface {

    /**
     * Assigned only through setSelectedFragment from BackHandledInterface.
     */
    var fragment: HomeFragment? = null
    /**
     * Field shared across calls: getSubInfo overwrites one entry per SKU and returns this same
     * map, so entries from earlier checks stay in it.
     */
    private val subInfo = HashMap<String, Boolean>()

    var amin = intArrayOf(
        R.anim.slide_up,
        R.anim.slide_down,
        R.anim.slide_left,
        R.anim.slide_right
    )
    /**
     * Yields 0 to 3, one index of amin. For example, 0.99 * 4 = 3.96 truncates to 3.
     */
    var animIndex = (Math.random() * amin.size).toInt()

    /**
     * Stored status "NULL" means nothing is reconciled. Stored "true" with no owned SKU stores
     * "false", posts unsub and clears "sub_user_info". Stored "false" with any owned SKU stores
     * "true" and posts sub. Example: stored "true", SKUs [a, b], both not subscribed, leaves sub2
     * false and triggers unsub.
     */
    private fun checkSubInfo() {
        // billingProcess comes from SubBase; without it neither Data2FB nor the stored status is
        // touched.
        if (billingProcess == null) {
            return
        }
        // Runs before the status check, so Data2FB.subUSER is refreshed even when the stored
        // status is "NULL".
        Data2FB.subUSER = isSubedUser(billingProcess)
        val subStatus = AppConfiguration.getSubStatus(App.applicationContext)
        val billingProcess = billingProcess
        val subInfo = getSubInfo(billingProcess!!)
        val subSKUSListUS = SubService.getSubSKUSListUS()

        if (subStatus != "NULL") {
            if (subStatus == "true") {
                // An empty map means no SKUs were checked, so the stored status is left as it is.
                if (subInfo.isEmpty()) {
                    return
                }
                var sub2 = false
                // Stops at the first owned SKU, so sub2 is true if any SKU is subscribed.
                for (s in subSKUSListUS) {
                    sub2 = subInfo[s]!!
                    if (sub2) {
                        break
                    }
                }
                if (!sub2) {
                    AppConfiguration.putSubStatus(App.applicationContext, sub2.toString())
                    upDateSubStatus("app/user/unsub", null)
                    val mmkv = MMKV.mmkvWithID("sub_user_info")
                    mmkv.clear()
                    Log.d("SUBTAG", "退订")
                }

            } else if (subStatus == "false") {

                if (subInfo.isEmpty()) {
                    return
                }

                var sub1 = false

                for (s in subSKUSListUS) {
                    sub1 = subInfo[s]!!
                    if (sub1) {
                        break
                    }
                }

                if (sub1) {
                    AppConfiguration.putSubStatus(App.applicationContext, sub1.toString())
                    // An empty string is passed, so subscribeId is sent empty; the unsub call
                    // passes null and omits the key.
                    upDateSubStatus("app/user/sub", "")
                    Log.d("SUBTAG", "重新订阅")
                }
            }
        }

        return
    }

    private fun getSubInfo(billingProcess: BillingProcessor): HashMap<String, Boolean> {
        val list = SubService.getSubSKUSListUS()
        // Refreshes owned purchases first so the isSubscribed checks below read current data.
        billingProcess.loadOwnedPurchasesFromGoogle()
        for (sku in list) {
            val isLimitingPlan2 = billingProcess.isSubscribed(sku)
            subInfo[sku] = isLimitingPlan2
            Log.d("Billing", "${isLimitingPlan2}$sku")
        }
        return subInfo
    }

    private fun importCertificate() {

        // A null result means parsing failed, and nothing is stored.
        val x509 = parseCertificate() ?: return

        storeCertificate(x509)
    }

    private fun parseCertificate(): X509Certificate? {

        val inputStream = BufferedInputStream(assets.open("ca"))

        try {
            val cf = CertificateFactory.getInstance("X.509")

            return cf.generateCertificate(inputStream) as X509Certificate


        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            // Runs on both the return and the catch paths, so the asset stream is closed either
            // way.
            inputStream.close()
        }

        return null
    }

    private fun storeCertificate(x509: X509Certificate): Boolean {
        return try {
            // Loaded with no stream or password, then the certificate is added with a null alias;
            // reset is called afterwards so the manager does not keep its earlier certificate set.
            val keyStore = KeyStore.getInstance("LocalCertificateStore")
            keyStore.load(null, null)
            keyStore.setCertificateEntry(null, x509)
            TrustedCertificateManager.getInstance().reset()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun syncSubStatus() {
        checkSubInfo()
    }

    /**
     * 通知更新信息
     */
    private fun upDateInfo() {
        // Same action sent twice; receivers tell the requests apart by broadcast_type, 2 first and
        // then 0.
        val mIntent = Intent("update_info_broadcast")
        mIntent.putExtra("broadcast_type", 2)
        sendBroadcast(mIntent)
        val mIntent2 = Intent("update_info_broadcast")
        mIntent2.putExtra("broadcast_type", 0)
        sendBroadcast(mIntent2)
    }

    private fun upDateSubStatus(sublink: String, sku: String?) {
        // Runs off the main thread; a null sku leaves subscribeId out of the JSON body.
        LocalThreadPools.getInstance(this).execute {
            val deviceId = GetAndroidUniqueMark.getUniqueId(this)
            val params: MutableMap<String, String> = HashMap()
            params["deviceId"] = deviceId
            params["appId"] = "10001"
            if (sku != null) {
                params["subscribeId"] = sku
            }
            val jsonObject = JSONObject(params)
            // The endpoint is appended to the base, e.g. AppAPI.API followed by "app/user/unsub".
            val link = AppAPI.API + sublink
            val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
                Request.Method.POST,
                link,
                jsonObject,
                Response.Listener<JSONObject> { },
                Response.ErrorListener { }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Accept"] = "application/json"
                    headers["Content-Type"] = "application/json;charset=UTF-8"
                    return super.getHeaders()
                }
            }
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(jsonObjectRequest)

        }
    }

    /**
     *  重写Base的方法
     * */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so SubBase's onCreate already sees these values.
        App.firstRun = true
        App.splashAdBlock = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        upDateInfo()
        // Must run before LoadCertificatesTask so its load happens after the certificate is stored
        // and the manager is reset.
        importCertificate()
        LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The broadcast to the home fragment goes out only while connecting; the activity
            // finishes on back in every state.
            if (App.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
                val mIntent = Intent("home_fragment_broadcast")
                mIntent.putExtra("broadcast_type", 1)
                sendBroadcast(mIntent)
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        //记录启动时间：
        val mmkv = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
        val instance: Calendar = Calendar.getInstance()
        val timeInMillis: Long = instance.timeInMillis
        // Written only while the stored value is 0, so the first launch time is kept and later
        // resumes do not overwrite it.
        if (mmkv.decodeLong("save_time_in_millis", 0) == 0L) {
            mmkv.encode("save_time_in_millis", timeInMillis)
        }
        syncSubStatus()
    }

    override fun setSelectedFragment(selectedFragment: HomeFragment?) {
        this.fragment = selectedFragment
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // animIndex is fixed per activity instance, so every launch from it uses the same enter
        // animation, with slide_no as the exit.
        overridePendingTransition(amin[animIndex], R.anim.slide_no)
    }

    /**
     * The loaded manager is returned but nothing reads it; the task only warms the certificate
     * cache in the background.
     */
    inner class LoadCertificatesTask : AsyncTask<Void?, Void?, TrustedCertificateManager>() {
        override fun doInBackground(vararg params: Void?): TrustedCertificateManager {
            return TrustedCertificateManager.getInstance().load()
        }
    }
}
