package com.melsatra.insta360.editor.utils.kotlind.function.ui

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.melsatra.insta360.editor.utils.kotlind.base.KD

private fun dp(value: Float): Float = value * KD.applicationWrapper().resources.displayMetrics.density

/** A rectangle with corners of [radius] px. */
fun roundDrawable(radius: Float): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    cornerRadius = radius
}

/** A rectangle with corners of this many px. */
fun Int.roundDrawable(): GradientDrawable = roundDrawable(toFloat())

/** Background of [color] with corners of [radiusDp] dp. */
fun View.round(radiusDp: Float, color: Int) {
    background = roundDrawable(dp(radiusDp)).apply { setColor(color) }
}

/** Background of [color] with the corner radii (px) top-left, top-right, bottom-right, bottom-left. */
fun View.roundArray(radii: FloatArray, color: Int) {
    val r = FloatArray(8) { radii.getOrElse(it / 2) { 0f } }
    background = GradientDrawable().apply {
        cornerRadii = r
        setColor(color)
    }
}

/** Background of [color] with corners of half the height, once laid out. */
fun View.roundHeight(color: Int) {
    post { background = roundDrawable(height * .5f).apply { setColor(color) } }
}

/** An oval of [color], with an optional stroke and size in px (-1 = none). */
fun ovalDrawable(
    color: Int,
    strokeWidth: Float = 0f,
    strokeColor: Int = 0,
    width: Int = -1,
    height: Int = -1
): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.OVAL
    setColor(color)
    if (strokeWidth > 0f) setStroke(dp(strokeWidth).toInt(), strokeColor)
    if (width > 0 && height > 0) setSize(width, height)
}

fun getResDrawable(id: Int): Drawable? =
    if (id == -1 || id == 0) null else ContextCompat.getDrawable(KD.applicationWrapper(), id)

private fun Drawable.tintStates(state: Int, off: Int, on: Int): Drawable {
    val d = DrawableCompat.wrap(mutate())
    DrawableCompat.setTintList(d, ColorStateList(arrayOf(intArrayOf(state), intArrayOf()), intArrayOf(on, off)))
    return d
}

/** Tinted [disabled] while the view is disabled, [enabled] otherwise. */
fun Drawable.tintEnable(disabled: Int, enabled: Int): Drawable =
    tintStates(android.R.attr.state_enabled, disabled, enabled)

fun Drawable.tintChecked(unchecked: Int, checked: Int): Drawable =
    tintStates(android.R.attr.state_checked, unchecked, checked)

fun Drawable.tintSelected(unselected: Int, selected: Int): Drawable =
    tintStates(android.R.attr.state_selected, unselected, selected)

private fun TextView.stateTextColor(state: Int, normal: Int, on: Int) {
    setTextColor(ColorStateList(arrayOf(intArrayOf(state), intArrayOf()), intArrayOf(on, normal)))
}

fun TextView.selectTextColor(normal: Int, selected: Int) =
    stateTextColor(android.R.attr.state_selected, normal, selected)

fun TextView.checkedTextColor(normal: Int, checked: Int) =
    stateTextColor(android.R.attr.state_checked, normal, checked)

/** Background [normal], or [selected] while the view is selected. */
fun View.selected(normal: Drawable, selected: Drawable) {
    background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal)
    }
}

/** Drawable [selectedRes] while selected, [normalRes] otherwise. */
fun getSelectedDrawable(selectedRes: Int, normalRes: Int): Drawable = StateListDrawable().apply {
    getResDrawable(selectedRes)?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
    getResDrawable(normalRes)?.let { addState(intArrayOf(), it) }
}
