package com.melsatra.insta360.frameworks.util.config

import java.io.File

class IniReader(override var file: File) : ConfigReader {
    val items: ArrayList<Item> = arrayListOf()
    var index = 0

    /**
     * Reads the whole file up front. A line is split at its first "=", so "a=b=c" gives key "a"
     * and value "b=c", and nothing is trimmed.
     */
    init {
        file.readLines().forEach {
            val split = it.split("=", limit = 2)
            if (split.size == 2) {
                val item = Item(split[0], split[1])
                items.add(item)
            }
        }
    }

    /**
     * A single pass, because index is never reset.
     */
    override fun nextItem(): Item? {
        if (index < items.size) {
            val res = items[index]
            index++
            return res
        }
        return null
    }
}
