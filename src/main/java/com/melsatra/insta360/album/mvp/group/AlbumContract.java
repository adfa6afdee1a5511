/*
 * Declares the two halves of the album page's view–presenter pair. AlbumView is what the presenter
 * drives: dialogs, toasts, loading and progress views, mode changes, and the lists the view owns,
 * such as all, selected and auto-download works. AlbumPresenter is what the view calls on user
 * actions and for settings, covering selection, download, delete, export and custom operations.
 * IRefreshDataCallback is how repository changes and refresh completion are reported back.
 * AbstractAlbumPresenter implements the shared part of the presenter and leaves item clicks,
 * download, delete and export to subclasses.
 */
package com.melsatra.insta360.album.mvp.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;

import java.util.List;
import java.util.Map;

/**
 * 相册页面的交互接口，View和Presenter都要实现
 */
public class AlbumContract {

    /**
     * The presenter is handed over through setPresenter, which is inherited from IBaseView and
     * called by AbstractAlbumPresenter's constructor.
     */
    public interface AlbumView extends IBaseView<AlbumPresenter> {

        /**
         * Called from AbstractAlbumPresenter.start, before the repository listener is registered.
         */
        void initView();

        /**
         * Gives the presenter the Android Activity and Context it needs, since the presenter holds
         * only this interface.
         */
        Activity getActivity();

        Context getContext();

        /**
         * General redraw hook, separate from the location, selection-mode and download-specific
         * update methods below.
         */
        void updateUI();

        /**
         * 根据当前Location，刷新视图
         */
        void updateAlbumTypeFragmentAlbumLocation(IWorkRepository.Location location);

        /**
         * 选择相册位置
         */
        void selectAlbumLocation(IWorkRepository.Location location);

        /**
         * AbstractAlbumPresenter.addSelectedWorks reads this, and while it is PHONE it admits only
         * works whose containLocalWork is true.
         */
        IWorkRepository.Location getCurrentAlbumLocation();

        /**
         * 刷新界面
         */
        void showRefreshView();

        /**
         * 展示加载中视图
         */
        void showLoading();

        /**
         * 隐藏加载中试图
         */
        void hideLoading();

        /**
         * 更新编辑模式UI
         */
        void updateSelectedModeUI();

        /**
         * 设置屏幕始终唤醒
         */
        void setScreenAlwaysWaked(boolean waked);

        /**
         * 操作回调
         */
        void onClickOperation(AlbumOperation operation);

        /**
         * 更新自动下载UI
         *
         * @param finishedCount 已下载完成个数
         * @param totalCount    总个数
         * @param failCount     失败个数
         * @param totalSize     总大小
         */
        void updateAutoDownloadUI(int finishedCount, int totalCount, int failCount, long totalSize);

        /**
         * 更新自动下载暂停状态
         */
        void updateAutoDownloadUIPauseState(boolean isWaitWifi);

        /**
         * 己选文件列表
         */
        List<IWork> getSelectedWorkList();

        /**
         * 全部文件列表
         */
        List<IWork> getAllWorkList();

        /**
         * 获取需要自动下载的文件列表
         */
        List<IWork> getAutoDownloadWorkList();

        /**
         * 更新选择完成控件是否展示
         */
        void updateTvSelectFinishVisible(boolean isShow);

        /**
         * 为当前列表选择的item添加到第{index}个位置
         */
        void addSelectedDataItem(int index);

        /**
         * 页面是否暂停中
         */
        boolean isPause();

        /**
         * 显示是否删除相机相册文件对话框（使用回收站时）
         */
        void showDeleteFilesDialogMatchLocalCamera(boolean isUseRecycleBin);

        /**
         * 显示是否删除相机相册文件对话框（非使用回收站时）
         */
        void showDeleteFilesDialogWithoutMatchLocalCamera(boolean isUseRecycleBin);

        /**
         * 显示清空回收站对话框
         */
        void showRemoveRecycleBinDialog();

        /**
         * 显示回收站存储空间不足对话框
         */
        void showRecycleBinStorageFullDialog();

