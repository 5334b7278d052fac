/*
 * Builds the ViewModel factories for the splash, home, local and connect-report models, taking
 * each repository from RepositoryProvider at call time. Every call returns a new factory. The
 * splash and home factories keep the Activity they are given. The local and connect-report
 * factories use only App.applicationContext, so they hold no Activity.
 */
package com.zentetro.nettools.viewmodel

import android.app.Activity

import com.zentetro.nettools.App
import com.zentetro.nettools.data.RepositoryProvider
import com.zentetro.nettools.viewmodel.factory.ConnectReportModelFactory
import com.zentetro.nettools.viewmodel.factory.HomeModelFactory
import com.zentetro.nettools.viewmodel.factory.LocalModelFactory
import com.zentetro.nettools.viewmodel.factory.SplashModelFactory

/**
定制ViewModelProvider，直接从这里获取ViewModel
 **/



object CustomViewModelProvider {

    //初始化ViewModel
    fun providerSplashModel(context: Activity): SplashModelFactory {

        // Here the Activity is also the context given to the ads and config repositories, unlike
        // the other builders.
        return SplashModelFactory(
            context,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository2FB(context),
            RepositoryProvider.providerConfigRepository(context)
        )

    }

    //初始化ViewModel
    fun providerHomeModel(context: Activity):
            HomeModelFactory {

        // The Activity goes only to HomeModel, while the ads repository gets the application
        // context.
        return HomeModelFactory(
            context,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository2FB(App.applicationContext)
        )

    }

    //初始化ViewModel
    fun providerLocalModel():
            LocalModelFactory {

        // This builder takes no Activity parameter, and every dependency is built from the
        // application context.
        return LocalModelFactory(
            App.applicationContext,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository2FB(App.applicationContext),
            RepositoryProvider.providerConfigRepository(App.applicationContext)
        )


    }

    //初始化ViewModel
    fun providerConnectReportModel():
            ConnectReportModelFactory {

        return ConnectReportModelFactory(
            App.applicationContext,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository2FB(App.applicationContext),
            RepositoryProvider.providerConfigRepository(App.applicationContext)
        )


    }

}
