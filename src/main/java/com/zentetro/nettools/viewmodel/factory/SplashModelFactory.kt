/*
 * Factory that builds a SplashModel from an Activity and the connect, ads and config repositories
 * given to its constructor.
 */
package com.zentetro.nettools.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.viewmodel.SplashModel

class SplashModelFactory constructor(
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository2FB,
    private val configRepository: ConfigRepository
):ViewModelProvider.NewInstanceFactory(){

    @SuppressWarnings("unchecked")
    override fun<T : ViewModel> create(modelClass: Class<T>): T{

        // modelClass is not checked, so the unchecked cast only works when SplashModel is
        // requested. The same Activity is passed to every model created.
        return (SplashModel(context,connectRepository,adsRepository,configRepository)) as T
        }

}
