/*
 * Wraps android.util.Log so that every message passes through one switch. Each level function
 * writes only when isDebug is true and the message is non-null, using either the fixed default tag
 * or a caller-supplied one. Because isDebug starts false, nothing is logged until a caller sets
 * it. The class is never instantiated and is used only through its companion.
 */
package com.zentetro.nettools.utils

import android.util.Log

class LogUtils private constructor() {

    companion object {
        // log标识
        private const val TAG = "HEHEVPN"

        /**
         * Read by every log call, so flipping it turns all levels on or off together.
         */
        var isDebug = false

        fun d(msg: String?) {
            if (isDebug) {
                // A null message is dropped silently instead of being logged as text.
                msg?.let {
                    Log.d(TAG, it)
                }
            }
        }

        fun d(tag: String, msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.d(tag, it)
                }
            }
        }

        fun e(msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.e(TAG, it)
                }
            }
        }

        fun e(tag: String, msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.e(tag, it)
                }
            }
        }

        fun i(msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.i(TAG, it)
                }
            }
        }

        fun i(tag: String, msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.i(tag, it)
                }
            }
        }

        fun v(msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.v(TAG, it)
                }
            }
        }

        fun v(tag: String, msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.v(tag, it)
                }
            }
        }

        fun w(msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.w(TAG, it)
                }
            }
        }

        fun w(tag: String, msg: String?) {
            if (isDebug) {
                msg?.let {
                    Log.w(tag, it)
                }
            }
        }
    }

    // 禁止实例化
    init {
        // Throwing here makes the private constructor fail even when it is reached through
        // reflection.
        throw UnsupportedOperationException("cannot be instantiated")
    }
}
