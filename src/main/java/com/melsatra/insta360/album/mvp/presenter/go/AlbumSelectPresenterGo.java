/*
 * Runs the album in a pick-works mode that reports the chosen works to an IAlbumSelectedCallback
 * instead of offering download, export or trash actions. With multi-select, taps add items up to
 * mMaxSelectedSize, and FINISH_SELECT hands back the whole list once it holds at least
 * mMinSelectedSize. With single select, a tap returns that one work at once. Selections changed in
 * a preview screen come back through onActivityResult and replace the current list. Camera and
 * storage listeners are registered in start and unregistered in destroy, so these two calls pair
 * up.
 */
package com.melsatra.insta360.album.mvp.presenter.go;

import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.IAlbumDependency.CameraCardState;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSelectPresenterGo extends AlbumPresenterGo {

    /**
     * Serves as both the request code and the expected result code for the preview screen;
     * updatePreviewSelectedWorks acts only when both equal 100.
     */
    public static final int REQUEST_CODE_PREVIEW = 100;

    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = status -> {
        switch (status) {
            case ABSENT: {
                if (mView.getCurrentAlbumLocation() == null) {
                    return;
                }
                if (mView.getCurrentAlbumLocation() == AlbumLocation.CAMERA) {
                    // No action is taken when the camera disconnects during selection
                }
            }
            break;
            default:
                break;
        }
    };

    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {
        @Override
        public void onCameraStorageStateChange(CameraCardState state) {
            // Storage state changes are ignored while selecting
        }
    };

    /**
     * Builds mSupportAlbumTypesMap with one entry per location: PHONE from
     * phoneSupportAlbumTypeList and CAMERA from cameraSupportAlbumTypeList.
     */
    public AlbumSelectPresenterGo(AlbumContract.GoView view,
                                  List<IWork> selectedWorkList,
                                  boolean isShowSelectedIndex,
                                  int maxSelectedSize,
                                  int minSelectedSize,
                                  List<AlbumType> phoneSupportAlbumTypeList,
                                  List<AlbumType> cameraSupportAlbumTypeList,
                                  IAlbumApi.IAlbumSelectedCallback albumSelectedCallback,
                                  AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback) {
        super(view);
        mSelectedWorkList = selectedWorkList;
        mIsShowSelectedIndex = isShowSelectedIndex;
        mMaxSelectedSize = maxSelectedSize;
        mMinSelectedSize = minSelectedSize;
        mSupportAlbumTypesMap = new HashMap<>();
        mSupportAlbumTypesMap.put(AlbumLocation.PHONE, phoneSupportAlbumTypeList);
        mSupportAlbumTypesMap.put(AlbumLocation.CAMERA, cameraSupportAlbumTypeList);
        mAlbumSelectedCallback = albumSelectedCallback;
        mRefreshDataCallback = refreshDataCallback;
    }

    @Override
    public void start() {
        super.start();

        // Hides the Wi-Fi and more-option controls for this mode.
        mView.updateIvWifiConnectVisible(false);
        mView.updateMoreOptionVisible(false);
        // The finish button shows only with multi-select, because single select ends on the first
        // tap in clickItem.
        mView.updateTvSelectFinishVisible(isSupportMultiSelect());



        // The listeners are held in fields so that destroy passes the same instances to the
        // unregister calls.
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
    public boolean isNormalMode() {
        return false;
    }

    @Override
    public boolean isShowRawResource() {
        return false;
    }

    @Override
    public boolean isShowSampleWithoutDownload() {
        return false;
    }

    @Override
    public boolean isShowIvCancel() {
        return true;
    }

    @Override
    public List<Operation> getSupportOperations(AlbumLocation location, AlbumType type) {
        return null;
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public boolean isExporting() {
        return false;
    }

    @Override
    public void startExport(List<IWork> currentWorkList, boolean isExportVideo, String savePath) {

    }

    @Override
    public void stopExport() {

    }

    @Override
    public void updateSelectedWorkList(List<IWork> selectedWorkList, List<IWork> selectWorkList, AlbumType albumType) {

    }

    @Override
    public void operate(Operation option) {
        // Only FINISH_SELECT and CANCEL_SELECT act in this mode; every other Operation falls to
        // default and is ignored.
        switch (option) {
            case FINISH_SELECT:
                finishSelect();
                break;
            case CANCEL_SELECT:
                cancelSelect();
                break;
            default:
                break;
        }
    }

    @Override
    public void tryStartAutoDownload() {

    }

    @Override
    public void tryStartManualDownload() {

    }

    @Override
    public void tryCancelAllDownload() {

    }

    @Override
    public void tryResumeAllDownload() {

    }

    @Override
    public void tryPauseAllDownload() {

    }

    @Override
    public void tryStopAllDownload() {

    }

    @Override
    public void deleteAllRecycleBin() {

    }

    @Override
    public void clickItem(int position, IWork work) {
        // Taps outside select mode do nothing.
        if (mIsSelectMode) {
            if (isSupportMultiSelect()) {
                // An already-selected work always reaches addSelectedDataItem, even at the limit;
                // a new work does so only while fewer than mMaxSelectedSize are held. E.g. with a
                // max of 3 and 3 selected, tapping a fourth shows the max tip with 3 filled in.
                if (mSelectedWorkList.contains(work) || mSelectedWorkList.size() < mMaxSelectedSize) {
                    mView.addSelectedDataItem(position);
                } else if (mSelectedWorkList.size() >= mMaxSelectedSize) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_select_max_tip, mMaxSelectedSize));
                }
            } else {
                // Single select bypasses mSelectedWorkList and reports just this work.
                onAlbumSelectedFinish(work);
            }
        }
    }

    @Override
    public void longClickItem(int position, IWork work) {

    }

    /**
     * Uses the same limit check as multi-select taps in clickItem, but without checking
     * mIsSelectMode or isSupportMultiSelect.
     */
    @Override
    public void clickIndexItem(int position, IWork work) {
        if (mSelectedWorkList.contains(work) || mSelectedWorkList.size() < mMaxSelectedSize) {
            mView.addSelectedDataItem(position);
        } else if (mSelectedWorkList.size() >= mMaxSelectedSize) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_select_max_tip, mMaxSelectedSize));
        }
    }

    /**
     * Wraps the one work in a fresh list; with no callback, the tap is dropped.
     */
    private void onAlbumSelectedFinish(IWork work) {
        if (mAlbumSelectedCallback != null) {
            List<IWork> finishSelectedList = new ArrayList<>();
            finishSelectedList.add(work);
            mAlbumSelectedCallback.onAlbumFinishSelected(finishSelectedList);
        }
    }

    /**
     * Both defaults come from the shared Album dependency, not from the constructor arguments.
     */
    @Override
    public AlbumLocation getDefaultAlbumLocation() {
        return Album.getInstance().getDependency().getDefaultAlbumLocation();
    }

    @Override
    public AlbumType getDefaultAlbumType() {
        return Album.getInstance().getDependency().getDefaultAlbumType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updatePreviewSelectedWorks(requestCode, resultCode, data);
    }

    private void cancelSelect() {
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    private void finishSelect() {
        // Below mMinSelectedSize, the finish request is ignored without feedback; e.g. with a min
        // of 2 and one work selected, nothing is reported.
        if (mSelectedWorkList.size() < mMinSelectedSize) {
            return;
        }
        if (mAlbumSelectedCallback != null) {
            // Passes the selection list itself, not a copy.
            mAlbumSelectedCallback.onAlbumFinishSelected(mSelectedWorkList);
        }
    }

    private void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data) {
        // Both codes must equal REQUEST_CODE_PREVIEW; any other result leaves the selection
        // unchanged.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == REQUEST_CODE_PREVIEW) {
            // The preview returns work ids as an int array under this extra, and the dependency
            // maps them back to works.
            int[] selectedIds = (int[]) data.getSerializableExtra("key_preview_selected_list");
            List<IWork> selectedWorkList = Album.getInstance().getDependency().getWorkListById(selectedIds);
            // Clearing before adding makes the selection equal to what the preview kept rather
            // than a merge with it; the view is then told to refresh.
            clearAllSelectedWorks();
            addSelectedWorks(selectedWorkList);
            mView.updateSelectedWorks();
        }
    }
}