        /**
         * 显示相机回收站存储空间不足对话框
         */
        void showRecyclingStorageFullDialog();

        /**
         * 由于包含工程文件而无法删除本地对话框
         */
        void showDeleteLocalFailByProjectToast();

        /**
         * 显示导出确认对话框
         *
         * @param exportWorks 需要导出的工程
         * @param deleteWorks 需要删除的工程
         */
        void showPreExportDialog(List<IWork> exportWorks, List<String> deleteWorks, List<String> failedDeleteWorks);

        /**
         * 显示导出进度
         */
        void showExportDialog(int total, int current);

        /**
         * 更新导出进度
         */
        void updateExportingDialog(int total, int current, int progress);

        /**
         * 显示导出失败对话框
         */
        void showExportFailedDialog(List<IWork> selectedWorks, int code, String title, String info, String stem);

        /**
         * 显示不存在相机文件对话框
         */
        void showExportFailedDialogByCameraAbsent();

        /**
         * 显示手机内存不足对话框
         */
        void showExportNoSpaceDialog();

        /**
         * 显示导出成功对话框
         */
        void showExportSuccessDialog();

        /**
         * 显示下载完成Toast
         */
        void showDownloadCompleteToast(List<IWork> successList, List<IWork> failList);

        /**
         * 显示下载完成Akiko
         */
        void showDownloadCompleteToastAkiko(List<IWork> successList, List<IWork> failList);

        /**
         * 存储空间不足，Toast
         */
        void showStorageNotEnoughToast(List<IWork> works);

        /**
         * 存储空间不足，Dialog
         */
        void showStorageNotEnoughDialog(List<IWork> works);

        /**
         * Toast提示
         */
        void showToast(String msg);

        /**
         * Takes no arguments, so anything the dialog shows must come from the view's own state.
         */
        void showPlayRawDialog();

        /**
         * 隐藏存储空间不足Toast
         */
        void dismissStorageNotEnoughToast();

    }


    /**
     * Partly implemented by AbstractAlbumPresenter. start and destroy come from IBasePresenter and
     * bracket the repository subscription there.
     */
    public interface AlbumPresenter extends IBasePresenter {

        /**
         * 是否支持多选
         */
        boolean isSupportMultiSelect();

        /**
         * 长按触发：AlbumItem 进入多选模式
         */
        void longClickItem(int position, IWork work);

        /**
         * 设置当前模式
         */
        void setSelectedMode(boolean selectedMode);

        /**
         * true多选模式；false单选模式
         */
        boolean isSelectedMode();

        /**
         * 点击触发选中效果
         */
        void clickItem(int position, IWork work);

        /**
         * 点击序列号触发选中效果
         */
        void clickIndexItem(int position, IWork work);

        /**
         * 点击裁切图触发预览
         */
        void clickTrimItem(int position, IWork work);

        /**
         * 跳转到相册
         */
        void changeAlbumLocation(IWorkRepository.Location location);

        /**
         * Queried by the view. AbstractAlbumPresenter gives no implementation, so each concrete
         * presenter decides.
         */
        boolean isShowIvCancel();

        /**
         * AbstractAlbumPresenter routes every selection method below through this list and appends
         * on add, so the order of adding sets each work's index.
         */
        List<IWork> getSelectedWorkList();

        /**
         * Position in the selected list, or -1 when the work is not selected, since
         * AbstractAlbumPresenter uses List.indexOf.
         */
        int getSelectedWorkIndex(IWork work);

        /**
         * Skips works that are already selected and, on the PHONE tab, works whose
         * containLocalWork is false. The rest are appended in the given order.
         */
        void addSelectedWorks(List<IWork> workList);

        /**
         * Removes the listed works that are selected and ignores the rest.
         */
        void removeSelectedWorks(List<IWork> workList);

        /**
         * In AbstractAlbumPresenter this empties the list but leaves the selected-mode flag as it
         * was.
         */
        void clearAllSelectedWorks();

        /**
         * AbstractAlbumPresenter reads this flag from SelectParams.
         */
        boolean isShowSelectedIndex();

