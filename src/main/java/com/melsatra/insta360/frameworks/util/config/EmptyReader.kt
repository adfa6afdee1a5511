/*
 * A reader with no items, because nextItem returns null at once.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File

class EmptyReader(override var file: File) : ConfigReader {
    override fun nextItem(): Item? = null
}
