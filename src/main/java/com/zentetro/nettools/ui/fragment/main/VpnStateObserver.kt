/*
 * Applies the same connect and disconnect sequences as ProcessStatusObserver, but driven by the
 * strongSwan VpnStateService state stream. CONNECTED cancels the timeout timer, starts the
 * connection timer, restores the UI, records the connected state, reports status 1 and shows a
 * native ad. DISABLED stops the timers and loading view, reports status 3 with a timeout tag when
 * HomeFragment.connectFailed is set, otherwise status 2. Both branches return early while
 * App.firstRun is set.
 */
package com.zentetro.nettools.ui.fragment.main

import androidx.lifecycle.Observer

import com.zentetro.nettools.App
import com.zentetro.nettools.api.onUpDateConnectStatus
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.utils.GlobalContent
import com.zentetro.nettools.utils.LogUtils

import org.strongswan.android.logic.VpnStateService

internal class VpnStateObserver(private val fragment: HomeFragment) : Observer<VpnStateService.State> {
    override fun onChanged(state: VpnStateService.State?) {
        // Only CONNECTED and DISABLED act; null and every other state fall into the empty else
        // branch.
        when (state) {
            VpnStateService.State.CONNECTED -> {
                if (App.firstRun) return
                // The timer is static on HomeFragment, so cancelling here also covers an attempt
                // started through the other observer.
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
            VpnStateService.State.DISABLED -> {
                if (App.firstRun) return
                LogUtils.d("SW_STATUS", "断开")
                HomeFragment.timeOutTimer.cancel()
                // vpnProcessIsStart(false) runs before the agreement check, so it happens even
                // when the global status is left untouched.
                fragment.homeModel.vpnProcessIsStart(false)
                fragment.homeModel.setLoadingViewStatue(false)
                // Only agreement 4 lets this path mark the global status DISCONNECTED; for 0, 1 or
                // 3 ProcessStatusObserver owns that change.
                if (App.agreement == 4) {
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    fragment.homeModel.onConnectStatue()
                }
                fragment.homeModel.setButtonStatue(true)
                fragment.homeModel.updateNotification(fragment.city, "")
                fragment.homeModel.stopConnectTimer()
                // The flag is cleared in the callback only, so it remains set until the status-3
                // report finishes.
                if (fragment.connectFailed) {
                    fragment.homeModel.upDateConnectStatus(3, "IKEV2_TIME_OUT", object :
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
            else -> {
            }
        }
    }
}
