/*
 * Lets a caller set a player view mode and an anti-shake mode on an implementing component.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode

interface Configable {
    fun setViewMode(mode: ViewMode)

    fun setShakeMode(mode: AntiShakeMode)
}
