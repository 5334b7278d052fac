/*
 * Reacts to string status updates from the VPN process by driving HomeFragment's model through a
 * connect or a disconnect sequence. On "CONNECTED" it cancels the shared timeout timer, starts the
 * connection timer, re-enables the button, hides the loading view, records the connected state,
 * refreshes the notification, reports status 1 and shows a native ad. On "NOPROCESS" it reverses
 * most of that and reports status 3 if the fragment flagged a failed attempt, otherwise status 2.
 * Any other string, including null, matches no branch and changes nothing.
 */
package com.zentetro.nettools.ui.fragment.main

import androidx.lifecycle.Observer

import com.zentetro.nettools.App
import com.zentetro.nettools.api.onUpDateConnectStatus
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LogUtils

internal class ProcessStatusObserver(private val fragment: HomeFragment) : Observer<String> {
    override fun onChanged(status: String?) {
        when (status) {
            "CONNECTED" -> {
                // Status events are dropped while App.firstRun is set, so no timer, UI or report
                // changes.
                if (App.firstRun) return
                // timeOutTimer is static on HomeFragment, so this cancel stops whichever attempt
                // scheduled it.
                HomeFragment.timeOutTimer.cancel()
                fragment.homeModel.startConnectTimer()
                fragment.homeModel.setButtonStatue(true)
                fragment.homeModel.setLoadingViewStatue(false)
                App.connection_status = GlobalContent.ConnectStatus.CONNECTED
                fragment.homeModel.onConnectStatue()
                fragment.homeModel.updateNotification(fragment.city, "")
                fragment.homeModel.upDateConnectStatus(1,
                    object : onUpDateConnectStatus {
                        override fun upDateFinish() {
                            LogUtils.d("CONNECT_STATUS", "连接成功")
                        }
                    })
                fragment.homeModel.showAd(
                    fragment,
                    AdsRepository2FB.Position.CONNECTAD,
                    AdsRepository2FB.AdType.NATIVEAD
                )
            }
            "NOPROCESS" -> {
                if (App.firstRun) return
                LogUtils.d("OP_STATUS", "断开")
                HomeFragment.timeOutTimer.cancel()
                fragment.homeModel.vpnProcessIsStart(false)
                fragment.homeModel.setLoadingViewStatue(false)
                // The global status becomes DISCONNECTED only when App.agreement is 0, 1 or 3; for
                // any other value it is left as it was, and VpnStateObserver handles agreement 4.
                if (App.agreement == 1 || App.agreement == 3 || App.agreement == 0) {
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    fragment.homeModel.onConnectStatue()
                }
                fragment.homeModel.setButtonStatue(true)
                fragment.homeModel.updateNotification(fragment.city, "")
                fragment.homeModel.stopConnectTimer()
                // connectFailed is reset only inside the completion callback, so it stays true
                // until the status-3 report calls upDateFinish.
                if (fragment.connectFailed) {
                    fragment.homeModel.upDateConnectStatus(3, "OPEN_TIME_OUT", object :
                        onUpDateConnectStatus {
                        override fun upDateFinish() {
                            fragment.connectFailed = false
                        }
                    })
                } else fragment.homeModel.upDateConnectStatus(2, object :
                    onUpDateConnectStatus {
                    override fun upDateFinish() {
                    }
                })
            }
        }
    }
}
