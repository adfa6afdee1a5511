/*
 * Declares the MVP contract for the album screen. The Presenter takes item clicks, long clicks,
 * selection mode, album type and location changes and activity results. It drives a generic View,
 * which holds the selection, shows toasts and dialogs and updates the UI. GoView binds the View's
 * type parameter to AlbumPresenterGo and adds download, export, storage, recycle-bin and delete
 * dialogs. OneXView binds it to AlbumPresenterOneX and adds sample download, trimming and its own
 * delete dialog. Both Presenter and View declare getSelectedWorkList, so the current selection can
 * be read from either side.
 */
package com.melsatra.insta360.album.mvp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.presenter.go.AlbumPresenterGo;
import com.melsatra.insta360.album.mvp.presenter.normal.AlbumPresenterOneX;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.List;

public class AlbumContract {

    public interface Presenter extends IBasePresenter {
        int getMaxSelectedSize();

        List<IWork> getSelectedWorkList();

        IAlbumDependency.AlbumLocation getDefaultAlbumLocation();

        IAlbumDependency.AlbumType getDefaultAlbumType();

        /**
         * Receives both the list position and the work at that position; longClickItem and
         * clickIndexItem take the same pair.
         */
        void clickItem(int position, IWork identifyWork);

        void longClickItem(int position, IWork identifyWork);

        void onAlbumTypeChange();

        void setSelectedMode(boolean enable);

        boolean isSelectedMode();

        void clickIndexItem(int position, IWork work);

        /**
         * Image and video works arrive as two separate lists, together with the album type they
         * are for.
         */
        void updateSelectedWorkList(List<IWork> imageWorks, List<IWork> videoWorks, IAlbumDependency.AlbumType albumType);

        int getSelectedWorkIndex(IWork work);

        void addSelectedWorks(List<IWork> identifyWorks);

        void removeSelectedWorks(List<IWork> identifyWorks);

        /**
         * Has the same parameters as Activity.onActivityResult: the request code, the result code
         * and the returned Intent.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void refreshData();

        void clearAllSelectedWorks();

        boolean isShowSelectedIndex();

        boolean isNormalMode();

        boolean isShowSampleWithoutDownload();

        void changeAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        boolean isSupportMultiSelect();

        boolean isShowRawResource();

        /**
         * Declares three separate notifications: one when a refresh finishes, one when works
         * change and one when samples change.
         */
        interface IRefreshDataCallback {
            void onRefreshResult();

            void onWorkUpdated();

            void onSampleUpdated();
        }
    }

    /**
     * The type parameter is handed to IBaseView; GoView and OneXView fill it with their own
     * presenter classes.
     */
    public interface View<T> extends IBaseView<T> {

        List<IWork> getSelectedWorkList();

        List<IWork> getAllWorkList();

        IAlbumDependency.AlbumLocation getCurrentAlbumLocation();

        void setSingleSelectedWork(IWork identifyWork);

        void addSelectedDataItem(int position);

        void updateSelectedWorks();

        void updateTabSelectedUI();

        void updateMoreOptionVisible(boolean isShow);

        void updateTvSelectFinishVisible(boolean isShow);

        void updateIvSelectCancelVisible(boolean isShow);

        void updateIvWifiConnectVisible(boolean isShow);

        void updateSelectedModeUI();

        void updateCameraStatusChangeUI(boolean connectStatus);

        void updateAlbumTypeUI(IAlbumDependency.AlbumType albumType);

        void updateAlbumLocationUI(IAlbumDependency.AlbumLocation albumLocation);

        void showPlayRawDialog();

        void showToast(String tip);

        void initView();

        Activity getActivity();

        void updateAlbumTypeFragmentAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        void scrollToIdentifyWork(IAlbumDependency.AlbumType albumType, IWork identifyWork);

        void setScreenAlwaysWaked(boolean isWork);
    }

    /**
     * Adds download progress, export, storage, recycle-bin and delete dialogs on top of the shared
     * View methods.
     */
    public interface GoView extends View<AlbumPresenterGo> {

        /**
         * 展示关闭自动下载的弹窗
         *
         * @param identifyWorkList work列表
         */
        void showAutoDownloadCancelDialog(List<IWork> identifyWorkList);

        void updateUI();

        void updateDownloadingWorkUI(IWork identifyWork);

        void updateDownloadWorksUI(List<IWork> downloadWorks);

        /**
         * Takes the progress, the maximum and the success count as ints, and the file size as a
         * long so values beyond the int range still fit.
         */
        void updateAutoDownloadUI(int progress, int maxProgress, int successCount, long fileSize);

        void showRemoveRecycleBinDialog();

        void showExportDialog(int progress, int maxProgress);

        void showPreExportDialog(List<IWork> works, List<String> effectIds, int corePoolSize);

        void updateExportingDialog(int current, int total, int threadCount);

        void dismissStorageNotEnoughToast();

        void showStorageNotEnoughDialog(List<IWork> works);

        void showStorageNotEnoughToast(List<IWork> works);

        void showRecyclingStorageFullDialog();

        void showRecycleBinStorageFullDialog();

        /**
         * The error code comes with a separate title and message string for the same failure.
         */
        void showExportFailedDialog(List<IWork> works,
                                    int errorCode,
                                    String errorTitle,
                                    String errorMessage);

        void showExportSuccessDialog();

        void showExportFailedDialogByCameraAbsent();

        boolean isPause();

        void showExportNoSpaceDialog();

        void onClickOperation(android.view.View view);

        List<IWork> getAutoDownloadWorkList();

        /**
         * 设置operation按钮的状态（逻辑执行失败调用）
         */
        void setOperationIcon(AlbumPresenterGo.Operation operation, ImageView iv);

        void showLoading();

        void hideLoading();

        /**
         * 展开删除文件开始前的删除弹窗
         *
         * @param isShowAdvanceDelete 是否显示“从相机删除”
         */
        void showDeleteFilesDialog(boolean isShowAdvanceDelete);

        /**
         * 删除本地文件，本地文件是工程文件时，显示删除失败的toast
         */
        void showDeleteLocalFailByProjectToast();

        void showDownloadCompleteToast(List<IWork> successWorks, List<IWork> failWorks);
    }

    /**
     * Its showDeleteFilesDialog overload takes counts and an orientation string instead of the
     * single flag GoView's version takes.
     */
    public interface OneXView extends View<AlbumPresenterOneX> {
        void showSampleDownloadDialog(List<IWork> fileForDownloadWorksList);

        void dismissCameraWorkDownloadingDialog();

        /**
         * Takes the current and total work numbers, a success flag and a float progress value in
         * one update call.
         */
        void updateCameraWorkDownloadingDialog(int curWorkNum, int totalWorkNum, boolean downloadSuccess, float downloadProgress);

        void updateTrimWork(IWork identifyWork, long startMs, long endMs);

        /**
         * AlbumTypeContract.Presenter declares the same getTrimData and updateTrimWork pair, with
         * the same parameter types.
         */
        long[] getTrimData(IWork work);

        void clearTrimData();

        /**
         * 展开One X删除文件开始前的删除弹窗
         *
         * @param totalTmpWorkCount    item和path的数量不一定一样
         * @param overCaptureCount     溢出的数量
         * @param orientationTmp       方向
         */
        void showDeleteFilesDialog(final int totalTmpWorkCount, int overCaptureCount, int applyForCrowdfunding, String orientationTmp);

    }


}
