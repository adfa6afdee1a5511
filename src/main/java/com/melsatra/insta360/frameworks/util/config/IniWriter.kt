/*
 * Buffers each item as a key=value line, then on endSerialize joins the lines with platform line
 * separators and replaces the whole file.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.BufferedWriter
import java.io.File
import java.io.StringWriter

class IniWriter(override var file: File) : ConfigWriter {

    /**
     * Created in beginSerialize, so writeItem or endSerialize before it throws.
     */
    lateinit var outPutLines: ArrayList<String>

    override fun beginSerialize() {
        outPutLines = arrayListOf()
    }

    override fun writeItem(item: Item) {
        outPutLines.add("${item.key}=${item.value}")
    }

    override fun endSerialize() {
        val stringBuilder = StringWriter()
        val writer = BufferedWriter(stringBuilder,8192)
        outPutLines.forEach {
            writer.write(it)
            writer.newLine()
        }
        writer.flush()
        val all = stringBuilder.buffer.toString()
        file.writeText(all)
    }
}
