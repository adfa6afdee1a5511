/*
 * Screen contract for speed editing: start within a min/max range, stop, toggle confirm, and
 * delete or refresh info.
 */
package com.melsatra.insta360.editor.function.speed

interface ISpeedView {

    fun startEditSpeed(min: Long, max: Long)

    fun stopEditSpeed()

    fun setSpeedEditSureEnabled(enabled: Boolean)

    fun onDeleteSpeedInfo()

    fun updateSpeedInfo()
}
