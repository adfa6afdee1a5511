/*
 * Pauses playback, hides the pivot add button and locks the progress bar, then opens the
 * smart-track editor, using a recorded long press position as its screen position when one exists.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import java.util.Arrays

/**
 * 智能追踪状态
 */
class SmartTrackState internal constructor(private val outer: NormalStateFactory,
                                           code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.pause()
        outer.player.setAddPivotPointVisible(false)
        outer.player.progressBar.isEnabled = false
        // 存在长按位置时，以该位置作为智能追踪的屏幕坐标
        val leftTopPosition = floatArrayOf(-1f, -1f)
        if (!Arrays.equals(outer.player.longPressEventAxis, leftTopPosition)) {
            outer.player.smartTrackEditor.setSmartTrackScreenPos(outer.player.longPressEventAxis)
        }
        // 进入智能追踪状态
        if (!outer.player.smartTrackEditor.enter()) {
            //不能进入智能追踪编辑模式时，切回状态0
            outer.player.stateController.switchToState(0)
        }
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        // 切换到状态6时不退出智能追踪编辑
        if (toState.code != 6) {
            outer.player.smartTrackEditor.leave()
        }
    }
}
