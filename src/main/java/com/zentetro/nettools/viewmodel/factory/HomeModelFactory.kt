/*
 * Factory that builds a HomeModel from an Activity, the connect repository and the ads repository,
 * and keeps that Activity for each model it creates.
 */
package com.zentetro.nettools.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.viewmodel.HomeModel

class HomeModelFactory constructor(
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository2FB
):ViewModelProvider.NewInstanceFactory(){
    @SuppressWarnings("unchecked")
    override fun<T : ViewModel> create(modelClass: Class<T>): T{

        // modelClass is ignored, so request only HomeModel because the cast is unchecked.
        return (HomeModel(context,connectRepository,adsRepository)) as T
        }
}
