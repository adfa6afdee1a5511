/*
 * Wraps a SeekBar with a label that follows the thumb, and supports an offset minimum so callers
 * work in real values while the inner bar runs from 0. Progress reported to listeners and returned
 * by getProgress is the inner progress plus mMin. updateDecoration sets the label from a pluggable
 * text strategy. It then re-measures the whole view, positions the label container above the
 * thumb, and clamps it so the label stays inside the bounds. It runs on every progress change, on
 * every size change and when the strategy is replaced.
 */
package com.melsatra.insta360.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melsatra.insta360.editor.R;

public class TextSeekBar extends FrameLayout {
    /**
     * 展示模式
     */
    public interface TextShowStrategy {
        /**
         * The strategy receives the offset progress but the inner bar's max, which is the span
         * above mMin.
         */
        String getText(int progress, int max);
    }

    private static class DefaultTextShowStrategy implements TextShowStrategy {
        @Override
        public String getText(int progress, int max) {
            return String.valueOf(progress);
        }
    }

    private TextView mTextView;

    private SeekBar mSeekBar;
    private View mDecorationMeasureContainer;
    private View mDecorationRealContainer;
    /**
     * The default strategy shows the offset progress as plain digits.
     */
    private TextShowStrategy mTextShowStrategy = new DefaultTextShowStrategy();

    private IOnSeekBarChangeListener mSeekBarChangeListener;

    /**
     * The offset between the real values and the inner bar's 0-based range.
     */
    private int mMin = 0;//代表这个SeekBar所显示的真实范围的最小值

    public TextSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.editor_text_seek_bar, this, true);

        mDecorationMeasureContainer = rootView.findViewById(R.id.extra_decoration_measure_container);//用来做测量，可以确定真实的宽度。
        mDecorationRealContainer = rootView.findViewById(R.id.extra_decoration_real_container);//真实的位置，可以确定偏移量。

        mTextView = (TextView) findViewById(R.id.text);
        mSeekBar = rootView.findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is repositioned before the listener is told, so it already matches the
                // new value.
                updateDecoration();
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onProgressChanged(TextSeekBar.this, progress + mMin, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStartTrackingTouch(TextSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStopTrackingTouch(TextSeekBar.this);
                }
            }
        });
    }

    public void setSeekBarChangeListener(IOnSeekBarChangeListener seekBarChangeListener) {
        mSeekBarChangeListener = seekBarChangeListener;
    }

    public void setTextShowStrategy(@NonNull TextShowStrategy textShowStrategy) {
        mTextShowStrategy = textShowStrategy;
        updateDecoration();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateDecoration();
    }

    private void updateDecoration() {
        mTextView.setText(mTextShowStrategy.getText(getProgress(), mSeekBar.getMax()));
        // The view is measured at its current size so the label container's width reflects the new
        // text before it is used.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        // With left padding 10, a container width of 40, progress 50 of 100 and a track of 200
        // pixels, the position is 10 - 20 + 0.5 * 200 = 90. That puts the container's centre over
        // the thumb.
        float currentPosition = mSeekBar.getPaddingLeft() - mDecorationMeasureContainer.getMeasuredWidth() / 2 //初始位置，即为进度为0时图标最左边位于控件的位置
                + (float) mSeekBar.getProgress() / mSeekBar.getMax() * (mSeekBar.getMeasuredWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight()); //加上进度对应的位置
        //为保证decorationContainer的显示内容是完整的，需要对可移动范围进行限定
        float min = -(mDecorationMeasureContainer.getMeasuredWidth() - mDecorationRealContainer.getMeasuredWidth()) / 2;//最小值，即图标右边超出控件左边框
        float max = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mDecorationMeasureContainer.getMeasuredWidth() + (mDecorationMeasureContainer.getMeasuredWidth() - mDecorationRealContainer.getMeasuredWidth()) / 2;//最大值，即图标左边超出控件右边框
        currentPosition = Math.min(max, Math.max(min, currentPosition));
        mDecorationMeasureContainer.setTranslationX(currentPosition);
    }

    public void setProgress(int progress) {
        if (progress >= mMin) {
            // Values below the minimum clamp to the inner bar's 0.
            mSeekBar.setProgress(progress - mMin);
        } else {
            mSeekBar.setProgress(0);
        }
        // The text is set here as well. An unchanged inner progress fires no change callback and
        // so no label update.
        mTextView.setText(mTextShowStrategy.getText(getProgress(), mSeekBar.getMax()));
    }

    public int getProgress() {
        return mSeekBar.getProgress() + mMin;
    }

    public void setMax(int max) {
        // The stored span is max minus mMin. For example, max 100 with minimum 20 gives an inner
        // max of 80.
        if (max > mMin) {
            mSeekBar.setMax(max - mMin);
        } else {
            mSeekBar.setMax(max);
        }
    }

    public void setMin(int min) {
        mMin = min;
        // This subtracts from the current inner max, so calling setMin again subtracts again. Once
        // setMax and setMin have both been called once, each with the max above the min, the span
        // is max minus min in either order.
        if (mSeekBar.getMax() > min) {
            mSeekBar.setMax(mSeekBar.getMax() - min);
        }
    }

    /**
     * 设置SeekBar是否可用。<br/>
     * SeekBar不可用的时候不影响其它View可用性的设置
     */
    public void setSeekBarEnable(boolean enable) {
        mSeekBar.setEnabled(enable);
    }

    /**
     * 反向监听
     */
    public interface IOnSeekBarChangeListener {
        void onProgressChanged(TextSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TextSeekBar seekBar);

        void onStopTrackingTouch(TextSeekBar seekBar);
    }
}
