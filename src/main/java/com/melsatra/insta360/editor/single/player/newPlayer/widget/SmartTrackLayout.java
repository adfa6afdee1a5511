/*
 * Inflates a follow-mode overlay that holds one "stop record" text button and passes taps on it to
 * an outside listener. Every constructor ends in createView, so the button exists before
 * startTracking or trackFinished change its visibility. The container itself is left disabled and
 * non-clickable, so only the inner text view takes clicks. A tap goes through onClick to
 * OnButtonClickListener.onPauseBtnClick, but only once a listener has been set.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 智能跟随布局
 */
public class SmartTrackLayout extends FrameLayout implements View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(SmartTrackLayout.class);
    
    private TextView mStopRecordTv;
    private OnButtonClickListener mListener;

    public SmartTrackLayout(Context context) {
        this(context, null);
    }

    public SmartTrackLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTrackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    private void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_player_follow_this, this);
        mStopRecordTv = findViewById(R.id.tv_stop_record);
        mStopRecordTv.setText(FrameworksStringUtils.getInstance().getString(R.string.stop_record));
        mStopRecordTv.setOnClickListener(this);
        // With the frame disabled and not clickable, its own onTouchEvent does not consume touches
        // on empty space, while the text view keeps its own click handling.
        setEnabled(false);
        setClickable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs whether this layout or one of its children consumed the event, which is the same
        // value handed back to the parent.
        boolean b = super.dispatchTouchEvent(ev);
        sLogger.d("dispatchTouchEvent, b=" + b);
        return b;
    }

    /**
     * Returns a rect in this view's own coordinates, with its origin at the top left and sized to
     * the current laid-out size, so it is 0 by 0 before the first layout.
     */
    public Rect getRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onClick(View view) {
        // Only the stop text view registers this listener, and the id check keeps any other caller
        // from firing the pause callback.
        if (view.getId() == R.id.tv_stop_record) {
            if (mListener != null) {
                mListener.onPauseBtnClick();
            }
        }
    }

    public void setCompleteCallback(Function0<Unit> callback) {
    }

    public void trackFinished() {
        // GONE, unlike INVISIBLE, frees the button's layout space once tracking ends, and
        // startTracking brings it back.
        mStopRecordTv.setVisibility(GONE);
    }

    public void startTracking() {
        mStopRecordTv.setVisibility(VISIBLE);
    }


    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnButtonClickListener {
        void onPauseBtnClick();
    }
}
