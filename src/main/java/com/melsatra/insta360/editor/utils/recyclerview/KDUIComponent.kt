package com.melsatra.insta360.editor.utils.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** A piece of row UI set up once when its holder is created. */
interface KDUIComponent {
    fun createView(ui: RecyclerView.ViewHolder)
}
