/*
 * Turns a millisecond duration into display text: zero-padded minutes:seconds, or two-decimal
 * seconds inside a localized string resource.
 */
package com.melsatra.insta360.editor.function.utils

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import kotlin.math.roundToInt

object DurationUtils {
    fun getShowTime(duration: Long): String {
        if (duration <= 0L) {
            return "00:00"
        } else {
            // Rounds to the nearest second, so 125400 ms gives 125 s and "02:05"; minutes never
            // wrap into hours.
            val seconds = (duration / 1000f).roundToInt()
            val minutes = seconds / 60
            val resSeconds = seconds % 60
            return (if (minutes < 10) "0" else "") + "$minutes" + ":" + (if (resSeconds < 10) "0" else "") + "$resSeconds"
        }
    }

    fun getShowTimeText(duration: Long): String {
        return FrameworksStringUtils.getInstance().getString(R.string.editor_gallery_duration_text, String.format("%.2f", duration / 1000f))
    }
}
