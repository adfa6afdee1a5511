/*
 * Base type for editor transitions, each of which holds an icon resource, a display name and a
 * CutScene.Type. getMaterialTransition maps a cut scene back to its singleton.
 */
package com.melsatra.insta360.editor.model.data

import com.melsatra.insta360.frameworks.ui.player.params.CutScene

/**
 * The protected constructor lets only subclasses create instances. Here those subclasses are the
 * objects in this package, so each type has one shared value.
 */
open class MaterialTransition protected constructor(
    val icon: Int,
    val name: String,
    val cutSceneType: CutScene.Type
) {

    companion object {
        fun getMaterialTransition(cutScene: CutScene): MaterialTransition {
            // The when has no else branch, so a new CutScene.Type fails to compile until it is
            // mapped here. For example, a scene of type BLUR_MOVE yields
            // BlurMoveMaterialTransition.
            return when (cutScene.type) {
                CutScene.Type.NONE -> NoneMaterialTransition
                CutScene.Type.BLUR_SLIDE_TOP -> BlurSlideTopMaterialTransition
                CutScene.Type.BLUR_SLIDE_LEFT -> BlurSlideLeftMaterialTransition
                CutScene.Type.BLUR_ZOOM_IN -> BlurZoomInMaterialTransition
                CutScene.Type.BLUR_ZOOM_OUT -> BlurZoomOutMaterialTransition
                CutScene.Type.BLUR_ROTATION -> BlurRotationMaterialTransition
                CutScene.Type.BLUR_MOVE -> BlurMoveMaterialTransition
                CutScene.Type.BASIC_FADE_IN_FADE_OUT -> BasicFadeInFadeOutMaterialTransition
                CutScene.Type.MASK_SLICE_FOUR_BLOCKS -> MaskSliceFourBlocksMaterialTransition
                CutScene.Type.BLUR_LEFT_SLIDE_WIGGLE -> BlurLeftSlideWiggleTransition
                CutScene.Type.BLUR_TOP_SLIDE_WIGGLE -> BlurTopSlideWiggleTransition
            }
        }
    }
}
