/* Stand-in for the AndroidPicker WheelView: a small vertical wheel of text items. It draws the items around the selected one (selected in the focus colour, between two divider lines), follows a vertical drag, snaps to the nearest item on release and tells the listener the new index. */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** Rows shown: the selected one and two on each side. */
    private static final int VISIBLE_ROWS = 5;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedIndex;
    private int mGravity = Gravity.CENTER;
    private int mTextColorNormal = Color.GRAY;
    private int mTextColorFocus = Color.BLACK;
    private int mDividerColor = Color.LTGRAY;
    private boolean mCycleDisable;
    private OnItemSelectListener mListener;
    private float mDownY;
    private float mOffsetY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16f);
    }

    public void setItems(List<String> items, int selectedIndex) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mSelectedIndex = mItems.isEmpty() ? 0 : Math.max(0, Math.min(selectedIndex, mItems.size() - 1));
        mOffsetY = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextColor(int normalColor, int focusColor) {
        mTextColorNormal = normalColor;
        mTextColorFocus = focusColor;
        invalidate();
    }

    /** true: the wheel stops at its ends; false: it wraps around. */
    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    private int itemHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (int) Math.ceil(Math.max(fm.descent - fm.ascent, mPaint.getTextSize()) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setColor(mDividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
        if (mItems.isEmpty()) {
            return;
        }
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = indexAt(mSelectedIndex + row);
            if (index < 0) {
                continue;
            }
            float y = centerY + row * itemHeight + mOffsetY;
            mPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? mTextColorFocus : mTextColorNormal);
            canvas.drawText(mItems.get(index), x, y + baselineShift, mPaint);
        }
    }

    /** Index of a row position, wrapped when cycling; -1 past an end. */
    private int indexAt(int position) {
        int size = mItems.size();
        if (size == 0) {
            return -1;
        }
        if (mCycleDisable) {
            return position < 0 || position >= size ? -1 : position;
        }
        return ((position % size) + size) % size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffsetY = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight to the nearest item with no fling or settle animation,
                // unlike the AndroidPicker wheel, which keeps scrolling with the speed of the
                // fling before it settles.
                int steps = Math.round(-mOffsetY / itemHeight());
                mOffsetY = 0;
                int target = mSelectedIndex + steps;
                target = mCycleDisable ? Math.max(0, Math.min(target, mItems.size() - 1)) : indexAt(target);
                if (target != mSelectedIndex) {
                    mSelectedIndex = target;
                    if (mListener != null) {
                        mListener.onSelected(target);
                    }
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
