package com.melsatra.insta360.frameworks.util.config

import java.io.File

/**
 * Supplies configuration key/value items from a file, one per call.
 */
interface ConfigReader {
    /**
     * 读配置文件内容
     */
    fun nextItem(): Item?

    var file: File
}
