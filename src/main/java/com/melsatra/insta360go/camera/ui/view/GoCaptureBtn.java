/*
 * A rounded, raised card button with three looks: a start button with an inner fill, a stop button
 * with a stop icon, and a stop button whose inner fill grows from the left edge with progress.
 * setType, setEnabled, setPressed and touch events all lead to update, which chooses the text and
 * icon visibility, sets the elevation and a small downward shift while pressed, and requests a
 * redraw. onDraw then paints the inner fill drawables, which are sized in onSizeChanged.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;

public class GoCaptureBtn extends CardView {

    public enum Type {
        StartBtn, StopBtn, ProgressStopBtn
    }

    /**
     * Every size is converted from dp to pixels once, when the class is initialised.
     */
    private static final int RADIUS_SIZE = FrameworksSystemUtils.dp2px(36);

    private static final int ELEVATION_SIZE = FrameworksSystemUtils.dp2px(3);
    private static final int PRESSED_ELEVATION_SIZE = FrameworksSystemUtils.dp2px(1.5f);
    private static final int PRESSED_TRANSLATION_SIZE = FrameworksSystemUtils.dp2px(0.8f);

    private Drawable mEnableBackground;
    private Drawable mDisableBackground;

    private TextView mTextView;

    private View mNormalStopIcon;

    private Type mType;

    private float mProgress;

    public GoCaptureBtn(Context context) {
        this(context, null);
    }

    public GoCaptureBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GoCaptureBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mType = Type.StartBtn;

        init(context);
    }

    private void init(Context context) {
        // ViewGroup 默认不绘制，需开启才会调用 onDraw
        setWillNotDraw(false);

        setBackgroundResource(R.drawable.bg_capture_btn);

        setRadius(RADIUS_SIZE);

        // Both inner drawables are drawn by hand in onDraw rather than set as backgrounds, so they
        // show only after onSizeChanged has given them bounds.
        mEnableBackground = getResources().getDrawable(R.drawable.bg_capture_btn_inner_enable, null);
        mDisableBackground = getResources().getDrawable(R.drawable.bg_capture_btn_inner_disable, null);

        LayoutInflater.from(context).inflate(R.layout.view_capture_btn, this, true);

        mTextView = (TextView) findViewById(R.id.capture_btn_text);

        mNormalStopIcon = findViewById(R.id.capture_btn_normal_stop_ic);

        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The start button shows the enabled or disabled fill across the whole card.
        if (mType == Type.StartBtn) {
            if (isEnabled()) {
                mEnableBackground.draw(canvas);
            } else {
                mDisableBackground.draw(canvas);
            }
        }

        // An enabled stop button draws no inner fill, which leaves the card background and the
        // stop icon visible.
        if (mType == Type.StopBtn && !isEnabled()) {
            mDisableBackground.draw(canvas);
        }

        if (mType == Type.ProgressStopBtn) {
            canvas.save();
            // The clip is mProgress times the width, so progress is read as a fraction from 0 to
            // 1. On a 200 px wide button, 0.25 fills the left 50 px, values above 1 fill it all
            // and negative values fill nothing.
            canvas.clipRect(0f, 0f, getWidth() * mProgress, getHeight());
            if (isEnabled())
                mEnableBackground.draw(canvas);
            else
                mDisableBackground.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mDisableBackground.setBounds(0, 0, w, h);
        mEnableBackground.setBounds(0, 0, w, h);
    }

    public void setType(Type type) {
        // Returns early for the same type, so text and visibility are not reset for nothing.
        if (mType == type)
            return;

        mType = type;

        update();
    }

    public void setProgress(float progress) {
        // Only a redraw is needed, because text, visibility and elevation do not depend on
        // progress.
        mProgress = progress;

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Runs after super so it picks up the pressed state that the touch handling just changed,
        // and the elevation and offset follow the finger.
        update();

        return handled;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        update();
    }

    private void update() {
        switch (mType) {
            case StartBtn:
                mTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_btn_start));
                mTextView.setVisibility(isEnabled() ? VISIBLE : GONE);

                mNormalStopIcon.setVisibility(GONE);
                break;
            case StopBtn:
                mTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_btn_stop));
                mTextView.setVisibility(isEnabled() ? VISIBLE : GONE);

                mNormalStopIcon.setVisibility(isEnabled() ? VISIBLE : GONE);
                break;
            case ProgressStopBtn:
                mTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_btn_stop));
                mTextView.setVisibility(isEnabled() ? VISIBLE : GONE);

                mNormalStopIcon.setVisibility(GONE);
                break;
        }

        // A disabled button has no elevation, an enabled one 3 dp and a pressed one 1.5 dp.
        // Together with the 0.8 dp downward shift while pressed, this makes the card look pushed
        // in.
        setCardElevation(isEnabled() ? (isPressed() ? PRESSED_ELEVATION_SIZE : ELEVATION_SIZE) : 0f);
        setTranslationY(isEnabled() && isPressed() ? PRESSED_TRANSLATION_SIZE : 0f);

        invalidate();
    }
}
