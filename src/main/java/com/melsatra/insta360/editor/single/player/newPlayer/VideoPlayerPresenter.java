/*
 * Presenter for the single-video player page, connecting the view to the inherited helpers:
 * PlayerOperationHelper for records, dashboard and motion blur, FreeCaptureHelper for view finder,
 * smart track and points, and PlayerSettingHelper for shell stitch and offset optimization. The
 * constructor registers the helper callbacks, a camera-download listener and EventBus. destroy()
 * undoes those registrations before tearing down the base presenter. Every free-capture call first
 * converts the progress-bar time into source-video time through mPlayerProgressBarHelper. Edits
 * are persisted with RecordUtils.saveRecord before leaving for the VR or dashboard screens, and
 * the dashboard result restores them and restarts playback.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.base.PlayerPagePresenterImpl;
import com.melsatra.insta360.editor.single.player.dashboard.view.DashBoardActivity;
import com.melsatra.insta360.editor.single.player.introduce.IntroduceUtils;
import com.melsatra.insta360.editor.single.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.download.IWorkDownloadQueue;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields such as mWork, mPlayerOperationHelper, mPlayerSettingHelper, mPlayerProgressBarHelper and
 * mEditorVideoParams are not declared here and come from PlayerPagePresenterImpl, whose
 * constructor runs before any of them is used below.
 */
public class VideoPlayerPresenter extends PlayerPagePresenterImpl implements IVideoPlayerContract.IPresenter {

    private static final Logger sLogger = Logger.getLogger(VideoPlayerPresenter.class);

    /**
     * Passed to DashBoardActivity.launchForResult; onActivityResult2 reacts only to results
     * carrying this code.
     */
    private static final int DASH_BOARD_REQUEST_CODE = 200;

    /**
     * The same view is also handed to the base class; it is kept here under the contract type so
     * the video-specific view methods can be called.
     */
    IVideoPlayerContract.IView mView;

    private FreeCaptureHelper mFreeCaptureHelper;

    /**
     * Camera-download percentage of this work, with -1 meaning no download in progress. onProgress
     * sets it, and onComplete or an onNext error puts it back to -1; the popup reads it through
     * getDownloadProgress().
     */
    private int mDownloadProgress = -1;

