package com.melsatra.insta360.editor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.insta360.editor.widget.DownloadStateView;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;

import java.io.File;
import java.util.List;

/**
 * Host-side services the editor calls into. The instance reaches Editor.init through
 * EditorApiImpl's constructor and is read back with Editor.getDependency.
 */
public interface IEditorDependency {

    /**
     * Values returned by getStyle, which is annotated never to return null.
     */
    enum Style {
        GO,
        AKIKO,
    }

    String getAnalyticsLocal();

    int getAnalyzeIcon();

    int getUserId();

    boolean isAiEditorEnable();

    /**
     * 获得风格
     *
     * @return 风格
     */
    @NonNull
    Style getStyle();

    /**
     * 是否阿奇狗
     *
     * @return 是否阿奇狗
     */
    boolean isAkiko();

    /**
     * 是否开启水印
     *
     * @return 是否开启水印
     */
    boolean isWatermarkEnabled();

    /**
     * 相机/手机是否已连接
     */
    boolean isConnectCameraAp();

    /**
     * 返回公司的水印
     *
     * @return 公司的水印
     */
    @NonNull
    String getCurrentLogoId();

    /**
     * 获得 LogoInfo
     *
     * @return logoInfo
     */
    ClipRenderInfo.LogoInfo getLogoInfo();

    /**
     * 获得水印的资源文件路径
     *
     * @return 资源文件
     */
    String getWatermarkResourcesPath(int type);

    /**
     * 是否是 Sample 作品
     *
     * @param iWork work
     * @return true/false
     */
    boolean isSample(IWork iWork);

    /**
     * 选择单个全景
     *
     * @param activity activity
     */
    void launchAlbumSelectActivity(FrameworksActivity activity, AlbumSelectListener listener);

    /**
     * 为小程序选择作品
     *
     * @param activity activity
     */
    void launchAlbumSelectActivityTinyProgram(FrameworksActivity activity, int selectPhotoCountStart, int selectPhotoCountEnd, AlbumFilterCallback albumFilterCallback, AlbumSelectListener listener);

    void launchDashBoardGpsDataMissingWeb(Context context);

    /**
     * 是否支持trimDownload功能
     */
    boolean isSupportTrimDownload();

    /**
     * 相机拔出 UI
     *
     * @return 资源id
     */
    int getCameraDisconnectEmptyView(FrameworksActivity act);

    /**
     * 相机未连接 UI
     *
     * @return 资源id
     */
    int getCameraConnectEmptyView();

    /**
     * 手机相册没有素材 UI
     *
     * @return 资源id
     */
    int getPhoneAlbumEmptyView();

    Object getGuideFileObject();

    /**
     * Annotated nullable, so callers must handle a null result.
     */
    @Nullable
    Object getFovGuideFileObject();

    /**
     * @return 贴纸图片目录
     */
    String getStickerPhotoFolder();

    /**
     * 开始导出
     *
     * @param task          导出参数
     * @param listener      IExportListener 外部接收回调
     * @param exportDirPath 导出的路径
     */
    void startExportWork(FrameworksActivity activity, IMediaParams mediaParams, IExportVideoParams task, IExportListener listener, String exportDirPath);

    /**
     * 停止导出
     */
    void stopExportWork();

    /**
     * 是否有正在导出的任务
     *
     * @return true/false
     */
    boolean isExporting();

    /**
     * 分享 bigBoom
     *
     * @param activity       FrameworksActivity
     * @param iProjectParams IProjectParams
     * @param iShareListener 分享结果监听
     */
    void shareBigBoom(FrameworksActivity activity, IProjectParams iProjectParams, boolean enablePanorama, IShareListener iShareListener);

    /**
     * 分享单个作品
     *
     * @param activity             FrameworksActivity
     * @param iMediaParams         IMediaParams
     * @param iShareListener       IShareListener
     */
    void shareSingle(FrameworksActivity activity, IMediaParams iMediaParams, IShareListener iShareListener, ShareLaunchCallback launchShareCallback);

    /**
     * 分享 TimeShift 作品
     */
    void shareTimeShift(FrameworksActivity activity, IMediaParams iMediaParams, IShareListener iShareListener);

    void shareCopyWork(File file, String name, ICopyListener listener);

    /**
     * Result of launchAlbumSelectActivity: either the finished selection or a cancel.
     */
    interface AlbumSelectListener {

        void onAlbumFinishSelected(List<IWork> selectWorkList);

        boolean isSupportTrim();

        void onAlbumCancelSelect();
    }

    /**
     * Used by the tiny-program album selection to decide per work whether it is excluded.
     */
    interface AlbumFilterCallback {

        boolean isWorkFilterOut(IWork work);
    }

    /**
     * Listener for shareCopyWork; reports progress, then cancel, completion or an error code with
     * a message.
     */
    interface ICopyListener {

        void onCancel();

        void onComplete();

        void onCopyProgress(float progress);

        void onError(int code, String msg);
    }

    /**
     * Shared by bigBoom, single, TimeShift and project sharing.
     */
    interface IShareListener {

