package com.melsatra.insta360.editor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The download button of a camera work: shows whether the work is not downloaded, waiting,
 * downloading or complete (as the image level), and reports taps with the current state.
 */
public class DownloadStateView extends AppCompatImageView {

    public enum State {
        NotDownload, Waiting, Downloading, Complete
    }

    public interface IListener {
        void onClick(State state);
    }

    private State mState = State.NotDownload;
    private IListener mListener;

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(mState);
            }
        });
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state == null ? State.NotDownload : state;
        setImageLevel(mState.ordinal());
        setVisibility(mState == State.Complete ? GONE : VISIBLE);
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }
}
