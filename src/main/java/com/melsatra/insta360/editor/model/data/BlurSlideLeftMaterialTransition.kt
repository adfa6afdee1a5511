/*
 * One fixed instance for BLUR_SLIDE_LEFT, carrying its selector drawable and localized name.
 * getMaterialTransition resolves any cut scene of that type to it.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

object BlurSlideLeftMaterialTransition : MaterialTransition(
    R.drawable.editor_project_transition_blur_slide_left_selector,
    FrameworksStringUtils.getInstance().getString(R.string.editor_project_transition_blur_slide_left),
    CutScene.Type.BLUR_SLIDE_LEFT
)
