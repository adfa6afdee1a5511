/*
 * Adds to the progress view so a trim bar can show thumb time and speed text.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.function.base.view.IProgressView

interface ISmartTrimProgressBar : IProgressView {
    fun updateThumbProgressBarTime(thumbProgressBarTime: Long)

    fun updateSpeedInfo(info: String)
}
