/*
 * Drives which overlay views of a video player screen are shown and which player gestures are
 * active, all from one integer state. A caller passes a companion constant to switchToState. The
 * switch checks the move with transformValid, applies that state's visibilities, gesture flags,
 * pause calls and container padding, and only then records currentState. setCurViewMode should run
 * before the edit or filter states are entered, because setPlayerViewState reads viewMode at the
 * moment of the switch.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import android.view.View
import android.view.ViewGroup
import com.melsatra.insta360.editor.widget.FakeDragView
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

/**
 * The nullable views are touched only through ?. calls, so a layout without bottom bars or the
 * drag overlay still switches state. isRecycle turns off horizontal dragging on fakeDragView in
 * both normal states.
 */
class GoVideoPlayerStateSwitcher(
    val bottomNormal: View?,
    val bottomEdit: View?,
    val fakeDragView: FakeDragView?,
    val mPlayerView: VideoPlayerView,
    val mNormalPlayerContainer: ViewGroup,
    val mOperationMenu: View,
    val mFilterLayout: View,
    val progressBar: View,
    val debugView: View,
    val topNormal: View,
    val topEdit: View,
    val isLocal: Boolean,
    val isRecycle: Boolean,
    val maskView: View,
) : UIStateSwitcher {
    /**
     * Read only by setPlayerViewState, so a change here takes effect at the next switch, not at
     * once.
     */
    private var viewMode: ViewMode? = null

    companion object {
        val sLogger: Logger = Logger.getLogger("GoVideoPlayerStateSwitcher")

        /**
         * Computed once, when the class is loaded, with FrameworksSystemUtils.dp2px. Only the
         * edit-style padding in setPlayerViewState uses them.
         */
        val paddingLeft = FrameworksSystemUtils.dp2px(62f)
        val paddingRight = FrameworksSystemUtils.dp2px(62f)
        val paddingTop = FrameworksSystemUtils.dp2px(72f)
        val paddingBottom = FrameworksSystemUtils.dp2px(196f)

        /**
         * STATE_HIDDEN is also the starting value of currentState, so the first switch to any
         * state is checked against HIDDEN.
         */
        const val STATE_HIDDEN = -1
        const val STATE_NORMAL_PAUSE = 0
        const val STATE_NORMAL_PLAY = 1
        const val STATE_EDIT = 2
        const val STATE_FREE_CAPTURE = 3
        const val STATE_FILTER = 4
    }

    /**
     * Written only after a successful switch, so a refused switch leaves it unchanged.
     */
    var currentState: Int = STATE_HIDDEN
        private set

    /**
     * Unlike switchToState, this does not let a state switch to itself, so
     * canSwitchTo(STATE_FREE_CAPTURE) is false while already in STATE_FREE_CAPTURE.
     */
    fun canSwitchTo(state: Int): Boolean = transformValid(currentState, state)

    fun isNormalState(): Boolean = currentState == STATE_NORMAL_PAUSE || currentState == STATE_NORMAL_PLAY

    /**
     * A value outside the constants matches no branch, yet it still passes the check, is stored
     * and returns true without touching any view.
     */
    override fun switchToState(state: Int): Boolean {

        // Re-entering the current state skips transformValid, so STATE_FREE_CAPTURE can be
        // reapplied. From STATE_EDIT, a request for STATE_FREE_CAPTURE fails both tests and
        // returns false with no view changed.
        if (currentState == state || transformValid(currentState, state)) {
            when (state) {
                // Paused normal view: the top and bottom bars, mask, menu, progress bar and debug
                // view show. Player gestures are off, so drags go to fakeDragView.
                STATE_NORMAL_PAUSE -> {
                    topNormal.visibility = View.VISIBLE
                    maskView.visibility = View.VISIBLE
                    bottomNormal?.visibility = View.VISIBLE

                    topEdit.visibility = View.INVISIBLE
                    bottomEdit?.visibility = View.INVISIBLE

                    fakeDragView?.visibility = View.VISIBLE
                    fakeDragView?.setEnabledHorizontalGesture(!isRecycle)
                    mPlayerView.setGestureEnabled(false)
                    mPlayerView.setGestureVerticalEnabled(false)
                    mPlayerView.setGestureHorizontalEnabled(false)
                    mOperationMenu.visibility = View.VISIBLE
                    mFilterLayout.visibility = View.INVISIBLE
                    setPlayerViewState(false)
                    progressBar.visibility = View.VISIBLE
                    debugView.visibility = View.VISIBLE
                }
                // Same gesture setup as the paused state, but every overlay is hidden so the video
                // plays unobstructed.
                STATE_NORMAL_PLAY -> {
                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    bottomNormal?.visibility = View.INVISIBLE

                    topEdit.visibility = View.INVISIBLE
                    bottomEdit?.visibility = View.INVISIBLE

                    fakeDragView?.visibility = View.VISIBLE
                    fakeDragView?.setEnabledHorizontalGesture(!isRecycle)
                    mPlayerView.setGestureEnabled(false)
                    mPlayerView.setGestureVerticalEnabled(false)
                    mPlayerView.setGestureHorizontalEnabled(false)
                    mOperationMenu.visibility = View.INVISIBLE
                    mFilterLayout.visibility = View.INVISIBLE
                    setPlayerViewState(false)
                    progressBar.visibility = View.INVISIBLE
                    debugView.visibility = View.INVISIBLE
                }
                // The only state that hands gestures to the player itself, after fakeDragView is
                // removed with GONE so it cannot take the touches.
                STATE_FREE_CAPTURE -> {
                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    bottomNormal?.visibility = View.INVISIBLE

                    topEdit.visibility = View.INVISIBLE
                    bottomEdit?.visibility = View.INVISIBLE

                    fakeDragView?.visibility = View.GONE
                    fakeDragView?.setEnabledHorizontalGesture(false)
                    mOperationMenu.visibility = View.INVISIBLE
                    mFilterLayout.visibility = View.INVISIBLE
                    mPlayerView.setGestureEnabled(true)
                    mPlayerView.setGestureVerticalEnabled(true)
                    mPlayerView.setGestureHorizontalEnabled(true)
                    // Playback stops whenever the player takes over gestures. Filter and edit also
                    // pause.
                    mPlayerView.pause()
                    setPlayerViewState(false)
                    progressBar.visibility = View.VISIBLE
                    debugView.visibility = View.INVISIBLE
                }
                // Differs from edit only in showing mFilterLayout instead of bottomEdit.
                STATE_FILTER -> {

                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE

                    topEdit.visibility = View.VISIBLE

                    bottomNormal?.visibility = View.INVISIBLE

                    bottomEdit?.visibility = View.INVISIBLE

                    fakeDragView?.visibility = View.GONE
                    mPlayerView.setGestureEnabled(false)
                    mPlayerView.setGestureVerticalEnabled(false)
                    mPlayerView.setGestureHorizontalEnabled(false)
                    mPlayerView.pause()
                    // GONE, not INVISIBLE, so the menu frees its layout space while the padded
                    // player container is shown.
                    mOperationMenu.visibility = View.GONE
                    mFilterLayout.visibility = View.VISIBLE
                    setPlayerViewState(true)
                    progressBar.visibility = View.VISIBLE
                    debugView.visibility = View.INVISIBLE
                }
                STATE_EDIT -> {

                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    bottomNormal?.visibility = View.INVISIBLE

                    topEdit.visibility = View.VISIBLE
                    bottomEdit?.visibility = View.VISIBLE

                    fakeDragView?.visibility = View.GONE
                    mPlayerView.setGestureEnabled(false)
                    mPlayerView.setGestureVerticalEnabled(false)
                    mPlayerView.setGestureHorizontalEnabled(false)
                    mPlayerView.pause()
                    mOperationMenu.visibility = View.GONE
                    mFilterLayout.visibility = View.INVISIBLE
                    setPlayerViewState(true)
                    progressBar.visibility = View.VISIBLE
                    debugView.visibility = View.INVISIBLE
                }
                // Leaves no overlay visible and all gestures off. Unlike the other non-playing
                // states, it does not call pause.
                STATE_HIDDEN -> {
                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    bottomNormal?.visibility = View.INVISIBLE

                    topEdit.visibility = View.INVISIBLE
                    bottomEdit?.visibility = View.INVISIBLE

                    fakeDragView?.visibility = View.GONE
                    mPlayerView.setGestureEnabled(false)
                    mPlayerView.setGestureVerticalEnabled(false)
                    mPlayerView.setGestureHorizontalEnabled(false)
                    mOperationMenu.visibility = View.INVISIBLE
                    mFilterLayout.visibility = View.INVISIBLE
                    setPlayerViewState(false)
                    progressBar.visibility = View.INVISIBLE
                    debugView.visibility = View.INVISIBLE
                }
            }
            // One layout request on topNormal, made after all the visibility changes, instead of
            // one per view.
            topNormal.requestLayout()
            currentState = state
            return true
        }
        return false
    }

    /**
     * 记录当前视图模式，编辑状态下据此调整播放窗口边距
     */
    fun setCurViewMode(viewMode: ViewMode?) {
        this.viewMode = viewMode
    }

    /**
     * 设置流播放窗口状态
     */
    private fun setPlayerViewState(edit: Boolean) {
        sLogger.fi("[setPlayerViewState] edit = $edit")
        if (edit) {
            // A null viewMode or a null name counts as not 9X16.
            val is9V16Mode = viewMode?.viewModeName?.contains("9X16") ?: false
            if (is9V16Mode) {
                // A 9X16 mode also insets the sides, giving 62dp left and right, 72dp top and
                // 196dp bottom, so the tall frame stays clear of the edit bars.
                mNormalPlayerContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            } else {
                // Other modes keep the full width and inset only the top (72dp) and bottom
                // (196dp).
                mNormalPlayerContainer.setPadding(0, paddingTop, 0, paddingBottom)
            }
            sLogger.fi("[setPlayerViewState] 切换到编辑状态")
        } else {
            // The normal, free-capture and hidden states clear all padding, so the player fills
            // its container.
            mNormalPlayerContainer.setPadding(0, 0, 0, 0)
            sLogger.fi("[setPlayerViewState] 切换到正常状态")
        }
    }


    /**
     * Refuses only three moves: edit to free capture, free capture to edit, and free capture to
     * itself. Every other pair, including unknown values, is allowed.
     */
    private fun transformValid(from: Int, to: Int): Boolean {
        return !((from == STATE_EDIT && to == STATE_FREE_CAPTURE) ||
                (from == STATE_FREE_CAPTURE && to == STATE_EDIT) ||
                (from == STATE_FREE_CAPTURE && to == STATE_FREE_CAPTURE))
    }
}
