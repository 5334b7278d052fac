package com.zentetro.nettools.api

/**
 * Callback for the app config sync at start-up.
 */
interface onInitAppConfigFinish {
    fun onFinish(statue: STATUS)

    enum class STATUS {
        SUCCESS, ERROR
    }
}
