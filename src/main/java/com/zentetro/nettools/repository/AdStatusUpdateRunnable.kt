/*
 * When run, sends one ad event record to the backend as a Volley string request. It reads the
 * device id and builds a query URL from the ad id, the button and close styles and the event type.
 * It then adds the request to the shared queue, where replies and errors are only logged.
 */
package com.zentetro.nettools.repository

import com.android.volley.toolbox.StringRequest
import com.zentetro.nettools.R
import com.zentetro.nettools.utils.AppAPI
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.SingleVolleyRequestQueue

internal class AdStatusUpdateRunnable(private val repository: AdsRepository2FB, private val adsId: String, private val adButtonStyle: Int, private val adCloseStyle: Int, private val type: Int): Runnable {
    override fun run() {
        val deviceId: String = GetAndroidUniqueMark.getUniqueId(repository.context)
        val conectURL = "${AppAPI.API}app/adLog/add?appId=10001&deviceId=" + deviceId + "&adsId=" + adsId + "&versionName=" + repository.context.getString(
            R.string.app_name_for_data) + "/5.11.0" + "&adButtonStatus=" + adButtonStyle + "&closeButtonStatus=" + adCloseStyle + "&eventType=" + type
        LogUtils.d("upDateAdStatus_connect", conectURL)
        // Evaluates to 0 (2 shr 4 is 0, and 0 and 0x2 stays 0), which Volley's Request.Method
        // treats as GET.
        val bte: Int = 2.shr(4) and 0x2
        val stringRequest = StringRequest(
            bte, conectURL,
            { response -> LogUtils.d("upDateAdStatus_connect", "$response------$type") },
            { vError -> LogUtils.d("upDateAdStatus_connect", "----$vError") })
        // Enqueueing returns at once, and the callbacks above fire later, when Volley completes
        // the request.
        SingleVolleyRequestQueue.getInstance(repository.context).addToRequestQueue(stringRequest)
    }
}
