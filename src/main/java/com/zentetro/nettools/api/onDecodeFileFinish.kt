/*
 * Completion callback carrying proxyType, oldfile and a STATUS outcome, all of them nullable.
 */
package com.zentetro.nettools.api

interface onDecodeFileFinish {
    fun onFinish(proxyType: Int?, oldfile: String?, statue: STATUS?)
    enum class STATUS {
        BUSYERROR, SUCCESS, JSONERROR, LINKERROR, FILENULLERROR
    }
}
