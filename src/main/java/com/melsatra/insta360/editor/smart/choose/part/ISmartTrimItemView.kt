/*
 * Lets a smart-trim item show the trim start time it is given.
 */
package com.melsatra.insta360.editor.smart.choose.part

interface ISmartTrimItemView {
    fun setTrimStartText(trimStartTime: Long)
}