    public VideoPlayerPresenter(IVideoPlayerContract.IView view, Context context) {
        super(view, context);
        mView = view;
        // Binding the presenter and registering the download listener both happen here, so
        // destroy() must unregister the listener or it keeps receiving events for a dead page.
        mView.setPresenter(this);
        IWorkDownloadDelegate.getInstance().registerListener(mDownloadListener);

        // Each change sends the whole current record list to the view, not a diff.
        mPlayerOperationHelper.setOnRecordListChangedListener(new PlayerOperationHelper.IOnRecordListChangedListener() {
            @Override
            public void onRecordListChanged() {
                mView.editRecordList(mPlayerOperationHelper.getRecordList());
            }
        });

        mPlayerOperationHelper.setOnDashBoardChangedListener(new PlayerOperationHelper.IOnDashBoardChangedListener() {
            @Override
            public void onDashBoardChanged() {
                // The dashboard is redrawn from every toggle flag plus the unit system on any
                // change, so adding a new dashboard item means extending this call as well.
                mView.editDashBoard(mPlayerOperationHelper.isDashBoardSpeedOn(),
                        mPlayerOperationHelper.isDashBoardElevationOn(),
                        mPlayerOperationHelper.isDashBoardDirectionOn(),
                        mPlayerOperationHelper.isDashBoardDistanceOn(),
                        mPlayerOperationHelper.isDashBoardGradeOn(),
                        mPlayerOperationHelper.isDashBoardTrackOn(),
                        mPlayerOperationHelper.getDashBoardUnitSystem());
            }
        });

        // The free-capture helper is given the video duration in milliseconds, and
        // mEditorVideoParams has to be set up by the base constructor before this line runs.
        mFreeCaptureHelper = new FreeCaptureHelper(mPlayerOperationHelper, mEditorVideoParams.getDurationInMs());
        mFreeCaptureHelper.setFreeCaptureListener(new FreeCaptureHelper.IFreeCaptureListener() {
            @Override
            public void onViewFinderStatus(boolean enter, double fov) {
                // This callback touches the view directly, without runOnUiThread, unlike the
                // callbacks below.
                if (enter) {
                    mView.enterViewFinderLittleStarMode(fov, 0);
                } else {
                    mView.leaveViewFinderLittleStarMode();
                }
            }

            @Override
            public void onViewFinderEnd() {
                // Posted through runOnUiThread, so the view is only touched on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread(() -> {
                    mView.setViewFinderEnable(false);
                });
            }

            @Override
            public void onViewFinderControllerValueChanged(float controllerValue) {
                runOnUiThread(() -> {
                    mView.setViewFinderControllerValue(controllerValue);
                });
            }

            @Override
            public void onViewFinderFovDistanceChanged(float fov, float distance) {
                runOnUiThread(() -> {
                    mView.setGestureFov(fov);
                    mView.setGestureDistance(distance);
                });
            }

            @Override
            public void onSmartTrackEnd() {

            }
        });

        mPlayerSettingHelper.setPlayerSettingOperationResultListener(new PlayerSettingHelper.IPlayerSettingOperationResultListener() {
            @Override
            public void onShowShellStitchConfirmDialog(DialogFragment fragment) {
                mView.showShellStitchConfirmDialog(fragment);
            }

            @Override
            public void onDoOptimizedStart(PlayerSettingHelper.OperationType type) {
                mView.showDoingOptimizedDialog(type);
            }

            // 防水壳拼接或视频防抖完成
            @Override
            public void onDoOptimizedFinish(int resultCode,
                                            String mediaOffset,
                                            ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates,
                                            PlayerSettingHelper.OperationType operationType) {
                mView.hideOptimizedDialog();
                // The work's original offset is written only once. If it is empty, the current
                // offset is saved as the original; otherwise the earlier original is kept. For
                // example, with offset A and no original, a run producing B leaves original=A and
                // media=B, and a later run producing C still keeps original=A.
                String originalOffset = mWork.getMediaOffset();
                String originalOriginalOffset = mWork.getOriginalOffset();
                if (originalOriginalOffset == null || originalOriginalOffset.isEmpty()) {
                    mWork.setOriginalOffset(originalOffset);
                } else {
                    mWork.setOriginalOffset(originalOriginalOffset);
                }
                mWork.setMediaOffset(mediaOffset);
                mWork.setOffsetConvertStates(offsetConvertStates);
                // The new offset and convert states are saved on the work before the player gets
                // the offset, so a reload of the work sees the same values.
                mWork.save();
                mView.setPlayerOffset(mediaOffset);

                // Only the stitch operations and offset optimization produce a toast. Stitch
                // results get a message chosen by the helper from resultCode, and optimization
                // shows an error only when resultCode is not 0.
                switch (operationType) {
                    case OPEN_WATERPROOF_STITCH:
                    case OPEN_DIVING_WATER_STITCH:
                    case OPEN_DIVING_AIR_STITCH:
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), resultCode));
                        break;
                    case OPEN_VIDEO_OFFSET_OPTIMIZE:
                        if (resultCode != 0) {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCanceling() {
                mView.showCancelingOptimizedDialog();
            }

            @Override
            public void onCancelFinish() {
                mView.hideOptimizedDialog();
            }
        });

        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Resets the analytics base data for this player session; destroy() writes the collected
        // data to a file.
        NewPlayerServerAnalyticsUtils.initBaseData();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Returning from the dashboard: launchDashBoardActivity saved the records and released the
        // player, so the saved data is resumed here (given a no-edit save data built from the
        // work) and applied again before playback restarts.
        if (requestCode == DASH_BOARD_REQUEST_CODE) {
            if (mPlayerOperationHelper != null) {
                PlayerSaveData saveData = RecordUtils.resumeRecord(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork));
                mPlayerOperationHelper.resumeSaveData(mWork, saveData);
            }

            mView.play();
        }
    }

    @Override
    public void destroy() {
        // Listeners are removed first, so no event or helper callback reaches the view after the
        // base presenter has been destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadListener);
        mPlayerOperationHelper.setOnDashBoardChangedListener(null);
        mPlayerOperationHelper.setOnRecordListChangedListener(null);
        mFreeCaptureHelper.destroy();
        super.destroy();


        // The analytics edit data is written last, after all teardown.
        NewPlayerServerAnalyticsUtils.saveNewPlayerEditDataToFile();
    }

    // =========== 运动虚化相关操作 ========

    @Override
    public boolean isMotionBlurEdited() {
        return mPlayerOperationHelper.isMotionBlurEdited();
    }

    @Override
    public boolean isDrifterOptimize() {
        return mPlayerOperationHelper.isDrifterOptimize();
    }

    @Override
    public void snapshot() {
        int snapshotWidth, snapshotHeight;
        // The view mode's screen ratio chooses the snapshot size; for example 16:9 gives 1920x1080
        // and 47:20 gives 2538x1080. Any other ratio logs an error and falls back to the 9:16 size
        // of 1008x1792.
        int[] ratios = mPlayerOperationHelper.getViewMode().getScreenRatio();
        int x = ratios[0];
        int y = ratios[1];
        if (x == 9 && y == 16) {
            snapshotWidth = 1008;
            snapshotHeight = 1792;
        } else if (x == 1 && y == 1) {
            snapshotWidth = 1280;
            snapshotHeight = 1280;
        } else if (x == 4 && y == 3) {
            snapshotWidth = 1440;
            snapshotHeight = 1080;
        } else if (x == 16 && y == 9) {
            snapshotWidth = 1920;
            snapshotHeight = 1080;
        } else if (x == 47 && y == 20) {
            snapshotWidth = 2538;
            snapshotHeight = 1080;
        } else {
            // 理论上不可能走到这里
            sLogger.e("Snap shot ratio does not match any define ratio!");
            snapshotWidth = 1008;
            snapshotHeight = 1792;
        }
        // The export target path is built from the work's creation time, not the time of the
        // snapshot.
        mView.export(EditorPathUtils.getSnapshotPath(getFormatTimeString(mWork.getCreationTime())),
                snapshotWidth, snapshotHeight);
    }

    private String getFormatTimeString(long creationTime) {
        Date date = new Date(creationTime);
        // The snapshot file name comes from the work's creation time in this pattern. Two works
        // created in the same second can map to the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }

    @Override
    public void onSnapshotResult(int resultCode, String outputPath) {

        // Only a successful export (resultCode 0) is passed to the media scanner, so a failed file
        // never appears in the gallery.
        if (resultCode == 0) {
            // 通知媒体库更新
            FrameworksSystemUtils.mediaCenterScanFile(outputPath);
        }

        // The message is picked by result code, and the error code is attached only on failure.
        InstaToast toast = new InstaToast()
                .setInfoText(resultCode == 0 ? R.string.player_snapshot_success : R.string.player_snapshot_fail);
        if (resultCode != 0) {
            toast.setErrorCode(resultCode);
        }
        mView.showToast(toast);
    }

    @Override
    public void abandonMotionBlur() {
        mPlayerOperationHelper.abandonMotionBlur();
        
    }

    @Override
    public void saveMotionBlur() {
        mPlayerOperationHelper.saveMotionBlur();
    }

    @Override
    public void onVRModeClicked() {
        // Edits are saved before the player resources are released, so the VR screen and any later
        // reload see the current records. The VR activity receives the hash of the work's
        // identical key.
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mView.destroyPlayerResources(false);
        VRVideoActivity.launch(mView.getActivity(), mWork.getIdenticalKey().hashCode());
    }

    @Override
    public void onDownloadCameraWorkClicked() {
        // Playback is paused and edits saved before this single work is queued for download at
        // priority 1; progress then comes back through mDownloadListener and the EventBus
        // handlers.
        mView.pause();

        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        IWorkDownloadQueue.DownloadConfig config = new IWorkDownloadQueue.DownloadConfig.Builder()
                .setPriority(1)
                .build();

        IWorkDownloadDelegate.getInstance().startDownloadWorks(java.util.Collections.singletonList(mWork), java.util.Collections.singletonList(config));
        mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
    }

    @Override
    public boolean isOffsetOptimizeOn() {
        // Both state queries read the work's current offset convert states, which
        // onDoOptimizedFinish updates after each operation.
        return mPlayerSettingHelper.isOffsetOptimizedOn(mWork.getOffsetConvertStates());
    }

    @Override
    public boolean isShellStitchOpen() {
        return mPlayerSettingHelper.isShellStitchOpen(mWork.getOffsetConvertStates());
    }

    @Override
    public boolean supportDashboard() {
        // The dashboard is offered only for a non-null, non-time-lapse work that has GPS data.
        if (mWork == null) {
            return false;
        }

        if (mWork.isTimeLapse()) {
            return false;
        }

        return mWork.hasGpsList();
    }

    @Override
    public void onOffsetOptimizeChanged(boolean isOn) {
        // Requests are ignored while the player is loading or when the requested state already
        // holds, so no redundant optimization starts; the result comes back in
        // onDoOptimizedFinish.
        if (mView.isPlayerLoading()) {
            return;
        }

        if (isOn == isOffsetOptimizeOn()) {
            return;
        }

        mView.pause();

        if (isOn) {
            mPlayerSettingHelper.openVideoOffsetOptimized(mWork.getOffset(), mWork.getOffsetConvertStates());
        } else {
            mPlayerSettingHelper.closeVideoOffsetOptimized(mWork.getOffset(), mWork.getOffsetConvertStates());
        }
    }

    @Override
    public void onDashBoardClicked() {

        // With no GPS samples at all, a toast is shown and nothing else happens.
        List<GpsData> gpsList = GpsData.ByteArray2GpsData(mWork.loadGps());
        if (gpsList.size() <= 0) {
            sLogger.d("dash board clicked, but no gps data");
            mView.showToast(new InstaToast().setInfoText(R.string.player_setting_dash_board_no_gps_data));
            return;
        }

        boolean displayDashBoardGpsDataMissingDialog;
        // 需要检查 GPS 数据是否足够
        if (SharedPreferenceUtils.getBoolean("dashboard_gps_data_missing_tips_show",
                true)) {

            if (gpsList.size() > 0) {
                long gpsStartTime = gpsList.get(0).getUTCTimeMs();
                long gpsEndTime = gpsList.get(gpsList.size() - 1).getUTCTimeMs();

                long videoStart = mWork.getFirstGpsTimeStampFormatted(gpsList);
                // Coverage is the overlap of the video span with the GPS span, divided by
                // duration. For example, duration 10000 ms, video start 1000 and GPS 3000..20000
                // give an overlap of 3000..11000, i.e. 0.8, which opens the dashboard; GPS
                // starting at 4000 gives 0.7 and shows the missing-data dialog.
                long startTime = Math.max(videoStart, gpsStartTime);
                long endTime = Math.min(videoStart + mWork.getDurationInMs(), gpsEndTime);
                float percentage = (Math.max(endTime - startTime, 0) * 1.0f) / mWork.getDurationInMs();
                sLogger.d("dashboard gps data percentage: " + percentage);

                displayDashBoardGpsDataMissingDialog = (percentage < 0.8f);
            } else {
                displayDashBoardGpsDataMissingDialog = true;
            }

            if (displayDashBoardGpsDataMissingDialog) {
                mView.showDashBoardGpsDataMissingDialog();
            } else {
                launchDashBoardActivity();
            }

        } else {
            launchDashBoardActivity();
        }
    }

    @Override
    public void onShellStitchChanged(boolean isOn) {
        // The helper is called only when the requested state differs from the current one, and
        // playback is paused before the stitch work starts.
        if (!isOn && isShellStitchOpen()) {
            mView.pause();
            mPlayerSettingHelper.closeShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
        } else if (isOn && !isShellStitchOpen()) {
            mView.pause();
            mPlayerSettingHelper.tryOpenShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
        }
    }

    @Override
    public void cancelOptimized() {
        mPlayerSettingHelper.cancelOptimized();
    }

    @Override
    public void onTutorialClicked() {
        String resUrl = IntroduceUtils.getIntroduceIndexResource();
        PlayerIntroduceActivity.launch(mContext, resUrl, true);
    }

    @Override
    public void onResetVideoClicked() {
        // The reset dialog appears only if some edit exists: free-capture records, speed sections,
        // background music, dashboard, a style filter other than the StyleFilterOriginal instance
        // (compared by reference), or a non-zero beauty level. Otherwise the click does nothing.
        if ((mPlayerOperationHelper.getRecordList() != null && !mPlayerOperationHelper.getRecordList().isEmpty()) ||
                (mPlayerOperationHelper.getSpeedSectionList() != null && !mPlayerOperationHelper.getSpeedSectionList().isEmpty()) ||
                !TextUtils.isEmpty(mPlayerOperationHelper.getBgmUrl()) || mPlayerOperationHelper.isDashBoardOn() ||
                mView.getStyleFilter() != StyleFilterOriginal.getInstance() || mView.getBeautyFilterLevel() != 0) {
            mView.showResetVideoDialog();
        }
    }

    @Override
    public void onDrifterOptimizeClicked(boolean enable) {
        InstaToast toast;
        // Enabling shows a tip toast first; disabling only clears the flag.
        if (enable) {
            toast = new InstaToast();
            toast.setInfoText(R.string.player_driffer_optimize_tip);
            mView.showToast(toast);
            mPlayerOperationHelper.setDrifterOptimize(true);
        } else {
            mPlayerOperationHelper.setDrifterOptimize(false);
        }
    }

    @Override
    public void clearAllFreeCapture() {
        // Clears only the free-capture records, unlike resetVideo, then saves and refreshes the
        // progress bar's delete state, cover and thumbnails.
        mPlayerOperationHelper.clearRecordList();
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mView.resetViewAngle();

        mView.clearProgressDelete();
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
    }

    @Override
    public void resetVideo() {
        // Clears every operation-helper edit, saves the now empty state, and then resets the
        // filters held by the view, which the save data does not cover here.
        mPlayerOperationHelper.clearSpeedSectionList();
        mPlayerOperationHelper.clearRecordList();
        mPlayerOperationHelper.clearBgm();
        mPlayerOperationHelper.clearDashBoard();

        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mView.resetViewAngle();

        mView.clearProgressDelete();
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
        mView.resetStyleFilter();
        mView.resetBeautyFilter();
    }

    @Override
    public void launchDashBoardActivity() {
        // The save has to come before destroyPlayerResources, because onActivityResult2 restores
        // from what is saved here.
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mView.destroyPlayerResources(true);
        DashBoardActivity.launchForResult(mView.getActivity(), DASH_BOARD_REQUEST_CODE);
    }

    /**
     * The identity check (mWork != work) filters progress and per-item results, but onComplete
     * resets the progress for any finished batch, including downloads of other works.
     */
    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadListener = new IWorkDownloadDelegate.IDownloadWorksListener() {
        @Override
        public void onComplete(List<IWork> downloadSucWorks, List<IWork> downloadFailedWorks) {
            mDownloadProgress = -1;
            mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }

        @Override
        public void onProgress(IWork work, int countFinish, int countAll, long totalFinishLength, int progress) {
            if (mWork != work) {
                return;
            }

            mDownloadProgress = progress;
            mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }

        @Override
        public void onNext(IWork work, int countFinish, int countAll, long currentFinishLength, int errorCode, String[] paths, long fileLength) {
            if (mWork != work) {
                return;
            }

            // Only a failed item resets the progress here; a successful one waits for onComplete.
            if (errorCode != 0) {
                mDownloadProgress = -1;
                mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
            }
        }
    };

    @Override
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    @Override
    public List<Record> getRecordList() {
        return mPlayerOperationHelper.getRecordList();
    }

    // ========== 自由取景及智能跟踪相关操作 ==========

    @Override
    public boolean isViewFinderAndSmartTrackEnabled() {
        // The check is made at the source-video time matching the current progress-bar position,
        // not at the raw bar time.
        return mFreeCaptureHelper.isViewFinderAndSmartTrackEnabled(mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()));
    }

    @Override
    public void enterViewFinder() {
        mView.enterViewFinder();
        // Recording is enabled only where no free capture exists yet at the current position.
        mView.setViewFinderEnable(!isCurrentPositionFreeCaptured());

        Transform transform = mView.getCameraTransform();
        // The starting slider value is derived from the camera's current fov and distance and
        // capped at 0.6666667.
        float controllerValue = mFreeCaptureHelper.getViewFinderControllerValueByFovDistance(transform.getFov(), transform.getDistance());
        controllerValue = Math.min(controllerValue, 0.6666667f);
        mView.setViewFinderControllerValue(controllerValue);

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEnterTime();
    }

    @Override
    public void leaveViewFinder(boolean isSave) {
        // The view finder edit is saved or abandoned before the view leaves the mode and the view
        // angle is reset. isSave is also sent to both analytics calls.
        if (isSave) {
            mPlayerOperationHelper.saveViewFinder();
        } else {
            mPlayerOperationHelper.abandonViewFinder();
        }

        mView.leaveViewFinder();

        mView.resetViewAngle();

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationExitTime();
        NewPlayerServerAnalyticsUtils.addFreeCaptureOperation(isSave);

        NewPlayerUmengAnalytics.PlaybackVideo_OutViewFinder(isSave);
    }

    @Override
    public void startViewFinder() {
        // Capture starts at the current source time with the current screen ratio and camera
        // transform, and playback then resumes so the view finder records while the video plays.
        mFreeCaptureHelper.startViewFinder(
                mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()),
                mPlayerOperationHelper.getScreenRatio(),
                mView.getCameraTransform());

        mView.resume();

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationStartTime();
    }

    @Override
    public void stopViewFinder() {
        // Playback is paused before the stop time and transform are read, so the segment ends
        // where the video stopped.
        mView.pause();
        mFreeCaptureHelper.stopViewFinder(
                mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()),
                mView.getCameraTransform());

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEndTime();

    }

    @Override
    public void onViewFinderControlBarValueChanged(float controllerValue) {
        Transform transform = mView.getCameraTransform();
        // The camera pitch is passed along with the new slider value so the helper can recompute
        // the view at the current angle.
        mFreeCaptureHelper.onControllerValueChanged(controllerValue, transform.getPitch());
    }

    @Override
    public void onZoomChanged() {
        if (mFreeCaptureHelper != null) {
            Transform transform = mView.getCameraTransform();
            mFreeCaptureHelper.onFovDistanceChanged(transform.getFov(), transform.getDistance(), transform.getPitch());
        }
    }

    @Override
    public boolean isCurrentPositionFreeCaptured() {
        long timeInSrc = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime());
        return mFreeCaptureHelper.isPositionFreeCaptured(timeInSrc);
    }

    /**
     * The source time is read on the calling thread, while the helper update and the camera
     * transform read run on the UI thread.
     */
    final void onProgressChanged() {
        long timeInSrc = mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime());
        runOnUiThread(() -> {
            if (mFreeCaptureHelper != null) {
                mFreeCaptureHelper.onProgressChanged(timeInSrc, mView.getCameraTransform());
            }
        });
    }

    @Override
    public void startSmartTrack() {
        // Smart track is started in the helper before the view switches mode; stopSmartTrack
        // reverses the order, stopping the view first.
        mFreeCaptureHelper.startSmartTrack(
                mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()),
                mPlayerOperationHelper.getScreenRatio(), mPlayerOperationHelper.getViewMode().getViewModeName(),
                mView.getCameraTransform());

        mView.startSmartTrack();

        NewPlayerServerAnalyticsUtils.setSmartTrackOperationStartTime();
    }

    @Override
    public void stopSmartTrack() {
        mView.stopSmartTrack();
        mFreeCaptureHelper.stopSmartTrack(
                mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()),
                mView.getCameraTransform());
    }

    @Override
    public void makePoint() {
        // Besides time, ratio and transform, a point also stores the view's center position
        // values.
        mFreeCaptureHelper.makePoint(
                mPlayerProgressBarHelper.getSrcTimeByProgressBarTime(isEditingMode(), mView.getProgressBarTime()),
                mPlayerOperationHelper.getScreenRatio(),
                mView.getCameraTransform(),
                mView.getCenterPositionValues());

        NewPlayerServerAnalyticsUtils.addLookHereOperation();
    }

    @Override
    public PlayerProgress.IFreeCaptureListener getFreeCaptureListener() {
        // Each call returns a new listener object. Its list getters delegate to the progress-bar
        // helper with the current editing mode, and the pivot enter and leave events are ignored.
        return new PlayerProgress.IFreeCaptureListener() {

            @NonNull
            @Override
            public List<Record> getPivotRecordList() {
                return mPlayerProgressBarHelper.getPivotPointRecordList(isEditingMode());
            }

            @NonNull
            @Override
            public List<Record> getSmartTrackRecordList() {
                return mPlayerProgressBarHelper.getSmartTrackRecordList(isEditingMode());
            }

            @NonNull
            @Override
            public List<Record> getViewFinderRecordList() {
                return mPlayerProgressBarHelper.getViewFinderRecordList(isEditingMode());
            }

            @Override
            public Record getCurrentSmartTrack() {
                return mPlayerProgressBarHelper.getCurrentSmartTrack(isEditingMode());
            }

            @Override
            public Record getCurrentViewFinder() {
                return mPlayerProgressBarHelper.getCurrentViewFinder(isEditingMode());
            }

            @Override
            public void onFreeCaptureDeleteBtnClicked(int deleteType) {
                // After a record is deleted the view angle is reset, so the camera no longer
                // follows the removed record.
                mFreeCaptureHelper.deleteRecord(deleteType);
                mView.resetViewAngle();
            }

            @Override
            public void onEnterPivotPoint(int pivotPointTime) {
            }

            @Override
            public void onLeavePivotPoint(int pivotPointTime) {
            }
        };
    }

    @Override
    public void initProgressBar() {
        // The bar starts at the trim start converted from source time to bar time. Free capture
        // and thumbnails stay visible only when applyFreeCapture() is true.
        mView.initPlayerProgressBar(mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), getTrimStartInSrc()));

        if (!applyFreeCapture()) {
            mView.hideFreeCapture();
            mView.hideThumbnail();
        }
    }

    @Override
    protected void initPlayerView() {
        // do nothing
    }

    @Override
    protected void onPlayClicked() {
        super.onPlayClicked();

        // Pressing play always brings the view back to the default angle after the base handling.
        mView.resetViewAngle();

    }

    private boolean applyFreeCapture() {
        // Free capture applies only to video works that have anti-shake enabled.
        return mWork.isVideo() && mWork.isAntiShakeEnabled();
    }

    @Override
    public PlayerProgress.IListener getPlayerProgressBarListener() {
        // A new listener is created on every call.
        return new PlayerProgressBarListener();
    }

    @Override
    public IBasePlayerViewListener getBasePlayerViewListener() {
        return new BasePlayerViewListener();
    }

    @Override
    public IVideoPlayerViewListener getVideoPlayerViewListener() {
        return new VideoPlayerViewListener() {

            @Override
            public void onProgressChanged(long positionMs, long durationMs) {
                // After the base handling, each progress tick also drives the free-capture helper
                // through onProgressChanged above.
                super.onProgressChanged(positionMs, durationMs);
                VideoPlayerPresenter.this.onProgressChanged();
                runOnUiThread(() -> {
                });
            }

            @Override
            public void onPlayStateChanged() {
                super.onPlayStateChanged();
                runOnUiThread(() -> {
                    // When playback has stopped and a long-press position is recorded, the
                    // long-press menu replaces the player menu.
                    if (!mView.isPlaying() && mView.getLongPressEventAxis() != null) {
                        mView.showLongPressMenu();
                        mView.hidePlayerMenu();
                    }

                });
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        // Events are handled only when they carry this event id and refer to this exact work
        // object.
        if (event.getEventId() != -108) {
            return;
        }

        if (event.getWork() != mWork) {
            return;
        }

        int progress = event.getProgress();
        sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
        mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        if (event.getEventId() != -109) {
            return;
        }

        if (event.getWork() != mWork) {
            return;
        }

        int errorCode = event.getErrorCode();

        // On success the work is played again from its downloaded source. Photos also hide the
        // loading indicator, whether or not the download failed; videos refresh the download
        // status in the settings popup instead.
        if (mWork.isPhoto()) {
            mView.hideLoading();
            if (errorCode == 0) {
                playSource(mWork);
            } else {
                mView.showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
            }
        } else {
            if (errorCode == 0) {
                mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                playSource(mWork);
            } else {
                mView.showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // The page closes only on a successful change event for this work that leaves it no longer
        // valid.
        if (event.getEventId() != -111) {
            return;
        }

        if (event.getErrorCode() != 0) {
            return;
        }

        if (mWork != event.getWork()) {
            return;
        }

        if (!mWork.isValid()) {
            mView.finish();
        }
    }
}
