/*
 * View holder for the list's closing row, which only sets a fixed localized "no more" label when
 * bound.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * 没有更多item
 */
class NoMoreItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looked up once at construction so each rebind reuses the same view.
     */
    private val mNoMoreTv: TextView = itemView.findViewById(R.id.no_more_text)

    fun onBind(){
        mNoMoreTv.text = FrameworksStringUtils.getInstance().getString(R.string.editor_no_more)
    }
}
