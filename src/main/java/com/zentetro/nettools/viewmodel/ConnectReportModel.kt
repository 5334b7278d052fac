/*
 * Refreshes ad data and, only after that refresh succeeds and Data2FB.subUSER is false, resets the
 * native request index and loads a native ad for the CONNECTREPORTAD position. The companion
 * connectTimes string starts at "00:00:00" and is one value shared by all instances.
 */
package com.zentetro.nettools.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.api.AdsRefrashListenerInterface
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository

class ConnectReportModel constructor(
    private val context: Context,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository2FB,
    private val configRepository: ConfigRepository
) :ViewModel() {


    fun loadAd() {
//先加载好广告
        adsRepository.refreshAd(object : AdsRefrashListenerInterface {
            override fun onSuccess() {
                if (!Data2FB.subUSER) {
                    adsRepository.resetRequestIndexNa()
                    adsRepository.loadNativeAd(AdsRepository2FB.Position.CONNECTREPORTAD)
                }
            }

            // A failed refresh is dropped silently, so no native ad is requested.
            override fun onFailed() {

            }
        })
    }

    companion object {
        var connectTimes: String = "00:00:00"
    }

}
