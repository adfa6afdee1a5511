/*
 * A RadioButton whose onDraw never calls the superclass, so no button or text is drawn; only the
 * left compound drawable is drawn, so any checked-state look must come from that drawable's own
 * states.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 只绘制左侧的CompoundDrawable，并铺满除padding外的整个区域
 */
public class ImageRadioButton extends RadioButton {

    public ImageRadioButton(Context context) {
        super(context);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 is the left drawable. It must be set, or the calls below throw
        // NullPointerException.
        Drawable drawable = getCompoundDrawables()[0];
        // The bounds are recomputed on every draw to follow size changes: a 100×60 view with
        // padding 10 draws into (10, 10, 90, 50).
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawable.draw(canvas);
    }

}
