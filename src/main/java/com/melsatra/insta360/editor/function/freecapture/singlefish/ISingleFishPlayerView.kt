/*
 * Player contract for single-fish free capture: the base operations, an angle reset, applying
 * records, and a centre position.
 */
package com.melsatra.insta360.editor.function.freecapture.singlefish

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.params.Record

interface ISingleFishPlayerView : IPlayerView {

    fun resetViewAngle()

    fun applyRecordListEdit(recordList: List<Record>)

    fun getCenterPositionValues(): DoubleArray
}
