/*
 * Parses the whole file as one JSON object at construction. It turns each top-level entry into an
 * item in the order the key iterator gives. nextItem then returns them one per call until null.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File
import org.json.JSONObject

class JsonReader(override var file: File) : ConfigReader {

    val obj = JSONObject(file.readText())

    val items: ArrayList<Item> = arrayListOf()
    var index = 0

    init {
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = obj.getString(key)
            items.add(Item(key, value))
        }
    }

    override fun nextItem(): Item? {
        if (index < items.size) {
            val res = items[index]
            index++
            return res
        }
        return null
    }
}
