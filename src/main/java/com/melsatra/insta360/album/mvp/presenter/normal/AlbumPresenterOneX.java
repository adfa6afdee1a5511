/*
 * Shared base for the One X album presenters. It downloads camera works, with optional trim
 * ranges, into the phone album, keeping the screen awake and showing a progress dialog until the
 * delegate reports completion or the download is stopped. One download listener is registered in
 * start and removed in destroy. Trim ranges live in the view. They are set from the trim player's
 * result in onActivityResult, read when sizing and configuring downloads, and cleared when a
 * download finishes or stops and when the selection is cleared. updateSelectedWorkList prunes
 * selected works that vanish from a newly loaded album type.
 */
package com.melsatra.insta360.album.mvp.presenter.normal;

import android.content.Intent;
import android.os.Environment;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.presenter.AlbumPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AlbumPresenterOneX extends AlbumPresenter<AlbumContract.OneXView> {

    private final static Logger sLogger = Logger.getLogger(AlbumPresenterOneX.class);
    /**
     * Request code for the trim player. onActivityResult acts on it only together with result code
     * 201.
     */
    private static final int REQUEST_CODE_TRIM = 200;
    /**
     * Package-private so the subclass constructor can fill it directly.
     */
    List<IAlbumDependency.AlbumType> mSupportAlbumTypes;
    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadWorksListener = new IWorkDownloadDelegate.IDownloadWorksListener() {
        @Override
        public void onComplete(List<IWork> successWorkList, List<IWork> workList) {
            mView.updateAlbumLocationUI(Album.getInstance().getDependency().getDefaultAlbumLocation());
            mView.updateAlbumTypeUI(Album.getInstance().getDependency().getDefaultAlbumType());
            mView.dismissCameraWorkDownloadingDialog();
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_files_finish_detail,
                    successWorkList.size(), workList.size() - successWorkList.size()));
            onDownloadWorkFinish(IWorkDownloadDelegate.getInstance().getDownloadWorksList());
        }

        @Override
        public void onProgress(IWork work, int successWorkCount, int allWorkCount, long downloadedSize, int currentProgress) {
            // The dialog total is the delegate's list size. The wifi flag is true only when the
            // camera is ready and connected over WIFI.
            mView.updateCameraWorkDownloadingDialog(IWorkDownloadDelegate.getInstance().getDownloadWorksList().size(), successWorkCount,
                    Album.getInstance().getDependency().isCameraReady()
                            && Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI,
                    currentProgress);
        }

        // Per-work transitions need no UI change here.
        @Override
        public void onNext(IWork work, int successWorkCount, int allWorkCount, long downloadedSize, int nextProgress, String[] workUrls) {

        }

    };

    AlbumPresenterOneX(AlbumContract.OneXView presenter) {
        super(presenter);
    }

    @Override
    public void start() {
        super.start();
        IWorkDownloadDelegate.getInstance().registerListener(mDownloadWorksListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadWorksListener);
    }

    public List<IAlbumDependency.AlbumType> getSupportAlbumTypes() {
        return mSupportAlbumTypes;
    }

    /**
     * Trim ranges are cleared as well, since they belong to the selection.
     */
    @Override
    public void clearAllSelectedWorks() {
        super.clearAllSelectedWorks();
        mView.clearTrimData();
    }

    /**
     * Does nothing on an empty list and shows a toast when external storage cannot hold the
     * trim-adjusted size. Otherwise it builds three lists whose i-th entries match workList's i-th
     * work. The screen stays awake until onDownloadWorkFinish or stopDownloadWorks runs.
     */
    public void startDownloadWorks(List<IWork> workList) {
        if (workList.size() == 0) {
            return;
        }
        long availableSize = FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (availableSize < getAllDownloadFileSize(workList)) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_storage_not_available));
        } else {
            List<Long> trimStartList = new ArrayList<>();
            List<Long> trimEndList = new ArrayList<>();
            List<String> destPathList = new ArrayList<>();
            for (IWork work : workList) {
                long[] trimData = mView.getTrimData(work);
                if (trimData == null) {
                    // -1 for both ends marks a work with no trim range, the same marker
                    // getAllDownloadFileSize skips.
                    trimStartList.add(-1L);
                    trimEndList.add(-1L);
                } else {
                    trimStartList.add(trimData[0]);
                    trimEndList.add(trimData[1]);
                }
                // Every work goes to the phone folder for the default album type, not one chosen
                // per work.
                String folderName = Album.getInstance().getDependency().getPhoneAlbumDir(getDefaultAlbumType());
                destPathList.add(folderName);
            }
            IWorkDownloadDelegate.DownloadConfig config = new IWorkDownloadDelegate.DownloadConfig.Builder()
                    .useTrimDownloadForFullVideo(true)
                    .setTrimEnd(trimEndList)
                    .setTrimStart(trimStartList)
                    .setPriority(1)
                    .setDownloadFolder(destPathList)
                    .build();
            IWorkDownloadDelegate.getInstance().startDownloadWorks(workList, config);
            mView.setScreenAlwaysWaked(true);
        }
    }

    /**
     * Subclass overrides must call super so the wake lock and trim data are released.
     */
    protected void onDownloadWorkFinish(List<IWork> workList) {
        mView.setScreenAlwaysWaked(false);
        mView.clearTrimData();
    }

    /**
     * Same cleanup as a finished download, plus closing the progress dialog, with no finish hook
     * or analytics.
     */
    public void stopDownloadWorks() {
        IWorkDownloadDelegate.getInstance().stopDownload();
        mView.dismissCameraWorkDownloadingDialog();
        mView.setScreenAlwaysWaked(false);
        mView.clearTrimData();
    }

    /**
     * True whenever the delegate still holds any queued works.
     */
    public boolean isDownloading() {
        return IWorkDownloadDelegate.getInstance().getDownloadWorksList().size() != 0;
    }

    /**
     * Estimates bytes to download. Only non-sample videos with both trim ends set are scaled.
     */
    private long getAllDownloadFileSize(List<IWork> workList) {
        long downloadSize = 0;
        for (IWork work : workList) {
            long workFileSize = work.getSize();
            if (work.isVideo() && !Album.getInstance().getDependency().isSample(work)) { // 视频剪辑时 按时间占比计算实际文件大小
                long[] trimData = mView.getTrimData(work);
                if (trimData != null) {
                    long trimStart = trimData[0];
                    long trimEnd = trimData[1];
                    if (trimStart != -1 && trimEnd != -1) {
                        // Scales the size by the kept fraction of the duration. For example, 1000
                        // bytes, a 10000 ms duration and a trim of 2000 to 7000 give 1000 * 5000 /
                        // 10000 = 500. A duration of 0 divides by the trim length instead, leaving
                        // the size unchanged.
                        workFileSize = workFileSize * (trimEnd - trimStart)
                                / (work.getDurationInMs() == 0 ? (trimEnd - trimStart) : work.getDurationInMs());
                    }
                }
            }
            downloadSize += workFileSize;
        }
        return downloadSize;
    }

    /**
     * Only the first work is opened. A null trimData sends -1 for both ends. A startFrom equal to
     * SINGLE's value selects SINGLE, and any other value selects MULTI.
     */
    public void launchTrimPlayer(List<IWork> workList, long[] trimData, int startFrom) {
        Album.getInstance().getDependency().launchTrimPlayer((FrameworksActivity) mView.getContext(),
                workList.get(0),
                trimData == null ? -1 : trimData[0],
                trimData == null ? -1 : trimData[1],
                (startFrom == IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom() ?
                        IAlbumDependency.AlbumSelectMode.SINGLE : IAlbumDependency.AlbumSelectMode.MULTI), REQUEST_CODE_TRIM);
    }

    /**
     * With delAllSelectedFile it asks whether any selected work has a camera copy, and otherwise
     * whether any has a local copy. An empty selection returns false.
     */
    public boolean isShowDeleteCheckbox(boolean delAllSelectedFile) {
        for (int i = 0; i < mSelectedWorkList.size(); ++i) {
            if (delAllSelectedFile) {
                if (mSelectedWorkList.get(i).containCameraWork()) {
                    return true;
                }
            } else {
                if (mSelectedWorkList.get(i).containLocalWork()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes selected works that belong to the newly loaded type's category but appear in neither
     * new list, while works of other categories stay selected. Since newAlbumType equals at most
     * one of the three types, at most one removal runs per work.
     */
    @Override
    public void updateSelectedWorkList(List<IWork> pictureWorkList, List<IWork> videoWorkList,
                                       IAlbumDependency.AlbumType newAlbumType) {
        if (mSelectedWorkList != null) {
            Iterator<IWork> iterator = mSelectedWorkList.iterator();
            while (iterator.hasNext()) {
                IWork selectedWork = iterator.next();
                if (selectedWork.isPhoto() && newAlbumType == IAlbumDependency.AlbumType.PHOTO
                        && !pictureWorkList.contains(selectedWork) && !videoWorkList.contains(selectedWork)) {
                    iterator.remove();
                }
                if (selectedWork.getFileType() == FileType.BULLET_TIME && newAlbumType == IAlbumDependency.AlbumType.BULLET_TIME
                        && !pictureWorkList.contains(selectedWork) && !videoWorkList.contains(selectedWork)) {
                    iterator.remove();
                }
                if (selectedWork.isVideo() && newAlbumType == IAlbumDependency.AlbumType.VIDEO
                        && !pictureWorkList.contains(selectedWork) && !videoWorkList.contains(selectedWork)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the trim range and work id from the result, so data must be non-null here. The
        // range is stored in the view for the looked-up work.
        if (requestCode == REQUEST_CODE_TRIM && resultCode == 201) {
            long trimStart = data.getLongExtra("key_trim_begin", 0);
            long trimEnd = data.getLongExtra("key_trim_end", 0);
            int index = 0;
            // The id lookup takes an array, so the single work id is wrapped in a one-element
            // array.
            int[] mId = new int[1];
            mId[index++] = data.getIntExtra("key_work_id", 0);
            List<IWork> idWorkList = Album.getInstance().getDependency().getWorkListById(mId);
            mView.updateTrimWork(idWorkList.get(0), trimStart, trimEnd);
            // When selecting several works the trim is only remembered for a later download. With
            // a single-selection maximum, or outside select mode, the trimmed work downloads
            // immediately.
            if (mIsSelectMode && getMaxSelectedSize() != 1) {
                mView.updateSelectedWorks();
            } else {
                startDownloadWorks(idWorkList);
            }
        }
    }

    /**
     * Operations that the normal-mode presenter provides to its view.
     */
    public interface AlbumNormalOperation {

        boolean checkSamplesDownloadStorageEnabled(List<IWork> workList);

        void clickDelete();

        void clickDownload();

        void updateAlbumSingleSelectedUI();

        void share(List<IWork> workList);

        void delete(List<IWork> workList, boolean deleteFromLocal, boolean deleteFromDevice);

    }

    /**
     * Operations for selection-mode presenters: applying a preview result, finishing and
     * cancelling the selection.
     */
    public interface AlbumSelectOperation {

        void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data);

        void finishSelect();

        void cancelSelect();
    }
}
