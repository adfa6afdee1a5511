/*
 * Measures an ImageView so that width divided by height equals a set ratio, taken from XML or from
 * setRatio. One side taken from the measure spec drives the other. When the derived side would
 * exceed an AT_MOST limit, it is clamped and the driving side is shrunk to keep the ratio.
 */
package com.melsatra.insta360.editor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.R;

//只有一个宽或者高确定的情况下生效,如果wrap_content且可用尺寸不足以满足ratio对应的宽或高,则缩小另一边
@SuppressLint({"AppCompatCustomView"})
public class FixRatioImageView extends ImageView {

    // The ratio is width over height, and 0 falls back to the normal ImageView measuring.
    private float ratio = 0;

    public FixRatioImageView(Context context) {
        super(context, null, 0);
    }

    public FixRatioImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixRatioImageView);
        ratio = typedArray.getFloat(R.styleable.FixRatioImageView_ratio, 0);
        typedArray.recycle();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Width drives when it has any bound and height is not fixed. Otherwise height drives
            // if it has a bound and width is not fixed.
            if (widthMode != View.MeasureSpec.UNSPECIFIED && heightMode != View.MeasureSpec.EXACTLY) {
                //宽度已确定,根据ratio计算高度
                int desHeight = (int) (width / ratio);
                if (desHeight > height && heightMode == View.MeasureSpec.AT_MOST) {
                    //如果根据ratio计算得到的高度超过可用高度,那么宽度需要减少
                    desHeight = height;
                    width = (int) (desHeight * ratio);
                }
                height = desHeight;
            } else if (heightMode != View.MeasureSpec.UNSPECIFIED && widthMode != View.MeasureSpec.EXACTLY) {
                //高度已确定,根据ratio计算宽度
                int desWidth = (int) (height * ratio);
                if (desWidth > width && widthMode == View.MeasureSpec.AT_MOST) {
                    //如果根据ratio计算得到的宽度超过可用宽度,那么高度需要减少
                    desWidth = width;
                    height = (int) (desWidth / ratio);
                }
                width = desWidth;
            }
            // When both sides are EXACTLY or both are UNSPECIFIED, neither branch runs and the raw
            // spec sizes are used.
            setMeasuredDimension(width, height);
        }
    }
}
