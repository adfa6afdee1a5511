/*
 * A setting item with an on/off state, false unless given a default, plus a callback for the
 * resulting Boolean.
 */
package com.melsatra.insta360.editor.single.player.setting

open class SwitchItem(id: Int, iconRes: Int, name: String, confirmLambda: ((Boolean, (() -> Unit), (() -> Unit)) -> Unit)?, var resultLambda: ((Boolean) -> Unit)?, var defaultValue: Boolean = false) : SettingItem(id, iconRes, name, confirmLambda)
