/*
 * Holds the dashboard overlay toggles and unit system as one immutable value. Editors replace the
 * whole value through copy.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem

data class DashBoardSettings(
    val speedOn: Boolean = false,
    val elevationOn: Boolean = false,
    val directionOn: Boolean = false,
    val distanceOn: Boolean = false,
    val gradeOn: Boolean = false,
    val trackOn: Boolean = false,
    val unitSystem: UnitSystem = UnitSystem.METRIC,
){
    /**
     * The unit system is ignored here; only the six toggles count.
     */
    fun anySwitcherOn() = speedOn || elevationOn || directionOn || distanceOn || gradeOn || trackOn
}
