/*
 * Accepts a path string when java.io.File reports that it exists, which is true for directories as
 * well as files.
 */
package com.melsatra.insta360.editor.model.converter

import java.io.File

/**
 * 此 validator 检测是否本地文件存在
 */
object LocalUrlValidator : DataValidator<String> {

    override fun isValidated(data: String): Boolean {
        return File(data).exists()
    }
}
