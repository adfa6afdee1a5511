/*
 * Turns a creation timestamp into a date heading for gallery groups. Simplified Chinese uses a
 * numeric year-month-day string, and every other language uses the medium English date style.
 */
@file:JvmName("SmartGalleryItemDataKt")

package com.melsatra.insta360.editor.smart.choose.data

import com.melsatra.insta360.frameworks.model.Language
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun getTimeTitle(time: Long): String {
    val createCalendar = Calendar.getInstance()
    createCalendar.timeInMillis = time
    val today = FrameworksSystemUtils.today()

    val title: String
    if (LanguageManager.getInstance()
            .isCurrentLanguage(Language.SIMPLIFIED_CHINESE)
    ) {
        val format =
            SimpleDateFormat("yyyy-MM-dd").format(createCalendar.time)
        // For the current year, the text up to and including the first hyphen is cut off, so a
        // "yyyy-MM-dd" string becomes "MM-dd". Earlier years keep the full string.
        title = if (today[Calendar.YEAR] == createCalendar[Calendar.YEAR]) {
            val index = format.indexOf("-")
            format.substring(index + 1)
        } else {
            format
        }
    } else {
        val df =
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH)
        title = df.format(createCalendar.time)
    }
    return title
}
