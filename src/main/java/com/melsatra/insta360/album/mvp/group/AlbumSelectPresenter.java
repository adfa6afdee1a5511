/*
 * Drives the album screen when it is used to pick works for a caller rather than to browse or
 * manage them. A tap either hands one work straight to the selected callback or, in multi-select,
 * opens a preview page. A confirmed preview adds the tapped work to the selection through the same
 * path as an index tap. The camera listeners registered in start and removed in destroy refresh
 * the view and move it between the phone and all tabs as the camera comes and goes. Download,
 * export, delete and trim hooks are empty or report false here.
 */
package com.melsatra.insta360.album.mvp.group;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSelectPresenter extends AbstractAlbumPresenter {

    /**
     * Shared by the preview launch in clickItem and the result check in
     * updatePreviewSelectedWorks; results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE_FOR_TRIM_DETAIL_PAGE = 100;

    /**
     * Holds the work and position tapped in clickItem so they can be replayed into clickIndexItem
     * when the preview page returns; a position of -1 means nothing is pending.
     */
    private IWork mCurrentSelectIWork;
    private int mCurrentPosition;

    // 相机连接断开后切换到手机本地相册
    private IAlbumDependency.IOnCameraStateChangeListener mCameraStateChangeListener = status -> {
        // Both handled states refresh the view first. The tab switch is skipped when the
        // dependency can show every tab without a camera, or when the target tab is already
        // current. Other states do nothing.
        switch (status) {
            case ABSENT:
                mView.showRefreshView();
                if (!Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect()
                        && mView.getCurrentAlbumLocation() != IWorkRepository.Location.PHONE) {
                    mView.selectAlbumLocation(IWorkRepository.Location.PHONE);
                }
                break;
            case READY:
                mView.showRefreshView();
                if (!Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect()
                        && mView.getCurrentAlbumLocation() != IWorkRepository.Location.ALL) {
                    mView.selectAlbumLocation(IWorkRepository.Location.ALL);
                }
                break;
        }
    };

    /**
     * Any storage card change only refreshes the view; capture completion needs no action while
     * selecting.
     */
    private IAlbumDependency.IOnCameraStorageStateChangeListener mCameraStorageStateChangeListener = new IAlbumDependency.IOnCameraStorageStateChangeListener() {

        @Override
        public void onCameraCaptureFinish() {

        }

        @Override
        public void onCameraStorageStateChange(IAlbumDependency.CameraCardState state) {
            mView.showRefreshView();
        }
    };

    public AlbumSelectPresenter(AlbumContract.AlbumView view, SelectParams selectParams, EnableParams enableParams,
                                boolean isWhite, HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> supportAlbumTypesMap,
                                IAlbumApi.IAlbumFilterCallback filterCallback, IAlbumApi.IAlbumSelectedCallback selectedCallback,
                                AlbumContract.AlbumPresenter.IRefreshDataCallback refreshDataCallback) {
        super(view);
        this.mSelectParams = selectParams;
        this.mEnableParams = enableParams;
        this.mIsWhite = isWhite;
        this.mSupportAlbumTypesMap = supportAlbumTypesMap;
        this.mAlbumSelectedCallback = selectedCallback;
        this.mAlbumFilterCallback = filterCallback;
        this.mRefreshDataCallback = refreshDataCallback;
        this.mEnableParams = enableParams;
    }

    @Override
    public void start() {
        super.start();
        // Registered here and removed again in destroy, so each start needs a matching destroy to
        // avoid leaving the listeners registered.
        Album.getInstance().getDependency().registerCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().registerCameraStorageStateChangeListener(mCameraStorageStateChangeListener);

        // The finish button is shown only for a white screen that allows several picks; single
        // select finishes on the tap itself, so it never shows the button.
        if (isWhite()) {
            mView.updateTvSelectFinishVisible(isSupportMultiSelect());
        } else {
            mView.updateTvSelectFinishVisible(false);
        }
    }

    @Override
    public boolean isShowIvCancel() {
        return true;
    }

    @Override
    public boolean isNormalMode() {
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        Album.getInstance().getDependency().unRegisterCameraStateChangeListener(mCameraStateChangeListener);
        Album.getInstance().getDependency().unRegisterCameraStorageStateChangeListener(mCameraStorageStateChangeListener);
    }

    @Override
    public void clickItem(int position, IWork work) {
        // Stored before the preview launches because the result comes back later through
        // onActivityResult without the work attached.
        mCurrentSelectIWork = work;
        mCurrentPosition = position;

        // The trim flag comes from the selected callback, and the request code lets
        // updatePreviewSelectedWorks recognise the returning page.
        if (isSupportMultiSelect()) {
            // 多选 进入预览详情
            Album.getInstance().getDependency().launchPreviewTrimPlayerActivityForResult((FrameworksActivity) mView.getContext(), work,
                    mAlbumSelectedCallback.isSupportTrim(), REQUEST_CODE_FOR_TRIM_DETAIL_PAGE);
        } else {
            // 单选 点击即完成选择
            List<IWork> list = new ArrayList<>();
            list.add(work);
            mAlbumSelectedCallback.onAlbumFinishSelected(list);
        }

    }

    @Override
    public void longClickItem(int position, IWork paths) {

    }

    @Override
    public void clickIndexItem(int position, IWork albumBean) {

        // Taps outside select mode are ignored.
        if (mIsSelectMode) {
            // A work already in the selected list goes to the view without the limit check, so a
            // full selection can still act on its own items. A new work is added only while the
            // count is under the maximum.
            if (isSupportMultiSelect()) {
                // 多选 点击添加
                if (mSelectParams.getSelectedWorkList().contains(albumBean)) {
                    mView.addSelectedDataItem(position);
                } else {
                    // With a maximum of 9, a tenth pick sees 9 >= 9 and only shows the tip quoting
                    // 9, while the ninth pick sees 8 and is added.
                    if (mSelectParams.getSelectedWorkList().size() >= mSelectParams.getMaxSelectedSize()) {
                        // 选择达上限
                        if (mSelectParams.getSelectedWorkList().size() >= mSelectParams.getMaxSelectedSize()) {
                            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.album_select_max_tip, mSelectParams.getMaxSelectedSize()));
                        }
                    } else {
                        mView.addSelectedDataItem(position);
                    }
                }
            } else {
                // 单选 单击即完成选择
                onAlbumSelectedFinish(albumBean);
            }
        }
    }

    /**
     * Wraps the single work in a list for the callback and does nothing when no callback was
     * given.
     */
    private void onAlbumSelectedFinish(IWork albumBean) {
        if (mAlbumSelectedCallback != null) {
            ArrayList<IWork> list = new ArrayList<>();
            list.add(albumBean);
            mAlbumSelectedCallback.onAlbumFinishSelected(list);
        }
    }

    @Override
    public void clickTrimItem(int position, IWork albumBean) {

    }

    @Override
    public List<AlbumOperation> getSupportOperations(IWorkRepository.Location location, IWorkRepository.Type type) {
        // Select mode offers no operations; callers receive null rather than an empty list.
        return null;
    }

    @Override
    public void operate(AlbumOperation operation) {
        // Only the two selection operations are handled; any other value has no effect.
        switch (operation) {
            case CANCEL_SELECT:
                cancelSelect();
                break;

            case FINISH_SELECT:
                finishSelect();
                break;
        }
    }

    private void cancelSelect() {
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumCancelSelect();
        }
    }

    private void finishSelect() {
        // Below the minimum the finish is dropped silently; with a minimum of 1 and nothing
        // picked, no callback fires.
        if (mSelectParams.getSelectedWorkList().size() < mSelectParams.getMinSelectedSize()) {
            return;
        }
        if (mAlbumSelectedCallback != null) {
            mAlbumSelectedCallback.onAlbumFinishSelected(mSelectParams.getSelectedWorkList());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updatePreviewSelectedWorks(requestCode, resultCode, data);
    }

    @Override
    public void delete(List<IWork> deleteList, boolean isDeleteLocal, boolean isDeleteCamera) {

    }

    @Override
    public boolean isEnableDownloadUI() {
        return false;
    }

    @Override
    public void deleteAllRecycleBin() {

    }

    @Override
    public void onDownloadToggle(boolean isChoice) {

    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public void tryResumeAllDownload() {

    }

    @Override
    public void tryPauseAllDownload() {

    }

    @Override
    public void tryCancelAllDownload() {

    }

    @Override
    public void tryStartAutoDownload() {

    }

    @Override
    public void tryStartManualDownload() {

    }

    @Override
    public void startExport(List<IWork> listExport, boolean isCompass, String exportDir, String fileNamePrefix) {

    }

    @Override
    public void tryStopAllDownload() {

    }

    @Override
    public void stopExport() {

    }

    @Override
    public boolean isEnableTrim() {
        return false;
    }

    @Override
    public boolean isExporting() {
        return false;
    }

    private void updatePreviewSelectedWorks(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_TRIM_DETAIL_PAGE) {
            // Only a confirmed preview selects the work, by replaying the stored tap through
            // clickIndexItem so the select-mode and limit rules still apply.
            if (resultCode == Activity.RESULT_OK) {
                // 从预览页确认返回时选中当前条目
                if (mCurrentSelectIWork != null) {
                    clickIndexItem(mCurrentPosition, mCurrentSelectIWork);
                }
            }
            // Cleared for every result of this request, confirmed or not, so a later result cannot
            // reuse an old tap.
            mCurrentSelectIWork = null;
            mCurrentPosition = -1;
        }
    }

}
