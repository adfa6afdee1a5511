/*
 * Date helpers that step back a number of days from a timestamp, cut timestamps to local midnight,
 * and format a timestamp for display by app language; getPreDayTime chains getPreDayDate and
 * holdUntilDay.
 */
package com.melsatra.insta360.editor.utils.kotlind.utils

import android.annotation.SuppressLint

import com.melsatra.insta360.frameworks.model.Language
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun getPreDayDate(cur:Long, days:Int):Date{
    // The current day counts as day one, so days=1 returns cur and days=7 goes back 6 × 86,400,000
    // ms.
    return Date(cur - (days - 1) * 24L * 3600 * 1000)
}

fun getPreDayTime(cur:Long, days: Int):Long{
    return getPreDayDate(cur,days).time.holdUntilDay()
}

@SuppressLint("SimpleDateFormat")
fun Long.parseTime():String{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val today = FrameworksSystemUtils.today()
    return if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
        //中文
        val format = SimpleDateFormat("yyyy-MM-dd")
        var value = format.format(calendar.time)
        //同一年不显具体年份
        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            // Drops the year and its dash: "2024-03-05" finds "-" at 4, so substring(5) gives
            // "03-05".
            val indexOf = value.indexOf("-") + 1
            value = value.substring(indexOf)
        }
        value
    } else {
        //英文
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(calendar.time)
    }

}

fun Long.holdUntilDay():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val getYear = calendar.get(Calendar.YEAR)
    val getMonth = calendar.get(Calendar.MONTH)
    val getDay = calendar.get(Calendar.DATE)
    // clear() also resets milliseconds, so the result is exact local midnight.
    calendar.clear()
    calendar.set(getYear, getMonth, getDay, 0, 0, 0)
    return calendar.timeInMillis
}
