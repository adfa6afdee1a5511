/*
 * Hand-drawn slider: a fixed-width track drawable with a record button drawn at a fraction mValue
 * between 0 and 1 along it. Touch input is a small state machine over TouchMode. Pressing the
 * button and then moving 10 px drags it, a tap on the track moves the button to the tap point on
 * release, and any other action cancels. Each value set by touch is clamped and sent to
 * Callback.onValueChange, and the start and end of a button press go to onPressStatusChange, while
 * setValue moves the button without a callback. updateRecordState keeps the button's drawable
 * state in step after each mode change.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class ViewFinderControllerBar extends View {

    /**
     * Horizontal distance in pixels that a finger must move from the down point before a press
     * becomes a drag or a track tap is dropped.
     */
    private static final int SMALLEST_MOVE_DISTANCE = 10;

    private static final Logger sLogger = Logger.getLogger(ViewFinderControllerBar.class);

    private static final int RECORD_BUTTON_WIDTH = FrameworksSystemUtils.dp2px(56);
    private static final int RECORD_BACKGROUND_WIDTH = FrameworksSystemUtils.dp2px(201);
    private static final int RECORD_BACKGROUND_HEIGHT = FrameworksSystemUtils.dp2px(24);
    private static final int BACKGROUND_MARGIN = FrameworksSystemUtils.dp2px(16);
    /**
     * Distance the button centre can travel, which is the track width less its height, so the
     * centre stays half a track height in from each end; in dp terms that is 201 - 24 = 177.
     */
    private static final int BACKGROUND_LENGTH = RECORD_BACKGROUND_WIDTH - RECORD_BACKGROUND_HEIGHT;

    /**
     * none is idle, clickRecordBtn is pressed on the button, clickBackground is pressed on the
     * track, and drag is moving the button.
     */
    enum TouchMode {
        none,
        clickRecordBtn,
        clickBackground,
        drag,
    }

    private TouchMode mTouchMode;
    private Drawable mRecordBtnDrawable;
    private Drawable mBackgroundDrawable;
    private float mDownPointX;
    private float mValue;  //0~1的正浮点数，表示当前按钮所处位置，0：在背景的最左边  1：在背景的最右边
    private float mOffset;  //按下按钮时，记录touch点到按钮中心的偏移
    private Callback mCallback;

    public ViewFinderControllerBar(@NonNull Context context) {
        this(context, null);
    }

    public ViewFinderControllerBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderControllerBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void initView() {
        mRecordBtnDrawable = getResources().getDrawable(R.drawable.ic_player_new_view_finder_controller_bar_record);
        mBackgroundDrawable = getResources().getDrawable(R.drawable.ic_player_new_view_finder_controller_bar_slider);
        mTouchMode = TouchMode.none;
        updateRecordState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is centred vertically in the view, and its width does not depend on the view's
        // width.
        int backgroundTop = getMeasuredHeight() / 2 - RECORD_BACKGROUND_HEIGHT / 2;
        mBackgroundDrawable.setBounds(BACKGROUND_MARGIN, backgroundTop, BACKGROUND_MARGIN + RECORD_BACKGROUND_WIDTH, backgroundTop + RECORD_BACKGROUND_HEIGHT);
        mBackgroundDrawable.draw(canvas);

        // In dp terms, mValue 0.5 puts the centre at 16 + 12 + 0.5 * 177 = 116.5, and mValue 1
        // puts it at 205.
        float recordBtnCenterX = BACKGROUND_MARGIN + RECORD_BACKGROUND_HEIGHT / 2 + mValue * BACKGROUND_LENGTH;
        int recordBtnTop = 0;
        int recordBtnLeft = (int) (recordBtnCenterX - RECORD_BUTTON_WIDTH / 2);
        // The button is a square pinned to the view's top rather than centred, and these bounds
        // are also the hit area that onActionDown tests, so hit testing uses the last drawn
        // position.
        mRecordBtnDrawable.setBounds(recordBtnLeft, recordBtnTop, recordBtnLeft + RECORD_BUTTON_WIDTH, RECORD_BUTTON_WIDTH);
        mRecordBtnDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled bar ends any press in progress, reporting release if the button was held, and
        // returns false so the event goes unconsumed.
        if (!isEnabled()) {
            if (mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag) {
                notifyPressStatusChange(false);
            }
            mTouchMode = TouchMode.none;
            updateRecordState();
            return false;
        }

        // getAction is compared unmasked, so ACTION_CANCEL and the down and up actions of extra
        // pointers fall to the last branch, which ends control.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return onActionDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return onActionMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return onActionUp(event);
        } else {
            //其他动作取消当前控制
            if (mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag) {
                notifyPressStatusChange(false);
            }
            mTouchMode = TouchMode.none;
            updateRecordState();
            return true;
        }
    }

    /**
     * Moves the button from code without calling the callback, and clamps out-of-range input, so
     * 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setValue(float value) {
        mValue = value;
        //record位置保持在Bar中
        if (mValue < 0) {
            mValue = 0;
        }
        if (mValue > 1) {
            mValue = 1;
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Drawable state and the redraw follow the new enabled flag right away, even when no touch
        // is in progress.
        super.setEnabled(enabled);
        updateRecordState();
        invalidate();
    }

    private boolean onActionDown(MotionEvent event) {
        mDownPointX = event.getX();
        // The button is tested before the track, so it wins where the two overlap. Returning false
        // when neither is hit leaves the rest of the gesture to other views.
        if (mRecordBtnDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
            mTouchMode = TouchMode.clickRecordBtn;
            // Keeps the distance between the finger and the button centre, so a drag does not make
            // the button jump under the finger.
            calculateOffset(mDownPointX);
            updateRecordState();
            invalidate();
            notifyPressStatusChange(true);

        } else if (mBackgroundDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
            mTouchMode = TouchMode.clickBackground;
        } else {
            return false;
        }
        return true;
    }

    private boolean onActionMove(MotionEvent event) {
        // Moves within 10 px of the down point are ignored until a drag starts, and after that
        // every move counts, even one back near the start.
        if (Math.abs(event.getX() - mDownPointX) < SMALLEST_MOVE_DISTANCE && mTouchMode != TouchMode.drag) {
            return true;
        }
        if (mTouchMode == TouchMode.clickRecordBtn || mTouchMode == TouchMode.drag) {
            mTouchMode = TouchMode.drag;
            //拖动中记录值
            changeValue(event.getX());
            invalidate();
        } else if (mTouchMode == TouchMode.clickBackground) {
            // Sliding away from a track tap drops it, so the later up does not move the button.
            mTouchMode = TouchMode.none;
        }
        return true;
    }

    private boolean onActionUp(MotionEvent event) {

        if (mTouchMode == TouchMode.drag || mTouchMode == TouchMode.clickRecordBtn) {
            mTouchMode = TouchMode.none;
            notifyPressStatusChange(false);
        } else if (mTouchMode == TouchMode.clickBackground) {
            // For a track tap the offset is zeroed, so the button centre lands right under the
            // down point.
            mOffset = 0;
            changeValue(mDownPointX);
        }
        mTouchMode = TouchMode.none;
        updateRecordState();
        invalidate();
        return true;
    }

    private void notifyPressStatusChange(boolean status) {
        if (mCallback != null) {
            mCallback.onPressStatusChange(status);
        }
    }

    private void calculateOffset(float downPointX) {
        // Uses the same centre formula as onDraw, so the offset is measured against the position
        // actually drawn.
        float oldBtnX = BACKGROUND_MARGIN + RECORD_BACKGROUND_HEIGHT / 2 + mValue * BACKGROUND_LENGTH;
        mOffset = downPointX - oldBtnX;
    }

    private void updateRecordState() {
        if (isEnabled()) {
            // The pressed state shows only while the button is held or dragged, and a disabled bar
            // gets an empty state set.
            if (mTouchMode == TouchMode.drag || mTouchMode == TouchMode.clickRecordBtn) {
                mRecordBtnDrawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
            } else {
                mRecordBtnDrawable.setState(new int[]{android.R.attr.state_enabled});
            }
        } else {
            mRecordBtnDrawable.setState(new int[]{});
        }

    }

    private void changeValue(float downPointX) {
        // Inverts the draw formula by subtracting the offset, the margin and half the track
        // height, then dividing by the travel; with offset 0, an x at margin plus half height
        // gives 0 and one BACKGROUND_LENGTH further gives 1.
        mValue = (downPointX - mOffset - BACKGROUND_MARGIN - RECORD_BACKGROUND_HEIGHT / 2) / BACKGROUND_LENGTH;
        if (mValue < 0) {
            mValue = 0;
        }
        if (mValue > 1) {
            mValue = 1;
        }

        // Fires on every touch update, including repeats of the same clamped value at either end.
        if (mCallback != null) {
            mCallback.onValueChange(mValue);
        }
    }

    public interface Callback {
        void onPressStatusChange(boolean pressed);

        void onValueChange(float value);
    }
}
