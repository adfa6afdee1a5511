/*
 * Formats a millisecond duration as zero-padded minutes and seconds, rounded to the nearest
 * second; for example, 59600 ms gives "01:00".
 */
package com.melsatra.insta360.album.mvp.view.go.util

object DurationUtils {

    fun getShowTime(duration: Long): String {
        if (duration <= 0) {
            return "00:00"
        }
        val second_dou = duration / 1000f
        val minute = Math.round(second_dou) / 60
        val second = Math.round(second_dou) % 60
        return (if (minute < 10) "0" else "") + minute + ":" + (if (second < 10) "0" else "") + second
    }

}
