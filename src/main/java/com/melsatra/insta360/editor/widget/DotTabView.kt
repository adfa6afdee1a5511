package com.melsatra.insta360.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melsatra.insta360.editor.R

/**
 * A row of text tabs. Tapping a tab other than the current one selects it and reports its index.
 */
class DotTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: OnTabChangeListener? = null
    private var current = 0

    fun setTabs(tabs: List<String>) {
        removeAllViews()
        tabs.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                // The current tab reads in another colour (state_selected, set by refresh).
                setTextColor(ContextCompat.getColorStateList(context, R.color.main_tab_text_color))
                setOnClickListener { select(index) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        current = 0
        refresh()
    }

    fun setOnTabChangeListener(listener: OnTabChangeListener?) {
        this.listener = listener
    }

    private fun select(index: Int) {
        if (index == current) return
        current = index
        refresh()
        listener?.onTabChanged(index)
    }

    private fun refresh() {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == current
        }
    }
}
