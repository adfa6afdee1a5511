/*
 * Runs the album page in its normal mode. It turns taps and toolbar operations into playback,
 * camera downloads, exports, starring, recycle-bin moves and deletions on the work repository and
 * the download delegate, and drives the screen through AlbumContract.AlbumView. start() registers
 * the camera state and camera storage listeners, plus the download listener when auto download is
 * enabled, and destroy() unregisters the same ones, so the two calls must be paired. Download
 * progress reaches the view through mDownloadListener, and export progress through an
 * AlbumExportDelegate callback. Camera connect and disconnect events re-arm auto download, stop
 * downloads and camera exports, and switch the location tab.
 */
package com.melsatra.insta360.album.mvp.group;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.album.util.AlbumExportDelegate;
import com.melsatra.insta360.album.util.AlbumSystemUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.download.IWorkDownloadQueue;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AlbumNormalPresenter extends AbstractAlbumPresenter {

    private static final Logger sLogger = Logger.getLogger(AlbumNormalPresenter.class);
    /**
     * Created lazily by startExport and set back to null when an export completes, is stopped, is
     * aborted by camera loss or fails the space check; isExporting() reports an export only while
     * this is non-null.
     */
    private AlbumExportDelegate mExportDelegate;
    /**
     * Gate for tryStartAutoDownload: tryDownload clears it after queuing an auto download so the
     * list is not queued again, and it is set back to true on camera READY or on any storage state
     * other than no card.
     */
    private boolean mTempEnableAutoDownload = true;
    /**
     * Set to the inverse of the watermark flag in startExport; stopExportByCameraAbsent aborts an
     * export only while this is true.
     */
    private boolean mIsExportingCameraWork = false;
    /**
     * Failed work mapped to its error code, filled by onError and turned into the failure dialog
     * in onComplete.
     */
    private HashMap<IWork, Integer> mExportErrorCodeMap = new HashMap<>();

    /**
     * Localized label read from resources once, when the class loads. It is not a compile-time
     * constant, so it cannot be a switch case in startExport; it is instead compared with equals
     * to pass a null ratio.
     */
    private static final String ASPECT_AUTO = FrameworksStringUtils.getInstance().getString(R.string.album_aspect_current);
    /**
     * The literal ratios serve as switch case labels in startExport; ASPECT_9_16 has no case of
     * its own and is handled by the default branch.
     */
    private static final String ASPECT_1_1 = "1:1";
    private static final String ASPECT_16_9 = "16:9";
    private static final String ASPECT_9_16 = "9:16";

    /**
     * Localized constraint labels; startExport maps the wide and linear labels to style strings
     * and anything else, including CONSTRAINT_AUTO, to null.
     */
    private static final String CONSTRAINT_AUTO = FrameworksStringUtils.getInstance().getString(R.string.album_constraint_current);
    private static final String CONSTRAINT_WIDE = FrameworksStringUtils.getInstance().getString(R.string.album_constraint_wide);
    private static final String CONSTRAINT_LINEAR = FrameworksStringUtils.getInstance().getString(R.string.album_constraint_linear);

    // 10 GiB
    private static final long MAX_RECYCLE_BIN_SIZE = 10737418240L;

    /**
     * Stores every argument in fields inherited from AbstractAlbumPresenter. enableParams must not
     * be null, because start, destroy and the download methods dereference it.
     */
    public AlbumNormalPresenter(AlbumContract.AlbumView view, SelectParams selectParams, EnableParams enableParams,
                                boolean isWhite, Map<IWorkRepository.Location, List<IWorkRepository.Type>> supportAlbumTypesMap,
                                IAlbumApi.IAlbumFilterCallback albumFilterCallback, IAlbumApi.IAlbumSelectedCallback albumSelectedCallback,
                                AlbumContract.AlbumPresenter.IRefreshDataCallback refreshDataCallback) {
        super(view);
        mSelectParams = selectParams;
        mIsWhite = isWhite;
        mSupportAlbumTypesMap = supportAlbumTypesMap;
        mAlbumFilterCallback = albumFilterCallback;
        mAlbumSelectedCallback = albumSelectedCallback;
        mRefreshDataCallback = refreshDataCallback;
        mEnableParams = enableParams;
    }

    @Override
    public void start() {
        super.start();
        // destroy() unregisters under the same condition, so the auto-download flag must not
        // change between start and destroy, or the listener is left registered or never
        // registered.
        if (mEnableParams.getEnableAutoDownload()) {
            IWorkDownloadDelegate.getInstance().registerListener(mDownloadListener);
        }
        mView.updateTvSelectFinishVisible(false);
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mEnableParams.getEnableAutoDownload()) {
            IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadListener);
        }
        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void setSelectedMode(boolean selectedMode) {
        super.setSelectedMode(selectedMode);
        mView.updateSelectedModeUI();
    }

    /**
     * In selection mode a tap only passes the position to the view. On the phone tab a work
     * without a local copy is not played: if it is queued and a different work is downloading, it
     * is moved to the front; if it is the work already downloading or is not queued, nothing
     * happens. On other tabs the work is played directly.
     */
    @Override
    public void clickItem(int position, IWork work) {
        if (mIsSelectMode) {
            mView.addSelectedDataItem(position);
        } else {
            if (mView.getCurrentAlbumLocation() == IWorkRepository.Location.PHONE) {
                if (work.containLocalWork()) {
                    play(mView.getAllWorkList(), work);
                } else {
                    if (IWorkDownloadDelegate.getInstance().getDownloadWorksList().contains(work)) {
                        IWork work1 = IWorkDownloadDelegate.getInstance().getDownloadingWork();
                        // Identity comparison; asking for the work already being downloaded would
                        // gain nothing, so that case is skipped.
                        if (work1 != null && work1 != work) {
                            IWorkDownloadDelegate.getInstance().downloadWorkImmediately(work);
                        }
                    }
                }
            } else {
                play(mView.getAllWorkList(), work);
            }
        }
    }

    @Override
    public void clickTrimItem(int position, IWork work) {
        // Launches with request code 100, and downloads are paused while the trim player is open;
        // onActivityResult in this class is empty, so the result is not handled here.
        Album.getInstance().getDependency().launchPreviewTrimPlayerActivityForResult((FrameworksActivity) mView.getContext(), work, true, 100);
        tryPauseAllDownload();
    }

    @Override
    public void clickIndexItem(int position, IWork work) {
        // Index item taps behave exactly like plain item taps.
        clickItem(position, work);
    }

    /**
     * The entry order is the order returned to the caller. Example: PHONE and PHOTO with the
     * recycle bin enabled gives [MOVE_TO_TRASH, STAR, EXPORT]; CAMERA and STAR with remote star
     * support gives [DELETE, DOWNLOAD, EXPORT, CANCEL_STAR]. Camera works always get a permanent
     * DELETE, never trash. A type not listed in a switch, such as RECYCLE_BIN on a non-phone
     * location, yields an empty list.
     */
    @Override
    public List<AlbumOperation> getSupportOperations(IWorkRepository.Location location, IWorkRepository.Type type) {
        ArrayList<AlbumOperation> operations = new ArrayList<>();
        AlbumOperation delete = enableUseRecyclerBin() ? AlbumOperation.MOVE_TO_TRASH : AlbumOperation.DELETE;
        if (location == IWorkRepository.Location.PHONE) {
            switch (type) {
                case REMAIN:
                case PHOTO:
                case VIDEO:
                    operations.add(delete);
                    operations.add(AlbumOperation.STAR);
                    operations.add(AlbumOperation.EXPORT);
                    break;
                case STAR:
                    operations.add(delete);
                    operations.add(AlbumOperation.CANCEL_STAR);
                    operations.add(AlbumOperation.EXPORT);
                    break;
                case RECYCLE_BIN:
                    operations.add(AlbumOperation.DELETE);
                    // A null element is added here, so any caller walking this list must tolerate
                    // null entries.
                    operations.add(null);
                    operations.add(AlbumOperation.REMOVE_FROM_TRASH);
                    break;
            }
        } else if (location == IWorkRepository.Location.CAMERA) {
            operations.add(AlbumOperation.DELETE);
            operations.add(AlbumOperation.DOWNLOAD);
            operations.add(AlbumOperation.EXPORT);
            if (Album.getInstance().getDependency().supportRemoteStar()) {
                if (type == IWorkRepository.Type.STAR) {
                    operations.add(AlbumOperation.CANCEL_STAR);
                } else {
                    operations.add(AlbumOperation.STAR);
                }
            }
        } else {
            switch (type) {
                case REMAIN:
                case PHOTO:
                case VIDEO:
                    operations.add(delete);
                    operations.add(AlbumOperation.DOWNLOAD);
                    operations.add(AlbumOperation.STAR);
                    operations.add(AlbumOperation.EXPORT);
                    break;
                case STAR:
                    operations.add(delete);
                    operations.add(AlbumOperation.DOWNLOAD);
                    operations.add(AlbumOperation.CANCEL_STAR);
                    operations.add(AlbumOperation.EXPORT);
                    break;
            }
        }
        return operations;
    }

    /**
     * Passes four gates in order: auto download allowed by the page parameters, not already used
     * since the last re-arm, view not paused, and the dependency's auto-download setting on. It
     * then queues the view's auto-download list only when the delegate queue is empty.
     */
    @Override
    public void tryStartAutoDownload() {
        if (!mEnableParams.getEnableAutoDownload()) {
            return;
        }
        if (!mTempEnableAutoDownload) {
            return;
        }
        if (mView.isPause()) {
            return;
        }
        if (Album.getInstance().getDependency().isAutoDownloadEnable() && !isDownloading()) {
            tryDownload(mView.getAutoDownloadWorkList(), true);
        }
    }

    /**
     * Sorts the selection. A camera work with no local copy, or a trimmed one, is downloaded. A
     * camera work whose local copy is in the recycle bin loses that copy and is downloaded again.
     * Other camera works that have a local copy are skipped, and phone-only works are ignored.
     * Example: selecting only an untrimmed camera work that is already local yields an empty list
     * and the contain-local toast.
     */
    @Override
    public void tryStartManualDownload() {
        ArrayList<IWork> downloadList = new ArrayList<>();
        List<IWork> selectedList = getSelectedWorkList();
        List<IWork> recycleList = new ArrayList<>();
        boolean containLocal = false;
        for (int i = 0; i < selectedList.size(); i++) {
            IWork work = selectedList.get(i);
            if (work.containCameraWork() && work.containLocalWork()) {
                containLocal = true;
            }
            if (work.containCameraWork()) {
                if (!work.containLocalWork() || isTrim(work)) {
                    downloadList.add(work);
                } else if (IWorkRepository.INSTANCE.isWorkRecycleBin(work)) {
                    recycleList.add(work);
                    downloadList.add(work);
                }
            }
        }
        // The binned works are taken out of the bin and their local files deleted with the same
        // flags delete() uses for local-only removal, so the camera copies stay available for the
        // download queued below.
        if (!recycleList.isEmpty()) {
            IWorkRepository.INSTANCE.removeRecycleBinWorkList(recycleList);
            IWorkRepository.INSTANCE.deleteWorkList(recycleList, true, false, null);
        }
        if (downloadList.isEmpty()) {
            if (containLocal) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_contain_local_tip));
            }
        } else {
            // Selection mode is left before queuing, and only when there is something to download.
            setSelectedMode(false);
            tryDownload(downloadList, false);
        }

    }

    /**
     * Photos are never trimmed. A video counts as trimmed when its start is past zero or its end
     * matches none of its duration, its source duration or its trim-time duration. Example: start
     * 0, end 5000, all durations 10000 → trimmed; end 10000 → not trimmed. Non-photo works must
     * yield IVideoParams, or the cast throws.
     */
    private boolean isTrim(IWork iWork) {
        if (iWork.isPhoto()) {
            return false;
        }
        IVideoParams videoParams = (IVideoParams) Album.getInstance().getDependency().getMediaParam(iWork, true);
        long trimStart = videoParams.getTrimStart();
        long trimEnd = videoParams.getTrimEnd();
        long duration = videoParams.getDurationInMs();
        long sourceDuration = iWork.getExtraDurationInMs();
        return trimStart > 0 || (trimEnd != duration && trimEnd != sourceDuration && trimEnd != videoParams.getDurationWhenTrim());
    }

    @Override
    public void tryPauseAllDownload() {
        if (!mEnableParams.getEnableAutoDownload()) {
            return;
        }
        // pauseDownload(false) here, unlike the pauseDownload(true) in onDownloadToggle;
        // tryResumeAllDownload skips resuming while isPauseByCustom() is true. onPauseDownload is
        // signalled even when nothing is queued.
        if (isDownloading()) {
            Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
            IWorkDownloadDelegate.getInstance().pauseDownload(false);
        }
        Album.getInstance().getDependency().onPauseDownload();
    }

    @Override
    public void tryStopAllDownload() {
        if (!mEnableParams.getEnableAutoDownload()) {
            return;
        }
        // stop download
        if (isDownloading()) {
            IWorkDownloadDelegate.getInstance().stopDownload();
            onDownloadComplete();
        }
    }

    @Override
    public void tryCancelAllDownload() {
        if (!mEnableParams.getEnableAutoDownload()) {
            return;
        }
        // The success and queue lists are copied before stopDownload, so the completion toast
        // reports them as they stood at cancel time.
        if (isDownloading()) {
            ArrayList<IWork> successWorkList = new ArrayList<>(IWorkDownloadDelegate.getInstance().getDownloadSuccessWorksList());
            ArrayList<IWork> downloadWorkList = new ArrayList<>(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
            IWorkDownloadDelegate.getInstance().stopDownload();
            onDownloadComplete();
            if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.AKIKO) {
                mView.showDownloadCompleteToastAkiko(successWorkList, downloadWorkList);
            }
            if (Album.getInstance().getDependency().isStoreAutoDownloadList()) {
                IWorkRepository.INSTANCE.removeAllDownloadTasks();
            }
        }
    }

    @Override
    public void onDownloadToggle(boolean download) {
        // The view's pause indicator is read back from the delegate after the call, so it shows
        // the delegate's state rather than the flag that was passed in.
        if (download) {
            IWorkDownloadDelegate.getInstance().pauseDownload(true);
            Album.getInstance().getDependency().onResumeDownload();
        } else {
            IWorkDownloadDelegate.getInstance().resumeDownload();
            Album.getInstance().getDependency().onPauseDownload();
        }
        mView.updateAutoDownloadUIPauseState(IWorkDownloadDelegate.getInstance().isPauseByCustom());
    }

    /**
     * Shared finish step for stop, cancel and normal completion: camera to low energy, screen wake
     * released, list and refresh view updated.
     */
    private void onDownloadComplete() {
        Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
        mView.setScreenAlwaysWaked(false);
        mView.updateUI();
        mView.showRefreshView();
    }

    @Override
    public boolean isDownloading() {
        // A download counts as running whenever the delegate's queue list is non-empty.
        return IWorkDownloadDelegate.getInstance().getDownloadWorksList().size() != 0;
    }

    /**
     * Resumes only a queued download that was not paused with the custom flag, waking the camera
     * and keeping the screen on. The dependency's onResumeDownload fires when the download is
     * custom-paused or the queue is empty. Example: empty queue → only onResumeDownload and a UI
     * update.
     */
    @Override
    public void tryResumeAllDownload() {
        if (!mEnableParams.getEnableAutoDownload()) {
            return;
        }
        if (isDownloading() && !IWorkDownloadDelegate.getInstance().isPauseByCustom()) {
            Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_WAKE_UP);
            IWorkDownloadDelegate.getInstance().resumeDownload();
            mView.setScreenAlwaysWaked(true);
        }
        if (IWorkDownloadDelegate.getInstance().isPauseByCustom() || !isDownloading()) {
            Album.getInstance().getDependency().onResumeDownload();
        }
        mView.updateUI();
    }


    private void tryDownload(List<IWork> workList, boolean auto) {
        // Empty or null input only refreshes the view, and mTempEnableAutoDownload stays set.
        if (workList == null || workList.size() == 0) {
            mView.updateUI();
            return;
        }
        // When space runs short nothing is queued and the auto-download gate is not cleared, so a
        // later auto attempt tries again.
        if (!AlbumSystemUtils.isWorksSpaceEnough(workList)) {
            mView.showStorageNotEnoughToast(workList);
            return;
        }
        // The progress display is reset only when this starts a fresh queue, not when works join
        // one already running.
        if (IWorkDownloadDelegate.getInstance().getDownloadWorksList().isEmpty()) {
            mView.updateAutoDownloadUI(0, 0, 0, 0);
        }
        Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_WAKE_UP);
        mView.setScreenAlwaysWaked(true);
        // Captured before startDownloadWorks: afterward the queue is never empty, so only this
        // earlier value tells whether the works joined a running queue for the priority toast.
        boolean isDownloading = isDownloading();
        // In the AKIKO style, auto downloads are paused with the custom flag before starting, so
        // they sit queued until the user resumes them.
        if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.AKIKO && auto) {
            IWorkDownloadDelegate.getInstance().pauseDownload(true);
            mView.updateAutoDownloadUIPauseState(true);
        }
        // Copies of the list are handed to the delegate; the configs come from getDownloadConfigs
        // in the same order, one per work.
        IWorkDownloadDelegate.getInstance().startDownloadWorks(new ArrayList<>(workList), getDownloadConfigs(workList));
        mView.updateUI();
        // An auto run disarms the gate so later tryStartAutoDownload calls return early until the
        // camera or its storage reports ready again.
        if (auto) {
            mTempEnableAutoDownload = false;
        } else {
            if (Album.getInstance().getDependency().isStoreAutoDownloadList()) {
                List<IWork> downloadList = new ArrayList<>(workList);
                IWorkRepository.INSTANCE.addDownloadTasks(downloadList);
            } else if (isDownloading) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_priority_tip));
            }
        }
    }

    /**
     * Builds one config per work in input order, so config i belongs to work i. Each config is
     * priority 1, uses the default folder, keeps a local work after download, and uses trim
     * download when the dependency supports it. A trim range is set only for SimpleVideoParams
     * whose trim passes the same test as isTrim.
     */
    private List<IWorkDownloadQueue.DownloadConfig> getDownloadConfigs(List<IWork> workList) {
        List<IWorkDownloadQueue.DownloadConfig> downloadConfigList = new ArrayList<>();
        for (IWork work : workList) {
            IMediaParams mediaParams = Album.getInstance().getDependency().getMediaParam(work, true);
            IWorkDownloadQueue.DownloadConfig.Builder builder = new IWorkDownloadQueue.DownloadConfig.Builder()
                    .setLocalWorkAfterDownload(true)
                    .useTrimDownloadForFullVideo(false)
                    .setPriority(1)
                    .useDefaultTargetFolder(true)
                    .setUseTrimDownload(Album.getInstance().getDependency().supportTrimDownload())
                    .setTrimCallback((work1, localUrls, size) -> {
                        // The repository may return null or the same work; trim data is copied
                        // only to a distinct new work and only when size is not -1.
                        IWork newWork = IWorkRepository.INSTANCE.addWorkByLocalUrls(localUrls, work1);
                        if (newWork != null && work1 != newWork && size != -1) {
                            Album.getInstance().getDependency().copyTrimWorkData(work1, newWork, size);
                        }
                    });
            if (mediaParams instanceof SimpleVideoParams) {
                SimpleVideoParams videoParams = (SimpleVideoParams) mediaParams;
                long trimStart = videoParams.getTrimStart();
                long trimEnd = videoParams.getTrimEnd();
                long duration = videoParams.getDurationInMs();
                long sourceDuration = work.getExtraDurationInMs();
                if (trimStart > 0 || (trimEnd != duration && trimEnd != sourceDuration && trimEnd != videoParams.getDurationWhenTrim())) {
                    builder.setTrimStart(trimStart);
                    builder.setTrimEnd(trimEnd);
                }
            }
            downloadConfigList.add(builder.build());
        }
        return downloadConfigList;
    }

    @Override
    public void startExport(List<IWork> workList, boolean isExportWithWatermark, String constraint, String ratio) {
        // Lazily created; it is cleared again on every end path so that isExporting() reflects the
        // state.
        if (mExportDelegate == null) {
            mExportDelegate = new AlbumExportDelegate();
        }
        int[] aspectRatio = new int[2];
        // Example: "16:9" → [16, 9]; "1:1" → [1, 1]; "9:16", ASPECT_AUTO or any other string → [9,
        // 16]. For ASPECT_AUTO the array is still used by the space check but replaced by null in
        // the export call. A null ratio throws in the switch.
        switch (ratio) {
            case ASPECT_1_1:
                aspectRatio[0] = 1;
                aspectRatio[1] = 1;
                break;
            case ASPECT_16_9:
                aspectRatio[0] = 16;
                aspectRatio[1] = 9;
                break;
            default:
                aspectRatio[0] = 9;
                aspectRatio[1] = 16;
                break;
        }
        // Example: CONSTRAINT_WIDE → "wide", CONSTRAINT_LINEAR → "linear", CONSTRAINT_AUTO → null.
        // constraint must not be null.
        String styleType = constraint.equals(CONSTRAINT_WIDE) ? "wide" :
                (constraint.equals(CONSTRAINT_LINEAR) ? "linear" : null);
        if (!mExportDelegate.isSpaceEnough(workList, aspectRatio)) {
            mView.showExportNoSpaceDialog();
            // Cleared so that isExporting() stays false when the export never started.
            mExportDelegate = null;
            return;
        }
        Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_WAKE_UP);
        mIsExportingCameraWork = !isExportWithWatermark;
        // Cleared at the start, so only errors from this run are reported.
        mExportErrorCodeMap.clear();
        mExportDelegate.export(workList, isExportWithWatermark, styleType, ratio.equals(ASPECT_AUTO) ? null : aspectRatio, Album.getInstance().getDependency().isExportWithDenoise(), new AlbumExportDelegate.IExportCallback() {
            @Override
            public void onError(int index, int errorCode, String msg) {
                // Keyed by work, so repeated errors for one work keep only the last code. The map
                // is a field shared by every export and is emptied when an export starts and after a failure dialog.
                mExportErrorCodeMap.put(workList.get(index), errorCode);
                sLogger.i("AlbumExportDelegate onError:" + msg);
            }

            @Override
            public void onComplete() {
                // Cleared first so isExporting() is already false while the dialogs show; the
                // camera stays awake if a download is still running.
                mExportDelegate = null;
                if (!isDownloading()) {
                    Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
                }
                if (mExportErrorCodeMap.entrySet().size() == 0) {
                    mView.showExportSuccessDialog();
                } else {
                    // Collects the failed works and their distinct codes, then joins the codes
                    // with commas and cuts the trailing one. Example: three failures with codes 3,
                    // 7 and 3 give {3, 7}, then "3,7," and finally "3,7", in HashSet order. With 5
                    // works and 2 failed, the dialog reports 3 successes. The map is non-empty on
                    // this branch, so result is never empty.
                    List<IWork> mFailList = new ArrayList<>();
                    HashSet<Integer> errorCodeSet = new HashSet<>();
                    for (Map.Entry<IWork, Integer> entry : mExportErrorCodeMap.entrySet()) {
                        mFailList.add(entry.getKey());
                        errorCodeSet.add(entry.getValue());
                    }

                    StringBuilder builder = new StringBuilder();
                    for (Integer item : errorCodeSet) {
                        builder.append(String.valueOf(item));
                        builder.append(",");
                    }
                    String result = builder.toString();
                    String errorCode = result.substring(0, result.length() - 1);
                    mExportErrorCodeMap.clear();
                    mView.showExportFailedDialog(mFailList, workList.size() - mFailList.size(), constraint, ratio, errorCode);
                }
            }

            @Override
            public void onProgress(int index, float progress) {
                // The index is zero-based, so one is added for display; the cast truncates
                // progress, so 42.9 shows as 42.
                mView.updateExportingDialog(index + 1, workList.size(), (int) progress);
            }

            @Override
            public void onCancel() {
                sLogger.i("AlbumExportDelegate onCancel");
            }
        });
        // The dialog opens at item 1 right after the export is started; onProgress updates it
        // afterward.
        mView.showExportDialog(1, workList.size());
    }

    @Override
    public void stopExport() {
        // Does nothing when no export is running; otherwise the camera stays awake when a download
        // still needs it.
        if (mExportDelegate != null) {
            mExportDelegate.stopExport();
            mExportDelegate = null;
            if (!isDownloading()) {
                Album.getInstance().getDependency().setStandByMode(IAlbumDependency.CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
            }
        }
    }

    @Override
    public boolean isExporting() {
        return mExportDelegate != null;
    }

    /**
     * Only exports started without a watermark are aborted on camera loss, with a dedicated
     * failure dialog; other exports keep running.
     */
    private void stopExportByCameraAbsent() {
        if (mExportDelegate != null) {
            if (mIsExportingCameraWork) {
                mExportDelegate.stopExport();
                mExportDelegate = null;
                mView.showExportFailedDialogByCameraAbsent();
            }
        }
    }

    @Override
    public boolean isShowIvCancel() {
        if (isSelectedMode()) {
            return false;
        }
        // Shown only outside selection mode and when the types map has no CAMERA entry, or maps it
        // to null.
        return mSupportAlbumTypesMap.get(IWorkRepository.Location.CAMERA) == null;
    }

    /**
     * DELETE only opens a confirmation dialog; the actual removal happens later through delete().
     * EXPORT takes the GO path for the GO style and the AKIKO path for any other style.
     */
    @Override
    public void operate(AlbumOperation operation) {
        switch (operation) {
            case DOWNLOAD:
                // The selection is counted for analytics before tryStartManualDownload reads it.
                AlbumUmengAnalytics.countAlbumPageSaveToLocal(getSelectedWorkList());
                tryStartManualDownload();
                break;
            case EXPORT:
                if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
                    exportGo(getSelectedWorkList());
                } else {
                    exportAkiko(getSelectedWorkList());
                }
                break;
            case DELETE:
                clickDelete();
                break;
            case STAR:
                star(getSelectedWorkList());
                break;
            case CANCEL_STAR:
                cancelStar(getSelectedWorkList());
                break;
            case REMOVE_FROM_TRASH:
                removeRecycleBin(getSelectedWorkList());
                break;
            case MOVE_TO_TRASH:
                addRecycleBin(getSelectedWorkList());
                break;
            case CANCEL_SELECT:
                cancelSelect();
                break;
        }
    }

    /**
     * Each repository change leaves selection mode afterward.
     */
    private void star(List<IWork> mWorkList) {
        IWorkRepository.INSTANCE.starWorkList(mWorkList);
        setSelectedMode(false);
    }

    private void cancelStar(List<IWork> mWorkList) {
        IWorkRepository.INSTANCE.removeStarWorkList(mWorkList);
        setSelectedMode(false);
    }

    /**
     * An empty selection means restore every work in the view. The given list is extended in
     * place, so getSelectedWorkList must return a modifiable list.
     */
    private void removeRecycleBin(List<IWork> mWorkList) {
        if (mWorkList.size() == 0) {
            mWorkList.addAll(mView.getAllWorkList());
        }
        IWorkRepository.INSTANCE.removeRecycleBinWorkList(mWorkList);
        setSelectedMode(false);
    }

    /**
     * Two limits apply. The selection alone at or above 10 GiB opens the recycling-full dialog.
     * Otherwise, selection plus current bin above 10 GiB opens the bin-full dialog, so exactly 10
     * GiB in total is allowed. Works used in projects are kept out of the bin. Example: 5 selected
     * with 2 in a project → toast, 3 moved, count toast shows 3.
     */
    private void addRecycleBin(List<IWork> mWorkList) {
        long size = 0;
        for (IWork work : mWorkList) {
            size += work.getTotalSize();
        }
        if (size >= MAX_RECYCLE_BIN_SIZE) {
            mView.showRecyclingStorageFullDialog();
            return;
        }
        if (checkRecycleBinStorageAvailable(mWorkList)) {
            Album.getInstance().getDependency().queryWorksInProject(mWorkList, works -> {
                List<IWork> updateWorkList = new ArrayList<>(mWorkList);
                int size1;
                if (works.size() != 0) {
                    mView.showDeleteLocalFailByProjectToast();
                    updateWorkList.removeAll(works);
                    size1 = updateWorkList.size();
                    IWorkRepository.INSTANCE.recycleBinWorkList(updateWorkList);
                } else {
                    IWorkRepository.INSTANCE.recycleBinWorkList(updateWorkList);
                    size1 = updateWorkList.size();
                }
                setSelectedMode(false);
                // The count toast appears only when at least one work actually moved.
                if (size1 > 0) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_add_to_recycle_bin, size1));
                }
            });
        } else {
            mView.showRecycleBinStorageFullDialog();
        }
    }

    /**
     * Empties the phone recycle bin except for works used in projects. The query runs on a new
     * thread, and the caller blocks on the latch until the callback has issued the deletion; an
     * interrupt ends the wait early after printing the trace.
     */
    @Override
    public void deleteAllRecycleBin() {
        List<IWork> mWorkList = IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.RECYCLE_BIN);
        if (mWorkList.size() == 0) {
            return;
        }
        // A single count, released once inside the query callback after deleteWorkList has been
        // called.
        final CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(() ->
                Album.getInstance().getDependency().queryWorksInProject(mWorkList, works -> {
                    if (works.size() == 0) {
                        IWorkRepository.INSTANCE.deleteWorkList(mWorkList, true, false, null);
                    } else {
                        List<IWork> updateWorkList = new ArrayList<>(mWorkList);
                        updateWorkList.removeAll(works);
                        IWorkRepository.INSTANCE.deleteWorkList(updateWorkList, true, false, null);
                    }
                    latch.countDown();
                }));
        thread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void cancelSelect() {
        // The callback is optional; with none set, CANCEL_SELECT does nothing.
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    /**
     * When every selected work is slow motion, only the auto aspect and auto constraint are
     * offered; otherwise four aspects (auto, 9:16, 16:9, 1:1) and three constraints. Example: 3
     * works, 2 slow motion → count 2 ≠ 3 → full lists. A copy of the selection goes to the dialog
     * before selection mode is left.
     */
    private void exportGo(List<IWork> mWorkList) {
        if (mWorkList.size() == 0) {
            return;
        }
        List<String> aspectList = new ArrayList<>();
        List<String> constraintList = new ArrayList<>();

        int count = 0;
        for (IWork work : mWorkList) {
            if (work.isSlowMo()) {
                count++;
            }
        }
        if (count == mWorkList.size()) {
            aspectList.add(ASPECT_AUTO);
        } else {
            aspectList.add(ASPECT_AUTO);
            aspectList.add(ASPECT_9_16);
            aspectList.add(ASPECT_16_9);
            aspectList.add(ASPECT_1_1);
        }

        if (count == mWorkList.size()) {
            constraintList.add(CONSTRAINT_AUTO);
        } else {
            constraintList.add(CONSTRAINT_AUTO);
            constraintList.add(CONSTRAINT_WIDE);
            constraintList.add(CONSTRAINT_LINEAR);
        }

        mView.showPreExportDialog(new ArrayList<>(mWorkList), aspectList, constraintList);
        setSelectedMode(false);
    }

    /**
     * VR360 videos are skipped with one toast, and every other work becomes a single-entry params
     * list. The batch call is made only if something remains. Unlike exportGo, selection mode is
     * left unchanged.
     */
    private void exportAkiko(List<IWork> mWorkList) {
        if (mWorkList.size() == 0) {
            return;
        }
        List<List<IMediaParams>> mediaParamsLists = new ArrayList<>();
        boolean containPano = false;
        for (IWork work : mWorkList) {
            // pano不支持
            if (work.getFileType() == FileType.VR360 && work.isVideo()) {
                containPano = true;
            } else {
                List<IMediaParams> mediaParam = new ArrayList<>();
                mediaParam.add(Album.getInstance().getDependency().getMediaParam(work, true));
                mediaParamsLists.add(mediaParam);
            }
        }
        if (containPano) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_export_pano_tip));
        }
        if (mediaParamsLists.size() > 0) {
            Album.getInstance().getDependency().exportAkikoBatch((FrameworksActivity) mView.getActivity(), mediaParamsLists);
        }
    }

    private void clickDelete() {
        if (Album.getInstance().getDependency().supportDeleteMatchLocalCamera()) {
            // The flag is true when nothing is selected or every work in the view is selected.
            mView.showDeleteFilesDialogMatchLocalCamera(getSelectedWorkList().size() == 0 || getSelectedWorkList().size() == mView.getAllWorkList().size());
        } else {
            mView.showDeleteFilesDialogWithoutMatchLocalCamera(false);
        }
    }

    /**
     * With deleteLocal, works used in projects keep their local files, yet the full list is still
     * removed from the SD card when requested. Example: 4 works, 1 in a project, both flags set →
     * local delete of 3, SD delete of all 4, project toast. The loading view appears only for SD
     * deletion, and the listener hides it.
     */
    @Override
    public void delete(List<IWork> mWorkList, boolean deleteLocal, boolean deleteSdCard) {
        if (mWorkList.size() == 0) {
            return;
        }
        IWorkRepository.IWorksDeleteListener listener = () -> mView.hideLoading();
        if (deleteLocal) {
            // Copied before the async query, so later changes to the caller's list do not reach
            // the callback.
            List<IWork> workList = new ArrayList<>(mWorkList);
            Album.getInstance().getDependency().queryWorksInProject(mWorkList, works -> {
                if (works.size() == 0) {
                    if (deleteSdCard) {
                        mView.showLoading();
                        IWorkRepository.INSTANCE.deleteWorkList(workList, true, true, listener);
                    } else {
                        IWorkRepository.INSTANCE.deleteWorkList(workList, true, false, null);
                    }
                } else {
                    List<IWork> updateWorkList = new ArrayList<>(workList);
                    updateWorkList.removeAll(works);
                    IWorkRepository.INSTANCE.deleteWorkList(updateWorkList, true, false, null);
                    if (deleteSdCard) {
                        mView.showLoading();
                        IWorkRepository.INSTANCE.deleteWorkList(workList, false, true, listener);
                    }
                    mView.showDeleteLocalFailByProjectToast();
                }
                setSelectedMode(false);
            });
        } else {
            mView.showLoading();
            IWorkRepository.INSTANCE.deleteWorkList(mWorkList, false, deleteSdCard, listener);
            setSelectedMode(false);
        }
    }

    /**
     * The recycle bin is enabled for the player only when the phone types include RECYCLE_BIN. ALL
     * and PHONE pass through unchanged and any other location becomes CAMERA. Downloads pause once
     * the player has been launched.
     */
    private void play(List<IWork> allList, IWork iWork) {
        List<IWorkRepository.Type> types = mSupportAlbumTypesMap.get(IWorkRepository.Location.PHONE);
        boolean enableRecycleBin = types != null && types.contains(IWorkRepository.Type.RECYCLE_BIN);
        IWorkRepository.Location fromLocation = mView.getCurrentAlbumLocation() == IWorkRepository.Location.ALL ? IWorkRepository.Location.ALL :
                (mView.getCurrentAlbumLocation() == IWorkRepository.Location.PHONE ? IWorkRepository.Location.PHONE : IWorkRepository.Location.CAMERA);
        Album.getInstance().getDependency().play(mView.getActivity(), fromLocation, iWork, allList, enableRecycleBin);
        tryPauseAllDownload();
    }

    /**
     * Adds the selection's size to the current bin size and allows the move up to 10 GiB
     * inclusive. Example: 3 GiB plus 7 GiB → true; one byte more → false. A null or empty list
     * adds nothing.
     */
    private boolean checkRecycleBinStorageAvailable(List<IWork> workList) {
        List<IWork> recycleBin = IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.RECYCLE_BIN);
        long size = 0;
        if (workList != null && workList.size() > 0) {
            for (IWork work : workList) {
                size += work.getTotalSize();
            }
        }
        if (recycleBin.size() > 0) {
            for (IWork work : recycleBin) {
                size += work.getTotalSize();
            }
        }
        sLogger.i("checkRecycleBinStorageAvailable : " + size);
        return size <= MAX_RECYCLE_BIN_SIZE;
    }

    @Override
    public boolean isEnableDownloadUI() {
        // Download UI, trim and normal mode are always on for this presenter.
        return true;
    }

    @Override
    public boolean isEnableTrim() {
        return true;
    }

    @Override
    public boolean isNormalMode() {
        return true;
    }

    /**
     * Results, including request code 100 from the trim player, are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void longClickItem(int position, IWork work) {
    }

    /**
     * Only ABSENT and READY are handled; other statuses are ignored. On ABSENT, running downloads
     * are stopped with a toast, camera exports are aborted, selection is left, and the PHONE tab
     * is forced unless tabs may show without a camera. On READY the ALL tab is forced under the
     * same rule.
     */
    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = status -> {
        switch (status) {
            case ABSENT:
                mView.dismissStorageNotEnoughToast();
                if (isDownloading()) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                    tryStopAllDownload();
                }
                stopExportByCameraAbsent();
                setSelectedMode(false);
                mView.showRefreshView();
                if (!Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect() && mView.getCurrentAlbumLocation() != IWorkRepository.Location.PHONE) {
                    mView.selectAlbumLocation(IWorkRepository.Location.PHONE);
                }
                break;
            case READY:
                // Must be re-armed before tryStartAutoDownload, which would otherwise return early
                // after an earlier auto run.
                mTempEnableAutoDownload = true;
                mView.showRefreshView();
                tryStartAutoDownload();
                if (!Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect() && mView.getCurrentAlbumLocation() != IWorkRepository.Location.ALL) {
                    mView.selectAlbumLocation(IWorkRepository.Location.ALL);
                }
                Album.getInstance().getDependency().check265Support(mView.getActivity());
                break;
        }
    };

    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState cameraStorageState) {
            // No card stops downloads and leaves selection; any other state only re-arms auto
            // download without starting it. The view refreshes in both cases.
            if (cameraStorageState == IAlbumDependency.CameraCardState.STOR_CS_NOCARD) {
                mView.dismissStorageNotEnoughToast();
                if (isDownloading()) {
                    tryStopAllDownload();
                }
                setSelectedMode(false);
            } else {
                mTempEnableAutoDownload = true;
            }
            mView.showRefreshView();
        }

        @Override
        public void onCameraCaptureFinish() {
            // A finished capture only refreshes the list.
            mView.showRefreshView();
        }
    };

    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadListener = new IWorkDownloadDelegate.IDownloadWorksListener() {

        @Override
        public void onStart(IWork work, int index, int total, long totalSize) {
            // Each new item starts at 0 percent, and the pause indicator is re-read from the
            // delegate.
            mView.updateUI();
            mView.updateAutoDownloadUI(0, index, total, totalSize);
            mView.updateAutoDownloadUIPauseState(IWorkDownloadDelegate.getInstance().isPauseByCustom());
        }

        @Override
        public void onProgress(IWork work, int index, int total, long totalSize, int percent) {
            mView.updateAutoDownloadUI(percent, index, total, totalSize);
            sLogger.i("mDownloadDelegate onProgress:" + index + "," + percent);
        }

        @Override
        public void onNext(IWork work, int index, int progress, long totalSize, int resultCode, String[] localUrls, long trimResult) {
            // On result code 0 the camera copy is deleted when the dependency asks for it, using
            // local false and SD true. A trimResult of -1 makes this listener register the
            // downloaded files as a work.
            if (resultCode == 0) {
                if (Album.getInstance().getDependency().isDeleteAfterDownload()) {
                    List<IWork> works = new ArrayList<>();
                    works.add(work);
                    IWorkRepository.INSTANCE.deleteWorkList(works, false, true, () -> {
                    });
                }
                if (trimResult == -1) {
                    IWorkRepository.INSTANCE.addWorkByLocalUrls(localUrls, work);
                }
            }
            // Marked 100 and removed from the stored task list whatever the result code, so failed
            // items leave the stored list too.
            mView.updateAutoDownloadUI(100, index, progress, totalSize);
            if (Album.getInstance().getDependency().isStoreAutoDownloadList()) {
                List<IWork> downloadList = new ArrayList<>();
                downloadList.add(work);
                IWorkRepository.INSTANCE.removeDownloadTasks(downloadList);
            }
            sLogger.i("mDownloadDelegate onNext:" + index + "," + Arrays.toString(localUrls));
        }

        @Override
        public void onCancel() {
            mView.updateUI();
        }

        @Override
        public void onComplete(List<IWork> successList, List<IWork> failList) {
            // Shared finish through onDownloadComplete, then the GO-style toast for GO and the
            // AKIKO toast for any other style.
            sLogger.i("mDownloadDelegate onComplete:" + successList.size() + "," + failList.size());
            onDownloadComplete();
            if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
                mView.showDownloadCompleteToast(successList, failList);
            } else {
                mView.showDownloadCompleteToastAkiko(successList, failList);
            }
        }
    };
}
