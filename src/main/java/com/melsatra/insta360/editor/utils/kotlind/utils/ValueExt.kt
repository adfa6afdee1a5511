package com.melsatra.insta360.editor.utils.kotlind.utils

/** The string of this string resource id. */
val Int.s: String
    get() = getS(this)

fun String.parseColor(): Int = parseColor(this)

/** The number this text holds, or 0. */
fun String?.parseInt(): Int = toIntOrDefault(0)

fun holdUntilDay(time: Long): Long = time.holdUntilDay()

fun parseTime(time: Long): String = time.parseTime()
