/*
 * Gates ViewPager's touch handling on one flag. While the flag is off, the pager neither
 * intercepts nor handles touches, so no swipe starts. Child views still receive their touches.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (the album turns it off in select mode).
 */
public class ScrollControlViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setEnableScroll(false).
     */
    private boolean mEnableScroll = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with scrolling off super is never asked and the pager never
        // takes touches from its children.
        return mEnableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also means the pager consumes no touch that reaches it directly.
        return mEnableScroll && super.onTouchEvent(ev);
    }
}
