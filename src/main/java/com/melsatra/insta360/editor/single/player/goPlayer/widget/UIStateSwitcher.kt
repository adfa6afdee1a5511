package com.melsatra.insta360.editor.single.player.goPlayer.widget

/**
 * Switches the UI to a state given as an int code.
 */
interface UIStateSwitcher {
    /**
     * 切换界面状态
     *
     * @param state 需要切换到的状态
     * @return 是否切换成功
     */
    fun switchToState(state: Int): Boolean
}
