/*
 * Singleton holding the icon selector, localized name and BLUR_TOP_SLIDE_WIGGLE cut-scene type;
 * getMaterialTransition hands it back for a scene of that type.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

object BlurTopSlideWiggleTransition : MaterialTransition(
    R.drawable.editor_project_transition_blur_top_slide_wiggle_selector,
    FrameworksStringUtils.getInstance().getString(R.string.editor_project_transition_blur_top_slide_wiggle),
    CutScene.Type.BLUR_TOP_SLIDE_WIGGLE
)
