/*
 * Mediates between a player page view and a set of editing helpers, keeping trim points, speed
 * sections, background music and view mode for the work being played. The constructor builds the
 * helpers once and wires their change listeners so each edit is pushed back to the view. Three
 * inner listener classes receive player and progress-bar events. They translate between three
 * timelines, source time, media time and progress-bar time, through PlayerProgressBarHelper,
 * passing the current editing mode into every conversion. playSource swaps in a new work and its
 * restored edit record. delete, share and destroy persist or tear down that state, with UI work
 * posted to the main looper.
 */
package com.melsatra.insta360.editor.single.player.base;

import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.IEditorDependency;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.params.EditorVideoParams;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper;
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedSectionHelper;
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.editor.single.view.bgm.Music;
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

/**
 * Subclasses supply initPlayerView and initProgressBar, which run only after the player reports
 * that loading has finished.
 */
public abstract class PlayerPagePresenterImpl implements IPlayerPagePresenter {

    private static final Logger sLogger = Logger.getLogger(PlayerPagePresenterImpl.class);

    /**
     * Every callback and edit is routed back to this view; it also owns the playback position and
     * duration queried here.
     */
    private IPlayerPageView mView;
    /**
     * Null until playSource is first called, and set back to null by deleteWork, so getWork can
     * return null at either point.
     */
    protected IWork mWork;

    protected Context mContext;
    /**
     * Bound to the main looper, so runOnUiThread always posts, even when called on the main
     * thread; destroy clears anything still queued.
     */
    protected Handler mHandler;

    // 编辑相关 Helper
    protected EditorVideoParams mEditorVideoParams; // 要传递给 VideoView 的参数
    protected PlayerOperationHelper mPlayerOperationHelper;
    protected PlayerSettingHelper mPlayerSettingHelper;
    protected TrimHelper mTrimHelper;
    protected SpeedSectionHelper mSpeedSectionHelper;
    protected PlayerProgressBarHelper mPlayerProgressBarHelper;

    /**
     * Mirrors the view's loading state as reported through BasePlayerViewListener, so
     * saveSettingsToFile can refuse to save while a source is still loading.
     */
    private boolean mIsPlayerLoading;

    public PlayerPagePresenterImpl(IPlayerPageView view, Context context) {
        mView = view;
        mContext = context;
        // The helpers are created before any work is set, and their listeners all forward to
        // mView, so the view must be usable as soon as a helper fires.
        mHandler = new Handler(Looper.getMainLooper());

        mPlayerOperationHelper = new PlayerOperationHelper();
        mPlayerOperationHelper.setOnScreenRatioChangedListener(new PlayerOperationHelper.IOnScreenRatioChangedListener() {
            @Override
            public void onScreenRatioChanged() {
                // Ratio changes are re-read from the helper rather than passed in, so the view
                // always gets the helper's current mode.
                mView.setViewMode(mPlayerOperationHelper.getViewMode());
            }
        });
        mPlayerOperationHelper.setOnBgmChangedListener(new PlayerOperationHelper.IOnBgmChangedListener() {
            @Override
            public void onBgmChanged() {
                // All four background-music values are sent together, so the view never applies a
                // partly updated track.
                mView.editBgm(mPlayerOperationHelper.getBgmUrl(), mPlayerOperationHelper.getBgmDuration(), mPlayerOperationHelper.getBgmOffset(), mPlayerOperationHelper.getBgmWeight());
            }
        });
        mPlayerSettingHelper = new PlayerSettingHelper();
        // The helpers below take their duration and speed factor from the work about to play.
        IWork playingWork = EditorManager.getInstance().getPlayingWork();
        // The initial parameters come from the manager's playing work with its saved record, or an
        // unedited default, rather than from mWork, which is still null here.
        mEditorVideoParams = new EditorVideoParams(playingWork, RecordUtils.resumeRecord(playingWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(playingWork)));

        // The trim helper keeps the duration it is given here; playSource later replaces
        // mEditorVideoParams but does not rebuild this helper.
        mTrimHelper = new TrimHelper(mPlayerOperationHelper, mEditorVideoParams.getDurationInMs());
        mTrimHelper.setTrimListener(new TrimHelper.ITrimListener() {
            @Override
            public void onTrimStartChanged() {
                // Reports trim points in source time, read back from the trim helper after it has
                // applied the change.
                mView.editTrimStart(getTrimStartInSrc());
            }

            @Override
            public void onTrimEndChanged() {
                mView.editTrimEnd(getTrimEndInSrc());
            }
        });

        mSpeedSectionHelper = new SpeedSectionHelper(mPlayerOperationHelper, mEditorVideoParams.getSpeedFactor());
        mSpeedSectionHelper.setSpeedSectionListener(new SpeedSectionHelper.ISpeedSectionListener() {
            @Override
            public void onSpeedSectionChanged() {
                mView.editSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());
            }
        });

