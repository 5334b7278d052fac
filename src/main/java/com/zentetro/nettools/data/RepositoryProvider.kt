/*
 * Gives callers the repository instances. Each method delegates to that repository's getInstance,
 * so callers get whatever instance it holds.
 */
package com.zentetro.nettools.data

import android.content.Context
import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository

/**
 * Enables injection of data sources.
 */
object RepositoryProvider {
    fun providerAdsRepository2FB(context: Context): AdsRepository2FB {
        return AdsRepository2FB.getInstance(context)
    }

    fun providerConfigRepository(context: Context): ConfigRepository {
        return ConfigRepository.getInstance(context)
    }

    /**
     * Unlike the other two repositories, this one is obtained without a Context.
     */
    fun providerConnectInfoRepository(): ConnectRepository {
        return ConnectRepository.getInstance()
    }
}
