/*
 * Pauses playback and locks the progress bar for free capture, turns on horizontal gestures, and
 * sets which menu functions are allowed at the current source time. On entry, a recorded long
 * press position is moved to the center of the view. On exit, the horizontal gesture setting is
 * restored from the config. The progress bar is not re-enabled here.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import java.util.Arrays

class FreeCaptureState internal constructor(private val outer: NormalStateFactory,
                                            code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.pause()
        outer.player.setAddPivotPointVisible(false)
        outer.player.progressBar.isEnabled = false
        outer.player.playerView.setGestureHorizontalEnabled(true)
        //当前时间处于取景器或智能追踪片段时，禁用追踪和取景功能
        val inViewFinderOrSmartTrackLens = outer.player.eWork.freeCaptureDataHelper
                .isViewFinderAndSmartTrackEnabled(outer.player.progressBar.currentSrcTime)
        // Both flags come from one check, so tracking and view finding are always enabled or
        // disabled together, and the third argument is always true.
        val enableTrack = !inViewFinderOrSmartTrackLens
        val enableViewFind = !inViewFinderOrSmartTrackLens
        outer.freeCaptureMenuLayout.setFunctionEnable(enableTrack, enableViewFind, true)

        // 存在长按位置时，将该位置切换到画面中心
        val leftTopPosition = floatArrayOf(-1f, -1f)
        if (!Arrays.equals(outer.player.longPressEventAxis, leftTopPosition)) {
            outer.player.playerView.switchToCenter(outer.player.longPressEventAxis)
        }
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        outer.player.playerView.setGestureHorizontalEnabled(outer.player.featureConfig.isGestureHorizontalEnabled(outer.player.eWork))
        // Clears the long press position on every exit. SmartTrackState reads the same field.
        outer.player.longPressEventAxis = null
    }
}
