/*
 * Turns a value of type T into a string path.
 */
package com.melsatra.insta360.frameworks.export.thumb

interface ThumbPathGenerator<T> {
    fun generatePath(data: T): String
}
