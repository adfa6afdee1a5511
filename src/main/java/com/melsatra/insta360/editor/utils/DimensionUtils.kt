/*
 * Converts dp and sp values to whole pixels using the display metrics of a context, activity or
 * view. The result is cut toward zero by toInt, not rounded.
 */
package com.melsatra.insta360.editor.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View

/**
 * Example: at density 3.0, 10.5 dp is 31.5 px, which becomes 31.
 */
fun dp2px(context: Context, dpVal: Float): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dpVal, context.resources.displayMetrics
    ).toInt()
}

/**
 * Sp conversion uses scaled density, so the result follows the font size setting and any metrics
 * changed by DimenAdapter.
 */
fun sp2px(context: Context, spVal: Float): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        spVal, context.resources.displayMetrics
    ).toInt()
}

fun Activity.dip(value: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        value, this.resources.displayMetrics).toInt()
}

fun View.dip(value: Float): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value,
        this.resources.displayMetrics
    ).toInt()
}

fun View.sp(value: Float): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        value,
        this.resources.displayMetrics
    ).toInt()
}
