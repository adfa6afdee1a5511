/*
 * Draws a circular progress indicator: a stroked ring near the view's edge and, once progress is
 * above zero, a filled arc inside it that sweeps clockwise from the top in proportion to a 0–100
 * value. Colour, stroke width and the arc shape come from XML attributes read once at
 * construction. setProgress clamps the value and redraws, and onDraw reuses one paint and one
 * rectangle, switching the paint style between the two shapes.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;

public class CircleProgressBar extends View {


    // 外环画笔
    private Paint mRingPaint;
    RectF rectF = new RectF(0, 0, 0, 0);
    /**
     * Passed to drawArc as useCenter: true fills a wedge to the centre, false fills only the area
     * between arc and chord; initView overwrites it from the fill attribute.
     */
    boolean fill = true;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }


    // 当前进度,默认未激活
    private int mProgress = 0;


    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        // 判断参数合法性
        if (progress < 0) {
            // Out-of-range values are clamped, e.g. 130 becomes 100 and -5 becomes 0, so the sweep
            // never exceeds a full circle.
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        mProgress = progress;
        //重新绘制View
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制圆环
        float strokeWidth = mRingPaint.getStrokeWidth();
        mRingPaint.setStyle(Paint.Style.STROKE);
        // Radius is half the width minus one stroke width, so the centred stroke stays inside the
        // edge; only width is used, so a non-square view gets a circle sized by its width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2f - mRingPaint.getStrokeWidth(), mRingPaint);
        // 绘制外环，从-90度开始，顺时针绘制度数为一个圆环 * 百分比的大小
        if (mProgress > 0) {
            // Insets the arc by three stroke widths per side to leave a gap inside the ring, e.g.
            // a 100 px view with a 4 px stroke gives bounds 12..88.
            rectF.set(strokeWidth * 3, strokeWidth * 3, getWidth() - strokeWidth * 3, getHeight() - strokeWidth * 3);
            mRingPaint.setStyle(Paint.Style.FILL);
            // Sweep is computed in float: progress 25 gives 90 degrees, starting at 12 o'clock.
            canvas.drawArc(rectF, -90, 360 * mProgress / 100f, fill, mRingPaint);
        }
    }


    private void initView(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        int progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.parseColor("#ffffff"));
        // The fallback is 4 pixels, not dp, because getDimension returns pixels.
        float strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, 4);
        fill = typedArray.getBoolean(R.styleable.CircleProgressBar_fill, true);
        typedArray.recycle();

        // 初始化画笔
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);  //设置画笔为抗锯齿
        mRingPaint.setColor(progressColor); //设置画笔颜色
        mRingPaint.setStrokeWidth(strokeWidth); //线宽
    }
}
