/*
 * Plays the current playing work full screen in a VR viewing mode, with a tap-toggled bottom bar
 * for play, pause and seeking. Setup runs once, on the first window focus change: saved data is
 * restored into a PlayerOperationHelper, whose trim, music and view-mode values then build the
 * video params. Player progress callbacks refresh the time labels and the seek bar, and the bar
 * hides itself three seconds after each show. Closing takes two steps: finish only asks for
 * portrait, and the activity really finishes once the configuration change reports portrait.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.params.EditorVideoParams;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import discreteseekbar.DiscreteSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRVideoActivity extends FrameworksActivity {

    /**
     * Intent extra keys written by launch: the caller's simple class name and the work id.
     */
    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_ID = "work_id";

    /**
     * Delay in milliseconds, passed to postDelayed, before the bottom bar hides itself.
     */
    private static final int TIME_TO_HIDE = 3000;

    private LinearLayout mLayoutBottomBar;
    private DiscreteSeekBar mSeekBar;
    private ImageView mIvPlay;
    private TextView mTvCur;
    private TextView mTvDuration;

    private IWork mWork;
    private IVideoParams mVideoParams;
    private PlayerOperationHelper mPlayerOperationHelper;

    /**
     * True until the first onWindowFocusChanged, which does the one-time player setup.
     */
    private boolean mIsInit = true;
    private Handler mHandler = new Handler();

    VideoPlayerView mPlayerView;
    /**
     * Whether the player was playing when a seek-bar drag began, so that the end of the drag can
     * resume playback or keep it paused.
     */
    private boolean mPlayingStatusFlag;

    public static void launch(Context context, int workId) {
        Intent intent = new Intent(context, VRVideoActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        context.startActivity(intent);
    }

    /**
     * Every finish call here, whether from the back button, the loading dialog or an invalid-work
     * event, only requests sensor portrait; the activity stays open until onConfigurationChanged
     * sees portrait.
     */
    @Override
    public void finish() {
        // Rotate back to portrait; the activity is finished in onConfigurationChanged
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the switch to portrait ends the activity: player resources are released first, then
        // super.finish goes around the overridden finish, so portrait is not requested again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mPlayerView != null) {
                mPlayerView.destroyResources();
            }
            super.finish();
        }
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setFullScreen(true);
        setContentView(R.layout.activity_vr_video);

        // The work comes from EditorManager's playing work and is kept for setup in
        // onWindowFocusChanged and for matching WorkValidChangeEvent.
        mWork = EditorManager.getInstance().getPlayingWork();
        mPlayerOperationHelper = new PlayerOperationHelper();

        mPlayerView = findViewById(R.id.player_vr_video_player);
        mPlayerView.setLifecycle(getLifecycle());
        mPlayerView.setBasePlayerViewListener(new IBasePlayerViewListener() {
            @Override
            public void onLoadingStatusChanged() {
                if (mPlayerView.isLoading()) {
                    // While loading, cancelling the loading dialog closes the activity through the
                    // portrait-rotation finish.
                    showLoading(true, dialog -> finish());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFail(int errorCode, String domain, String desp) {
                showToast(new InstaToast()
                    .setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: " + domain + ", desc: " + desp)
                    .setErrorCode(errorCode));
            }
        });
        mPlayerView.setVideoPlayerViewListener(new IVideoPlayerViewListener() {
            @Override
            public void onProgressChanged(long progress, long duration) {
                // The label and seek-bar refresh is posted to the UI thread on every progress
                // report.
                runOnUiThread(() -> updateUI());
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // The progress fraction is scaled to a whole percent, e.g. 0.456 becomes 45
                // because the cast truncates.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }
        });
        mPlayerView.setGestureListener(new IGestureListener() {
            @Override
            public boolean onTap(MotionEvent e) {
                // A tap toggles the bar, and returning true reports the tap as handled.
                if (mLayoutBottomBar.getVisibility() == View.GONE) {
                    showBottomLayout();
                } else {
                    hideBottomLayout();
                }
                return true;
            }
        });
        findViewById(R.id.player_vr_video_back).setOnClickListener(v -> finish());

        mLayoutBottomBar = findViewById(R.id.player_vr_video_bar);
        mIvPlay = findViewById(R.id.player_vr_video_play);
        mTvCur = findViewById(R.id.player_vr_video_current);
        mTvDuration = findViewById(R.id.player_vr_video_duration);
        mSeekBar = findViewById(R.id.player_vr_video_seek_bar);

        // Clicks on the player only ever show the bar, which also restarts the hide timer.
        mPlayerView.setOnClickListener(view -> showBottomLayout());
        mSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only user drags seek; the setProgress calls that updateUI makes on each progress
                // tick must not feed back into seekTo.
                if (fromUser) {
                    if (mPlayerView == null) {
                        return;
                    }
                    // The trim start is added to the seek-bar value, and a thumb at or past the
                    // maximum wraps to 0. E.g. with trim start 2000 and max 10000, progress 4000
                    // seeks to 6000 and progress 10000 seeks to 0.
                    int seekToPosition = seekBar.getProgress() >= seekBar.getMax() ? 0 : (int) (seekBar.getProgress() + mPlayerOperationHelper.getTrimStart());
                    mPlayerView.seekTo(seekToPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }
                // Playback is paused for the drag, and the state before it is kept for
                // onStopTrackingTouch.
                mPlayingStatusFlag = mPlayerView.isPlaying();
                mPlayerView.pause();
                showBottomLayout();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }
                // Restores the state saved at drag start: playback resumes only if it was playing
                // before.
                if (mPlayingStatusFlag) {
                    mPlayerView.resume();
                } else {
                    mPlayerView.pause();
                }
                showBottomLayout();
            }
        });
        mIvPlay.setOnClickListener(view -> {
            if (mPlayerView == null) {
                return;
            }
            // Pausing keeps the bar up with a fresh hide timer; resuming hides it at once.
            if (mPlayerView.isPlaying()) {
                mPlayerView.pause();
                showBottomLayout();
            } else {
                mPlayerView.resume();
                hideBottomLayout();
            }
            // Refreshes now so the button icon matches the new playing state without waiting for
            // the next progress report.
            updateUI();
        });
        mLayoutBottomBar.setOnClickListener(view -> {
            if (mLayoutBottomBar.getVisibility() == View.GONE) {
                showBottomLayout();
            } else {
                hideBottomLayout();
            }
        });

        showBottomLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while in the foreground; onPause turns this off before the
        // superclass pause.
        setScreenAlwaysWaked(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus change whatever hasFocus is; mIsInit is cleared first so
        // later focus changes skip setup.
        if (mIsInit) {
            mIsInit = false;

            // Order matters: the unedited save data goes through RecordUtils.resumeRecord into the
            // helper, and only then does initVideoParams read the helper's trim, music and
            // view-mode getters.
            PlayerSaveData playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork);
            mPlayerOperationHelper.resumeSaveData(mWork, RecordUtils.resumeRecord(mWork, playerSaveData));

            IPlayVideoParams playVideoParams = new SimplePlayVideoParams();
            playVideoParams.setGestureZoomEnabled(false);
            mPlayerView.setParams(initVideoParams(mWork, playerSaveData), playVideoParams);
            mPlayerView.play();

            // A hint toast is shown once, after playback starts.
            showToast(new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_video_toast))
            );
        }
    }

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Listeners are cleared so player callbacks no longer reach this activity, and the pending
        // auto-hide is removed so it cannot run after destroy.
        if (mPlayerView != null) {
            mPlayerView.setBasePlayerViewListener(null);
            mPlayerView.setVideoPlayerViewListener(null);
        }
        mPlayerOperationHelper.destroy();

        mHandler.removeCallbacks(mRunnable);

        super.onDestroyByFrameworks();
    }

    final void updateUI() {
        if (mPlayerView != null) {
            // Positions are divided by 1000 and rounded before formatting, e.g. 61500 becomes 61.5
            // and then 62.
            mTvCur.setText(FrameworksSystemUtils.getFormattedTime(Math.round((int) mPlayerView.getVideoCurrentPosition() / 1000f)));
            mTvDuration.setText(FrameworksSystemUtils.getFormattedTime(Math.round((int) mPlayerView.getVideoTotalDuration() / 1000f)));
            mIvPlay.setBackgroundResource(mPlayerView.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
            mSeekBar.setMax((int) mPlayerView.getVideoTotalDuration());
            mSeekBar.setProgress((int) mPlayerView.getVideoCurrentPosition());
        }
    }

    /**
     * A single shared hide task, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable mRunnable = this::hideBottomLayout;

    private void showBottomLayout() {
        mLayoutBottomBar.setVisibility(View.VISIBLE);
        // Cancelling first means repeated shows restart the 3000 ms countdown instead of stacking
        // several hides.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, TIME_TO_HIDE);
    }

    private void hideBottomLayout() {
        mLayoutBottomBar.setVisibility(View.GONE);
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Builds the editor video params from the work and save data, then sets trim, music and view
     * mode from the helper's values; resumeSaveData must already have run.
     */
    private IVideoParams initVideoParams(IWork work, PlayerSaveData data){
        IVideoParams videoParams = new EditorVideoParams(work, data);
        videoParams.setTrimStart(mPlayerOperationHelper.getTrimStart());
        videoParams.setTrimEnd(mPlayerOperationHelper.getTrimEnd());
        videoParams.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        videoParams.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        videoParams.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        videoParams.setBgmOffset(mPlayerOperationHelper.getBgmOffset());
        videoParams.setViewMode(mPlayerOperationHelper.getViewMode());
        return videoParams;
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent response) {
        // Acts only on an event with this id, no error code and the same work instance, compared
        // by reference; if that work is no longer valid, the activity closes.
        if (response.getEventId() != -111) {
            return;
        }
        if (response.getErrorCode() != 0) {
            return;
        }
        if (mWork != response.getWork()) {
            return;
        }
        if (!mWork.isValid()) {
            finish();
        }
    }

}
