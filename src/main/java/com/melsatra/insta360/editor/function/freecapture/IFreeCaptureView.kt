/*
 * Declares what the free-capture screen offers: view finder control, reading the centre and
 * long-press positions, roll editing, little-star mode, smart tracking, gesture distance and field
 * of view, and export at a set size.
 */
package com.melsatra.insta360.editor.function.freecapture

import com.melsatra.insta360.frameworks.ui.player.params.Record

interface IFreeCaptureView {

    fun setViewFinderEnable(enabled: Boolean)

    fun setViewFinderControllerValue(value: Float)

    fun getCenterPositionValues(): DoubleArray

    /**
     * The result is nullable, so callers must handle the case where no long-press position is
     * returned.
     */
    fun getLongPressEventAxis(): FloatArray?

    fun showRollEdit(currentRecord: Record)

    fun hideRollEdit()

    fun resetViewAngle()

    fun enterViewFinder()

    fun enterFreeCaptureMenu()

    fun leaveViewFinder()

    fun enterViewFinderLittleStarMode(offsetX: Double, offsetY: Double)

    fun leaveViewFinderLittleStarMode()

    fun startSmartTrack(point: FloatArray)

    fun stopSmartTrack()

    fun setGestureDistance(distance: Double)

    fun setGestureFov(fov: Double)

    fun export(dstPath: String, width: Int, height: Int)
}
