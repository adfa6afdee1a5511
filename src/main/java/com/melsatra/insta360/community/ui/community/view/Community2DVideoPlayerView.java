/*
 * Full-screen black player for flat video with play, mute and seek controls over a
 * CommunityPlayerView. play creates the underlying player at child index 0 so the inflated
 * controls stay on top, and the player's onUpdate callback drives updateUI to refresh the seek
 * bar, time label and buttons. stop records watch progress for statistics, frees the player and
 * removes it. updateUI, getVolume and the control handlers use mPlayerView without a null check,
 * so they need play called and stop not yet.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class Community2DVideoPlayerView extends FrameLayout {
    private static final Logger sLogger = Logger.getLogger(Community2DVideoPlayerView.class);
    /**
     * Set once the volume is set to exactly 1 and never cleared.
     */
    private boolean mHasSetVolumeOpened = false;
    private INormalVideoPlayerListener mNormalVideoPlayerListener;
    private RadioButton mRBPlay;
    private RadioButton mRBVoice;

    private SeekBar mSbProgress;
    private TextView mTvTime;
    private CommunityPlayerView mPlayerView;
    /**
     * Wall-clock time when play was called, used as the start of the watch record in stop.
     */
    private long mStartTime;

    public Community2DVideoPlayerView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        LayoutInflater.from(context).inflate(R.layout.view_normal_video_player, this);
        mRBPlay = (RadioButton) findViewById(R.id.community_2d_video_player_play);
        mRBVoice = (RadioButton) findViewById(R.id.community_2d_video_player_voice);
        mSbProgress = (SeekBar) findViewById(R.id.community_2d_video_player_progress);
        mTvTime = (TextView) findViewById(R.id.community_2d_video_player_time);

        initViews();

    }

    private void initViews(){
        mSbProgress.setPadding(0, 0, 0, 0);
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dragging to the very end seeks to 0, e.g. progress 60000 of max 60000
                    // restarts the video.
                    mPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses during a drag and resumes on release; pause gets false here
                // while the play button passes true.
                mPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayerView.resume();
            }
        });

        mRBPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the player changes state; updateUI then syncs the
                // checked state to isPlaying.
                if (mPlayerView.isPlaying()) {
                    mNormalVideoPlayerListener.onPause();
                    mPlayerView.pause(true);
                } else {
                    mNormalVideoPlayerListener.onPlay();
                    mPlayerView.resume();
                }

                updateUI();
            }
        });

        mRBVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between exactly 0 and 1; any non-zero volume counts as unmuted, so 0.5
                // becomes 0.
                if (getVolume() == 0) {
                    setVolumeInternal(1);
                } else {
                    setVolumeInternal(0);
                }

                if (mNormalVideoPlayerListener!=null){
                    mNormalVideoPlayerListener.onClickSoundBtn(getVolume());
                }
                updateUI();
            }
        });
    }

    public void play(String path, int leftRightSplitTop, int x, int y, int w, float volume, INormalVideoPlayerListener normalVideoPlayerListener) {
        mPlayerView = new CommunityPlayerView(getContext(), path, leftRightSplitTop, x, y, w, new CommunityPlayerView.IPlayerListener() {
            @Override
            public void onPrepareSuccess() {
                // The loading callback, looping and starting volume are applied only while a
                // listener is registered; looping is on only when Wi-Fi is available.
                if (mNormalVideoPlayerListener!=null){
                    mNormalVideoPlayerListener.onLoadingComplete();
                    mPlayerView.setLooping(FrameworksSystemUtils.isWifiNetWorkAvailable());
                    setVolumeInternal(volume);
                }
            }

            @Override
            public void onPrepareFailed() {

            }

            @Override
            public void onUpdate() {
                updateUI();
            }
        });
        mPlayerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPlayerView, 0);

        mNormalVideoPlayerListener = normalVideoPlayerListener;

        mStartTime = System.currentTimeMillis();
    }

    public void stop(String id) {
        // Cleared first so a late prepare callback no longer reaches the caller or touches the
        // player.
        mNormalVideoPlayerListener = null;
        // Progress is position over duration as a float, e.g. 15000 of 60000 ms gives 0.25; no
        // record is made when the duration is 0.
        if (mPlayerView!=null&&mPlayerView.getVideoTotalDuration()!=0){
            CommunityStatisticsUtil.watch2DVideo(
                    id,
                    (mPlayerView.getVideoCurrentPosition()*1.0f)/mPlayerView.getVideoTotalDuration(),
                    mStartTime,
                    System.currentTimeMillis()
            );
        }

        if (mPlayerView != null) {
            mPlayerView.destroyResources();
            removeView(mPlayerView);
        }
        mPlayerView = null;
    }

    public float getVolume() {
        return mPlayerView.getVolume();
    }

    public void setVolume(float volume){
        setVolumeInternal(volume);
    }

    public void updateUI() {
        mSbProgress.setProgress((int) mPlayerView.getVideoCurrentPosition());
        mSbProgress.setMax((int) mPlayerView.getVideoTotalDuration());
        mRBPlay.setChecked(mPlayerView.isPlaying());
        // Positions are in milliseconds and are rounded to whole seconds for the label, e.g. 65400
        // ms becomes 65.
        mTvTime.setText(FrameworksSystemUtils.getFormattedTime(Math.round(mPlayerView.getVideoCurrentPosition() / 1000.0F), Math.round(mPlayerView.getVideoTotalDuration() / 1000.0F)));
        mRBVoice.setChecked(getVolume() != 0.0F);
    }

    private void setVolumeInternal(float volume) {
        // Only an exact 1.0 marks the volume as opened; 0.8 changes the volume without setting the
        // flag.
        if (volume == 1.0F) {
            this.mHasSetVolumeOpened = true;
        }

        mPlayerView.setVolume(volume);
    }


    public boolean hasSetVolumeOpened(){
        return this.mHasSetVolumeOpened;
    }

    public interface INormalVideoPlayerListener{
        void onPlay();

        void onPause();

        void onLoadingComplete();

        void onClickSoundBtn(float volume);
    }
}
