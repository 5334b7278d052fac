/*
 * Callback with no payload, signalling only whether a refresh succeeded or failed.
 */
package com.zentetro.nettools.api

interface AdsRefrashListenerInterface {
    fun onSuccess()
    fun onFailed()
}
