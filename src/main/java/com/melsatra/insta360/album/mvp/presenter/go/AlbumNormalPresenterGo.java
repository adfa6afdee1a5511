/*
 * Drives the album screen in its normal browsing mode: it answers the view's clicks and menu
 * operations on phone and camera works, downloads camera works through the shared download
 * delegate, and exports works through an export delegate. start() registers the album, camera and
 * download listeners, and destroy() removes the same set under the same conditions, so the two
 * must stay paired. Most operations act on the selected works and then leave selection mode.
 * Camera disconnects and card removal come back in through the two listener fields at the end,
 * which stop downloads, stop camera exports and leave selection mode.
 */
package com.melsatra.insta360.album.mvp.presenter.go;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumApi.IAlbumSelectedCallback;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.IAlbumDependency.CameraStandByMode;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.server.AlbumServerAnalyticsManager;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.AlbumContract.Presenter.IRefreshDataCallback;
import com.melsatra.insta360.album.util.AlbumExportDelegate;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Listens to album type and location changes itself; updateAlbumType and updateAlbumLocation only
 * pass the new value on to the view.
 */
public class AlbumNormalPresenterGo extends AlbumPresenterGo implements IAlbumApi.IAlbumUpdateTypeListener, IAlbumApi.IAlbumUpdateLocationListener {

    private static final Logger sLogger = Logger.getLogger(AlbumNormalPresenterGo.class);

    /**
     * Label of the option that keeps the current aspect. It is read from a string resource, so
     * startExport compares the received aspect to it with equals, and a match leaves the export
     * view mode null.
     */
    private static final String ASPECT_AUTO = FrameworksStringUtils.getInstance().getString(R.string.album_aspect_current); // 默认，当前 Aspect
    /**
     * The three fixed ratios below are matched in startExport against each supported view mode's
     * width and height ratios.
     */
    private static final String ASPECT_1_1 = "1:1";
    private static final String ASPECT_16_9 = "16:9";
    private static final String ASPECT_9_16 = "9:16";

    /**
     * Created lazily by startExport and set back to null when an export completes, is stopped, or
     * lacks space; isExporting reports whether it is non-null.
     */
    private AlbumExportDelegate mExportDelegate;

    /**
     * Work opened by play() with request code 400; onActivityResult uses it to refresh the
     * selection and then clears it.
     */
    private IWork mSingleSelectedWork;

    /**
     * When false, the download listener is never registered, and the auto, pause, stop, cancel and
     * resume download entry points all return early; manual download does not check it.
     */
    private boolean mShowDownloadView;
    /**
     * Set false once an auto download starts, so later tryStartAutoDownload calls do nothing; only
     * the camera READY event sets it true again.
     */
    private boolean mTempEnableAutoDownload = true;
    /**
     * True when the current export reads works from the camera; stopExportByCameraAbsent only acts
     * while it is set.
     */
    private boolean mIsExportingCameraWork = false;

    /**
     * Error code per failed work for the running export, filled by onError and read by onComplete.
     * It has to be empty when an export starts, so every path that ends an export with errors
     * clears it.
     */
    private HashMap<IWork, Integer> mExportErrorCodeMap = new HashMap<>();

    /**
     * The default location and type go into the shared dependency rather than into fields, so
     * getDefaultAlbumLocation and getDefaultAlbumType read them back from there. A null camera
     * type list is stored as is and makes isShowIvCancel return true outside selection mode.
     */
    public AlbumNormalPresenterGo(AlbumContract.GoView view
            , AlbumLocation defaultAlbumLocation
            , AlbumType defaultAlbumType
            , boolean isShowSelectedIndex
            , int maxSelectedSize
            , int minSelectedSize
            , List<AlbumType> phoneSupportTypeList
            , List<AlbumType> cameraSupportTypeList
            , IAlbumSelectedCallback albumSelectedCallback
            , boolean showDownloadView
            , IRefreshDataCallback refreshDataCallback) {
        super(view);

        Album.getInstance().getDependency().setDefaultAlbumLocation(defaultAlbumLocation);
        Album.getInstance().getDependency().setDefaultAlbumType(defaultAlbumType);

        mIsShowSelectedIndex = isShowSelectedIndex;
        mMaxSelectedSize = maxSelectedSize;
        mMinSelectedSize = minSelectedSize;

        mSupportAlbumTypesMap = new HashMap<>();
        mSupportAlbumTypesMap.put(AlbumLocation.PHONE, phoneSupportTypeList);
        mSupportAlbumTypesMap.put(AlbumLocation.CAMERA, cameraSupportTypeList);

        mAlbumSelectedCallback = albumSelectedCallback;
        mRefreshDataCallback = refreshDataCallback;
        mShowDownloadView = showDownloadView;
        // Seeds the analytics manager with whether the camera was ready at construction; the READY
        // event later sets it true.
        AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(Album.getInstance().getDependency().isCameraReady());
    }

