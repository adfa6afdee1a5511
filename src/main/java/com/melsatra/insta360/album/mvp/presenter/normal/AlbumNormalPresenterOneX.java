/*
 * Runs the album screen in normal browsing mode. It handles taps, long presses, delete, download
 * and share on top of the One X base presenter's download and trim handling. start registers
 * listeners for album type, album location, camera state and storage-card state, and destroy
 * removes each of them. Losing the camera or its card while the camera album is showing stops any
 * download and leaves select mode. mSingleSelectedWork links an outgoing play or share call to the
 * later refresh: it is set only when that call prepares successfully, and it is cleared once the
 * view has refreshed the selection.
 */
package com.melsatra.insta360.album.mvp.presenter.normal;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.server.AlbumServerAnalyticsManager;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumNormalPresenterOneX extends AlbumPresenterOneX implements AlbumPresenterOneX.AlbumNormalOperation,
        IAlbumApi.IAlbumUpdateTypeListener, IAlbumApi.IAlbumUpdateLocationListener {

    private final static Logger sLogger = Logger.getLogger(AlbumNormalPresenterOneX.class);
    /**
     * Work last handed to the player or to share. It is set only after a successful prepare, and
     * it is cleared either by updateAlbumSingleSelectedUI, once the work is valid and the view has
     * refreshed, or by a failed share prepare.
     */
    private IWork mSingleSelectedWork;
    /**
     * On READY the UI and the camera-insert analytics flag are updated. On ABSENT the download
     * stop and select-mode exit apply only while the camera album is showing, but the status UI is
     * updated on every ABSENT event.
     */
    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = status -> {
        switch (status) {
            case READY:
                mView.updateCameraStatusChangeUI(true);
                AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(true);
                break;
            case ABSENT:
                if (mView.getCurrentAlbumLocation() != null
                        && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA) {
                    // A download cut short by the disconnect gets a failure toast here, unlike the
                    // card-removal path below, which stops silently.
                    if (isDownloading()) {
                        mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                        stopDownloadWorks();
                    }
                    setSelectedMode(false);
                }
                mView.updateCameraStatusChangeUI(false);
                break;
        }
    };
    /**
     * Reacts only to STOR_CS_NOCARD and ignores every other card state. It mirrors the ABSENT
     * branch above but shows no toast and leaves the camera status UI alone.
     */
    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener
            = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState cardState) {
            if (cardState == IAlbumDependency.CameraCardState.STOR_CS_NOCARD) {
                if (mView.getCurrentAlbumLocation() != null
                        && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA) {
                    if (isDownloading()) {
                        stopDownloadWorks();
                    }
                    setSelectedMode(false);
                }
            }
        }
    };

    /**
     * Default location and type are written to the shared dependency, so getDefaultAlbumLocation
     * and getDefaultAlbumType read them back from there rather than from fields.
     */
    public AlbumNormalPresenterOneX(AlbumContract.OneXView presenter, IAlbumDependency.AlbumLocation defaultAlbumLocation,
                                    IAlbumDependency.AlbumType defaultAlbumType,
                                    boolean isShowSelectedIndex,
                                    int maxSelectedSize,
                                    int minSelectedSize,
                                    List<IAlbumDependency.AlbumType> supportAlbumTypes,
                                    AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback) {
        super(presenter);
        Album.getInstance().getDependency().setDefaultAlbumLocation(defaultAlbumLocation);
        Album.getInstance().getDependency().setDefaultAlbumType(defaultAlbumType);
        mIsShowSelectedIndex = isShowSelectedIndex;
        mMaxSelectedSize = maxSelectedSize;
        mMinSelectedSize = minSelectedSize;
        mSupportAlbumTypes = supportAlbumTypes;
        mRefreshDataCallback = refreshDataCallback;
        // Seeds the camera-insert analytics flag from the camera's current readiness, so it is
        // correct before any READY event arrives.
        AlbumServerAnalyticsManager.getInstance().setCameraInsertInit(Album.getInstance().getDependency().isCameraReady());
    }

    /**
     * The three flags below are constant true for this presenter: normal mode, raw files shown,
     * and samples shown even before they are downloaded.
     */
    @Override
    public boolean isNormalMode() {
        return true;
    }

    @Override
    public boolean isShowRawResource() {
        return true;
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return true;
    }

    /**
     * super.start registers the download listener first. The toolbar then shows the wifi and
     * more-options icons and hides the select cancel and finish controls. Each of the four
     * listeners registered here is removed in destroy.
     */
    @Override
    public void start() {
        super.start();
        mView.updateIvWifiConnectVisible(true);
        mView.updateMoreOptionVisible(true);
        mView.updateIvSelectCancelVisible(false);
        mView.updateTvSelectFinishVisible(false);
        Album.getInstance().registerAlbumUpdateTypeListener(this);
        Album.getInstance().registerAlbumUpdateLocationListener(this);
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        // Every listener added in start is removed here, after the base class drops the download
        // listener.
        super.destroy();
        Album.getInstance().unregisterAlbumUpdateTypeListener(this);
        Album.getInstance().unregisterAlbumUpdateLocationListener(this);
        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void setSelectedMode(boolean selectedMode) {
        // The base class changes the mode state first, so the view redraws from the updated state.
        super.setSelectedMode(selectedMode);
        mView.updateSelectedModeUI();
    }

    /**
     * In select mode a tap adds the item to the selection. Otherwise a sample plays if it has a
     * local copy, or else the sample download dialog is offered. A non-sample video with no local
     * copy opens the trim player. Everything else plays, and raw files are turned away inside
     * play.
     */
    @Override
    public void clickItem(int position, IWork work) {
        if (mIsSelectMode) {
            mView.addSelectedDataItem(position);
        } else {
            if (Album.getInstance().getDependency().isSample(work)) {
                if (work.containLocalWork()) {
                    play(mView.getAllWorkList(), work);
                } else {
                    List<IWork> downloadList = new ArrayList<>();
                    downloadList.add(work);
                    mView.showSampleDownloadDialog(downloadList);
                }
            } else {
                if (!work.containLocalWork() && !work.isPhoto()) { // 剪视频
                    List<IWork> selectedList = new ArrayList<>();
                    selectedList.add(work);
                    // The trim player reports back through onActivityResult with
                    // REQUEST_CODE_TRIM. Outside multi-select that result downloads the trimmed
                    // range right away.
                    launchTrimPlayer(selectedList, null, IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom());
                } else {
                    play(mView.getAllWorkList(), work);
                }
            }
        }
    }

    /**
     * A long press enters select mode and selects the pressed item. It does nothing when select
     * mode is already on.
     */
    @Override
    public void longClickItem(int position, IWork work) {
        if (!mIsSelectMode) {
            setSelectedMode(true);
            mView.addSelectedDataItem(position);
        }
    }

    /**
     * Index items have no action in normal mode.
     */
    @Override
    public void clickIndexItem(int indexPosition, IWork firstItemTempletWork) {
    }

    @Override
    public IAlbumDependency.AlbumLocation getDefaultAlbumLocation() {
        return Album.getInstance().getDependency().getDefaultAlbumLocation();
    }

    @Override
    public IAlbumDependency.AlbumType getDefaultAlbumType() {
        return Album.getInstance().getDependency().getDefaultAlbumType();
    }

    /**
     * Callbacks from the Album update listeners, each forwarded straight to the view.
     */
    @Override
    public void updateAlbumLocation(IAlbumDependency.AlbumLocation location) {
        mView.updateAlbumLocationUI(location);
    }

    @Override
    public void updateAlbumType(IAlbumDependency.AlbumType type) {
        mView.updateAlbumTypeUI(type);
    }

    /**
     * Builds the counts and total size for the delete confirmation. Nothing is shown for an empty
     * selection.
     */
    @Override
    public void clickDelete() {
        if (mSelectedWorkList.size() == 0) {
            return;
        }
        int photoCount = 0;
        int bulletCount = 0;
        int videoCount = 0;
        // The three counts are independent. A BULLET_TIME work never counts as a video, but a
        // photo of that type is counted as both photo and bullet. For example, 2 photos, 1
        // bullet-time video and 1 ordinary video give photo=2, video=1, bullet=1.
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            IWork work = mSelectedWorkList.get(i);
            if (work.isPhoto()) ++photoCount;
            if (work.getFileType() == FileType.BULLET_TIME) ++bulletCount;
            if (work.isVideo() && work.getFileType() != FileType.BULLET_TIME) ++videoCount;
        }
        long totalSize = 0;
        for (int i = 0; i < mSelectedWorkList.size(); i++) {
            totalSize += mSelectedWorkList.get(i).getSize();
        }
        // Total size is formatted with two decimal places.
        mView.showDeleteFilesDialog(photoCount, videoCount, bulletCount, FrameworksSystemUtils.getFormattedSize(totalSize, 2));
    }

    /**
     * Queues only selected works that have no local copy. Select mode is left even when that list
     * is empty, in which case startDownloadWorks returns at once.
     */
    @Override
    public void clickDownload() {
        List<IWork> works = new ArrayList<>();
        for (int i = 0; i < mSelectedWorkList.size(); ++i) {
            if (!mSelectedWorkList.get(i).containLocalWork()) {
                works.add(mSelectedWorkList.get(i));
            }
        }
        startDownloadWorks(works);
        setSelectedMode(false);

    }


    /**
     * Runs after returning from the player (request 400) or after a share result. If the work is
     * not valid, the reference is kept and no refresh happens.
     */
    @Override
    public void updateAlbumSingleSelectedUI() {
        if (mSingleSelectedWork != null && mSingleSelectedWork.isValid()) {
            mView.updateSelectedWorks();
            mSingleSelectedWork = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the request code that play passes to the dependency, so this matches returns from
        // the player.
        if (requestCode == 400) {
            updateAlbumSingleSelectedUI();
        }
    }

    /**
     * Sums the work sizes and requires them to be strictly below free storage. For example, 300 MB
     * plus 200 MB against 500 MB free returns false.
     */
    @Override
    public boolean checkSamplesDownloadStorageEnabled(List<IWork> workList) {
        long needSize = 0;
        for (IWork work : workList) {
            needSize += work.getSize();
        }
        return needSize < FrameworksSystemUtils.getCurrentStorageAvailableSize();
    }

    @Override
    public void share(List<IWork> workList) {
        // Any raw work aborts the whole share with a toast. At the first sample without a local
        // copy, the inner loop moves i forward and collects every later such sample, so raw checks
        // for the remaining works are skipped and the download dialog replaces the share.
        for (int i = 0; i < workList.size(); ++i) {
            IWork work1 = workList.get(i);
            if (work1.isRaw()) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.atlas_not_support_raw));
                return;
            }
            if (Album.getInstance().getDependency().isSample(work1) && !work1.containLocalWork()) {
                List<IWork> downloadList = new ArrayList<>();
                downloadList.add(work1);
                for (i += 1; i < workList.size(); ++i) {
                    IWork work = workList.get(i);
                    if (Album.getInstance().getDependency().isSample(work) && !work.containLocalWork()) {
                        downloadList.add(workList.get(i));
                    }
                }
                mView.showSampleDownloadDialog(downloadList);
                return;
            }
        }
        // Reached only when no raw work and no undownloaded sample was found.
        switch (workList.size()) {
            case 0: {
                return;
            }
            case 1: {
                IWork work = workList.get(0);
                // A single video without a local copy lives only on the camera and gets the
                // unsupported toast.
                if (work.isVideo() && !work.containLocalWork()) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_share_unsupport_camera_work));
                } else {
                    // Share continues only after a target is chosen. The work is recorded first so
                    // that onShareResult can refresh the selection, and select mode is left
                    // without waiting for the share to finish.
                    Album.getInstance().getDependency().selectShareTarget((FrameworksActivity) mView.getActivity(), work, null, new IAlbumDependency.IOnShareTargetSelectListener() {
                        @Override
                        public void onShareTargetSelected(String shareTarget, String token) {
                            AlbumUmengAnalytics.countAlbumPageShare(workList);
                            mSingleSelectedWork = workList.get(0);
                            mView.setSingleSelectedWork(mSingleSelectedWork);
                            Album.getInstance().getDependency().share((FrameworksActivity) mView.getActivity(), workList.get(0), shareTarget, new IAlbumDependency.IOnShareListener() {
                                @Override
                                public void onPrepareResult(int errCode) {
                                    // A nonzero code means the share did not prepare, so the
                                    // recorded work is dropped and no refresh follows.
                                    if (errCode != 0) {
                                        mSingleSelectedWork = null;
                                        mView.setSingleSelectedWork(null);
                                    }
                                }

                                @Override
                                public void onShareResult(int errCode, String snsPlatform, String token, String extra) {
                                    // Any result, success or not, refreshes the selection.
                                    updateAlbumSingleSelectedUI();
                                }

                                @Override
                                public void onCheckSupportShareResult(int errCode, String snsPlatform, String token) {
                                }

                                @Override
                                public void onLoginResult(int errCode, String snsPlatform, String token) {
                                }
                            });
                            setSelectedMode(false);
                        }
                    });
                }
                return;
            }
            default: {
                // Any video in a multi-item selection blocks the atlas share.
                for (IWork work : workList) {
                    if (work.isVideo()) {
                        mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.atlas_not_support_video));
                        return;
                    }
                }
                int maxSelectedAtlasSize = mMaxSelectedSize;
                int minSelectedAtlasSize = mMinSelectedSize;
                // Both bounds are inclusive. With min 2 and max 9, lists of 2 to 9 works are
                // shared and a list of 10 gets the toast.
                if (workList.size() >= minSelectedAtlasSize
                        && workList.size() <= maxSelectedAtlasSize) {
                    ArrayList<IWork> workList1 = new ArrayList<>();
                    workList1.addAll(workList);
                    Album.getInstance().getDependency().shareAlbum((FrameworksActivity) mView.getActivity(), workList1, null, new IAlbumDependency.IOnShareAlbumResultListener() {
                        @Override
                        public void onPrepareResult(int errCode) {
                            AlbumUmengAnalytics.countAlbumPageShare(workList);
                        }
                    });
                    // Select mode ends as soon as the request is made, before shareAlbum reports.
                    setSelectedMode(false);
                    return;
                }
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.share_atlas_lv_title));
            }
        }
    }

    @Override
    public void delete(List<IWork> workList, boolean deleteFromLocal, boolean deleteFromDevice) {
        Album.getInstance().getDependency().deleteWorkList(workList, deleteFromLocal, deleteFromDevice, null);
    }

    /**
     * Counts the successful camera download for analytics before the base class releases the wake
     * lock and clears trim data.
     */
    @Override
    protected void onDownloadWorkFinish(List<IWork> workList) {
        AlbumUmengAnalytics.countAlbumPageFromCameraDownSuccess(workList);
        super.onDownloadWorkFinish(workList);
    }

    /**
     * Raw files get a dialog instead of the player. Request code 400 makes onActivityResult
     * refresh the selection on return, and the work is recorded only when the player prepares with
     * code 0.
     */
    private void play(List<IWork> workList, final IWork work) {
        if (work.isRaw()) {
            mView.showPlayRawDialog();
            return;
        }
        IAlbumDependency dependency = Album.getInstance().getDependency();
        dependency.play(mView.getActivity(), 400, mView.getCurrentAlbumLocation(), work, workList, new IAlbumDependency.IOnPlayResultListener() {
            @Override
            public void onPrepareResult(int errCode) {
                if (errCode == 0) {
                    mSingleSelectedWork = work;
                    mView.setSingleSelectedWork(mSingleSelectedWork);
                }
            }
        });
    }

}
