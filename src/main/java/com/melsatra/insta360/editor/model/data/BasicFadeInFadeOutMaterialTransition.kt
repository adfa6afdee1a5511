/*
 * Singleton that ties the basic fade-in/fade-out icon selector and its localized label to that
 * cut-scene type; getMaterialTransition returns it for matching scenes.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

object BasicFadeInFadeOutMaterialTransition : MaterialTransition(
    R.drawable.editor_project_transition_basic_fade_in_fade_out_selector,
    FrameworksStringUtils.getInstance().getString(R.string.editor_project_transition_basic_fade_in_fade_out),
    CutScene.Type.BASIC_FADE_IN_FADE_OUT
)
