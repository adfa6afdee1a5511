package com.melsatra.insta360.frameworks.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a red badge (a circle, or a pill for longer text) with the text in white in place of the
 * spanned characters.
 */
public class RedCircleSpan extends ReplacementSpan {

    private final String mText;
    private final int mMargin;

    /**
     * @param margin space in pixels kept left and right of the badge
     */
    public RedCircleSpan(String text, int margin) {
        mText = text == null ? "" : text;
        mMargin = margin;
    }

    private float badgeWidth(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        return Math.max(height, paint.measureText(mText) + height / 2);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) { // the line's height: a line of only this span has none otherwise, and draws nothing
            paint.getFontMetricsInt(fm);
        }
        return Math.round(badgeWidth(paint)) + 2 * mMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        float width = badgeWidth(paint);
        float left = x + mMargin;
        float badgeTop = y + fm.ascent;
        int oldColor = paint.getColor();
        paint.setColor(Color.RED);
        canvas.drawRoundRect(left, badgeTop, left + width, badgeTop + height, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(mText, left + (width - paint.measureText(mText)) / 2, y, paint);
        paint.setColor(oldColor);
    }
}
