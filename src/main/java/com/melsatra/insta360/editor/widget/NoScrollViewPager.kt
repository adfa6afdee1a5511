/*
 * A ViewPager whose swiping can be switched off and whose page changes can be made to jump without
 * animation. While isScroll is false, both touch overrides return false, so the pager neither
 * intercepts nor consumes touches.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var isDisableSmooth: Boolean = false
    var isScroll = true

    init {
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (isScroll) {
            return super.onTouchEvent(ev)
        }
        return false
    }

    override fun setCurrentItem(item: Int) {
        // With isDisableSmooth set, the one-argument call goes to the two-argument overload with
        // smoothScroll false.
        if (isDisableSmooth) {
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }
}