        /**
         * 检查是否支持分享
         *
         * @param code      返回码
         * @param message   错误信息
         * @param shareType 分享类型
         */
        void onCheckSupportShareResult(int code, String message, String shareType);

        /**
         * 显示分享 UI
         *
         * @param code      返回码
         * @param message   错误信息
         * @param shareType 分享类型
         */
        void onLaunchShareActivity(int code, String message, String shareType);

        /**
         * 分享结果
         *
         * @param code      返回码
         * @param message   错误信息
         * @param shareUrl  分享地址
         * @param shareType 分享类型
         */
        void onShareResult(int code, String message, String shareUrl, String shareType);
    }

    /**
     * 分享启动回调
     */
    interface ShareLaunchCallback {
        void onShareLaunchCallback();
    }

    /**
     * Listener passed to startExportWork. Progress and completion carry the export task id.
     */
    interface IExportListener {

        void onCancel();

        void onError(int code, String msg);

        void onComplete(int taskId, int msecScale);

        void onRealProgress(int taskId, int second, float progress);

        void onFakeProgress(int taskId, int progress, float speed);

    }

    /**
     * @return 背景音乐目录
     */
    String getBgmFolder();

    /**
     * 暂停所有下载
     */
    void pauseAllDownload();

    /**
     * @return 获得选择全景图的 title
     */
    String getChoosePanoFileTitle();

    /**
     * 添加到下载列表
     *
     * @param iWork     iWork
     * @param total     total
     * @param currSize  currSize
     */
    void addDownloadWork(IWork iWork, long total, long currSize);

    /**
     * 未连接相机时是否显示全部 tab
     *
     * @return true/false
     */
    boolean supportShowAllTabWithoutCameraConnect();

    /**
     * 是否需要合并模板自由视角
     */
    boolean isNeedMergeTemplateFreeCapture(IWork iWork);

    /**
     * 解锁智能识别
     */
    void unLockAiIdentify();

    /**
     * 获取work的下载状态
     */
    DownloadStateView.State getWorkDownloadState(IWork iWork);

    void shareProjectWork(FrameworksActivity fa, List<IWork> workList, IMediaParams iMediaParams, IShareListener shareListener);

    /**
     * Takes one of the CameraStandByMode values.
     */
    void setStandByMode(CameraStandByMode mode);

    /**
     * One listener receives both storage card changes and capture-finished events.
     */
    interface IOnCameraStorageStateChangeListener {
        //存储卡状态变化
        void onCameraStorageStateChange(CameraCardState state);
        //拍摄结束
        void onCameraCaptureFinish();
    }

    /**
     * Result of queryWorksInProject, the host-side counterpart of the editor's in-use query.
     */
    interface IWorksInProjectCallback {
        void isUsedInProject(List<IWork> works);
    }

    /**
     * Pair with unRegisterCameraStorageStateChangeListener using the same listener.
     */
    void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener);

    void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener);

    /**
     * Passed to setStandByMode; UNKNOWN covers a mode that is neither low energy nor awake.
     */
    enum CameraStandByMode {
        STANDBY_MODE_UNKNOWN,
        STANDBY_MODE_LOW_ENERGY,//低功耗待机
        STANDBY_MODE_WAKE_UP//唤醒
    }

    /**
     * Only two card states are defined.
     */
    enum CameraCardState {
        STOR_CS_PASS,
        STOR_CS_NOCARD,
    }

    void queryWorksInProject(List<IWork> works, IWorksInProjectCallback callback);

    /*********************************************************************************************
     * 相机状态更新
     ********************************************************************************************/

    enum CameraStatus {
        ABSENT,
        READY
    }

    /**
     * Notified with ABSENT or READY.
     */
    interface IOnCameraStateChangeListener {
        void onCameraStateChangeListener(CameraStatus state);
    }

    /**
     * Pair with unRegisterCameraStateChangeListener using the same listener.
     */
    void registerCameraStateChangeListener(IOnCameraStateChangeListener listener);

    void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener listener);

    /**
     * 获取相机id
     */
    String getCameraId();

    /**
     * 相册数据为空时，tab 页面显示提示UI ID
     */
    int getGalleryNoCameraResID();

    /**
     * 是否使用初始后的比例Fov和通用Fov配置文件
     */
    boolean isUseRatioFovDisConfig();

    // Work-list operations of the older players and the smart gallery (the host's work repository).

    /** Local works of the host's album (the GO gallery). */
    List<IWork> getGalleryList();

    /** Starred works. */
    List<IWork> getFavoriteList();

    boolean isWorkExist(IWork work);

    boolean isWorkStar(IWork work);

    void star(IWork work);

    void unStar(IWork work);

    boolean isWorkRecycleBin(IWork work);

    void moveToTrash(IWork work);

    void recoverFromTrash(List<IWork> workList);

    void removeRecycleBinWorkList(List<IWork> workList);

    void deleteLocalWorkList(List<IWork> workList);

    void deleteWork(IWork work, boolean deleteLocal, boolean deleteCamera);

    void shareWork(Context context, IWork work, IMediaParams mediaParams, IShareListener listener);
}
