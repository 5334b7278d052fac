/*
 * Completion callback for status updates whose upDateFinish does nothing.
 */
package com.zentetro.nettools.ui.fragment.main

import com.zentetro.nettools.api.onUpDateConnectStatus

internal class StartVpnCallback : onUpDateConnectStatus {
    override fun upDateFinish() {
    }
}
