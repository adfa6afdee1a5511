/*
 * Runs a full-screen player page for the editor's current work. It plays the video and lets the
 * user mark speed sections, trim the start and end, pick style and beauty filters and background
 * music, and open a settings popup. mPresenter is assigned only in setPresenter, so the presenter
 * built in onCreateByFrameworks must hand itself over there before initView takes the player and
 * progress-bar listeners from it. Playback starts at the first window focus. Three edit flags hold
 * the edit state, and saveEdit, abandonEdit and exitEdit each clear them and reset the progress
 * bar. The speed and trim panels are inflated lazily and swapped inside one sub-edit container.
 */
package com.melsatra.insta360.editor.single.player.bullettime.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.PlayerSettingPopupWindow;
import com.melsatra.insta360.editor.single.player.base.IPlayerPageView;
import com.melsatra.insta360.editor.single.player.bullettime.IBulletTimeContract;
import com.melsatra.insta360.editor.single.player.bullettime.presenter.BulletTimePresenter;
import com.melsatra.insta360.editor.single.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360.editor.single.player.newPlayer.DividerEditItemDecoration;
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedAdapter;
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseWindow;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.AspectWidget;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting the player page. Its three edit flags decide whether back leaves the page or
 * first asks whether to discard edits.
 */
@NoOrientationControl
public class BulletTimeActivity extends FrameworksActivity implements IBulletTimeContract.IView, View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(BulletTimeActivity.class);

    /**
     * Fragment-manager tags for the delete, optimisation-progress and shell-stitch dialogs; each
     * dialog kind shows under its own tag.
     */
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";

    /**
     * Set only by setPresenter. initView dereferences it, so it must be set before initView runs.
     */
    private IBulletTimeContract.IPresenter mPresenter;

    /**
     * mIsEditing covers the edit panel, while mIsEditingTrim and mIsEditingSpeed cover the
     * sub-pages. onBackPressed treats any of the three being true as an edit in progress.
     */
    private boolean mIsEditing;
    private boolean mIsEditingTrim;
    /**
     * Filter snapshot taken at first focus and again in openEditPanel. The edit checks compare it
     * with the player view's current values, and abandonEdit restores from it.
     */
    private StyleFilter mStyleFilterBeforeEdit;
    private int mBeautyFilterLevelBeforeEdit;

    /**
     * True until the first window focus, so playSource runs once even if focus is gained again
     * later.
     */
    private boolean mIsInit = true;
    private boolean mIsEditingSpeed;

    private ImageView mBackBtn;
    private VideoPlayerView mPlayerView;
    private LinearLayout mTopMenuBar;
    private LinearLayout mBottomEditBar;
    private ImageView mSharekBtn;
    private ImageView mEditBtn;
    private ImageView mSettingBtn;
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    private TextView mFilterTv;
    private TextView mMusicTv;
    private ImageView mEditCancelBtn;
    private ImageView mEditSureBtn;
    private PlayerProgressBar mProgressBar;
    private AspectWidget mScreenSizeView;
    private ImageView mPlayBtn;
    private LinearLayout mEditTopBar;
    private ImageView mSubEditBackBtn;
    private ImageView mSpeedBtn;
    private ImageView mTrimBtn;

    private LinearLayout mTrimEditItemLayout;
    private ImageButton mTrimStartImgBtn;
    private ImageButton mTrimEndImgBtn;
    private TextView mTrimTimeTv;

    private LinearLayout mSpeedEditingLayout;
    private LinearLayout mSpeedEditItemLayout;
    private RecyclerView mSpeedRecyclerView;
    /**
     * Speeds offered in the speed picker, in display order; each becomes one SpeedItem whenever
     * the picker is shown.
     */
    private static final float[] SPEED_ARRAY = {0.5f, 2f, 4f};
    private ImageView mSpeedEditSureBtn;

    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    private MusicChooseWindow mMusicChooseWindow;
    /**
     * Set in onPause when the music window was showing, so the next onResume resumes it exactly
     * once and clears the flag.
     */
    private boolean mMusicChooseWindowNeedResume = false;

    private LinearLayout mBottomMoreEditBar;
    private LinearLayout mSubEditPanel;

    /**
     * Uptime of the last thumbnail refresh, used to limit updateProgressThumbnail to one refresh
     * per 500 ms unless forced.
     */
    private long mLastUpdateProgressThumbnailTime = 0;

    /**
     * Created lazily and shared by the doing and canceling optimisation states; only its type and
     * title change between calls.
     */
    private DoingOptimizedDialog mDoingOptimizedDialog;

    /**
     * Tracks whether mSpeedToast is on screen, so showToast and hideToast are each called once per
     * show cycle.
     */
    private boolean mIsSpeedToastShowing;
    private InstaToast mSpeedToast;

    /**
     * Starts the page without expecting a result; launchForResult is the variant that returns a
     * result to the calling activity under requestCode.
     */
    public static void launch(Context caller) {
        caller.startActivity(getIntent(caller));
    }

    @NonNull
    private static Intent getIntent(Context caller) {
        return new Intent(caller, BulletTimeActivity.class);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Order matters here. The layout must exist before findViewByIds looks views up, and the
        // presenter is built before initView because initView wires listeners taken from
        // mPresenter.
        setContentView(R.layout.activity_bullet_time_player);
        findViewByIds();
        new BulletTimePresenter(this, this);
        initView();
    }

    @Override
    public void setPresenter(IBulletTimeContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Full screen and the always-awake screen are switched on while visible and undone in onPause.
     * The music window resumes only if onPause had paused it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen(true);
        setScreenAlwaysWaked(true);
        if (mMusicChooseWindow != null && mMusicChooseWindowNeedResume) {
            mMusicChooseWindowNeedResume = false;
            mMusicChooseWindow.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first gain of focus. The filter values read after playSource become the
        // baseline for isStyleFilterEdited and isBeautyFilterEdited until openEditPanel replaces
        // them.
        if (mIsInit && hasFocus) {
            mIsInit = false;
            // 设置播放源
            mPresenter.playSource(EditorManager.getInstance().getPlayingWork());
            // 保存跳转前滤镜
            mStyleFilterBeforeEdit = mPresenter.getWork().getStyleFilter();
            mBeautyFilterLevelBeforeEdit = mPresenter.getWork().getBeautyFilterLevel();
        }
    }

    @Override
    protected void onPause() {
        // A showing music window is paused and flagged for resume. Settings are then saved through
        // the presenter, and the awake and full-screen states are dropped before the superclass
        // call.
        if (mMusicChooseWindow != null && mMusicChooseWindow.isShowing()) {
            mMusicChooseWindowNeedResume = true;
            mMusicChooseWindow.onPause();
        }
        mPresenter.saveSettingsToFile();
        setScreenAlwaysWaked(false);
        setFullScreen(false);
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        // The presenter is destroyed first. The player view's listeners are then cleared, so no
        // player callback reaches the presenter after destroy.
        mPresenter.destroy();

        // 解除回调绑定
        if (mPlayerView != null) {
            mPlayerView.setBasePlayerViewListener(null);
            mPlayerView.setVideoPlayerViewListener(null);
        }

        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Player resources are released before the activity finishes, and the shared EditorManager
        // state is reset afterwards on every finish path.
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
        EditorManager.getInstance().resetEditor();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the page only when no edit flag is set. Otherwise it takes the same discard
        // check as the cancel button, which either closes the panel directly or asks first.
        if (!mIsEditing && !mIsEditingSpeed && !mIsEditingTrim) {
            // 不在编辑
            super.onBackPressed();
        } else {
            // 正在编辑
            showCloseEditDialogIfNeeded();
        }
    }

    @Override
    public boolean isPlayerLoading() {
        // Like the other player getters here, this falls back to a neutral value, false, when the
        // player view is absent.
        if (mPlayerView != null) {
            return mPlayerView.isLoading();
        }
        return false;
    }

    @Override
    public void play() {
        // Params come from the presenter. The player is set not to start automatically after
        // preparing and not to loop, with gestures on, and play() then starts it. replay reuses
        // the params already set.
        IVideoParams videoParams = mPresenter.getVideoParams();
        if (mPlayerView != null) {
            IPlayVideoParams playVideoParams = new SimplePlayVideoParams();
            playVideoParams.setAutoPlayAfterPrepared(false);
            playVideoParams.setLooping(false);
            playVideoParams.setGestureEnabled(true);
            mPlayerView.setParams(videoParams, playVideoParams);
            mPlayerView.play();
        }
    }

    @Override
    public void replay() {
        if (mPlayerView != null) {
            mPlayerView.play();
        }
    }

    @Override
    public void updatePlayPauseBtn() {
        // Shows the pause icon while playing and the play icon otherwise, reflecting the state at
        // the moment of the call.
        mPlayBtn.setImageResource(mPlayerView.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
    }

    @Override
    public AntiShakeMode getAntiShakeMode() {
        // This page always reports DEFAULT, whatever stab type the player view holds.
        return AntiShakeMode.DEFAULT;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getStyleFilter();
        }
        return null;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (mPlayerView != null) {
            return mPlayerView.getBeautyFilterLevel();
        }
        return 0;
    }

    @Override
    public boolean isStyleFilterChanged() {
        // Both change checks delegate to the snapshot comparisons, so they reflect edits since the
        // last snapshot, not since the work was last saved.
        return isStyleFilterEdited();
    }

    @Override
    public boolean isBeautyFilterLevelChanged() {
        return isBeautyFilterEdited();
    }

    @Override
    public boolean isLogoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isLogoEnabled();
        }
        return false;
    }

    @Override
    public IVideoParams getVideoParams() {
        if (mPlayerView != null) {
            return mPlayerView.getVideoParams();
        }
        return null;
    }

    @Override
    public long getVideoCurrentPosition(IPlayerPageView.TimeStampType type) {
        // The player reports media time. A SRC request converts it to source time, and any other
        // type returns it unchanged; 0 comes back when the player view is absent.
        if (mPlayerView != null) {
            long position = mPlayerView.getVideoCurrentPosition();
            if (type == IPlayerPageView.TimeStampType.SRC) {
                return mPlayerView.convertMediaTimeToSrcTime(position);
            } else {
                return position;
            }
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration(IPlayerPageView.TimeStampType type) {
        if (mPlayerView != null) {
            // Same conversion as getVideoCurrentPosition, applied to the total duration.
            long duration = mPlayerView.getVideoTotalDuration();
            if (type == IPlayerPageView.TimeStampType.SRC) {
                return mPlayerView.convertMediaTimeToSrcTime(duration);
            } else {
                return duration;
            }
        }
        return 0;
    }

    @Override
    public long convertSrcTimeToMediaTime(long srcTime) {
        // Both converters map through the player view and return 0 without it, so a 0 result may
        // also mean the view is absent.
        if (mPlayerView != null) {
            return mPlayerView.convertSrcTimeToMediaTime(srcTime);
        }
        return 0;
    }

    @Override
    public long convertMediaTimeToSrcTime(long mediaTime) {
        if (mPlayerView != null) {
            return mPlayerView.convertMediaTimeToSrcTime(mediaTime);
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    @Override
    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    @Override
    public void seekTo(IPlayerPageView.TimeStampType type, long position) {
        if (mPlayerView != null) {
            // The player always seeks in media time, so a SRC position is converted first and any
            // other type is passed through as media time.
            if (type == IPlayerPageView.TimeStampType.SRC) {
                position = mPlayerView.convertSrcTimeToMediaTime(position);
            }
            mPlayerView.seekTo(position);
        }
    }

    @Override
    public boolean isEditingTrim() {
        // Report the sub-page flags that enterTrimEdit and enterSpeedEdit set and that every exit
        // path clears.
        return mIsEditingTrim;
    }

    @Override
    public boolean isEditingSpeed() {
        return mIsEditingSpeed;
    }

    @Override
    public void setSpeedEditSureEnabled(boolean enabled) {
        // mSpeedEditSureBtn exists only after showSpeedEditingView has inflated the editing strip.
        mSpeedEditSureBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimDurationText(String time) {
        // mTrimTimeTv is inflated with the trim panel, so the trim panel must have been shown at
        // least once before this is called.
        mTrimTimeTv.setText(time);
    }

    @Override
    public void initPlayerProgressBar(long duration) {
        // The bar is initialised with the presenter's params, whether the work contains a local
        // work, and the duration. A negative duration also refreshes the cover view, and an open
        // speed editor refreshes its picker and toast through updateSpeedInfo.
        mProgressBar.init(mPresenter.getVideoParams(), mPresenter.getWork().containLocalWork(), duration);
        if (duration < 0) {
            updateProgressCoverView();
        }
        if (mIsEditingSpeed) {
            updateSpeedInfo();
        }
    }

    @Override
    public void destroyPlayerProgressBar() {
        mProgressBar.destroy();
    }

    @Override
    public Transform getCameraTransform() {
        return mPlayerView.getCameraTransform();
    }

    @Override
    public long getProgressBarTime() {
        return mProgressBar.getTime();
    }

    @Override
    public void beginTrim(long time) {
        mProgressBar.trimStart();
    }

    @Override
    public void endTrim(long time) {
        mProgressBar.trimEnd();
    }

    @Override
    public void startEditSpeed(long speedTime, long nowTime) {
        mProgressBar.startEditSpeed(speedTime, nowTime);
    }

    @Override
    public void updateProgress(long time) {
        mProgressBar.updateProgress(time);
    }

    @Override
    public void updateProgressCoverView() {
        mProgressBar.updateCoverView();
    }

    @Override
    public void updateProgressThumbnail(boolean forceUpdate, boolean resetCoverView) {
        // Refreshes at most once per 500 ms of uptime unless forceUpdate is set. Example: after a
        // refresh at 10000 ms, a call at 10300 gives 300, which is not over 500, so nothing
        // happens. A call at 10501 gives 501, refreshes, and moves the mark to 10501. Exactly 500
        // ms is still skipped.
        if (forceUpdate || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
            mProgressBar.updateProgressThumbnail(resetCoverView);
        }
    }


    @Override
    public void setViewMode(ViewMode mode) {
        // A null mode leaves the current constraint in place.
        if (mode != null) {
            mPlayerView.setConstraint(mode.getConstraint());
        }
    }


    @Override
    public void editSpeedSectionList(List<SpeedSection> speedSectionList) {
    }

    @Override
    public void editTrimStart(long startTime) {
    }

    @Override
    public void editTrimEnd(long endTime) {
    }

    @Override
    public void editBgm(String bgmUrl, long bgmOffset, long duration, double bgmWeight) {
    }

    @Override
    public void onDeleteSpeedInfo() {
    }

    @Override
    public void showClearSpeedDialog() {
        // The dialog is built fresh each time. Confirm clears every speed section through the
        // presenter, and cancel does nothing.
        final ComponentConfirmDialog confirmDialog = new ComponentConfirmDialog(this);
        confirmDialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.player_clear));
        confirmDialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        confirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.bullet_time_dialog_clear_speed));
        confirmDialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.clearAllSpeed();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.showDialog();
    }

    @Override
    public void showShellStitchConfirmDialog(DialogFragment dialog) {
        // The dialog instance comes from the caller; this page only shows it under its own tag.
        dialog.show(getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType) {
        // The dialog and its cancel listener are created once and reused by later calls from both
        // the doing and canceling methods.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        // The title depends on the operation. Opening HDR and opening seamless each get their own
        // title. Every listed opening stitch or offset mode shares one title, and each listed
        // closing operation uses the closing text. A type not listed keeps the title set last.
        switch (operationType) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case CLOSE_HDR:
            case CLOSE_SEAMLESS:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
        }
        // The type is set before the isAdded check, so a dialog already on screen switches state
        // without being shown twice.
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void showCancelingOptimizedDialog() {
        // Builds the shared dialog if needed and switches it to the canceling state, keeping the
        // title from the last doing call.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void hideOptimizedDialog() {
        if (mDoingOptimizedDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity state has been saved,
            // such as while the page is paused.
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissPlayerSettingPopupWindow() {
        // Dismisses the settings popup only when it is showing; the popup is created in
        // showMoreSettingPanel.
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    @Override
    public void destroyPlayerResources(boolean switchStabilization) {
        if (mPlayerView != null) {
            // Passes the stabilisation-switch flag straight to the player view.
            mPlayerView.destroyResources(switchStabilization);
        }
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        // Toasts on this page use the light theme.
        return InstaToast.ToastTheme.light;
    }

    @Override
    public void onClick(View v) {
        // One dispatcher, keyed by view id, serves the views registered in initView and the
        // buttons of the lazily inflated speed and trim panels.
        int vId = v.getId();
        if (vId == R.id.bullet_time_player_back) {
            // 返回
            finish();
        } else if (vId == R.id.bullet_time_edit_btn) {
            // 进入编辑模式
            openEditPanel();
        } else if (vId == R.id.bullet_time_player_share) {
            // 分享
            showSharePanel();
        } else if (vId == R.id.bullet_time_player_more) {
            // 展示设置面板
            showMoreSettingPanel();
        } else if (vId == R.id.bullet_time_play_btn) {
            // 开始/暂停
            onPlayPauseClicked();
        } else if (vId == R.id.bullet_time_edit_speed_btn) {
            // 进入速度编辑模式
            enterSpeedEdit();
        } else if (vId == R.id.bullet_time_trim_btn) {
            // 进入裁剪模式
            enterTrimEdit();
        } else if (vId == R.id.bullet_time_edit_sure) {
            // 确认编辑
            saveEdit();
            // Confirm commits all edits first and then restores the non-edit bars; closeEditPanel
            // itself only changes visibility.
            closeEditPanel();
        } else if (vId == R.id.bullet_time_edit_cancel) {
            // 取消编辑
            showCloseEditDialogIfNeeded();
        } else if (vId == R.id.new_player_speed_save) {
            // 进入速度编辑保存模式
            mPresenter.stopSpeedSection(true);
            // Both speed-section buttons end the running section: true keeps it and false drops
            // it. Each then returns from the editing strip to the speed picker, which rebuilds its
            // adapter with the current enabled state.
            hideSpeedEditingView();
            showSpeedEditItemView();
        } else if (vId == R.id.new_player_speed_cancel) {
            // 进入速度编辑取消模式
            mPresenter.stopSpeedSection(false);
            hideSpeedEditingView();
            showSpeedEditItemView();
        } else if (vId == R.id.bullet_time_sub_edit_back) {
            // 子页面返回
            leaveSpeedEdit();
            // Leaving a sub-page commits the edits. leaveTrimEdit runs after leaveSpeedEdit, so
            // the sub panel ends hidden, since hideSpeedEditItemView alone would leave it visible.
            // saveEdit then stores everything and also clears mIsEditing.
            leaveTrimEdit();
            mEditTopBar.setVisibility(View.GONE);
            mTopMenuBar.setVisibility(View.VISIBLE);
            mBottomEditBar.setVisibility(View.VISIBLE);
            saveEdit();
        } else if (vId == R.id.new_player_trim_start) {
            // trim start
            mPresenter.onTrimStartClicked();
        } else if (vId == R.id.new_player_trim_end) {
            // trim end
            mPresenter.onTrimEndClicked();
        } else if (vId == R.id.bullet_time_filter_tv) {
            // 滤镜
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                // The filter label toggles. A showing style popup closes both filter popups;
                // otherwise both are rebuilt and shown, and the click is reported.
                hideFilterPopupWindow();
            } else {
                showFilterPopupWindow();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickFilter();
            }
        } else if (vId == R.id.bullet_time_music_tv) {
            // 音乐
            showMusicChooseWindow();
        }
    }

    private void onPlayPauseClicked() {
        mPresenter.onPlayPauseClicked();
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        mTrimBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimStartSelected() {
        mTrimStartImgBtn.setSelected(true);
        mTrimEndImgBtn.setSelected(false);
    }

    @Override
    public void setTrimEndSelected() {
        mTrimStartImgBtn.setSelected(false);
        mTrimEndImgBtn.setSelected(true);
    }

    private void showMoreSettingPanel() {
        // Playback pauses before the panel opens. The popup and its listener are built once, and
        // every open refreshes all toggles and visibilities from the player view and work,
        // overwriting values from an earlier open.
        pause();
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {

                @Override
                public void onLutChanged(boolean opened) {
                    // The same LUT singleton goes to the player view and to the work, keeping the
                    // preview and the work in step.
                    mPlayerView.setLutFilter(opened
                            ? LutFilterLut.getInstance()
                            : LutFilterOriginal.getInstance());
                    mPresenter.getWork().setLutFilter(opened
                            ? LutFilterLut.getInstance()
                            : LutFilterOriginal.getInstance());
                }

                @Override
                public void onDeleteClicked() {
                    // The popup closes before the delete dialog opens; the dialog title is
                    // formatted with a count of 1.
                    dismissPlayerSettingPopupWindow();
                    showDeleteConfirmDialog(FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"), DIALOG_DELETE_TAG);
                }

                @Override
                public void onOffsetOptimizeChanged(boolean opened) {
                    mPresenter.onOffsetOptimizeChanged(opened);
                }

                @Override
                public void onShellStitchClicked(boolean opened) {
                    mPresenter.onShellStitchChanged(opened);
                }

                @Override
                public void onClearAllFreeCaptureClicked() {
                    // Closes the popup first, then passes the clear-all request to the presenter.
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onClearAllSpeedBtnClicked();
                }

                @Override
                public void onDashBoardClicked() {
                }
            });
        }
        // getStabType is shifted by one to index AntiShakeMode.values(), so a stab type of 0 reads
        // the second constant and -1 reads the first. The switch shows as on only when that
        // constant is DIRECTIONAL.
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(AntiShakeMode.values()[mPlayerView.getStabType() + 1] == AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setOffsetOptimizeOn(mPresenter.isOffsetOptimizeOpen());
        mPlayerSettingPopupWindow.setShellStitchOn(mPresenter.isShellStitchOpen());
        // LUT counts as on whenever the work's filter is not the LutFilterOriginal singleton,
        // compared by reference. The LUT row appears only when the work's isLog is true.
        mPlayerSettingPopupWindow.setLutOn(mPresenter.getWork().getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayerView.isLogoEnabled());
        mPlayerSettingPopupWindow.setClearAllFreeCaptureVisibility(true);
        mPlayerSettingPopupWindow.setLutVisibility(mPresenter.getWork().isLog());
        // Offset optimise and shell stitch are offered only when the parse URL ends with insv,
        // ignoring case. For example, a path ending in .INSV qualifies and one ending in .mp4 does
        // not.
        mPlayerSettingPopupWindow.setOffsetOptimizeVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setClearAllFreeCaptureText(FrameworksStringUtils.getInstance().getString(R.string.bullet_time_setting_clear_speed));
        // Showing is skipped when the popup is already up, so reopening only refreshes the values
        // set above.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mPlayerView, Gravity.TOP, 0, 0);
        }
    }

    private void showDeleteConfirmDialog(String title, String dialogTag) {
        // The presenter builds the dialog; this page only shows it under the given tag.
        mPresenter.getDeleteWorkDialog(title).show(getSupportFragmentManager(), dialogTag);
    }

    private void findViewByIds() {
        // Must run after setContentView. It only looks views up and registers no listeners;
        // initView does that.
        mPlayerView = (VideoPlayerView) findViewById(R.id.bullet_time_player_view);
        mProgressBar = (PlayerProgressBar) findViewById(R.id.bullet_time_progress_bar);
        mBackBtn = (ImageView) findViewById(R.id.bullet_time_player_back);
        mEditBtn = (ImageView) findViewById(R.id.bullet_time_edit_btn);
        mSharekBtn = (ImageView) findViewById(R.id.bullet_time_player_share);
        mSettingBtn = (ImageView) findViewById(R.id.bullet_time_player_more);
        mPlayBtn = (ImageView) findViewById(R.id.bullet_time_play_btn);
        mSpeedBtn = (ImageView) findViewById(R.id.bullet_time_edit_speed_btn);
        mScreenSizeView = (AspectWidget) findViewById(R.id.bullet_time_screen_size);
        mTrimBtn = (ImageView) findViewById(R.id.bullet_time_trim_btn);
        mBottomEditBar = (LinearLayout) findViewById(R.id.bullet_time_bottom_edit_bar);
        mFilterTv = (TextView) findViewById(R.id.bullet_time_filter_tv);
        mMusicTv = (TextView) findViewById(R.id.bullet_time_music_tv);
        mEditSureBtn = (ImageView) findViewById(R.id.bullet_time_edit_sure);
        mEditCancelBtn = (ImageView) findViewById(R.id.bullet_time_edit_cancel);
        mTopMenuBar = (LinearLayout) findViewById(R.id.bullet_time_menu);
        mEditTopBar = (LinearLayout) findViewById(R.id.bullet_time_edit_header);
        mSubEditBackBtn = (ImageView) findViewById(R.id.bullet_time_sub_edit_back);
        mBottomMoreEditBar = (LinearLayout) findViewById(R.id.bullet_time_bottom_more_edit_bar);
        mSubEditPanel = (LinearLayout) findViewById(R.id.bullet_time_sub_edit_item_container);
    }

    private void initView() {
        mBackBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mSharekBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSpeedBtn.setOnClickListener(this);
        mTrimBtn.setOnClickListener(this);
        mEditSureBtn.setOnClickListener(this);
        mEditCancelBtn.setOnClickListener(this);
        mFilterTv.setOnClickListener(this);
        mMusicTv.setOnClickListener(this);
        mSubEditBackBtn.setOnClickListener(this);

        // Each aspect item's bundle must be a ViewMode, because Class.cast throws
        // ClassCastException otherwise. The mode goes to the presenter rather than straight to the
        // player.
        mScreenSizeView.setOnSelectChangedListener(new AspectWidget.IOnSelectChangedListener() {
            @Override
            public void onSelect(AspectWidget.AspectItem selected) {
                mPresenter.setViewMode(ViewMode.class.cast(selected.bundle));
            }
        });

        // The player view follows this activity's lifecycle. The presenter supplies both player
        // listeners and the progress-bar listener, and onDestroyByFrameworks clears the player
        // listeners again.
        mPlayerView.setLifecycle(getLifecycle());
        mPlayerView.setBasePlayerViewListener(mPresenter.getBasePlayerViewListener());
        mPlayerView.setVideoPlayerViewListener(mPresenter.getVideoPlayerViewListener());

        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener());
        mFilterTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_filter));
        mMusicTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_music));
    }

    private void showSharePanel() {
        // Playback pauses before the presenter handles sharing.
        pause();
        mPresenter.onShare();
    }

    private void showCloseEditDialogIfNeeded() {
        // Five checks pick the path. If all are false, the session ends quietly through exitEdit
        // with nothing to restore. If any is true, a confirmation appears; confirm runs
        // abandonEdit to roll every change back, and cancel keeps the panel and flags as they are.
        boolean isStyleFilterEdited = isStyleFilterEdited();
        boolean isBeautyFilterEdited = isBeautyFilterEdited();
        boolean isSpeedSectionEdited = mPresenter.isSpeedSectionEdited();
        boolean isTrimEdited = mPresenter.isTrimEdited();
        boolean isBgmEdited = mPresenter.isBgmEdited();

        sLogger.d("is StyleFilter Edited: " + isStyleFilterEdited);
        sLogger.d("is BeautyFilter Edited: " + isBeautyFilterEdited);
        sLogger.d("is SpeedSection Edited: " + isSpeedSectionEdited);
        sLogger.d("is Trim Edited: " + isTrimEdited);
        sLogger.d("is Bgm Edited: " + isBgmEdited);

        if (!isStyleFilterEdited && !isBeautyFilterEdited && !isSpeedSectionEdited && !isTrimEdited && !isBgmEdited) {
            // 没有进行过任何编辑
            exitEdit();
            closeEditPanel();
        } else {
            // 弹框提示离开后编辑会丢失
            new ComponentConfirmDialog(this).setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            abandonEdit();
                            closeEditPanel();
                            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog();
        }
    }

    private boolean isStyleFilterEdited() {
        // Reference comparison: picking a different StyleFilter instance counts as an edit, and
        // picking the snapshot instance again after a change counts as unedited.
        return mStyleFilterBeforeEdit != mPlayerView.getStyleFilter();
    }

    private boolean isBeautyFilterEdited() {
        // Plain int comparison: with a snapshot of 3 and a current level of 3 this reports
        // unedited, even if the level was moved away and back.
        return mBeautyFilterLevelBeforeEdit != mPlayerView.getBeautyFilterLevel();
    }

    private void openEditPanel() {
        // Refreshes the filter snapshot at the start of each edit session, replacing the one from
        // first focus. It then swaps the top and bottom bars for the edit header and the more-edit
        // bar.
        pause();
        mIsEditing = true;
        mBeautyFilterLevelBeforeEdit = mPlayerView.getBeautyFilterLevel();
        mStyleFilterBeforeEdit = mPlayerView.getStyleFilter();
        mBottomEditBar.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mBottomMoreEditBar.setVisibility(View.VISIBLE);
    }

    private void closeEditPanel() {
        // Only changes visibility and never touches edit flags or presenter state. Its callers
        // here pair it with saveEdit, abandonEdit or exitEdit.
        hideFilterPopupWindow();
        hideSpeedEditingView();
        hideSpeedEditItemView();
        hideTrimEditItemView();
        mTopMenuBar.setVisibility(View.VISIBLE);
        mEditTopBar.setVisibility(View.GONE);
        mSubEditPanel.setVisibility(View.GONE);
        mBottomMoreEditBar.setVisibility(View.GONE);
        mBottomEditBar.setVisibility(View.VISIBLE);
    }

    private void exitEdit() {
        // Used when nothing was edited. It clears the flags and takes the progress bar out of
        // speed and trim modes without touching filters or presenter edits.
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    private void abandonEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        // Filters are restored on both the player view and the work, but only where they differ
        // from the snapshot. Speed, trim and music edits are each rolled back only if the
        // presenter reports them as edited.
        if (isStyleFilterEdited()) {
            mPlayerView.setStyleFilter(mStyleFilterBeforeEdit);
            mPresenter.getWork().setStyleFilter(mStyleFilterBeforeEdit);
        }
        if (isBeautyFilterEdited()) {
            mPlayerView.setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
            mPresenter.getWork().setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
        }

        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.abandonSpeedSection();
        }

        if (mPresenter.isTrimEdited()) {
            mPresenter.abandonTrim();
        }

        if (mPresenter.isBgmEdited()) {
            mPresenter.abandonBgm();
        }

        // Every exit path ends with the same progress-bar steps: leave speed mode, stop trim, then
        // reset through the presenter.
        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    private void saveEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        // Picked filters are already written to the work in showFilterPopupWindow, so saving them
        // only means writing settings to file. Speed, trim and music are committed only when the
        // presenter reports them as edited.
        if (isStyleFilterEdited() || isBeautyFilterEdited()) {
            mPresenter.saveSettingsToFile();
        }

        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.saveSpeedSection();
        }

        if (mPresenter.isTrimEdited()) {
            mPresenter.saveTrim();
        }

        if (mPresenter.isBgmEdited()) {
            mPresenter.saveBgm();
        }

        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    @Override
    public void updateSpeedInfo() {
        // A speed of 0 or less means no section is running, and only then is the picker enabled. A
        // speed above 1 shows the tip toast; anything else hides it. For example, 2 disables the
        // picker and shows the toast, 0.5 disables it and hides the toast, and 0 enables it and
        // hides the toast.
        float currentSpeed = mPresenter.getCurrentSpeed();
        // The list view exists only once the speed picker has been shown at least once.
        if (mSpeedRecyclerView != null) {
            ((SpeedAdapter) mSpeedRecyclerView.getAdapter()).setEnabled(currentSpeed <= 0);
        }
        if (currentSpeed > 1) {
            showSpeedToast();
        } else {
            hideSpeedToast();
        }
    }

    @Override
    public void setPlayerOffset(String offset) {
        // Passes the offset string to the player view as given.
        mPlayerView.setOffset(offset);
    }

    @Override
    public double[] getCenterPositionValues() {
        return mPlayerView.screenPointToSpherePoint(new double[] {0.5, 0.5});
    }

    private void enterSpeedEdit() {
        // Sets the flag and resets the bar before switching it into speed mode, then shows the
        // picker last.
        pause();
        mIsEditingSpeed = true;
        mPresenter.resetProgressBar();
        mProgressBar.enterSpeedEditingMode();
        showSpeedEditItemView();
    }

    private void leaveSpeedEdit() {
        // 子页面返回,如果子页面正在编辑,触发事件
        mIsEditingSpeed = false;
        // Undoes enterSpeedEdit in reverse order: the bar leaves speed mode, is reset, and the
        // picker is removed.
        mProgressBar.leaveSpeedEditingMode();
        mPresenter.resetProgressBar();
        hideSpeedEditItemView();
    }

    private void showSpeedEditItemView() {
        hideFilterPopupWindow();
        // The picker layout and its horizontal list are inflated once without attaching.
        // Attachment happens below on every call, so the layout must be out of mSubEditPanel
        // before this runs again, because addView rejects a view that already has a parent.
        if (mSpeedEditItemLayout == null) {
            mSpeedEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_speed, mSubEditPanel, false);
            mSpeedRecyclerView = (RecyclerView) mSpeedEditItemLayout.findViewById(R.id.recyclerView_player_speed);
            mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            mSpeedRecyclerView.addItemDecoration(new DividerEditItemDecoration(this, RecyclerView.HORIZONTAL));
        }
        // A fresh list and adapter are built on each show, one item per SPEED_ARRAY entry.
        ArrayList<SpeedItem> list = new ArrayList<>();
        for (int i = 0; i < SPEED_ARRAY.length; i++) {
            SpeedItem item = new SpeedItem();
            item.setValue(SPEED_ARRAY[i]);
            list.add(item);
        }

        // The adapter's second argument is 16 divided by the work's speed factor: a factor of 4
        // gives 4 and a factor of 8 gives 2. A factor of 0 gives float infinity rather than an
        // exception.
        SpeedAdapter speedAdapter = new SpeedAdapter(list, 16f / mPresenter.getVideoParams().getSpeedFactor(), new SpeedAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int speedAdapterPosition, SpeedItem item) {
                // 仅在没有进行中的变速段时开始新的变速
                if (mPresenter.getCurrentSpeed() <= 0) {
                    // Starting a section swaps the picker for the editing strip of the chosen
                    // item.
                    mPresenter.startSpeedSection(item.getValue());
                    showSpeedEditingView(item);
                }
            }
        });

        // The initial enabled state follows the same 0-or-less rule as updateSpeedInfo.
        speedAdapter.setEnabled(mPresenter.getCurrentSpeed() <= 0);

        mSpeedRecyclerView.setAdapter(speedAdapter);
        mSubEditPanel.addView(mSpeedEditItemLayout);
        // Hides the main bars and shows the edit header and the sub panel holding the picker.
        mBottomEditBar.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mSubEditPanel.setVisibility(View.VISIBLE);
    }

    private void hideSpeedEditItemView() {
        if (mSubEditPanel.indexOfChild(mSpeedEditItemLayout) != -1) {
            // 表示正在变速编辑中
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("speed");
        }
        // removeView does nothing when the picker is not a child, so closeEditPanel can call this
        // every time. The panel is left visible; closeEditPanel and the sub-page back path hide it
        // afterwards.
        mSubEditPanel.removeView(mSpeedEditItemLayout);
        mSubEditPanel.setVisibility(View.VISIBLE);
        hideSpeedToast();
    }

    private void showSpeedEditingView(SpeedItem item) {
        // Inflated once; its cancel and save buttons route back through onClick.
        if (mSpeedEditingLayout == null) {
            mSpeedEditingLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.include_speed_editing, mSubEditPanel, false);
            mSpeedEditingLayout.findViewById(R.id.new_player_speed_cancel).setOnClickListener(this);
            mSpeedEditSureBtn = (ImageView) mSpeedEditingLayout.findViewById(R.id.new_player_speed_save);
            mSpeedEditSureBtn.setOnClickListener(this);
        }
        // Save starts disabled on each show until setSpeedEditSureEnabled turns it on. The
        // sub-page back button and the edit header are hidden, so a running section can only end
        // through save, cancel or the system back button.
        setSpeedEditSureEnabled(false);
        ((TextView) mSpeedEditingLayout.findViewById(R.id.speed_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, item.getText()));
        mSubEditBackBtn.setVisibility(View.GONE);
        // The picker is removed before the strip is added, so only one of them is in the panel at
        // a time.
        mSubEditPanel.removeView(mSpeedEditItemLayout);
        mSubEditPanel.addView(mSpeedEditingLayout);
        mSubEditPanel.setVisibility(View.VISIBLE);
        mEditTopBar.setVisibility(View.GONE);
    }

    private void hideSpeedEditingView() {
        // Brings back the sub-page back button hidden by showSpeedEditingView and stops speed
        // editing on the bar; removing a strip that is not attached does nothing.
        mSubEditPanel.removeView(mSpeedEditingLayout);
        mSubEditBackBtn.setVisibility(View.VISIBLE);
        mProgressBar.stopEditSpeed();
    }

    private void showSpeedToast() {
        // Built once. Its operation button stores false under the tip preference and hides the
        // toast.
        if (mSpeedToast == null) {
            mSpeedToast = new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                    .setType(InstaToast.Type.Snackbar)
                    .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                    .setOnOperationClicked(() -> {
                        // Once false is stored, the check below never shows the tip again, because
                        // the preference only defaults to true while unset.
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false);
                        hideSpeedToast();
                    });
        }
        // mIsSpeedToastShowing keeps repeated speed updates from showing the toast again while it
        // is up.
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show", true)) {
            // 没有被执行过取消的操作
            if (!mIsSpeedToastShowing) {
                mIsSpeedToastShowing = true;
                showToast(mSpeedToast);
            }
        }
    }

    private void hideSpeedToast() {
        // Acts only when a show was recorded, and clears the flag so the next showSpeedToast can
        // show the toast again.
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false;
            if (mSpeedToast != null) {
                hideToast(mSpeedToast);
            }
        }
    }


    // trim edit

    private void enterTrimEdit() {
        // 进入裁剪编辑
        pause();
        // 进入模式
        mIsEditingTrim = true;
        // Shows the trim panel before resetting the bar, then selects the start handle through the
        // presenter, the same path as tapping the start button.
        showTrimEditItemView();
        // 重置progress bar位置
        mPresenter.resetProgressBar();
        // 默认进入开头编辑
        mPresenter.onTrimStartClicked();
    }

    private void leaveTrimEdit() {
        // 离开裁剪模式
        mIsEditingTrim = false;
        // Unlike leaveSpeedEdit, this also hides the sub panel and shows the top menu, through
        // hideTrimEditItemView.
        hideTrimEditItemView();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    private void showTrimEditItemView() {
        hideFilterPopupWindow();
        // trim item view
        if (mTrimEditItemLayout == null) {
            // Inflated once without attaching, and the start and end buttons go through onClick.
            // As with the speed picker, the layout is added on every show, so it must have been
            // removed before this runs again.
            mTrimEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_trim, mSubEditPanel, false);
            mTrimStartImgBtn = (ImageButton) mTrimEditItemLayout.findViewById(R.id.new_player_trim_start);
            mTrimEndImgBtn = (ImageButton) mTrimEditItemLayout.findViewById(R.id.new_player_trim_end);
            mTrimTimeTv = (TextView) mTrimEditItemLayout.findViewById(R.id.tv_player_trim_time);
            mTrimStartImgBtn.setOnClickListener(this);
            mTrimEndImgBtn.setOnClickListener(this);
        }
        mSubEditPanel.addView(mTrimEditItemLayout);
        mTopMenuBar.setVisibility(View.GONE);
        mBottomEditBar.setVisibility(View.GONE);
        mEditTopBar.setVisibility(View.VISIBLE);
        mSubEditPanel.setVisibility(View.VISIBLE);
    }

    private void hideTrimEditItemView() {
        // Leaving trim is reported only when the panel is actually attached; the sub panel is then
        // hidden and the top menu restored.
        if (mSubEditPanel.indexOfChild(mTrimEditItemLayout) != -1) {
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("trim");
        }
        mSubEditPanel.removeView(mTrimEditItemLayout);
        mSubEditPanel.setVisibility(View.GONE);
        mTopMenuBar.setVisibility(View.VISIBLE);
    }

    // filter edit

    private void showFilterPopupWindow() {
        // Both popups are rebuilt on every call, replacing the fields, and they stay open on
        // outside touches until hideFilterPopupWindow. Picking a style writes it to the player
        // view and the work, then sets the player's beauty level again to its current value.
        mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterListNew(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, StyleFilter item) {
                if (mPlayerView != null) {
                    mPlayerView.setStyleFilter(item);
                    mPresenter.getWork().setStyleFilter(item);
                    mPlayerView.setBeautyFilterLevel(mPlayerView.getBeautyFilterLevel());
                }
            }
        });
        mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mStyleFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_beauty_filter_popup_window_bg);

        mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int item) {
                if (mPlayerView != null) {
                    // A beauty level is written to both the player view and the work, the same
                    // pair of writes that abandonEdit reverses.
                    mPlayerView.setBeautyFilterLevel(item);
                    mPresenter.getWork().setBeautyFilterLevel(item);
                }
            }
        });
        mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mBeautyFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_beauty_filter_popup_window_bg);

        // The style window's y offset is the menu height plus 80 dp, and the beauty window's adds
        // 116 dp more. Example, if dp2px gives 3 px per dp and the menu is 150 px: style at 150 +
        // 240 = 390 px, beauty at 150 + 348 + 240 = 738 px.
        int dp80 = FrameworksSystemUtils.dp2px(80);
        int dp116 = FrameworksSystemUtils.dp2px(116);
        if (!mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            mStyleFilterPopupWindow.showAtLocation(mTopMenuBar, Gravity.BOTTOM | Gravity.START, 0, mTopMenuBar.getMeasuredHeight() + dp80);
        }
        if (!mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.setValue(mPlayerView.getBeautyFilterLevel());
            mBeautyFilterPopupWindow.showAtLocation(mTopMenuBar, Gravity.BOTTOM | Gravity.START, 0, mTopMenuBar.getMeasuredHeight() + dp116 + dp80);
        }
    }

    private void hideFilterPopupWindow() {
        // The null checks cover calls made before any popup exists, such as from closeEditPanel or
        // the speed and trim panels.
        if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.dismiss();
        }
        if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.dismiss();
        }
    }

    private void showMusicChooseWindow() {
        hideFilterPopupWindow();

        // The window starts at the offset as a fraction of the music duration, and at 0 when the
        // duration is 0 to avoid dividing by zero. For example, an offset of 15000 with a duration
        // of 60000 gives 0.25; the 1f factor keeps the division in floating point.
        float progress = 0;
        if (mPresenter.getBgmDuration() != 0) {
            progress = mPresenter.getBgmOffset() * 1f / mPresenter.getBgmDuration();
        }

        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = new MusicChooseWindow(this);
            // Created once, with a callback that hands the choice back to the presenter: no music
            // becomes an empty URL, and volume, offset and duration are stored as given. The same
            // window is reused afterwards and is paused and resumed by onPause and onResume.
            mMusicChooseWindow.setOnMusicChooseCallback((music, offset, volume, duration) -> {
                mPresenter.setBgmUrl(music == null ? "" : music.getTempFile(FrameworksApplication.getInstance()));
                mPresenter.setBgmWeight(volume);
                mPresenter.setBgmOffset(offset);
                mPresenter.setBgmDuration(duration);
            });
        }
        mMusicChooseWindow.show(mMusicTv, Gravity.CENTER, 0, 0, mPresenter.getBgmUrl(), progress, mPresenter.getBgmWeight());
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context the contract asks for.
        return this;
    }

}
