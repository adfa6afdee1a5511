/*
 * A ViewPager whose touch paging can be turned on and off. mIsScrollable starts false, so swiping
 * stays disabled until setScrollable(true) is called.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPage extends ViewPager {

    private boolean mIsScrollable;

    public ScrollableViewPage(@NonNull Context context) {
        super(context);
    }

    public ScrollableViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mIsScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so the pager does not page from touch.
        if (!mIsScrollable) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child pages receive every touch event while scrolling is disabled.
        if (!mIsScrollable) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
