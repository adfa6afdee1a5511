/*
 * Draws a close button as a dark quarter-disc with a white cross. The cross turns grey while
 * pressed and fires a click on release. onMeasure computes both shapes from the smaller side, and
 * onDraw paints them with the current colours. setTransparent recomputes both colours and redraws,
 * so a transparent instance draws nothing visible but still takes touches.
 */
package com.melsatra.insta360.editor.single.player.introduce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class IntroduceCloseView extends View {

    private Paint mPaint;
    private int mHeight, mWidth;
    private int mBackgroundColor;
    private int mCloseColor;
    private RectF mRectFCircle;
    private RectF mRectFClose;
    /**
     * When true, getBackgroundColor and getCloseColor both return Color.TRANSPARENT, whatever
     * colour is requested.
     */
    private boolean mIsTransparent;

    public IntroduceCloseView(Context context) {
        super(context);
        init();
    }

    public IntroduceCloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntroduceCloseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mRectFCircle = new RectF();
        mRectFClose = new RectF();

        // The constructors call this before any caller can reach setTransparent, so mIsTransparent
        // is still false here and both colours start opaque.
        mBackgroundColor = getBackgroundColor();
        mCloseColor = getCloseColor(Color.WHITE);
    }

    private int getBackgroundColor() {
        if (mIsTransparent) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor("#2D2D2D");
    }

    private int getCloseColor(int color) {
        if (mIsTransparent) {
            return Color.TRANSPARENT;
        }
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN makes the view the touch target, so the matching UP
                // arrives here too.
                mCloseColor = getCloseColor(Color.GRAY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The cross goes back to white before performClick runs the listener; the case
                // then falls through to return false.
                mCloseColor = getCloseColor(Color.WHITE);
                invalidate();
                performClick();
                break;
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        int length = Math.min(mHeight, mWidth);

        // A box 2*length wide centred on (length, 0) gives a circle of radius length around the
        // top-right corner of a square view. For example, length 64 gives (0, -64, 128, 64).
        mRectFCircle.set(0, -length, length * 2, length);
        // Integer fractions place the cross toward the top-right. For example, length 64 gives
        // (28, 16, 48, 36), a 20-pixel square.
        mRectFClose.set(length * 7 / 16, length / 4, length * 3 / 4, length * 9 / 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(1);
        // Starting at 90 degrees (straight down) and sweeping 90 degrees clockwise with useCenter
        // true fills the lower-left quarter wedge of that circle.
        canvas.drawArc(mRectFCircle, 90, 90, true, mPaint);

        mPaint.setColor(mCloseColor);
        // drawLine uses the stroke width whatever the FILL style, so the cross lines are 4 pixels
        // thick.
        mPaint.setStrokeWidth(4);
        // The two diagonals of mRectFClose cross to form the X.
        canvas.drawLine(mRectFClose.left, mRectFClose.top, mRectFClose.right, mRectFClose.bottom, mPaint);
        canvas.drawLine(mRectFClose.right, mRectFClose.top, mRectFClose.left, mRectFClose.bottom, mPaint);
    }

    public void setTransparent(boolean transparent) {
        mIsTransparent = transparent;
        mBackgroundColor = getBackgroundColor();
        mCloseColor = getCloseColor(Color.WHITE);
        invalidate();
    }
}
