package com.melsatra.insta360.editor.utils.kotlind.function

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/** Lets the dialog cover the whole screen with a clear window background. */
fun Dialog.fullScreen() {
    window?.apply {
        clearBackground()
        decorView.setPadding(0, 0, 0, 0)
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}

fun Window.clearBackground() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

/**
 * Builds a title-less dialog whose content is [layoutId], laid out [width] x [height] inside the
 * window; [params] may change the content's margins; [init] gets the content view and the dialog.
 */
fun Context.dialog(
    layoutId: Int,
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    params: (ViewGroup.MarginLayoutParams) -> Unit = {},
    init: (View, Dialog) -> Unit
): Dialog {
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    val root = FrameLayout(this)
    val content = LayoutInflater.from(this).inflate(layoutId, root, false)
    val lp = FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER_HORIZONTAL)
    params(lp)
    root.addView(content, lp)
    dialog.setContentView(root)
    dialog.window?.apply {
        clearBackground()
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
    init(content, dialog)
    return dialog
}
