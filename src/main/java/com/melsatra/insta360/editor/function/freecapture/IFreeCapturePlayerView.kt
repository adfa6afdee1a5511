/*
 * Adds a stabilization type query, a view-angle reset and applying an edited Record list to the
 * base player view contract.
 */
package com.melsatra.insta360.editor.function.freecapture

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.params.Record

interface IFreeCapturePlayerView : IPlayerView {

    fun getStabType(): Int

    fun resetViewAngle()

    fun applyRecordListEdit(recordList: List<Record>)
}
