/*
 * Wraps android.util.Log so that debug, warning and error messages go out under one tag, and only
 * when the instance was created enabled.
 */
package com.melsatra.insta360.frameworks.log

import android.util.Log

class PrefixLog(private val isEnable: Boolean, tagPrefix: PrefixEnum?, tag: String) {
    enum class PrefixEnum private constructor(val value: String) {
        PROJECT("project_"),
        SMART_PROJECT("smart_pro_"),
        THUMB("thumb_");
    }

    /**
     * An optional prefix's value is prepended to the tag, so THUMB with "load" gives "thumb_load".
     * A null prefix keeps the tag as given.
     */
    private val mTag = if (tagPrefix != null) tagPrefix.value + tag else tag

    fun d(message: String) {
        if (isEnable) {
            Log.d(mTag, message)
        }
    }

    fun w(message: String) {
        if (isEnable) {
            Log.w(mTag, message)
        }
    }

    fun e(message: String) {
        if (isEnable) {
            Log.e(mTag, message)
        }
    }
}