        /**
         * The same value decides isSupportMultiSelect in AbstractAlbumPresenter: a maximum above
         * zero enables multi-select.
         */
        int getMaxSelectSize();

        /**
         * Same parameters as Activity.onActivityResult, so the view can forward results of screens
         * it started. AbstractAlbumPresenter leaves it to subclasses.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 如果满足自动下载条件，触发自动下载流程
         */
        void tryStartAutoDownload();

        /**
         * 尝试开始当页下载所有文件
         */
        void tryStartManualDownload();

        /**
         * 尝试暂停下载所有文件
         */
        void tryPauseAllDownload();

        /**
         * 尝试停止下载所有文件
         */
        void tryStopAllDownload();

        /**
         * 尝试取消下载所有文件
         */
        void tryCancelAllDownload();

        /**
         * 尝试继续下载所有文件
         */
        void tryResumeAllDownload();

        /**
         * 删除
         *
         * @param selectedWorkList   需要删除的列表
         * @param isDeletePhoneAlbum true 删除手机相册；false 删除相机相册
         * @param isDeleteBothAlbum  true 同时删除本地引用
         */
        void delete(List<IWork> selectedWorkList, boolean isDeletePhoneAlbum, boolean isDeleteBothAlbum);

        /**
         * 删除回收站全部文件
         */
        void deleteAllRecycleBin();

        /**
         * 开始导出
         */
        void startExport(List<IWork> selectedWorkList, boolean operateOriginFile, String export_title, String export_description);

        /**
         * 停止导出
         */
        void stopExport();

        /**
         * 触发下载开关
         */
        void onDownloadToggle(boolean open);

        /**
         * 页面是否需要自动下载UI
         */
        boolean isEnableDownloadUI();

        /**
         * 页面是否启用裁切
         */
        boolean isEnableTrim();

        /**
         * 获取支持的操作
         *
         * @param location 当前相册Tab
         * @param type     当前相册Type
         */
        List<AlbumOperation> getSupportOperations(IWorkRepository.Location location, IWorkRepository.Type type);

        /**
         * 是否启用回收站功能
         */
        boolean enableUseRecyclerBin();

        /**
         * 是否正在下载
         */
        boolean isDownloading();

        /**
         * 是否正在导出
         */
        boolean isExporting();

        /**
         * 是否处于普通状态
         */
        boolean isNormalMode();

        /**
         * 是否是白色风格
         */
        boolean isWhite();

        /**
         * 是否过滤当前IWork
         */
        boolean isWorkFilterOut(IWork work);

        /**
         * 响应自定义操作
         */
        void operate(AlbumOperation operation);


        /**
         * 刷新数据
         */
        void refreshData();


        /**
         * 获取支持的相册Tab和Type组成的Map
         */
        Map<IWorkRepository.Location, List<IWorkRepository.Type>> getSupportAlbumTypesMap();

        /**
         * 是否自动显示Camera链接Fragment
         */
        boolean showCameraConnectView();

        /**
         * 通知数据发生了改变
         */
        interface IRefreshDataCallback {

            /**
             * Default no-op methods let an implementer override only the events it needs.
             * AbstractAlbumPresenter's repository listener forwards changed, added and removed
             * events here, passing the repository's ArrayList as a List.
             */
            default void onWorksChanged(IWorkRepository.Location location, IWorkRepository.Type type, IWork work) {
            }

            /**
             * Receives a batch of added works for one location and type.
             */
            default void onWorksAdd(IWorkRepository.Location location, IWorkRepository.Type type, List<IWork> workList) {
            }

            /**
             * Receives a batch of removed works for one location and type.
             */
            default void onWorksRemove(IWorkRepository.Location location, IWorkRepository.Type type, List<IWork> workList) {
            }

            /**
             * The only method with no default, so every callback must implement it.
             * AbstractAlbumPresenter.refreshData calls it once the repository refresh reports
             * back, without passing the result on.
             */
            void onRefreshResult();
        }
    }
}
