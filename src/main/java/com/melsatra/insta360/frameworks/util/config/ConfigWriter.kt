/*
 * Receives items between beginSerialize and endSerialize and writes them to a file.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File

interface ConfigWriter {
    fun beginSerialize()
    fun writeItem(item: Item)
    fun endSerialize()
    var file: File
}
