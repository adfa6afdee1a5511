package com.melsatra.insta360.editor.utils.kotlind.utils

import android.os.SystemClock

/**
 * Tells whether a call comes within [interval] ms of the last one that was let through.
 */
class TooFastChecker {
    private var last = 0L

    @JvmOverloads
    fun isTooFast(interval: Long = 500): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < interval) {
            return true
        }
        last = now
        return false
    }
}
