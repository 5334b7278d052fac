/*
 * Starts the Audience Network SDK only when the SDK reports that it is not yet initialized. It
 * registers an instance of this class as the init listener, and onInitialized writes the result
 * message to the debug log.
 */
package com.zentetro.nettools.bus

import android.content.Context
import android.util.Log
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds

class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {
    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.d("FBAudienceNetwork", result.message)
    }

    companion object {
        @JvmStatic
        fun initialize(context: Context) {
            // Calls made after initialization do nothing, so the multiprocess setting below is
            // applied only once.
            if (!AudienceNetworkAds.isInitialized(context)) {
                val initListener = AudienceNetworkInitializeHelper()
                val initSettingsBuilder = AudienceNetworkAds.buildInitSettings(context).withInitListener(initListener)
                initSettingsBuilder.initialize()
                // Multiprocess support is set to automatic right after initialization is
                // requested.
                AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO)
            }
        }
    }
}
