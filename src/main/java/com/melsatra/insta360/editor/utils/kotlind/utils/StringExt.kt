/*
 * String helpers for colour parsing with a fallback, null-or-blank defaults, safe integer
 * conversion, and resource lookup through FrameworksStringUtils.
 */
package com.melsatra.insta360.editor.utils.kotlind.utils

import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.StringRes

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * 解析颜色，默认颜色为黑色
 */
fun parseColor(color: String): Int {
    return parseColor(color, Color.BLACK)
}

fun parseColor(colorS: String, @ColorInt defColor: Int): Int {
    var color = colorS
    // A 0x prefix is rewritten to #, so "0xFF0000" becomes "#FF0000", which Color.parseColor
    // accepts. Unparseable text returns defColor.
    if (color.toLowerCase().startsWith("0x")) {
        color = "#" + color.substring(2)
    }
    return try {
        Color.parseColor(color)
    } catch (e: Exception) {
        defColor
    }
}

fun String?.getReal(def: String = ""): String {
    // Blank counts as missing, so "  " returns def.
    if (isNullOrBlank()) {
        return def
    }
    return this!!
}

fun String?.toIntOrDefault(def: Int = 0): Int {
    if (isNullOrBlank()) {
        return def
    }
    // Text such as "1.5", or a number outside Int range, fails toInt and returns def.
    return try {
        this!!.toInt()
    } catch (e: Exception) {
        def
    }
}

/**
 * 获取字符串
 */
fun getS(@StringRes id: Int): String {
    return FrameworksStringUtils.getInstance().getString(id)
}

/**
 * 获取字符串
 */
fun getS(@StringRes id: Int, vararg formatArgs: Any): String {
    // Unlike the single-argument getS, any exception from lookup or formatting here yields an
    // empty string.
    return try {
        FrameworksStringUtils.getInstance().getString(id, *formatArgs)
    } catch (e: Exception) {
        ""
    }
}
