/*
 * Holds one font option for the text picker: a gravity, an optional Rect, the font enum, a text
 * size and the string resource for its label.
 */
package com.melsatra.insta360.editor.function.text

import android.graphics.Rect
import androidx.annotation.StringRes
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum

data class TextFontData(
    val gravity: Int,
    val rect: Rect?,
    val textFontEnum: TextFontEnum,
    val textSize: Int,
    @StringRes val text: Int
)
