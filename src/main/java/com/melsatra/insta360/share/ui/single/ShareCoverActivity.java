/*
 * Lets the user choose a cover frame and aspect ratio for the work being shared, previewed in a
 * player supplied by the current ShareType. Setup restores the ratio from the ShareType's saved
 * CoverParams or, when none exist, from the media's current ViewMode, then plays the cover media.
 * The seek bar seeks the player, and player loading and seek callbacks refresh the time label and
 * seek bar through updateUI. The ratio selector updates mCoverParams and the player's edit mode.
 * Confirm clears the cover cache directory and asks the player to export a JPEG there, and the
 * activity finishes if the first shared work becomes invalid.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.AspectWidget;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.CoverParams;
import com.melsatra.insta360.share.model.single.SharePlayerViewDelegate;
import com.melsatra.insta360.share.model.single.shareType.ShareType;
import com.melsatra.insta360.share.util.ShareAppConstants;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;

public class ShareCoverActivity extends FrameworksActivity {

    private static Logger sLogger = Logger.getLogger(ShareCoverActivity.class);
    public static final int RESULT_CODE_ERROR = -999;

    /**
     * True from creation until the window first gains focus.
     */
    private boolean mIsInit;
    private FrameLayout mFrameContainer;
    private AspectWidget mScreenSizeView;
    private DiscreteSeekBar mPlayerProgress;
    private FrameLayout mFlPlayerContainer;
    /**
     * Wraps the ShareType's cover player; seeking, playback, ratio changes and export all go
     * through it.
     */
    private SharePlayerViewDelegate mSharePlayerViewDelegate;

    private HeaderBar mHeaderBar;
    private TextView mTvTime;
    private TextView mTvConfirm;
    /**
     * Ratio chosen for the cover, filled during setup and changed by setPreviewRatio.
     */
    private CoverParams mCoverParams;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_cover);

        ((TextView) findViewById(R.id.share_cover_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.share_cover_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_export_covet_tip));

        mScreenSizeView = (AspectWidget) findViewById(R.id.share_cover_ratio);
        mPlayerProgress = (DiscreteSeekBar) findViewById(R.id.share_cover_player_progress);
        mFlPlayerContainer = (FrameLayout) findViewById(R.id.share_cover_player_container);
        mHeaderBar = (HeaderBar) findViewById(R.id.share_cover_headerBar);
        mTvTime = (TextView) findViewById(R.id.share_cover_player_current_time);
        mTvConfirm = (TextView) findViewById(R.id.share_cover_confirm);
        mFrameContainer = (FrameLayout) findViewById(R.id.share_cover_player_frame_container);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));

        mIsInit = true;

        mSharePlayerViewDelegate = new SharePlayerViewDelegate();
        mCoverParams = new CoverParams();

        ShareType shareType = ShareManager.getInstance().getShareType();


        mPlayerProgress.setPadding(0, 0, 0, 0);
        mPlayerProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only user-driven changes seek, so the setProgress calls in updateUI do not send
                // a seek to the player.
                if (fromUser) {
                    // Progress uses the same units as the player durations that updateUI sets as
                    // max; a value above max falls back to 0.
                    long seekDuration = seekBar.getProgress() > seekBar.getMax() ? 0 : seekBar.getProgress();
                    mSharePlayerViewDelegate.seekTo(seekDuration);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        mSharePlayerViewDelegate.setPlayer(ShareManager.getInstance().getShareType().getCoverPlayerView());
        // The delegate's view is attached before its listeners and lifecycle are set and before
        // play is called.
        mFlPlayerContainer.addView(mSharePlayerViewDelegate.asView());

        mSharePlayerViewDelegate.setBasePlayerViewListener(new IBasePlayerViewListener() {
            @Override
            public void onLoadingStatusChanged() {
                if (mSharePlayerViewDelegate.isLoading()) {
                    // The loading dialog's callback finishes the activity.
                    showLoading(true, dialog -> finish());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onLoadingFinish() {
                // Callbacks may arrive off the main thread, so the view refresh is posted through
                // runOnUiThread.
                runOnUiThread(() -> updateUI());
            }

            @Override
            public void onFail(int playerError, String errorDomain, String errorDescription) {
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: " + errorDomain + ", desc: " + errorDescription)
                        .setErrorCode(playerError));
            }
        });
        mSharePlayerViewDelegate.setVideoPlayerViewListener(new IVideoPlayerViewListener() {
            @Override
            public void onSeekComplete() {
                runOnUiThread(() -> updateUI());
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // progress is a 0 to 1 fraction turned into a whole percent; for example, 0.375
                // becomes 37.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }
        });
        // Ties the delegate to this activity's lifecycle.
        mSharePlayerViewDelegate.setLifecycle(getLifecycle());
        // Saved CoverParams from an earlier visit take priority, and only the ratio width, height
        // and name are copied into mCoverParams.
        if (ShareManager.getInstance().getShareType().getCoverParams() != null) {
            sLogger.i("CoverParams is not null, restore");
            CoverParams coverParams = shareType.getCoverParams();
            mCoverParams.mRatioWidth = coverParams.mRatioWidth;
            mCoverParams.mRatioHeight = coverParams.mRatioHeight;
            mCoverParams.mRatioName = coverParams.mRatioName;
            int mSeekPosition = shareType.getCoverParams().mSeekPosition;
        } else {
            sLogger.i("CoverParams is null, need init");
            // With no saved params, the ratio starts from the view mode of the media being shared,
            // read as video or image params according to the input file type.
            if (ShareManager.getInstance().getShareType().getInputFileType() == ShareType.FileType.Video) {
                IVideoParams videoParams = (IVideoParams) ShareManager.getInstance().getMediaParams();
                mCoverParams.mRatioWidth = videoParams.getViewMode().getWidthRatio();
                mCoverParams.mRatioHeight = videoParams.getViewMode().getHeightRatio();
                mCoverParams.mRatioName = videoParams.getViewMode().getViewModeName();
            } else {
                IImageParams imageParams = (IImageParams) ShareManager.getInstance().getMediaParams();
                mCoverParams.mRatioWidth = imageParams.getViewMode().getWidthRatio();
                mCoverParams.mRatioHeight = imageParams.getViewMode().getHeightRatio();
                mCoverParams.mRatioName = imageParams.getViewMode().getViewModeName();
            }
        }
        if (ShareManager.getInstance().getShareType().getInputFileType() == ShareType.FileType.Video) {
            mSharePlayerViewDelegate.play(ShareManager.getInstance().getShareType().getCoverMediaParams());
        } else {
            mSharePlayerViewDelegate.play(ShareManager.getInstance().getShareType().getCoverMediaParams());
        }

        // Picking a ratio updates mCoverParams and the player's edit mode, then refreshes the
        // controls.
        mScreenSizeView.setOnSelectChangedListener(item -> {
            setPreviewRatio((ViewMode) item.bundle);
            updateUI();
        });

        mTvConfirm.setOnClickListener(v -> {
            showLoading();
            // The cover cache directory is emptied before each export, so earlier cover files are
            // removed. The new name is the cache path plus uptimeMillis plus ".jpg", for example
            // 123456 gives "…123456.jpg".
            FileUtils.fullDelete(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_COVER));
            mSharePlayerViewDelegate.export(Environment.getExternalStorageDirectory().getAbsolutePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_COVER + SystemClock.uptimeMillis() + ".jpg");
        });

        // Paired with the unregister in onDestroyByFrameworks.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);

        updateUI();
    }

    @Override
    public void onDestroyByFrameworks() {
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Player resources are released here, which covers back, the loading dialog callback and
        // work invalidation; the null check covers a finish before setup created the delegate.
        if (mSharePlayerViewDelegate != null) {
            mSharePlayerViewDelegate.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clears mIsInit on the first focus gain; later focus changes do nothing.
        if (hasFocus && mIsInit) {
            mIsInit = false;
        }
    }

    final void updateUI() {
        // The label divides the duration and position by 1000 and rounds each, so 65400 becomes 65
        // before formatting.
        long totalDuration = mSharePlayerViewDelegate.getVideoTotalDuration();
        long currentProgress = mSharePlayerViewDelegate.getVideoCurrentPosition();
        String totalDurationStr = FrameworksSystemUtils.getFormattedTime(Math.round(totalDuration / 1000f));
        String currentDurationStr = FrameworksSystemUtils.getFormattedTime(Math.round(currentProgress / 1000f));
        sLogger.d("set progress/max: " + currentProgress + "/" + totalDuration);
        // The seek bar and time label are hidden when the first work is a photo.
        mPlayerProgress.setVisibility(ShareManager.getInstance().getWorkList().get(0).isPhoto() ? View.GONE : View.VISIBLE);
        // Durations are cast to int for the seek bar, which keeps max and progress on the same
        // scale as the values the seek listener sends to the player.
        mPlayerProgress.setMax((int) totalDuration);
        mPlayerProgress.setProgress((int) currentProgress);
        mTvTime.setText(currentDurationStr + "/" + totalDurationStr);
        mTvTime.setVisibility(ShareManager.getInstance().getWorkList().get(0).isPhoto() ? View.GONE : View.VISIBLE);
        // The ratio selector is hidden unless the ShareType offers more than one cover ratio.
        mScreenSizeView.setVisibility(ShareManager.getInstance().getShareType().getCoverRatioList().size() <= 1 ? View.GONE : View.VISIBLE);
    }

    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork work) {
            // Only the first work in the share list is watched, and the match is by object
            // identity, so the same instance must be reported.
            if (ShareManager.getInstance().getWorkList().get(0) == work && !ShareManager.getInstance().getWorkList().get(0).isValid()) {
                finish();
            }
        }
    };

    private void setPreviewRatio(ViewMode viewMode) {
        mCoverParams.mRatioWidth = viewMode.getWidthRatio();
        mCoverParams.mRatioHeight = viewMode.getHeightRatio();
        mCoverParams.mRatioName = viewMode.getViewModeName();
        // editMode applies the chosen ratio to the live preview.
        mSharePlayerViewDelegate.editMode(viewMode);
    }
}
