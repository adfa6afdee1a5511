/*
 * Contract for a trim view: duration text, start and end selection, and beginning or ending a
 * trim.
 */
package com.melsatra.insta360.editor.function.trim

interface ITrimItemView {

    fun setTrimDurationText(text: String)

    fun setTrimStartSelected()

    fun setTrimEndSelected()

    fun enterTrimStart()

    fun beginTrim(start:Long)

    fun isEditingTrim(): Boolean

    fun endTrim(end: Long)
}
