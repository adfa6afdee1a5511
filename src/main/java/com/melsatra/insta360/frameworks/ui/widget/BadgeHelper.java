package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A red dot on the top-right corner of a view, drawn in the view's overlay so the layout is untouched.
 */
public class BadgeHelper {

    /** Look of the dot: colour and diameter in dp. */
    public static class BadgeAttributes {
        public int color = Color.parseColor("#FFF85032");
        public float sizeDp = 6f;
    }

    private final Context mContext;
    private View mTarget;
    private GradientDrawable mDot;
    private final View.OnLayoutChangeListener mLayoutListener = (v, l, t, r, b, ol, ot, or, ob) -> placeDot();

    public BadgeHelper(Context context) {
        mContext = context;
    }

    public BadgeHelper bindToTargetView(View target, BadgeAttributes attributes) {
        mTarget = target;
        mDot = new GradientDrawable();
        mDot.setShape(GradientDrawable.OVAL);
        mDot.setColor(attributes.color);
        int size = (int) (attributes.sizeDp * mContext.getResources().getDisplayMetrics().density + 0.5f);
        mDot.setSize(size, size);
        return this;
    }

    /** Shows or hides the dot; it follows the target's size changes while shown. */
    public BadgeHelper setBadgeEnable(boolean enable) {
        if (mTarget == null || mDot == null) {
            return this;
        }
        mTarget.getOverlay().remove(mDot);
        mTarget.removeOnLayoutChangeListener(mLayoutListener);
        if (enable) {
            placeDot();
            mTarget.getOverlay().add(mDot);
            mTarget.addOnLayoutChangeListener(mLayoutListener);
        }
        return this;
    }

    private void placeDot() {
        int size = mDot.getIntrinsicWidth();
        int right = mTarget.getWidth();
        mDot.setBounds(right - size, 0, right, size);
    }
}
