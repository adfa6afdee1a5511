/*
 * A clickable settings row; resultLambda runs on click, and value fills a secondary text.
 */
package com.melsatra.insta360.editor.single.player.setting

open class NormalItem(
        id: Int,
        iconRes: Int,
        name: String,
        confirmLambda: ((Boolean, confirmResultLambda: () -> Unit, cancelLambda: () -> Unit) -> Unit)?,
        var resultLambda: (() -> Unit)?,
        val value: String? = null
    ) : SettingItem(id, iconRes, name, confirmLambda)
