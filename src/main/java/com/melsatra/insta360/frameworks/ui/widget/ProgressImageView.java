/*
 * Draws a white ring over the image, starting at the top and sweeping clockwise in proportion to
 * the progress; nothing is drawn at zero.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a ring round it that fills clockwise from the top as the progress goes from 0 to 1.
 */
public class ProgressImageView extends AppCompatImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.5 gives 1 and -0.2 gives 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress <= 0f) {
            return;
        }
        // Insetting by half the stroke keeps the whole ring inside the view instead of clipped at
        // the edges.
        float inset = mPaint.getStrokeWidth() / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90° is the top; the sweep is 360 times the progress, so 0.25 gives a quarter ring.
        canvas.drawArc(mRect, -90f, 360f * mProgress, false, mPaint);
    }
}
