/*
 * Turns a transition name read from a template into a CutScene for the player. A single companion
 * function matches the name against ten fixed strings and pairs the chosen type with the given
 * duration. The class itself cannot be instantiated.
 */
package com.melsatra.insta360.editor.smart.choose.utils

import com.melsatra.insta360.frameworks.ui.player.params.CutScene

class ProjectNodeDataProxyUtil private constructor() {
    companion object {
        /**
         * Matching is exact and case-sensitive: ("blurZoomIn", 500) gives CutScene(BLUR_ZOOM_IN,
         * 500), and the duration is passed through unchecked.
         */
        fun getTransitionFromTemplate(transitionName: String?, transitionDuration: Int): CutScene {
            when (transitionName) {
                "blurSlideTop" -> {
                    return CutScene(CutScene.Type.BLUR_SLIDE_TOP, transitionDuration)
                }
                "blurSlideLeft" -> {
                    return CutScene(CutScene.Type.BLUR_SLIDE_LEFT, transitionDuration)
                }
                "blurLeftSlideWiggle" -> {
                    return CutScene(CutScene.Type.BLUR_LEFT_SLIDE_WIGGLE, transitionDuration)
                }
                "blurTopSlideWiggle" -> {
                    return CutScene(CutScene.Type.BLUR_TOP_SLIDE_WIGGLE, transitionDuration)
                }
                "blurZoomOut" -> {
                    return CutScene(CutScene.Type.BLUR_ZOOM_OUT, transitionDuration)
                }
                "blurZoomIn" -> {
                    return CutScene(CutScene.Type.BLUR_ZOOM_IN, transitionDuration)
                }
                "blurRotation" -> {
                    return CutScene(CutScene.Type.BLUR_ROTATION, transitionDuration)
                }
                "blurMove" -> {
                    return CutScene(CutScene.Type.BLUR_MOVE, transitionDuration)
                }
                "maskSliceFourBlocks" -> {
                    return CutScene(CutScene.Type.MASK_SLICE_FOUR_BLOCKS, transitionDuration)
                }
                "basicFadeInFadeOut" -> {
                    return CutScene(CutScene.Type.BASIC_FADE_IN_FADE_OUT, transitionDuration)
                }
                else -> {
                    // A null name or any name not listed, such as "BlurZoomIn", yields NONE and
                    // drops the caller's duration, returning 0 instead.
                    return CutScene(CutScene.Type.NONE, 0)
                }
            }
        }
    }
}
