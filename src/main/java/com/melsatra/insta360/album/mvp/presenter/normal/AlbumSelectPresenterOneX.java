/*
 * Runs the album in picking mode on top of AlbumPresenterOneX. The constructor fills the inherited
 * selection limits and lists. start adapts the toolbar and subscribes to camera and storage
 * changes, and destroy unsubscribes them. In multi-select, a tap opens a preview whose result
 * comes back through onActivityResult and replaces the whole selection. In single mode, a tap
 * hands one work straight to the selection callback, downloading it first through the trim player
 * when it is a video with no local copy. Losing the camera or its card stops a running download
 * while the camera album is shown.
 */
package com.melsatra.insta360.album.mvp.presenter.normal;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectPresenterOneX extends AlbumPresenterOneX implements AlbumPresenterOneX.AlbumSelectOperation {

    /**
     * This value is both the request code sent to the preview screen and the result code it must
     * return. updatePreviewSelectedWorks accepts a result only when both equal it.
     */
    public static final int REQUEST_CODE_PREVIEW = 100;

    private IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;
    /**
     * Holds the work picked in single mode that had to be downloaded first. onDownloadWorkFinish
     * reports it to the selection callback once the download ends.
     */
    private IWork mDownloadWork = null;

    public AlbumSelectPresenterOneX(AlbumContract.OneXView view, List<IWork> selectedWorkList,
                                    boolean isShowSelectedIndex, int maxSelected, int minSelected,
                                    List<IAlbumDependency.AlbumType> supportMultiSelectTypes,
                                    IAlbumApi.IAlbumSelectedCallback callback,
                                    AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback) {
        super(view);
        mSelectedWorkList = selectedWorkList;
        mIsShowSelectedIndex = isShowSelectedIndex;
        mMaxSelectedSize = maxSelected;
        mMinSelectedSize = minSelected;
        mSupportAlbumTypes = supportMultiSelectTypes;
        mAlbumSelectedCallback = callback;
        mRefreshDataCallback = refreshDataCallback;
    }

    @Override
    public void start() {
        super.start();

        // Picking mode hides the Wi-Fi and more-options controls and shows cancel. The finish
        // button appears only when several works may be picked, because single mode finishes on
        // the tap itself.
        mView.updateIvWifiConnectVisible(false);
        mView.updateMoreOptionVisible(false);
        mView.updateIvSelectCancelVisible(true);
        mView.updateTvSelectFinishVisible(isSupportMultiSelect());

        // These registrations are paired with the unregister calls in destroy. Both listeners act
        // only while a download from the camera album is running.
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void destroy() {
        super.destroy();

        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == REQUEST_CODE_PREVIEW) {
            // The preview returns the selected works as an int array of ids. The dependency maps
            // the ids back to works, and the current selection is cleared and refilled, so
            // deselections made in the preview also take effect.
            int[] intArrayExtra = (int[]) data.getSerializableExtra("key_preview_selected_list");
            List<IWork> list = Album.getInstance().getDependency().getWorkListById(intArrayExtra);
            clearAllSelectedWorks();
            addSelectedWorks(list);
            mView.updateSelectedWorks();
        }
    }

    @Override
    public void clickItem(int position, IWork work) {
        if (mIsSelectMode) {
            if (isSupportMultiSelect()) {
                // The preview gets every listed work, the current selection and the maximum. Its
                // outcome arrives later in onActivityResult.
                Album.getInstance().getDependency().previewForResult((FrameworksActivity) mView.getActivity(), work,
                        ((AlbumContract.OneXView) mView).getAllWorkList(), mSelectedWorkList,
                        mMaxSelectedSize, REQUEST_CODE_PREVIEW);
            } else {
                // A video with no local copy must be fetched first, so it is remembered and passed
                // to the trim player, and the pick is reported from onDownloadWorkFinish. A photo,
                // or a work with a local copy, is reported at once.
                if (!work.containLocalWork() && !work.isPhoto()) {
                    ArrayList<IWork> list = new ArrayList<>();
                    list.add(work);
                    mDownloadWork = work;
                    launchTrimPlayer(list, null, IAlbumDependency.AlbumSelectMode.SINGLE.getStartFrom());
                } else {
                    onAlbumSelectedFinish(work);
                }
            }
        }
    }

    /**
     * Wraps the single work in a one-element list because the callback takes a list. Without a
     * callback the pick is dropped.
     */
    private void onAlbumSelectedFinish(IWork work) {
        if (mAlbumSelectedCallback != null) {
            ArrayList<IWork> list = new ArrayList<>();
            list.add(work);
            mAlbumSelectedCallback.onAlbumFinishSelected(list);
        }

    }

    @Override
    protected void onDownloadWorkFinish(List<IWork> downloadedWorkList) {
        if (mDownloadWork != null) {
            onAlbumSelectedFinish(mDownloadWork);
        }
        super.onDownloadWorkFinish(downloadedWorkList);
    }

    @Override
    public void clickIndexItem(int position, IWork work) {
        // A work already selected may always be toggled, so it can be removed. A new work is
        // accepted only while the count is below the maximum: with a maximum of 3 and 3 selected,
        // tapping a fourth shows the max tip instead.
        if (mSelectedWorkList.contains(work) || mSelectedWorkList.size() < mMaxSelectedSize) {
            mView.addSelectedDataItem(position);
        } else {
            if (mSelectedWorkList.size() >= mMaxSelectedSize) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_select_max_tip, mMaxSelectedSize));
            }
        }
    }

    @Override
    public void updateSelectedWorkList(List<IWork> allWorkList, List<IWork> selectedWorkList, IAlbumDependency.AlbumType albumType) {

    }

    @Override
    public void longClickItem(int position, IWork work) {

    }

    @Override
    public IAlbumDependency.AlbumLocation getDefaultAlbumLocation() {
        return Album.getInstance().getDependency().getDefaultAlbumLocation();
    }

    @Override
    public IAlbumDependency.AlbumType getDefaultAlbumType() {
        return Album.getInstance().getDependency().getDefaultAlbumType();
    }

    @Override
    public boolean isNormalMode() {
        return false;
    }

    @Override
    public boolean isShowRawResource() {
        return false;
    }

    @Override
    public void cancelSelect() {
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    @Override
    public void finishSelect() {
        // With a minimum of 2 and one work selected, the tip is shown and the callback is not
        // reached.
        if (mSelectedWorkList.size() < mMinSelectedSize) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_share_min_tip, mMinSelectedSize));
            return;
        }
        if (mAlbumSelectedCallback != null) {
            // The callback receives the selection list itself.
            mAlbumSelectedCallback.onAlbumFinishSelected(mSelectedWorkList);
        }
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePreviewSelectedWorks(requestCode, resultCode, data);
    }

    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState cardState) {
            // Acts only when the card is reported missing, the camera album is on screen and a
            // download is running. In every other case the download continues.
            if (cardState == IAlbumDependency.CameraCardState.STOR_CS_NOCARD
                    && mView.getCurrentAlbumLocation() != null
                    && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA
                    && isDownloading()) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                stopDownloadWorks();
            }
        }
    };

    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = cameraState -> {
        // Only ABSENT matters here, with the same camera-album and downloading conditions as the
        // storage listener.
        switch (cameraState) {
            case ABSENT:
                if (mView.getCurrentAlbumLocation() != null
                        && mView.getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA
                        && isDownloading()) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_download_fail_for_disconnect_camera));
                    stopDownloadWorks();
                }
                break;
            default:
                break;
        }
    };
}
