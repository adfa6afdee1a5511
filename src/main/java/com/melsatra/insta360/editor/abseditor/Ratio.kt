/*
 * Width/height pair that round-trips through a two-element int array.
 */
package com.melsatra.insta360.editor.abseditor

data class Ratio(val w: Int, val h: Int) {
    fun toArray() = intArrayOf(w, h)


    companion object {
        // Reads only indices 0 and 1, so an array shorter than two throws.
        inline fun from(arr: IntArray) = Ratio(arr[0], arr[1])

        val INVALID = Ratio(-1, -1)
    }


}
