/*
 * Callback that receives a list of AdsInfo on success, or a bare failure signal.
 */
package com.zentetro.nettools.api

import com.zentetro.nettools.dao.AdsInfo

interface AdsConfigListenerInterface {
    fun onSuccess(adsInfoList: List<AdsInfo>)
    fun onFailed()
}
