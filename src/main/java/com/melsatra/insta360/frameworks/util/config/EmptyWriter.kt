/*
 * Accepts every serialization call and discards it, so nothing ever reaches the file.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File

class EmptyWriter(override var file: File) : ConfigWriter {
    override fun beginSerialize() {
        // nothing
    }

    override fun writeItem(item: Item) {
        // empty
    }

    override fun endSerialize() {
        // nothing
    }
}
