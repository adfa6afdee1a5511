/*
 * Collects items into a fresh JSON object and writes it on endSerialize, where a repeated key
 * keeps its last value.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File
import org.json.JSONObject

class JsonWriter(override var file: File) : ConfigWriter {

    lateinit var result: JSONObject

    override fun beginSerialize() {
        result = JSONObject()
    }

    override fun endSerialize() {
        file.writeText(result.toString())
    }

    override fun writeItem(item: Item) {
        result.put(item.key, item.value)
    }
}
