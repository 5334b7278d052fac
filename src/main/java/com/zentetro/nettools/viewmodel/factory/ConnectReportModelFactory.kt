/*
 * Factory that gives ViewModelProvider a ConnectReportModel built from the four dependencies
 * passed to its constructor.
 */
package com.zentetro.nettools.viewmodel.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zentetro.nettools.repository.AdsRepository2FB
import com.zentetro.nettools.repository.ConfigRepository
import com.zentetro.nettools.repository.ConnectRepository
import com.zentetro.nettools.viewmodel.ConnectReportModel

class ConnectReportModelFactory constructor(
    private val context: Context,
    private val connectRepository: ConnectRepository,

    private val adsRepository: AdsRepository2FB,

    private val configRepository: ConfigRepository
):ViewModelProvider.NewInstanceFactory(){
    @SuppressWarnings("unchecked")
    override fun<T : ViewModel> create(modelClass: Class<T>): T{

        // modelClass is ignored and the result is cast unchecked, so callers must ask for
        // ConnectReportModel. A request for any other class fails only where the caller uses the
        // result.
        return (ConnectReportModel(context,connectRepository,adsRepository,configRepository)) as T
        }
}
