/*
 * Factory that builds a LocalModel from the context and the three repositories it was constructed
 * with.
 */
package com.zentetro.nettools.viewmodel.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.viewmodel.LocalModel

class LocalModelFactory constructor(
    private val context: Context,
    private val connectRepository: ConnectRepository,

    private val adsRepository: AdsRepository2FB,

    private val configRepository: ConfigRepository
):ViewModelProvider.NewInstanceFactory(){


    @SuppressWarnings("unchecked")
    override fun<T : ViewModel> create(modelClass: Class<T>): T{

        // Every create call returns a new LocalModel whatever modelClass is. Because the cast is
        // unchecked, a request for another class fails later, where the result is used.
        return (LocalModel(context,connectRepository,adsRepository,configRepository)) as T
    }
}
