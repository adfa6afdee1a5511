/*
 * Contract for toggle-style controls: set the checked state and read it back.
 */
package com.melsatra.insta360.editor.single.player.setting

/**
 * 定义开关类的控件
 */
interface SwitchWidget {

    fun setChecked(checked: Boolean)

    fun isChecked(): Boolean
}
