/*
 * Singleton for having no transition, mapped from CutScene.Type.NONE. Like the other objects, its
 * label is fetched once, on first access, and then kept.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

object NoneMaterialTransition : MaterialTransition(
    R.drawable.editor_project_transition_none_selector,
    FrameworksStringUtils.getInstance().getString(R.string.editor_project_transition_none),
    CutScene.Type.NONE
)
