/*
 * Passes local-info loading from the UI straight to the config repository and refreshes ads. A
 * native ad for the LOCALAD position is loaded only when that refresh succeeds and Data2FB.subUSER
 * is false. The listener given to getLocalInfo is handed through unchanged, so results reach the
 * caller through that listener and never through this model.
 */
package com.zentetro.nettools.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.zentetro.nettools.Data2FB
import com.zentetro.nettools.api.AdsRefrashListenerInterface
import com.zentetro.nettools.api.LocalInfoListenerInterface
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository

/**
 * 要显示保存结果的 活动或片段的界面控制器关联一个 ViewModel 对象。
 *viewmodel尽量不要传递activity，viewmodel会一直存在，会造成内存泄露
 *
 */



class LocalModel constructor(
    private val context: Context,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository2FB,
    private val configRepository: ConfigRepository
) :ViewModel() {



    //提供加载localinfo配置文件的方法
    fun getLocalInfo(localInfoListener: LocalInfoListenerInterface){
        configRepository.getLocalInfo(localInfoListener)
    }

    //先加载好广告
    fun loadAd() {
        adsRepository.refreshAd(object : AdsRefrashListenerInterface {
            override fun onSuccess() {
                // Subscribed users get no native ad, and the request index is reset just before
                // the load.
                if (!Data2FB.subUSER) {
                    adsRepository.resetRequestIndexNa()
                    adsRepository.loadNativeAd(AdsRepository2FB.Position.LOCALAD)
                }
            }

            override fun onFailed() {

            }
        })
    }

    companion object{
        /**
         * This value is shared across all LocalModel instances and is separate from
         * ConnectReportModel.connectTimes.
         */
        var connectTimes: String = "00:00:00"
    }

    interface LoadAdListener{
        fun onfinish()
        fun onFailed()
    }

}
