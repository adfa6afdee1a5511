package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem

/**
 * Everything defaults to off and metric, so clearAllEditEffects uses the no-argument instance as
 * the cleared state.
 */
data class DashBoardSettings(
    val speedOn: Boolean = false,
    val ElevationOn: Boolean = false,
    val DirectionOn: Boolean = false,
    val DistanceOn: Boolean = false,
    val GradeOn: Boolean = false,
    val TrackOn: Boolean = false,
    val unitSystem: UnitSystem = UnitSystem.METRIC,
){
    /**
     * The unit system does not count as a switch.
     */
    fun anySwitcherOn() = speedOn || ElevationOn || DirectionOn || DistanceOn || GradeOn || TrackOn
}
