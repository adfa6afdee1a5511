/*
 * Extends the ratio-aware image view to clip its content to a rounded rectangle and optionally
 * stroke a rounded border over it. The clip path is rebuilt whenever onMeasure sees a new measured
 * size or setRadius is called, and onDraw applies it before the image is drawn. The border
 * settings live both in fields and in the shared paint, and each setter updates both. Every setter
 * invalidates so the next draw reflects the change.
 */
package com.melsatra.insta360.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.R;

public class RoundImageView extends FixRatioImageView {

    private Path clipPath;

    /**
     * The STROKE style is set in the constructor, so only the outline is drawn and the clipped
     * image stays visible inside it.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * These hold the last measured size, so the path is rebuilt only when the size changes. They
     * also gate buildClipPath until a nonzero size is known.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    private int radius;

    int borderWidth;
    int borderColor;

    private boolean drawBorder = true;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_radius, 0);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_borderWidth, 0);
        borderColor = typedArray.getColor(R.styleable.RoundImageView_borderColor, 0);
        typedArray.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        buildClipPath();
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path exists only once a measure pass has produced a nonzero size. Calling
        // setRadius before that leaves it unbuilt.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (!drawBorder) {
            return;
        }
        // A zero colour means fully transparent, and a zero width draws nothing useful, so both
        // skip the stroke.
        if (borderColor == 0 || borderWidth == 0) {
            return;
        }
        // A stroke is centred on its edge, so insetting by half the width keeps it inside the
        // view. For example, a width of 4 insets 2 on each side.
        float borderRadius = borderPaint.getStrokeWidth() / 2;
        canvas.drawRoundRect(borderRadius, borderRadius, getWidth() - borderRadius, getHeight() - borderRadius, radius, radius, borderPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();
            buildClipPath();
        }
    }

    private void buildClipPath() {
        if (lastWidth == 0 || lastHeight == 0) {
            return;
        }
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), radius, radius, Path.Direction.CW);
    }
}
