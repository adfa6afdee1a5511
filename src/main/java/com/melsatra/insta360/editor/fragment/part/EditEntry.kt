/*
 * Describes one edit toolbar button: its type, label and icon resources, whether it is clickable
 * or activated, and the action run on click.
 */
package com.melsatra.insta360.editor.fragment.part

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class EditEntry(
    private val editEntryType: EditEntryType,
    @StringRes val text: Int,
    @DrawableRes val icon: Int,
    val clickAble: Boolean = true,
    val isActivated: Boolean = false,
    val clickAction: () -> Unit
) {

    /**
     * -1 keeps the current text or icon, so -1 itself can never be set.
     */
    fun copy(
        @StringRes text: Int = -1,
        @DrawableRes icon: Int = -1
    ): EditEntry {
        val text = if (text == -1) this.text else text
        val icon = if (icon == -1) this.icon else icon
        return EditEntry(editEntryType, text, icon, clickAble, isActivated, clickAction)
    }
}
