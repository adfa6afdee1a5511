/*
 * File checks that return false or an empty array instead of throwing: existence with non-zero
 * length, plain existence, and a filtered listing.
 */
package com.melsatra.insta360.editor.utils.kotlind.utils

import java.io.File

/**
 * 文件操作扩展函数
 */

/**
 * 是否是有用的文件
 */
fun isUsefulFile(path: String?): Boolean {
    return try {
        // A null path throws here and is caught, so it yields false.
        val file = File(path!!)
        file.exists() && file.length() > 0
    } catch (e: Exception) {
        false
    }
}

/**
 * 是否是存在的文件
 */
fun isExistFile(path: String?): Boolean {
    return File(path.getReal()).exists()
}

/**
 * 安全地获取子文件，加过滤
 */
fun File.listFilesSafe(): Array<File> {
    if (exists()) {
        val files = listFiles() ?: arrayOf()
        return files.filter {
            // listFiles gives null for non-directories or on I/O errors. Only non-directory
            // entries other than temp.jpg are kept.
            !it.isDirectory && it.name != "temp.jpg"
        }.toTypedArray()
    }
    return arrayOf()
}
