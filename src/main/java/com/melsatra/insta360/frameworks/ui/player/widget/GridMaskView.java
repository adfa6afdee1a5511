/*
 * Draws a grid overlay of two vertical and two horizontal lines that split the view into ROWS by
 * COLUMNS cells, then a small white cross at its center. All drawing shares one Paint, so onDraw
 * sets its color and stroke width before each drawing phase.
 */
package com.melsatra.insta360.frameworks.ui.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class GridMaskView extends View {

    /**
     * The loops draw one line fewer than these counts per direction, so 3 gives two interior lines
     * each way.
     */
    public static final int ROWS = 3, COLUMNS = 3;
    private static final int LINE_COLOR = Color.parseColor("#B1FFFFFF");
    private static final float CROSS_SIZE = 9.5f;
    public final static float LINE_WIDTH = 0.5f;
    public static final int POINT_RADIUS = 3;

    Paint mPaint = new Paint();
    /**
     * Sizes are converted from dp to pixels once, when the view is created; mCrossSize is the
     * length of each center line and mCorssStringWidth is their stroke width.
     */
    private int mCrossSize = FrameworksSystemUtils.dp2px(CROSS_SIZE);
    private int mLineWidth = FrameworksSystemUtils.dp2px(0.5f);
    private int mCorssStringWidth = FrameworksSystemUtils.dp2px(1f);

    public GridMaskView(Context context) {
        this(context, null);
    }

    public GridMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawVertical and drawHorizontal read color and width from the shared mPaint, so these
        // must be set first.
        mPaint.setColor(LINE_COLOR);
        mPaint.setStrokeWidth(mLineWidth);
        drawVertical(canvas);
        drawHorizontal(canvas);
        mPaint.setColor(Color.WHITE);
        // With width 1000 and a cross size of 28 px, left is 486 and the line runs to 514,
        // centered on x 500.
        int left = (getWidth() - mCrossSize) / 2;
        int top = (getHeight() - mCrossSize) / 2;
        mPaint.setStrokeWidth(mCorssStringWidth);
        canvas.drawLine(left, getHeight() / 2, left + mCrossSize, getHeight() / 2, mPaint);
        canvas.drawLine(getWidth() / 2, top, getWidth() / 2, top + mCrossSize, mPaint);
    }

    private void drawVertical(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Integer division leaves the remainder in the last cell: width 1000 gives lines at x 333
        // and 666, so the last column is 334 wide.
        int cellWidth = w / COLUMNS;
        for (int w1 = 0; w1 < COLUMNS - 1; w1++) {
            int startX = cellWidth + w1 * cellWidth;
            int startY = 0;
            int stopY = h;
            canvas.drawLine(startX, startY, startX, stopY, mPaint);
        }
    }

    private void drawHorizontal(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int cellHeight = h / ROWS;
        for (int h1 = 0; h1 < ROWS - 1; h1++) {
            int startX = 0;
            int startY = cellHeight + h1 * cellHeight;
            int stopX = w;
            canvas.drawLine(startX, startY, stopX, startY, mPaint);
        }
    }
}
