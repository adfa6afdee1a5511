/*
 * Converts dp to pixels and reads colours, dimensions and the screen size from the application's
 * resources, so code without a Context can use them.
 */
package com.melsatra.insta360.editor.utils

import androidx.core.content.ContextCompat
import com.melsatra.insta360.editor.utils.kotlind.base.KD

private val resources get() = KD.applicationWrapper().resources

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 +
 * 0.5 = 26.75, so 26.
 */
fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)

fun getResColor(id: Int): Int = ContextCompat.getColor(KD.applicationWrapper(), id)

fun getResDimens(id: Int): Float = resources.getDimension(id)

fun getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun getScreenHeight(): Int = resources.displayMetrics.heightPixels

/** [dis] on a design [designWidth] wide, scaled to this screen's width. */
fun computeDisWithScreenW(designWidth: Int, dis: Int): Int = getScreenWidth() * dis / designWidth
