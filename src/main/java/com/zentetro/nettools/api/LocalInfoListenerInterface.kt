/*
 * Callback that delivers one LocalInfo on success, or a bare failure signal.
 */
package com.zentetro.nettools.api

import com.zentetro.nettools.dao.LocalInfo

interface LocalInfoListenerInterface {
    fun onSuccess(localInfo: LocalInfo)
    fun onFailed()
}
