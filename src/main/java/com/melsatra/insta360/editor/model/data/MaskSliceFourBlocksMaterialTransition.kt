/*
 * Singleton pairing the four-block mask slice icon selector and localized label with
 * MASK_SLICE_FOUR_BLOCKS; getMaterialTransition returns it for scenes of that type.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

object MaskSliceFourBlocksMaterialTransition : MaterialTransition(
    R.drawable.editor_project_transition_mask_slice_four_blocks_selector,
    FrameworksStringUtils.getInstance().getString(R.string.editor_project_transition_mask_slice_four_blocks),
    CutScene.Type.MASK_SLICE_FOUR_BLOCKS
)
