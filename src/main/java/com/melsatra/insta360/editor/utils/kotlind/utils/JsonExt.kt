/*
 * Gson wrappers that log failures through a lazily created logger and never throw. Serialising
 * yields an empty string for null input or errors. Parsing yields null, or a caller-supplied
 * default, for blank input or errors.
 */
package com.melsatra.insta360.editor.utils.kotlind.utils

import com.melsatra.insta360.frameworks.log.Logger
import com.google.gson.Gson

/**
 * json扩展函数
 */

private val sLogger by lazy { Logger.getLogger("parseJson") }

/**
 * 默认生成Json字符串
 */
fun toJson(data: Any?): String {
    // An empty result means either null input or a failure; callers cannot tell which.
    if (data == null) {
        return ""
    }
    return try {
        Gson().toJson(data)
    } catch (e: Exception) {
        sLogger.d("toJson exception $e")
        ""
    }
}

/**
 * 转成Json字符串
 */
fun toJson(gson: Gson, data: Any?): String {
    if (data == null) {
        return ""
    }
    return try {
        gson.toJson(data)
    } catch (e: Exception) {
        sLogger.d("toJson exception $e")
        ""
    }
}

/**
 * 默认Json为对象
 */
fun <T> parseJson(data: String?, clazz: Class<T>): T? {
    // A new Gson instance is built on each call.
    return parseJson(Gson(), data, clazz)
}

/**
 * Json为对象
 */
fun <T> parseJson(gson: Gson, data: String?, clazz: Class<T>): T? {
    if (data.isNullOrBlank()) {
        return null
    }
    try {
        return gson.fromJson(data, clazz)
    } catch (e: Exception) {
        sLogger.d("parse json exception clazz:" + clazz.name + " exception:" + e)
        return null
    }
}

fun <T> parseJsonOrDefault(gson: Gson, data: String?, clazz: Class<T>, defT: T): T {
    if (data.isNullOrBlank()) {
        return defT
    }

    // Also falls back to defT when Gson returns null, for example for the literal text "null".
    return parseJson(gson, data, clazz) ?: defT
}
