/*
 * Marks a range of text in one colour with no underline. A click is passed to the listener if
 * there is one.
 */
package com.melsatra.insta360.community.ui.community.listener;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable span drawn in a given colour, without underline; a null listener only colours. */
public class TextClickableSpan extends ClickableSpan {

    private final View.OnClickListener mOnClickListener;
    private final int mColor;

    public TextClickableSpan(View.OnClickListener onClickListener, int color) {
        mOnClickListener = onClickListener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the span clickable but inert; only its colour shows.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // This removes the underline that ClickableSpan draws by default, leaving only the colour.
        ds.setUnderlineText(false);
    }
}
