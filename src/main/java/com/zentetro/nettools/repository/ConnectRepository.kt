/*
 * Fetches a client configuration for the stored node from the server and reports connection
 * outcomes back to it, both over GET requests on a shared Volley queue. getConnectFile builds the
 * request on a pool thread; its response listener stores the payload and protocol type in the
 * "connection_data" MMKV store, and a request-finished listener then reads them back, decodes them
 * and hands the result to the caller's onDecodeFileFinish. A captured flag makes sure busy and
 * JSON failures, which already called onFinish, are not followed by a second callback.
 * upDateConnectStatus is used on failure paths and can also be called on its own; it calls its
 * callback once its request has finished, whether it succeeded or not.
 */
package com.zentetro.nettools.repository

import android.content.Context
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.zentetro.nettools.App
import com.zentetro.nettools.BuildConfig
import com.zentetro.nettools.R
import com.zentetro.nettools.api.onDecodeFileFinish
import com.zentetro.nettools.api.onUpDateConnectStatus
import com.zentetro.nettools.utils.AppAPI
import com.zentetro.nettools.utils.GetAndroidUniqueMark
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LocalThreadPools
import com.zentetro.nettools.utils.LogUtils
import com.zentetro.nettools.utils.SingleVolleyRequestQueue
import com.zentetro.nettools.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV
import java.net.URLEncoder

class ConnectRepository private constructor(){
    /**
     * Set again on each getConnectFile call and used only by that call's error listener; the safe
     * call skips the analytics event while it is still null.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Path appended to AppAPI.API for status reports.
     */
    val CONNECTLINK = "app/user/connect"
    companion object {
        /**
         * Volatile together with the second null check inside synchronized means only one instance
         * is ever created, even when threads race on the first call.
         */
        @Volatile
        private var instance: ConnectRepository? = null
        fun getInstance(): ConnectRepository {
            return instance ?: synchronized(this) {
                instance ?: ConnectRepository().also { instance = it }
            }
        }
    }

