/*
 * Declares setters that push playback and render options into an implementer: image fusion,
 * dashboard overlay toggles and units, view constraint, stabilization type, offset protection, LUT
 * filter and ratio. Each takes one value and returns nothing, so callers cannot see whether a
 * setting was applied.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem

interface Configurable {
    fun setImageFusionOn(on: Boolean)
    fun setDashBoardUnitSystem(unitSystem: UnitSystem)
    fun setDashBoardSpeedEnabled(enable: Boolean)
    fun setDashBoardDistanceEnabled(enable: Boolean)
    fun setDashBoardElevationEnabled(enable: Boolean)
    fun setDashBoardGradeEnabled(enable: Boolean)
    fun setDashBoardTrackEnabled(enable: Boolean)
    fun setDashBoardDirectionEnabled(enable: Boolean)
    fun setConstraint(constraint: Constraint)
    /**
     * A plain Int, so the implementer decides which values are accepted.
     */
    fun setStabType(stabType: Int)
    fun setProtectOffsetOn(on: Boolean)
    fun setLutFilter(lutFilter: LutFilter)
    fun setRatio(ratio: Ratio)
}
