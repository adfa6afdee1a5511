/*
 * Compound view that inflates a layout holding a progress-bar circle for a tracked target and a
 * stop-record label, then lets callers move the circle and read its bounds. Construction inflates
 * and wires the children once. Callers place the circle with setTrackViewPosition and read its
 * edges with getTrackRect. Taps on the label go to the listener registered through
 * setOnButtonClickListener.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

public class SmartTrackView extends LinearLayout implements View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(SmartTrackView.class);

    private ProgressBar mTrackCircleView;
    private TextView mStopRecordTv;
    private OnButtonClickListener mListener;

    public SmartTrackView(Context context) {
        this(context, null);
    }

    public SmartTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so createView runs exactly once per
     * instance whichever constructor is used.
     */
    public SmartTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    private void createView() {
        // Passing this as root attaches the inflated views as children of this LinearLayout, which
        // the findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.include_player_follow_this, this);
        mTrackCircleView = findViewById(R.id.progress_bar_follow_this);
        mStopRecordTv = findViewById(R.id.tv_stop_record);
        // The label text is set in code from the string utility, replacing whatever text the
        // layout gives it.
        mStopRecordTv.setText(FrameworksStringUtils.getInstance().getString(R.string.stop_record));
        mStopRecordTv.setOnClickListener(this);
    }

    /**
     * setX and setY place the circle relative to this view, so x and y are in this view's
     * coordinates.
     */
    public void setTrackViewPosition(float x, float y) {
        mTrackCircleView.setX(x);
        mTrackCircleView.setY(y);
        invalidate();
    }

    /**
     * Built from the circle's left, top, right and bottom edges, expressed in this view's
     * coordinate space.
     */
    public Rect getTrackRect() {
        return new Rect(mTrackCircleView.getLeft(),
                mTrackCircleView.getTop(),
                mTrackCircleView.getRight(),
                mTrackCircleView.getBottom());
    }

    /** The image that shows the tracked target. */
    public ImageView getTrackImg() {
        // Looked up on every call instead of being cached in a field like the other children.
        return findViewById(R.id.track_img);
    }

    /**
     * Anchored at the origin with this view's size, so a 1080 by 1920 view gives (0, 0, 1080,
     * 1920).
     */
    public Rect getRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onClick(View v) {
        // Only the stop label registers this listener; if no listener is set, the click is
        // ignored.
        if (v.getId() == R.id.tv_stop_record) {
            if (mListener != null) {
                mListener.onPauseBtnClick();
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnButtonClickListener {
        void onPauseBtnClick();
    }
}
