package com.melsatra.insta360.tutorial.mvp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Cover video of a tutorial item: plays a local file muted and looping.
 */
public class TutorialCoverVideoView extends VideoView {

    public TutorialCoverVideoView(Context context) {
        this(context, null);
    }

    public TutorialCoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.setVolume(0f, 0f);
        });
    }

    public void play() {
        start();
    }

    public void release() {
        stopPlayback();
    }
}