        // Conversions are delegated to the view because it owns the player that knows the mapping
        // between media and source time.
        mPlayerProgressBarHelper = new PlayerProgressBarHelper(mPlayerOperationHelper, new PlayerProgressBarHelper.ITimeConvertListener() {
            @Override
            public long convertMediaTimeToSrcTime(long mediaTime) {
                return mView.convertMediaTimeToSrcTime(mediaTime);
            }

            @Override
            public long convertSrcTimeToMediaTime(long srcTime) {
                return mView.convertSrcTimeToMediaTime(srcTime);
            }
        }, mEditorVideoParams.getSpeedFactor(), mEditorVideoParams.getDurationInMs());
    }

    @Override
    public void start() {

    }

    @Override
    public void playSource(IWork work) {
        // Switching sources is ignored while a load is in progress, and a null work is ignored as
        // well.
        if (mView.isPlayerLoading()) {
            return;
        }

        if (work == null) {
            return;
        }

        // Log-format sources only get an informational toast; they still continue through the
        // normal load path.
        if (work.isLog()) {
            mView.showToast(new InstaToast().setInfoText(R.string.player_log_source_tip));
        }

        // 保存上一个片源的编辑设置
        saveSettingsToFile();

        // 设置新片源
        mWork = work;
        // A saved edit record for the work is restored if one exists; otherwise a record with no
        // edits is the fallback.
        PlayerSaveData saveData = RecordUtils.resumeRecord(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork));
        // A new parameters object replaces the old one, which changes the identity check in
        // saveSettingsToFile until the view holds these same parameters.
        mEditorVideoParams = new EditorVideoParams(mWork, saveData);
        mPlayerOperationHelper.resumeSaveData(mWork, saveData);

        for (Music music : MusicConfig.createFromAssets(mContext).getMusics()) {
            if (music.getTempFile(FrameworksApplication.getInstance()).equals(mPlayerOperationHelper.getBgmUrl())) {
                break;
            }
        }
        mPlayerSettingHelper.setWork(mWork);

        // 片源在本地或为视频时直接播放
        if (mWork.containLocalWork() || mWork.isVideo()) {
            // Any other kind of work is only prepared here and is not started.
            mView.play();
        }

        // 设置服务器统计数据
        NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataFileLocationAndFileIdentifier(mWork);
    }

    @Override
    public void saveSettingsToFile() {
        // Saving requires a current work and the view to hold exactly this presenter's parameter
        // object, checked by reference rather than equality, so a view still showing other
        // parameters never writes them into this work.
        if (mWork == null || mView.getVideoParams() == null || mView.getVideoParams() != mEditorVideoParams) {
            sLogger.e("try save settings to file but player params invalid!");
        } else if (mIsPlayerLoading){
            sLogger.e("try save settings to file but player is not ready");
        } else {
            // Analytics are reported only for filter values the view says were changed before the
            // work is saved.
            if (mView.isStyleFilterChanged()) {
                PlayerUmengAnalytics.playerStyleFilterApply(mWork, mView.getStyleFilter());
                NewPlayerServerAnalyticsUtils.setHasFilter(mView.getStyleFilter().getFilterName());
            }
            if (mView.isBeautyFilterLevelChanged()) {
                PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mView.getBeautyFilterLevel());
                NewPlayerServerAnalyticsUtils.setHasBeauty(mWork.getBeautyFilterLevel());
            }
            mWork.save();
        }
    }

    @Override
    public void onDeleteClicked(boolean deleteLocal, boolean deleteCamera) {
        // Local works are torn down on a background thread without a loading indicator; other
        // works show loading and are padded to a minimum delay.
        if(mWork.containLocalWork()){
            mView.destroyPlayerResources(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the page is finished from the UI thread only after
                    // the delete returns.
                    mView.destroyPlayerProgressBar();
                    mPlayerOperationHelper.reset();
                    deleteWork(deleteLocal, deleteCamera);

                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.finish();
                        }
                    });
                }
            }).start();

        } else {
            mView.showLoading();
            mView.destroyPlayerResources(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long before_reset_time= SystemClock.uptimeMillis();
                    mView.destroyPlayerProgressBar();
                    // Measures how long the progress bar took to tear down, so the wait below
                    // covers only the remainder.
                    long reset_time= SystemClock.uptimeMillis()-before_reset_time;

                    // 销毁耗时不足 1000ms 时等待播放器重置
                    if(reset_time<1000){
                        sLogger.d("destroy time < 1000ms, wait for player reset");
                        try {
                            Thread.sleep(1000 - reset_time);
                        } catch (InterruptedException ignore) {
                        }
                    }
                    mPlayerOperationHelper.reset();
                    deleteWork(deleteLocal, deleteCamera);

                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.hideLoading();
                            mView.finish();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void deleteWork(boolean deleteLocal, boolean deleteCamera) {
        Editor.getInstance().getDependency().deleteWork(mWork, deleteLocal, deleteCamera);
        // Clearing the work after deletion means later calls that dereference mWork must not run
        // until playSource sets a new one.
        mWork = null;
    }

    @Override
    public IWork getWork() {
        return mWork;
    }

    @Override
    public IVideoParams getVideoParams() {
        return mEditorVideoParams;
    }

    // 重新定位进度位置
    @Override
    public void resetProgressBar() {
        // 获取当前播放位置
        long currentPositionInMdk = mView.getVideoCurrentPosition(IPlayerPageView.TimeStampType.SRC);
        // 矫正左右边界
        long currentPositionInMdkOverRight = Math.min(mTrimHelper.getTrimEnd(), currentPositionInMdk);
        // Clamps the position into the trim range. With a trim of 2000 to 8000, a position of 9500
        // becomes 8000 and 500 becomes 2000.
        long currentPositionInMdkOverBoth = Math.max(mTrimHelper.getTrimStart(), currentPositionInMdkOverRight);
        // 对齐到 progressBar 坐标
        long startPositionInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), currentPositionInMdkOverBoth);
        // The progress bar is rebuilt at the clamped position after it has been converted into
        // progress-bar coordinates.
        mView.initPlayerProgressBar(startPositionInProgressBar);
    }

    @Override
    public void onPlayPauseClicked() {
        if (mView.isPlaying()) {
            onPauseClicked();
        } else {
            onPlayClicked();
        }
    }

    private void onPauseClicked() {
        mView.pause();
        // After pausing, the thumbnail is refreshed with a different first flag than the one
        // progress ticks use.
        mView.updateProgressThumbnail(true, false);
    }

    protected void onPlayClicked() {
        mView.resume();
        // Only a resume is counted as a preview operation; pausing records nothing.
        NewPlayerServerAnalyticsUtils.addPreviewOperation();
        NewPlayerUmengAnalytics.PlaybackVideo_ClickPlay();
    }

    @Override
    public void onShare() {
        // The edit record is persisted before sharing, so the shared work reflects the current
        // edits.
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        // The check is made on the stored context, but the view's context is what gets passed to
        // the share call.
        if (mContext instanceof FrameworksActivity) {
            // A clone is passed, so the share flow cannot change the parameters this presenter
            // keeps using.
            Editor.getInstance().getDependency().shareWork(mView.getContext(), mWork, mEditorVideoParams.clone(), new IEditorDependency.IShareListener() {
                @Override
                public void onLaunchShareActivity(int responseCode, String message, String extra) {
                    // Player resources are released only when the share screen launched with
                    // response code 0; other results leave playback intact.
                    if (responseCode == 0) {
                        // 启动分享成功
                        mView.destroyPlayerResources(false);
                    }
                }

                @Override
                public void onCheckSupportShareResult(int responseCode, String message, String extra) {

                }

                @Override
                public void onShareResult(int responseCode, String message, String path, String extra) {

                }
            });
        }
    }

    @Override
    public void destroy() {
        // Saves the record before the helpers are destroyed, while the operation helper still
        // holds the save data.
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mPlayerOperationHelper.setOnScreenRatioChangedListener(null);
        mPlayerOperationHelper.setOnSpeedListChangedListener(null);
        mPlayerOperationHelper.setOnBgmChangedListener(null);
        mPlayerOperationHelper.destroy();
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();
        mTrimHelper.destroy();
        mSpeedSectionHelper.destroy();
        mPlayerProgressBarHelper.destroy();
        // A null token removes every pending callback posted through runOnUiThread, including
        // queued progress updates.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    @Override
    public void setMotionBlur(boolean isMotionBlur) {
        mPlayerOperationHelper.setMotionBlur(isMotionBlur);
    }

    @Override
    public boolean isMotionBlur() {
        return mPlayerOperationHelper.isMotionBlur();
    }

    @Override
    public void setViewMode(ViewMode viewMode) {
        sLogger.d("setViewMode: " + viewMode);
        mPlayerOperationHelper.setViewMode(viewMode);
    }

    @Override
    public float getCurrentSpeed() {
        // The speed is looked up by source time, so the progress-bar position is converted first.
        long currentPositionInMdk = mView.getProgressBarTime();
        // 对齐到真实坐标
        long timeInMdk = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), currentPositionInMdk);
        return mSpeedSectionHelper.getSpeedByTime(timeInMdk);
    }

    @Override
    public boolean containsAccelerateSpeed() {
        return mSpeedSectionHelper.containsAccelerateSpeed();
    }

    @Override
    public SpeedSection getCurrentSpeedSection() {
        return mSpeedSectionHelper.getCurrentSpeedSection();
    }

    @Override
    public void startSpeedSection(float speedFactor) {
        long currentPositionInMdk = mView.getProgressBarTime();
        // 对齐到真实坐标
        long currentPositionInReal = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), currentPositionInMdk);
        // The new section starts at the current source position; the helper then reports the
        // section's source bounds.
        mSpeedSectionHelper.startSpeedSection(speedFactor, currentPositionInReal);

        // limitTimes holds the start at index 0 and the end at index 1, both in source time,
        // bounded by the source's total duration.
        long[] limitTimes = mSpeedSectionHelper.getCurrentSpeedSectionLimitSrcTime(currentPositionInReal, mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC));
        // 对齐到 progressBar 坐标
        long startPositionInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), limitTimes[0]);
        long endPositionInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), limitTimes[1]);
        // Both bounds are converted to progress-bar coordinates before the view starts showing the
        // speed editor.
        mView.startEditSpeed(startPositionInProgressBar, endPositionInProgressBar);
    }

    @Override
    public void stopSpeedSection(boolean shouldProcessEdit) {
        mSpeedSectionHelper.stopSpeedSection(shouldProcessEdit);
    }

    @Override
    public boolean isSpeedSectionEdited() {
        return mSpeedSectionHelper.isSpeedSectionEdited();
    }

    @Override
    public void abandonSpeedSection() {
        mSpeedSectionHelper.abandonSpeedSection();
    }

    @Override
    public void saveSpeedSection() {
        mSpeedSectionHelper.saveSpeedSection();
    }

    @Override
    public void onTrimStartClicked() {
        long trimStartInReal = getTrimStartInSrc();
        long trimStartInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), trimStartInReal);
        mView.setTrimStartSelected();
        // The seek uses source time while the progress-bar calls use bar time; both describe the
        // same trim start.
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, trimStartInReal);
        mView.beginTrim(trimStartInProgressBar);
        // Moves the progress indicator to the trim start so the cover and duration text line up
        // with the new selection.
        mView.updateProgress(trimStartInProgressBar);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    @Override
    public void onTrimEndClicked() {
        long trimEndInReal = getTrimEndInSrc();
        long trimEndInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), trimEndInReal);
        mView.setTrimEndSelected();
        // The trim end follows the same sequence as the trim start, using the trim end and endTrim
        // instead.
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, trimEndInReal);
        mView.endTrim(trimEndInProgressBar);
        mView.updateProgress(trimEndInProgressBar);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    @Override
    public boolean isTrimEdited() {
        return mTrimHelper.isTrimEdited();
    }

    @Override
    public void abandonTrim() {
        mTrimHelper.abandonTrim();
    }

    @Override
    public void saveTrim() {
        mTrimHelper.saveTrim();
    }

    @Override
    public long getTrimStartInSrc() {
        return mTrimHelper.getTrimStart();
    }

    @Override
    public long getTrimEndInSrc() {
        return mTrimHelper.getTrimEnd();
    }

    private String getTrimDurationText() {
        // The duration is the difference between the two trim points measured on the progress
        // bar's timeline, so it follows the bar's mapping for the current mode rather than the raw
        // source span.
        long durationInProgressBar = mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), mTrimHelper.getTrimEnd())
            - mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), mTrimHelper.getTrimStart());
        return TrimHelper.formatTrimDurationText(durationInProgressBar);
    }

    @Override
    public void setBgmUrl(String bgmUrl) {
        mPlayerOperationHelper.setBgmUrl(bgmUrl);
    }

    @Override
    public String getBgmUrl() {
        return mPlayerOperationHelper.getBgmUrl();
    }

    @Override
    public void setBgmWeight(float bgmWeight) {
        mPlayerOperationHelper.setBgmWeight(bgmWeight);
    }

    @Override
    public float getBgmWeight() {
        return mPlayerOperationHelper.getBgmWeight();
    }

    @Override
    public void setBgmOffset(long bgmOffset) {
        mPlayerOperationHelper.setBgmOffset(bgmOffset);
    }

    @Override
    public long getBgmOffset() {
        return mPlayerOperationHelper.getBgmOffset();
    }

    @Override
    public void setBgmDuration(long bgmDuration) {
        mPlayerOperationHelper.setBgmDuration(bgmDuration);
    }

    @Override
    public long getBgmDuration() {
        return mPlayerOperationHelper.getBgmDuration();
    }

    @Override
    public boolean isBgmEdited() {
        return mPlayerOperationHelper.isBgmEdited();
    }

    @Override
    public void abandonBgm() {
        mPlayerOperationHelper.abandonBgm();
    }

    @Override
    public void saveBgm() {
        mPlayerOperationHelper.saveBgm();
    }

    @Override
    public ConfirmDialog getDeleteWorkDialog(String title) {
        IEditorApi.WorkLocation workLocation = EditorManager.getInstance().getWorkLocation();
        // The checkbox appears only when the work also exists in the other location, letting the
        // user delete that copy too.
        final boolean showCheckBox = (workLocation == IEditorApi.WorkLocation.LOCAL && mWork.containCameraWork()) || (workLocation == IEditorApi.WorkLocation.CAMERA && mWork.containLocalWork());
        final int checkboxTextId = workLocation == IEditorApi.WorkLocation.LOCAL ? R.string.player_delete_camera_work : R.string.player_delete_local_work;
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(title)
                .setCheckBoxText(checkboxTextId)
                .setCheckBoxVisible(showCheckBox)
                .setCheckBoxChecked(false)
                .setBtnPrimaryText(R.string.delete)
                .setPrimaryBtnVisible(true)
                .setButtonSecondary(R.string.cancel)
                .setSecondaryBtnVisible(true)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                // The copy in the current location is always deleted and the other copy only if
                // the box is checked. From LOCAL with the box unchecked this passes true and
                // false; checked, it passes true and true.
                onDeleteClicked(workLocation == IEditorApi.WorkLocation.LOCAL || confirmDialog.isCheckBoxChecked(),
                                    workLocation == IEditorApi.WorkLocation.CAMERA || confirmDialog.isCheckBoxChecked());
                NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm");
            }

            @Override
            public void onBtnSecondaryClicked() {
                NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel");
            }
        });

        return confirmDialog;
    }

    protected boolean isEditingMode() {
        // Whenever trim or speed editing is active, every time conversion uses the progress bar's
        // editing-mode mapping.
        return mView.isEditingTrim() || mView.isEditingSpeed();
    }

    protected void runOnUiThread(Runnable runnable) {
        // Posts rather than runs, so the runnable executes on the main looper after the current
        // call returns.
        mHandler.post(runnable);
    }

    /**
     * 初始化播放器视图回调
     */
    protected abstract void initPlayerView();

    /**
     * 初始化进度条回调
     */
    protected abstract void initProgressBar();

    public class BasePlayerViewListener implements IBasePlayerViewListener {

        @Override
        public void onLoadingStatusChanged() {
            if (mView.isPlayerLoading()) {
                mIsPlayerLoading = true;
                // The loading dialog's callback finishes the whole page, so dismissing it abandons
                // playback.
                mView.showLoading(true, dialog -> {
                    mView.finish();
                });
            } else {
                // Clearing the flag lets saveSettingsToFile write settings again.
                mIsPlayerLoading = false;
                // 加载视频成功
                mView.hideLoading();
            }
        }

        @Override
        public void onLoadingFinish() {
            // 统计播放开始
            PlayerUmengAnalytics.playerStart(mWork);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initPlayerView();
                    initProgressBar();

                    long realDuration = mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
                    // Trim is enabled according to the real source duration, which is only known
                    // once loading has finished.
                    mView.setTrimEnabled(mTrimHelper.isTrimEnabled(realDuration));
                }
            });
        }

        @Override
        public void onFail(int errorCode, String domain, String desc) {
            // The failure toast carries the error code and shows the domain and description text.
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: " + domain + ", desc: " + desc).setErrorCode(errorCode));
        }
    }

    public class VideoPlayerViewListener implements IVideoPlayerViewListener {

        @Override
        public void onProgressChanged(long mediaTime, long realTime) {
            runOnUiThread(() -> {
                // Each media-time tick is converted to progress-bar time for the current mode
                // before the bar moves.
                mView.updateProgress(mPlayerProgressBarHelper.getProgressBarTimeByMediaTime(isEditingMode(), mediaTime));
                mView.updateProgressThumbnail(false, false);
                mView.updateSpeedInfo();
            });
        }

        @Override
        public void onPlayStateChanged() {
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onSeekComplete() {
            runOnUiThread(() -> mView.updateProgressThumbnail(false, false));
        }

        @Override
        public void onCompletion() {
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onCalculateAntiShakeDataProgress(float progress) {
            // The 0 to 1 fraction is scaled and truncated to a whole percent, so 0.427 shows as
            // 42; unlike the other callbacks, this update is not posted.
            mView.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
        }
    }

    public class PlayerProgressBarListener implements PlayerProgress.IListener {

        @Override
        public long getDuration() {
            // The bar's length is the media duration converted to bar time, so it changes when the
            // editing mode changes.
            return mPlayerProgressBarHelper.getProgressBarTimeByMediaTime(isEditingMode(), mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.MEDIA));
        }

        @Override
        public void onProgressChanged(long progressBarTime, boolean fromUser) {
            // 仅时间线被用户拖动才需要 seekTo
            if (fromUser) {
                // Only user drags seek the player; progress ticks also move the bar, and seeking
                // on those would seek to the position just reported.
                mView.seekTo(IPlayerPageView.TimeStampType.MEDIA, (int) mPlayerProgressBarHelper.getMediaTimeByProgressBarTime(isEditingMode(), progressBarTime));
            }

            mView.updateSpeedInfo();
        }

        @Override
        public void onStartTrackingTouch() {
            // Pauses at the start of a drag so playback does not move the bar under the user's
            // finger.
            if (mView.isPlaying()) {
                mView.pause();
            }
        }

        @Override
        public void onStopTrackingTouch() {
            mView.updateProgressThumbnail(true, false);
        }

        @Override
        public void onTrimming() {
            mView.setTrimDurationText(getTrimDurationText());
        }

        @Override
        public long getStartTrimPosition() {
            return mPlayerProgressBarHelper.getProgressBarTrimStartPosition(isEditingMode());
        }

        @Override
        public long getEndTrimPosition() {
            return mPlayerProgressBarHelper.getProgressBarTrimEndPosition(isEditingMode());
        }

        @Override
        public void onTrimStartPositionChange(long progressBarTime) {
            // Bar positions from the trim handles are stored as source time; the trim helper's
            // listener then pushes the new value to the view.
            mTrimHelper.setTrimStart(mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), progressBarTime));
        }

        @Override
        public void onTrimEndPositionChange(long progressBarTime) {
            mTrimHelper.setTrimEnd(mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), progressBarTime));
        }

        @Override
        public List<SpeedSection> getSpeedSectionList() {
            return mPlayerProgressBarHelper.getProgressBarSpeedSectionList(isEditingMode());
        }

        @Override
        public SpeedSection getCurrentSpeedSection() {
            return mPlayerProgressBarHelper.getCurrentSpeedSection(isEditingMode());
        }

        @Override
        public void onSpeedSectionDeleteBtnClicked(SpeedSection speedSection) {
            if (speedSection == null) {
                return;
            }
            // Uses the section's midpoint in bar time, for example 4000 to 6000 gives 5000, a
            // point inside the section and away from either edge.
            long currentProgressBarTime = (speedSection.getStartTime() + speedSection.getEndTime()) / 2;
            long currentPositionInReal = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), currentProgressBarTime);
            // After the section is deleted, playback is paused and the speed display is refreshed.
            mSpeedSectionHelper.deleteSpeedSection(currentPositionInReal);
            mView.pause();
            mView.updateSpeedInfo();
            mView.onDeleteSpeedInfo();
        }

        @Override
        public void onSpeedPositionChange(long progressBarTime) {
            long timeInSrc = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), progressBarTime);
            mSpeedSectionHelper.updateSpeedSection(timeInSrc);
            // Confirming a speed edit is allowed only while the section being dragged is longer
            // than the helper's minimum length.
            mView.setSpeedEditSureEnabled(mSpeedSectionHelper.isCurrentSpeedSectionLongerThanMinLimit());
        }

        @Override
        public ProgressRenderParam getProgressRenderParam(long progressBarTime) {
            // The render parameters depend only on the view's camera transform; the bar time
            // passed in is not used.
            return mPlayerProgressBarHelper.getProgressBarRenderParam(mView.getCameraTransform());
        }

        @Override
        public long convertToSrcTime(long progressBarTime) {
            return mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), progressBarTime);
        }
    }
}