    @Override
    public void start() {
        super.start();

        // Registered only when downloads are shown; destroy() unregisters under the same flag, so
        // both checks must change together.
        if (mShowDownloadView) {
            IWorkDownloadDelegate.getInstance().registerListener(mDownloadListener);
        }

        mView.updateIvWifiConnectVisible(true);
        mView.updateMoreOptionVisible(true);
        mView.updateTvSelectFinishVisible(false);

        // Registers this presenter for type and location updates plus both camera listeners;
        // destroy() removes each of these.
        Album.getInstance().registerAlbumUpdateTypeListener(this);
        Album.getInstance().registerAlbumUpdateLocationListener(this);
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mShowDownloadView) {
            IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadListener);
        }

        Album.getInstance().unregisterAlbumUpdateTypeListener(this);
        Album.getInstance().unregisterAlbumUpdateLocationListener(this);
        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void setSelectedMode(boolean selectedMode) {
        // super updates the selection state first, so the view redraws from the new state.
        super.setSelectedMode(selectedMode);

        mView.updateSelectedModeUI();
    }

    @Override
    public void updateSelectedWorkList(List<IWork> mediaList, List<IWork> positionList, AlbumType albumType) {
    }

    @Override
    public void clickItem(int position, IWork work) {
        // In selection mode the position goes to the view's selection. On the phone, local works
        // play, a work still in the download queue is moved to download at once, and any other
        // work is ignored. On the camera every clicked work plays.
        if (mIsSelectMode) {
            mView.addSelectedDataItem(position);
        } else {
            if (mView.getCurrentAlbumLocation() == AlbumLocation.PHONE) {
                if (work.containLocalWork()) {
                    List<IWork> allMediaList = mView.getAllWorkList();
                    play(allMediaList, work);
                } else if (IWorkDownloadDelegate.getInstance().getDownloadWorksList().contains(work)) {
                    IWorkDownloadDelegate.getInstance().downloadWorkImmediately(work);
                    mView.updateDownloadingWorkUI(work);
                }
            } else {
                List<IWork> allMediaList = mView.getAllWorkList();
                play(allMediaList, work);
            }
        }
    }

    @Override
    public boolean isShowRawResource() {
        return true;
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return true;
    }

    @Override
    public boolean isNormalMode() {
        return true;
    }

    @Override
    public void clickIndexItem(int index, IWork work) {
    }

    @Override
    public void longClickItem(int position, IWork work) {
    }

    // 获取当前相册支持的操作类型
    @Override
    public List<Operation> getSupportOperations(AlbumLocation location, AlbumType type) {
        // The lists are positional: the recycle bin puts a null in the middle so REMOVE_FROM_TRASH
        // stays in the third slot, and readers of the list must allow null entries. On the camera
        // only ALL has operations; any other type, like an unmatched phone type, returns an empty
        // list.
        List<Operation> supportOperations = new ArrayList<>();
        if (location == AlbumLocation.PHONE) {
            switch(type) {
                case ALL:
                    supportOperations.add(Operation.MOVE_TO_TRASH);
                    supportOperations.add(Operation.STAR);
                    supportOperations.add(Operation.EXPORT);
                    break;
                case STAR:
                    supportOperations.add(Operation.MOVE_TO_TRASH);
                    supportOperations.add(Operation.CANCEL_STAR);
                    supportOperations.add(Operation.EXPORT);
                    break;
                case RECYCLE_BIN:
                    supportOperations.add(Operation.DELETE);
                    supportOperations.add(null); // 占位
                    supportOperations.add(Operation.REMOVE_FROM_TRASH);
                    break;
                default:
                    break;
            }
        } else { // AlbumLocation.CAMERA
            switch(type) {
                case ALL:
                    supportOperations.add(Operation.DELETE);
                    supportOperations.add(Operation.DOWNLOAD);
                    supportOperations.add(Operation.EXPORT);
                    break;
                default:
                    break;
            }
        }
        return supportOperations;
    }

    @Override
    public void tryStartAutoDownload() {
        // Each guard returns quietly: downloads hidden, auto download already started since the
        // last READY, or the view paused. A download only starts when the dependency enables auto
        // download and no queue is running, so a running manual queue never gets auto works added.
        if (!mShowDownloadView) {
            return;
        }

        if (!mTempEnableAutoDownload) {
            return;
        }

        if (mView.isPause()) {
            return;
        }

        if (Album.getInstance().getDependency().isAutoDownloadEnable()
                && !isDownloading()) {
            tryDownload(mView.getAutoDownloadWorkList(), true);
        }
    }

    @Override
    public void tryStartManualDownload() {
        // Non-local selected works are downloaded. Local works are downloaded again only when they
        // sit in the recycle bin, after being taken out of the bin and having their local files
        // deleted; other local works are skipped. Selecting a camera-only clip, a binned clip and
        // a normal local clip downloads two works and deletes one local file.
        List<IWork> downloadList = new ArrayList<>();
        List<IWork> deleteWorks = new ArrayList<>();
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            if (!mSelectedWorkList.get(i).containLocalWork()) { // 非本地文件
                downloadList.add(mSelectedWorkList.get(i));
            } else { // 回收站中的文件，先移出回收站并删除本地文件，再进行下载
                if (Album.getInstance().getDependency().isWorkRecycleBin(mSelectedWorkList.get(i))) {
                    deleteWorks.add(mSelectedWorkList.get(i));
                    downloadList.add(mSelectedWorkList.get(i));
                }
            }
        }
        // Selection mode is left before any check, so the selection is gone even when storage
        // turns out to be too small.
        setSelectedMode(false);
        if (deleteWorks.size() > 0) {
            // Space is checked before the local files are deleted, so binned works keep their
            // files when the download cannot start; without deletions tryDownload does its own
            // check.
            if (!isWorksSpaceEnough(downloadList)) {
                mView.showStorageNotEnoughToast(downloadList);
                return;
            }
            Album.getInstance().getDependency().removeRecycleBinWorkList(deleteWorks);
            Album.getInstance().getDependency().deleteLocalWorkList(deleteWorks);
        }
        tryDownload(downloadList, false);
    }

    @Override
    public void tryPauseAllDownload() {
        if (!mShowDownloadView) {
            return;
        }

        // Pausing lets the camera drop to low-energy standby; tryResumeAllDownload wakes it again.
        if (isDownloading()) {
            Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
            IWorkDownloadDelegate.getInstance().pauseDownload();
        }
    }

    @Override
    public void tryStopAllDownload() {
        if (!mShowDownloadView) {
            return;
        }

        // Stop and cancel take the same steps: the delegate stops and onDownloadComplete resets
        // standby, screen wake and the download UI.
        if (isDownloading()) {
            IWorkDownloadDelegate.getInstance().stopDownload();
            onDownloadComplete();
        }
    }

    @Override
    public void tryCancelAllDownload() {
        if (!mShowDownloadView) {
            return;
        }

        if (isDownloading()) {
            IWorkDownloadDelegate.getInstance().stopDownload();
            onDownloadComplete();
        }
    }

    /**
     * Shared by the listener's onComplete and by stop and cancel: it returns the camera to
     * low-energy standby, clears the view's download lists by passing null, lets the screen sleep
     * again and reloads the album data.
     */
    private void onDownloadComplete() {
        Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
        mView.updateDownloadWorksUI(null);
        mView.updateDownloadingWorkUI(null);
        mView.setScreenAlwaysWaked(false);
        // 下载完成后，更新 UI
        mView.updateUI();
        refreshData();
    }

    @Override
    public boolean isDownloading() {
        // Depends only on the size of the delegate's queue, which every download entry point and
        // the delete path read.
        return IWorkDownloadDelegate.getInstance().getDownloadWorksList().size() != 0;
    }

    @Override
    public void tryResumeAllDownload() {
        if (!mShowDownloadView) {
            return;
        }

        // The UI refresh below runs even when nothing is queued.
        if (isDownloading()) {
            Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_WAKE_UP);
            IWorkDownloadDelegate.getInstance().resumeDownload();
            mView.setScreenAlwaysWaked(true);
        }

        mView.updateDownloadWorksUI(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
        mView.updateDownloadingWorkUI(IWorkDownloadDelegate.getInstance().getDownloadingWork());
        mView.updateUI();
    }

    private void tryDownload(List<IWork> works, boolean isAuto) {
        // Null or empty input only refreshes the UI. Otherwise the camera is woken and the screen
        // kept on for the whole download, and onDownloadComplete undoes both.
        if (works == null || works.size() == 0) {
            mView.updateUI();
            return;
        }

        if (!isWorksSpaceEnough(works)) {
            mView.showStorageNotEnoughToast(works);
            return;
        }

        // Resets the progress display to zero before the new queue reports.
        mView.updateAutoDownloadUI(0, 0, 0, 0);

        Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_WAKE_UP);
        mView.setScreenAlwaysWaked(true);

        // Read before the new works are queued; for a manual download it tells whether an earlier
        // queue was already running, which shows the priority tip toast.
        boolean hadExistedResume = isDownloading();
        {
            IWorkDownloadDelegate.DownloadConfig config = new IWorkDownloadDelegate.DownloadConfig.Builder()
                    .setLocalWorkAfterDownload(true)    // 下载后转为本地相册
                    .useTrimDownloadForFullVideo(false) // 不截取下载
                    .setPriority(1)
                    .useDefaultTargetFolder(true)       // 使用默认路径
                    .build();
            // Hands a new list to the delegate, so later changes to the caller's list do not reach
            // the queue.
            IWorkDownloadDelegate.getInstance().startDownloadWorks(new ArrayList<>(works), config);
        }
        mView.updateDownloadWorksUI(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
        mView.updateDownloadingWorkUI(IWorkDownloadDelegate.getInstance().getDownloadingWork());
        mView.updateUI();

        // An auto start switches auto download off until the next camera READY event.
        if (isAuto) {
            mTempEnableAutoDownload = false;
        } else {
            if (hadExistedResume) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_priority_tip));
            }
        }
    }

    /**
     * Registered only when mShowDownloadView is set. The check index + 1 < total in onNext shows
     * that index counts from zero within total.
     */
    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadListener = new IWorkDownloadDelegate.IDownloadWorksListener() {

        // 列表下载结束
        @Override
        public void onComplete(List<IWork> successFileList, List<IWork> failFileList) {
            sLogger.i("mDownloadDelegate onComplete:" + successFileList.size() + "," + failFileList.size());
            onDownloadComplete();
            mView.showDownloadCompleteToast(successFileList, failFileList);
        }

        // 下载某文件进度
        @Override
        public void onProgress(IWork work, int index, int total, long speed, int progress) {
            // 更新进度
            mView.updateAutoDownloadUI(progress, index, total, speed);
            sLogger.i("mDownloadDelegate onProgress:" + index + "," + progress);
        }

        // 下载完成某文件
        @Override
        public void onNext(IWork work, int index, int total, long speed, int code, String[] paths) {
            // 下载成功且设置了下载后删除时，删除原始文件
            if (code == 0
                    && Album.getInstance().getDependency().isDeleteAfterDownload()) {
                List<IWork> works = new ArrayList<>();
                works.add(work);
                // The flags local false and remote true match the remote-only removal in delete();
                // no completion callback is passed.
                Album.getInstance().getDependency().deleteWorkList(works, false, true, null);
            }
            // 更新进度
            mView.updateAutoDownloadUI(100, index, total, speed);
            // 更新剩余列表，和当前下载的文件
            if (index + 1 < total) {
                // Refreshed only while works remain: with total 3 and index 2, 3 < 3 is false, so
                // the last file leaves the final refresh to onComplete, which clears the lists.
                mView.updateDownloadWorksUI(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
                mView.updateDownloadingWorkUI(IWorkDownloadDelegate.getInstance().getDownloadingWork());
            }
            sLogger.i("mDownloadDelegate onNext:" + index + "," + Arrays.toString(paths));
        }
    };

    @Override
    public void startExport(List<IWork> works, boolean isLocal, String aspect) {
        // Picks the view mode for the requested aspect, checks space, wakes the camera and starts
        // the export; the progress dialog is shown after export() returns, starting at item 1.
        if (mExportDelegate == null) {
            mExportDelegate = new AlbumExportDelegate();
        }

        List<ViewMode> supportViewMode = Album.getInstance().getDependency().getSupportExportViewMode();
        ViewMode viewMode = null;
        // ASPECT_AUTO, or an aspect that no supported mode matches, leaves viewMode null. For
        // "16:9" only a mode with width ratio 16 and height ratio 9 matches; if several match, the
        // last one wins.
        if (!aspect.equals(ASPECT_AUTO)) {
            for (ViewMode tempViewMode : supportViewMode) {
                if ((tempViewMode.getWidthRatio() == 1 && tempViewMode.getHeightRatio() == 1 && aspect.equals(ASPECT_1_1))
                        || (tempViewMode.getWidthRatio() == 16 && tempViewMode.getHeightRatio() == 9 && aspect.equals(ASPECT_16_9))
                        || (tempViewMode.getWidthRatio() == 9 && tempViewMode.getHeightRatio() == 16 && aspect.equals(ASPECT_9_16))
                ) {
                    viewMode = tempViewMode;
                }
            }
        }

        boolean isSpaceEnough = mExportDelegate.isSpaceEnough(works, viewMode);
        // On too little space the delegate is dropped, so isExporting stays false and the next
        // call builds a new one.
        if (!isSpaceEnough) {
            mView.showExportNoSpaceDialog();
            mExportDelegate = null;
            return;
        }

        Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_WAKE_UP);

        // 导出相机作品时，相机断开后停止导出
        mIsExportingCameraWork = !isLocal;
        mExportDelegate.export(works, isLocal, viewMode, new AlbumExportDelegate.IExportCallback() {
            @Override
            public void onComplete() {
                mExportDelegate = null;
                // Standby only drops to low energy when no download still needs the camera awake;
                // stopExport follows the same rule.
                if (!isDownloading()) {
                    Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
                }

                // An empty map means no onError call arrived during this export.
                if (mExportErrorCodeMap.entrySet().size() == 0) {

                    mView.showExportSuccessDialog();

                } else {

                    List<IWork> errorWorks = new ArrayList<>();
                    HashSet<Integer> errorCodes = new HashSet<>();
                    for (Map.Entry<IWork, Integer> entry : mExportErrorCodeMap.entrySet()) {
                        errorWorks.add(entry.getKey());
                        errorCodes.add(entry.getValue());
                    }

                    // Joins the distinct codes with commas in HashSet order and cuts the trailing
                    // comma: errors 3, 3 and 7 on three works give "3,7" or "7,3". The set is
                    // never empty on this branch, so there is always a comma to cut.
                    StringBuilder errorCodeSb = new StringBuilder();
                    for (Integer ec : errorCodes) {
                        errorCodeSb.append(String.valueOf(ec));
                        errorCodeSb.append(",");
                    }
                    String errorCodeStr = errorCodeSb.toString();
                    errorCodeStr = errorCodeStr.substring(0, errorCodeStr.length() - 1);
                    // Cleared before the dialog so the next export starts with no codes.
                    mExportErrorCodeMap.clear();

                    // Each failed work is one map key and is counted once: 5 works with 2 failures
                    // give 3 successes.
                    int successCount = works.size() - errorWorks.size();
                    mView.showExportFailedDialog(errorWorks, successCount, aspect, errorCodeStr);
                }
            }

            @Override
            public void onCancel() {
                sLogger.i("AlbumExportDelegate onCancel");
            }

            @Override
            public void onError(int current, int errorCode, String error) {
                // current indexes into works, so the delegate must report positions in the order
                // of the list given to export().
                mExportErrorCodeMap.put(works.get(current), errorCode);
                sLogger.i("AlbumExportDelegate onError:" + error);
            }

            @Override
            public void onProgress(int current, float p) {
                // current is shown plus one, matching the dialog's start at 1; p is truncated to
                // an int.
                mView.updateExportingDialog(current + 1, works.size(), (int) p);
            }
        });

        mView.showExportDialog(1, works.size());
    }

    @Override
    public void stopExport() {
        // Does nothing when no export runs. Clearing the recorded errors keeps them out of a later
        // export's report.
        if (mExportDelegate != null) {
            mExportDelegate.stopExport();
            mExportDelegate = null;
            mExportErrorCodeMap.clear();
            if (!isDownloading()) {
                Album.getInstance().getDependency().setStandByMode(CameraStandByMode.STANDBY_MODE_LOW_ENERGY);
            }
        }
    }

    @Override
    public boolean isExporting() {
        return mExportDelegate != null;
    }

    /**
     * Unlike stopExport it leaves the camera's standby mode alone and shows a failure dialog;
     * phone exports are left running.
     */
    private void stopExportByCameraAbsent() {
        if (mExportDelegate != null && mIsExportingCameraWork) {
            mExportDelegate.stopExport();
            mExportDelegate = null;
            mExportErrorCodeMap.clear();
            mView.showExportFailedDialogByCameraAbsent();
        }
    }

    @Override
    public AlbumLocation getDefaultAlbumLocation() {
        return Album.getInstance().getDependency().getDefaultAlbumLocation();
    }

    @Override
    public AlbumType getDefaultAlbumType() {
        return Album.getInstance().getDependency().getDefaultAlbumType();
    }

    @Override
    public boolean isShowIvCancel() {
        // True only outside selection mode and when no camera type list was given to the
        // constructor.
        return !isSelectedMode() && mSupportAlbumTypesMap.get(AlbumLocation.CAMERA) == null;
    }

    @Override
    public void updateAlbumLocation(AlbumLocation albumLocation) {
        mView.updateAlbumLocationUI(albumLocation);
    }

    @Override
    public void updateAlbumType(AlbumType albumType) {
        mView.updateAlbumTypeUI(albumType);
    }

    // -----------------------------------------
    // Operate Album Wrap
    // -----------------------------------------

    @Override
    public void operate(Operation op) {
        // Each case acts on getSelectedWorkList(). DELETE only asks the view for a delete dialog;
        // DELETE_LOCAL, DELETE_REMOTE and DELETE_LOCAL_REMOTE map onto the local and remote flags
        // of delete().
        switch (op) {
            case DOWNLOAD: {
                // Counts the save event before tryStartManualDownload leaves selection mode.
                AlbumUmengAnalytics.countAlbumPageSaveToLocal(getSelectedWorkList());
                tryStartManualDownload();
                break;
            }
            case EXPORT: {
                export(getSelectedWorkList());
                break;
            }
            case DELETE: {
                clickDelete();
                break;
            }
            case DELETE_LOCAL: {
                delete(getSelectedWorkList(), true, false);
                break;
            }
            case DELETE_REMOTE: {
                delete(getSelectedWorkList(), false, true);
                break;
            }
            case DELETE_LOCAL_REMOTE: {
                delete(getSelectedWorkList(), true, true);
                break;
            }
            case STAR: {
                star(getSelectedWorkList());
                break;
            }
            case CANCEL_STAR: {
                cancelStar(getSelectedWorkList());
                break;
            }
            case REMOVE_FROM_TRASH: {
                removeRecycleBin(getSelectedWorkList());
                break;
            }
            case MOVE_TO_TRASH: {
                addRecycleBin(getSelectedWorkList());
                break;
            }
            case CANCEL_SELECT: {
                cancelSelect();
                break;
            }
            default:
                break;
        }
    }

    private void star(List<IWork> selectedWorkList) {
        // star and cancelStar pass the selection to the dependency and then leave selection mode.
        Album.getInstance().getDependency().starWorkList(selectedWorkList);
        setSelectedMode(false);
    }

    private void cancelStar(List<IWork> selectedWorkList) {
        Album.getInstance().getDependency().cancelStarWorkList(selectedWorkList);
        setSelectedMode(false);
    }

    private void removeRecycleBin(List<IWork> selectedWorkList) {
        // An empty selection means every shown work; the view's works are appended to the passed
        // list itself.
        if (selectedWorkList.size() == 0) {
            List<IWork> indexWorkList = mView.getAllWorkList();
            selectedWorkList.addAll(indexWorkList);
        }
        Album.getInstance().getDependency().removeRecycleBinWorkList(selectedWorkList);
        setSelectedMode(false);
    }

    @Override
    public void deleteAllRecycleBin() {
        // Deletes the local files of every phone recycle bin work except those used in a project.
        // The query runs on a new thread while the calling thread waits on the latch until the
        // callback has deleted, so the method returns only after deletion; an interrupt ends the
        // wait early and is only printed.
        List<IWork> recycleBinWorks = Album.getInstance().getDependency()
                .getWorkList(AlbumLocation.PHONE, AlbumType.RECYCLE_BIN);
        // An empty bin returns before any thread starts.
        if (recycleBinWorks.size() == 0) return;
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> Album.getInstance().getDependency().queryWorksInProject(recycleBinWorks, inProjectWorks -> {
            if (inProjectWorks.size() == 0) {
                Album.getInstance().getDependency().deleteLocalWorkList(recycleBinWorks);
            } else {
                List<IWork> tempList = new ArrayList<>(recycleBinWorks);
                tempList.removeAll(inProjectWorks);
                Album.getInstance().getDependency().deleteLocalWorkList(tempList);
            }
            latch.countDown();
        })).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void addRecycleBin(List<IWork> selectedWorkList) {
        // Sums getSize() over the selection; at the limit or above the view shows the recycling
        // full dialog, so two works of 6 GB each are refused.
        long size = 0;
        for (IWork w : selectedWorkList) {
            size += w.getSize();
        }

        // 10GB
        if (size >= 10737418240L) {
            mView.showRecyclingStorageFullDialog();
            return;
        }
        // The dependency then checks the bin's own free storage, which has its own dialog.
        if (!Album.getInstance().getDependency().checkRecycleBinStorageAvailable(selectedWorkList)) {
            mView.showRecycleBinStorageFullDialog();
            return;
        }
        // Works used in a project stay out of the bin and trigger a toast; the count toast shows
        // only when at least one work was added, so 4 selected with 1 in a project gives 3.
        Album.getInstance().getDependency().queryWorksInProject(selectedWorkList, inProjectWorks -> {
            int addToRecycleBinNum;
            if (inProjectWorks.size() != 0) {
                mView.showDeleteLocalFailByProjectToast();
                List<IWork> tempList = new ArrayList<>(selectedWorkList);
                tempList.removeAll(inProjectWorks);
                addToRecycleBinNum = tempList.size();
                Album.getInstance().getDependency().addRecycleBinWorkList(tempList);
            } else {
                Album.getInstance().getDependency().addRecycleBinWorkList(selectedWorkList);
                addToRecycleBinNum = selectedWorkList.size();
            }

            setSelectedMode(false);
            if (addToRecycleBinNum > 0) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_add_to_recycle_bin, addToRecycleBinNum));
            }
        });
    }

    private void cancelSelect() {
        // Without a selection callback, cancelling selection does nothing here.
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    private void export(List<IWork> selectedWorkList) {
        // If every selected work is slow-mo only ASPECT_AUTO is offered, otherwise all four
        // options; 2 slow-mo works out of 3 still get four options. An empty selection opens no
        // dialog.
        if (selectedWorkList.size() == 0) return;
        int noSupportViewModeCount = 0;
        for (IWork work : selectedWorkList) {
            if (work.isSlowMo()) {
                noSupportViewModeCount++;
            }
        }
        List<String> exportViewModeList = new ArrayList<>();
        if (noSupportViewModeCount == selectedWorkList.size()) {
            exportViewModeList.add(ASPECT_AUTO);
        } else {
            exportViewModeList.add(ASPECT_AUTO);
            exportViewModeList.add(ASPECT_9_16);
            exportViewModeList.add(ASPECT_16_9);
            exportViewModeList.add(ASPECT_1_1);
        }
        // The dialog gets its own copy of the selection before selection mode is left.
        mView.showPreExportDialog(new ArrayList<>(selectedWorkList), exportViewModeList, 0);
        setSelectedMode(false);
    }

    private void clickDelete() {
        // deleteAll is true with no selection or when every shown work is selected, such as 5 of
        // 5.
        boolean deleteAll = mSelectedWorkList.size() == 0 || mSelectedWorkList.size() == mView.getAllWorkList().size();
        mView.showDeleteFilesDialog(deleteAll);
    }

    private void delete(List<IWork> selectedWorkList, boolean localWork, boolean remoteWork) {
        // An empty selection means all shown works. Any of them still in the download queue are
        // taken out of it first and the view's download lists refreshed.
        if (selectedWorkList.size() == 0) {
            List<IWork> indexWorkList = mView.getAllWorkList();
            selectedWorkList.addAll(indexWorkList);
        }

        if (isDownloading()) {
            List<IWork> downloadingWorks = IWorkDownloadDelegate.getInstance().getDownloadWorksList();
            List<IWork> deleteDownloadingWorks = new ArrayList<>();
            for (IWork work : selectedWorkList) {
                if (downloadingWorks.contains(work)) {
                    deleteDownloadingWorks.add(work);
                }
            }
            if (deleteDownloadingWorks.size() > 0) {
                IWorkDownloadDelegate.getInstance().removeDownloadWorks(deleteDownloadingWorks);
                mView.updateDownloadWorksUI(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
                mView.updateDownloadingWorkUI(IWorkDownloadDelegate.getInstance().getDownloadingWork());
            }
        }

        // Hides the loading shown before each deleteWorkList call; the local-only path shows no
        // loading and needs no callback.
        IAlbumDependency.IWorksDeleteCallback callback = () -> mView.hideLoading();

        if (localWork) {
            List<IWork> localWorks = new ArrayList<>(selectedWorkList);
            // Works used in a project keep their local file and trigger a toast; their remote copy
            // is still deleted when remoteWork is set, because that call gets the full list with
            // local false.
            Album.getInstance().getDependency().queryWorksInProject(selectedWorkList, inProjectWorks -> {
                if (inProjectWorks.size() == 0) {
                    if (remoteWork) { // 本地和远端都删除
                        mView.showLoading();
                        Album.getInstance().getDependency().deleteWorkList(localWorks, true, true, callback);
                    } else {    // 只删除本地
                        Album.getInstance().getDependency().deleteLocalWorkList(localWorks);
                    }
                } else {
                    List<IWork> tempWorks = new ArrayList<>(localWorks);
                    tempWorks.removeAll(inProjectWorks);
                    Album.getInstance().getDependency().deleteLocalWorkList(tempWorks);
                    if (remoteWork) { // 同时删除远端文件
                        mView.showLoading();
                        Album.getInstance().getDependency().deleteWorkList(localWorks, false, true, callback);
                    }
                    mView.showDeleteLocalFailByProjectToast();
                }
                setSelectedMode(false);
            });
        } else {
            // Remote-only path: no project query is made and the delete runs with local false.
            mView.showLoading();
            Album.getInstance().getDependency().deleteWorkList(selectedWorkList, false, remoteWork, callback);
            setSelectedMode(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 400 is the request code play() passes when opening the player.
        if (requestCode == 400) {
            updateAlbumSingleSelectedUI();
        }
    }

    private void updateAlbumSingleSelectedUI() {
        // Skips when nothing was opened or the work is no longer valid; in the invalid case the
        // reference is kept.
        if (mSingleSelectedWork == null || !mSingleSelectedWork.isValid()) {
            return;
        }
        mView.updateSelectedWorks();
        mSingleSelectedWork = null;
    }

    private void play(List<IWork> workList, IWork work) {
        // Raw works only get a dialog and are not opened, so mSingleSelectedWork stays unchanged.
        if (work.isRaw()) {
            mView.showPlayRawDialog();
            return;
        }
        // The player gets the recycle bin only if the phone types include it; a null phone list
        // counts as no.
        List<AlbumType> phoneSupportTypeList = mSupportAlbumTypesMap.get(AlbumLocation.PHONE);
        boolean showRecyclerBin = false;
        if(phoneSupportTypeList != null) {
            showRecyclerBin = phoneSupportTypeList.contains(AlbumType.RECYCLE_BIN);
        }
        Album.getInstance().getDependency().play(mView.getActivity(), 400, mView.getCurrentAlbumLocation(), work, workList, showRecyclerBin);
        // Remembered after starting the player so onActivityResult can refresh the selection.
        mSingleSelectedWork = work;
        mView.setSingleSelectedWork(mSingleSelectedWork);
    }

    // --------------------------------------------------------------
    // Camera Listener
    // --------------------------------------------------------------

    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = state -> {
        // ABSENT stops a running download with a toast, stops a camera export, leaves selection
        // mode and updates the camera status. READY re-enables auto download and then tries it,
        // since an earlier auto start switched it off.
        switch (state) {
            case ABSENT:
                mView.dismissStorageNotEnoughToast();
                // 下载中，停止下载
                if (isDownloading()) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                    tryStopAllDownload();
                }
                // 正在导出，停止导出
                stopExportByCameraAbsent();
                // 退出选择模式
                setSelectedMode(false);
                mView.updateCameraStatusChangeUI(false);
                break;
            case READY:
                // Must be set before tryStartAutoDownload, whose guard would otherwise return.
                mTempEnableAutoDownload = true;
                mView.updateCameraStatusChangeUI(true);
                tryStartAutoDownload();
                AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(true);
                break;
            default:
                break;
        }
    };

    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = state -> {
        // Card removal stops downloads and leaves selection mode like ABSENT, but shows no toast
        // and leaves exports running.
        if (state == IAlbumDependency.CameraCardState.STOR_CS_NOCARD) {
            mView.dismissStorageNotEnoughToast();
            // 下载中，停止下载
            if (isDownloading()) {
                tryStopAllDownload();
            }
            // 退出选择模式
            setSelectedMode(false);
        }
    };
}