    fun getConnectFile(context: Context, type: Int, fileStatus: onDecodeFileFinish) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val mmkv = MMKV.mmkvWithID("connection_data")
        // "NULL" is the default returned when no node id has been stored, and the check below
        // treats it as "no node selected".
        val id = mmkv.decodeString("id", "NULL")
        val address = AppAPI.API + "app/vpn/clientInfo"
        // The request goes out only when a node id exists; otherwise the else branch reports
        // LINKERROR.
        if (!(address.equals("NULL", ignoreCase = true)
                    || id == null || id == "NULL")
        ) {
            // Picks "&" or "?" depending on whether the base address already carries a query, so
            // the parameters are always appended to a valid query string.
            val url_link = if (address.contains("?")) {
                (address + "&appId=" + GlobalContent.APP_ID + "&deviceId="
                        + GetAndroidUniqueMark.getUniqueId(context) + "&protocol=" + type + "&nodeId=" + id)
            } else {
                (address + "?appId=" + GlobalContent.APP_ID + "&deviceId="
                        + GetAndroidUniqueMark.getUniqueId(context) + "&protocol=" + type + "&nodeId=" + id)
            }
            // Builds and queues the request on a pool thread, off the caller's thread.
            val runnable = Runnable {
                // Set by every branch that has already called onFinish, so the finished listener
                // can skip the success or offline path.
                var reported = false
                val stringRequest = StringRequest(
                    Request.Method.GET, url_link,
                    Response.Listener<String> { s ->
                        LogUtils.d("LINK_JSON", s)
                        val mmkv = MMKV.mmkvWithID("connection_data")
                        // Cleared before parsing, so whatever the finished listener later reads
                        // can only have been stored by this response.
                        mmkv.removeValueForKey("file")
                        // Unparseable text yields null, so status is null and neither branch below
                        // matches; the finished listener then runs with no file stored.
                        val fastJSON: JSONObject? = try { JSON.parseObject(s) } catch (e: java.lang.Exception) { null }
                        val status: String? = fastJSON?.getString("status")
                        if (GlobalContent.SERVER_BUSY.equals(status, ignoreCase = true)) {
                            upDateConnectStatus(
                                context, 3, "SERVER_BUSY"
                            ) {
                            }
                            reported = true
                            // The busy report above runs asynchronously, so it may still be in
                            // flight when the caller is told BUSYERROR.
                            fileStatus.onFinish(
                                null,
                                null,
                                onDecodeFileFinish.STATUS.BUSYERROR
                            )
                        } else if ("200".equals(status, ignoreCase = true)) {
                            try {
                                // The "data" field is itself a JSON string and is parsed a second
                                // time; fastJSON cannot be null here because status matched "200".
                                val data: JSONObject =
                                    JSON.parseObject(fastJSON!!.getString("data"))
                                val protocolType = data.getIntValue("protocol")
                                mmkv.encode("file", data.getString("clientInfo"))
                                // Read back by the finished listener, which falls back to -1 when
                                // no value is stored.
                                mmkv.encode("proxy_type_from_server", protocolType)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                // A missing or malformed "data", or a missing "protocol" field,
                                // ends here with JSONERROR instead of a later SUCCESS.
                                reported = true
                                fileStatus.onFinish(
                                    null,
                                    null,
                                    onDecodeFileFinish.STATUS.JSONERROR
                                )
                            }
                        }
                    }, Response.ErrorListener { volleyError: VolleyError ->
                        // A file stored by an earlier call must not be taken for this one's.
                        MMKV.mmkvWithID("connection_data").removeValueForKey("file")
                        // Status 3 marks a failure; reported stays false, so the finished listener
                        // still decides between SUCCESS and FILENULLERROR.
                        upDateConnectStatus(
                            context, 3, "Get_File_Error_$volleyError"
                        ) {
                        }
                        val bundle = Bundle()
                        bundle.putString(
                            "device_id",
                            App.device_id
                        )
                        // The "WA3" prefix is prepended to the error text in the analytics
                        // payload.
                        bundle.putString(
                            "exception",
                            "WA3" + volleyError.toString()
                        )
                        mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                    })
                SingleVolleyRequestQueue.getInstance(context)
                    .addToRequestQueue(stringRequest)
                // Once the request completes, decode the file the response listener stored
                SingleVolleyRequestQueue.getInstance(context).requestQueue
                    .addRequestFinishedListener(
                        object : RequestQueue.RequestFinishedListener<String> {
                            override fun onRequestFinished(request: Request<String>) {
                                // Volley calls this after the response or error listener on every
                                // outcome; a busy or JSON failure has already had its onFinish call.
                                if (request == stringRequest) {
                                    // Each call adds its own listener to the shared queue, so it
                                    // removes itself once its own request is done to avoid piling
                                    // up listeners.
                                    SingleVolleyRequestQueue.getInstance(context).removeRequestFinishedListener(this)
                                    if (reported) return
                                    // Without connectivity the caller gets FILENULLERROR, and
                                    // nothing stored is read.
                                    if (Utils.hasInternetConnection(context)) {
                                        val mmkv =
                                            MMKV.mmkvWithID("connection_data")
                                        // Yields the default "NULL" when this response stored no
                                        // file, for example after an error or an unrecognised
                                        // status.
                                        val getFile =
                                            mmkv.getString("file", "NULL")
                                        val proxy_type =
                                            mmkv.getInt("proxy_type_from_server", -1)
                                        val file = Utils.decodeSource(getFile)
                                        LogUtils.d("File_OP_CONFIG", file)
                                        // proxy_type is -1 when this response stored no protocol
                                        // type.
                                        fileStatus.onFinish(
                                            proxy_type,
                                            file,
                                            onDecodeFileFinish.STATUS.SUCCESS
                                        )
                                    } else {
                                        fileStatus.onFinish(
                                            null,
                                            null,
                                            onDecodeFileFinish.STATUS.FILENULLERROR
                                        )
                                    }
                                }
                            }
                        })
            }
            LocalThreadPools.getInstance(context).execute(runnable)
        } else {
            // With no node id and no connection, no callback is made at all.
            if (Utils.hasInternetConnection(context)) {
                fileStatus.onFinish(
                    null,
                    null,
                    onDecodeFileFinish.STATUS.LINKERROR
                )
            }
        }
    }

    /**
     * Sends one status report with the node, server, version and reason, then calls
     * status.upDateFinish after the request completes, whether it succeeds or fails.
     */
    fun upDateConnectStatus(
        context: Context, type: Int,
        failureReason: String, status: onUpDateConnectStatus
    ) {
        // These values are read on the caller's thread, before the runnable is queued, so they
        // reflect the store at the moment of the call.
        val mmkv = MMKV.mmkvWithID("connection_data")
        val id = mmkv.decodeString("id", "NULL")
        val serverId = mmkv.decodeString("server_id", "NULL")
        val address = mmkv.decodeString("wg_address", "NULL")
        val runnable = Runnable {
            val androidUniqueMark = GetAndroidUniqueMark.getUniqueId(context)
            // Only failureReason is URL-encoded; for example "Get_File_Error_x: timed out" is sent
            // as "Get_File_Error_x%3A+timed+out", with ":" becoming %3A and spaces becoming "+".
            var urlLink =
                AppAPI.API + CONNECTLINK + "?appId=" + GlobalContent.APP_ID + "&deviceId=" + androidUniqueMark + "&nodeId=" + id +
                        "&versionName=" + context.getString(R.string.app_name_for_data) + "/" +
                        BuildConfig.VERSION_NAME + "&serverId=" + serverId + "&status=" + type + "&failureReason=" + URLEncoder.encode(failureReason, "UTF-8")
            // Only under WireGuard is the stored wg_address sent as virtualIp, or "NULL" if none
            // is stored.
            if (App.agreement == GlobalContent.WIREGUARD_VPN) {
                urlLink = "$urlLink&virtualIp=$address"
            }
            LogUtils.d("upDateConnectStatus", urlLink)
            val stringRequest = StringRequest(
                Request.Method.GET, urlLink,
                Response.Listener<String> { s ->
                    LogUtils.d("upDateConnectStatus", "$s------$type")
                }, Response.ErrorListener { volleyError: VolleyError? ->
                    LogUtils.d("upDateConnectStatus", "----$volleyError")
                })
            SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(stringRequest)
            SingleVolleyRequestQueue.getInstance(context).requestQueue
                .addRequestFinishedListener(
                    object : RequestQueue.RequestFinishedListener<String> {
                        override fun onRequestFinished(request: Request<String>) {
                            // Compares by reference, so reports for other requests on the shared
                            // queue are ignored.
                            if (request === stringRequest) {
                                SingleVolleyRequestQueue.getInstance(context).removeRequestFinishedListener(this)
                                status.upDateFinish()
                            }
                        }
                    })
        }
        // The network work runs on the shared pool, so this method returns before the report is
        // even queued.
        LocalThreadPools.getInstance(context).execute(runnable)
    }
}
