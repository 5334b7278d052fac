/*
 * A single-method functional interface, so callers can pass a lambda for upDateFinish.
 */
package com.zentetro.nettools.api

fun interface onUpDateConnectStatus {
    fun upDateFinish()
}
