package com.melsatra.insta360.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;

import java.util.List;

/**
 * Hooks the host supplies to the album module for style, playback, export, sharing, download
 * settings and camera state. It is installed through Album.init, and the album code reads it from
 * Album.getDependency.
 */
public interface IAlbumDependency extends IDependency {

    /**
     * UI style returned by getStyle, which must not be null.
     */
    enum Style {
        GO,
        AKIKO,
    }

    /**
     * 用于控制UI样式。
     *
     * @return {@link Style}
     */
    @NonNull
    Style getStyle();

    /**
     * 用于中断下载。
     */
    void onPauseDownload();

    /**
     * 用于恢复之前的下载任务。
     */
    void onResumeDownload();

    /**
     * 获取相关作品
     */
    List<IMediaParams> getMediaParams(IWork origin, boolean trim);

    /**
     * 获取相关作品
     */
    IMediaParams getMediaParam(IWork origin, boolean trim);

    /**
     * 判断是否为 sample 数据
     *
     * @return true 为 sample 数据
     */
    boolean isSample(IWork work);

    /**
     * sample 数据展示相关，返回 sample view
     */
    IEmptyView getAlbumSampleEmptyView();

    boolean isWorkSegmentSelected(IWork work);

    void queryWorksInProject(List<IWork> works, IWorksInProjectCallback callback);

    /**
     * 获取相机界面最上方的相机状态view
     */
    View getAlbumCameraStateView(Context context);

    /**
     * Reports how the camera is connected; NONE when it is not connected.
     */
    CameraConnectedState getCameraConnectedState();

    /**
     * 相机未连接界面自定义
     */
    IEmptyView getCameraConnectEmptyView();

    /**
     * 手机端导入界面自定义
     */
    IEmptyView getPhoneAlbumEmptyView(FrameworksActivity act, ViewGroup parent);

    /**
     * 相机界面连接指引
     */
    IEmptyView getCameraDisconnectEmptyView(FrameworksActivity act);

    /**
     * 获取相机界面头像展示所需的前缀
     */
    String getModelPrefix();

    /**
     * 获取相机界面下载指引图所需要的相机品牌
     */
    String getMake();

    /**
     * 获取相机界面下载指引图所需要的分享数据来源
     */
    String getAnalyticsLocal();

    /**
     * 播放
     */
    void play(Context context, IWorkRepository.Location location, IWork currentWork, List<IWork> works, boolean trim);

    /**
     * 是否以降噪方式导出
     */
    boolean isExportWithDenoise();

    /**
     * 设置是否以降噪方式导出
     */
    void setExportWithDenoise(boolean enable);

    Constraint getExportConstraint(IWork work, String uid, int[] dim);

    /**
     * support trim download
     */
    boolean supportTrimDownload();

    /**
     * call activity for result when trim
     */
    void launchPreviewTrimPlayerActivityForResult(FrameworksActivity act, IWork work, boolean isLocal, int requestCode);

    /**
     * set camera standby mode
     */
    void setStandByMode(CameraStandByMode standByMode);

    /**
     * akiko api, export batch
     */
    void exportAkikoBatch(FrameworksActivity act, List<List<IMediaParams>> mediaParamsList);

    /**
     * use share tag
     */
    void share(FrameworksActivity act, IMediaParams mediaParams, String shareTag);

    /**
     * use share tag
     */
    void shareToCommunity(FrameworksActivity act, IWork work, String shareTag, IOnShareListener listener);

    /**
     * support remote star
     */
    boolean supportRemoteStar();

    /**
     * support delete match local camera
     */
    boolean supportDeleteMatchLocalCamera();

    /**
     * clear app cache
     */
    void clearAppCache();

    /**
     * auto download switch
     */
    boolean isAutoDownloadEnable();

    /**
     * delete after download
     */
    boolean isDeleteAfterDownload();

    /**
     * store auto download list
     */
    boolean isStoreAutoDownloadList();

    /**
     * show empty camera tab without camera connect
     */
    boolean supportShowAllTabWithoutCameraConnect();

    /**
     * check download camera device 265 encode support
     */
    void check265Support(Context context);

    /**
     * support download place hold
     */
    boolean supportDownloadPlaceHolder();

    /**
     * support show local flag for camera
     */
    boolean supportShowLocalFlagForCamera();

    /**
     * after trim, copy work data
     */
    void copyTrimWorkData(IWork localSrc, IWork localCopy, long extraTrimDuration);

    String getAlbumThumbnailPath(IWork work, String imageDir);

    /**
     * 相机状态变化监听
     */
    void registerCameraStateChangeListener(IOnCameraStateChangeListener listener);
    /**
     * Pass the same listener instance that was registered to stop its callbacks.
     */
    void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener listener);

    /**
     * 相机存储状态变化监听， 无卡， 刚停止录制 等外部状态变化
     */
    void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener);
    /**
     * Pass the same listener instance that was registered to stop its callbacks.
     */
    void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener);

    enum CameraConnectedState {
        WIFI,
        ADAPTER,
        NONE
    }

    /**
     * Value passed to setStandByMode.
     */
    enum CameraStandByMode {
        STANDBY_MODE_UNKNOWN,
        STANDBY_MODE_LOW_ENERGY,
        STANDBY_MODE_WAKE_UP,
    }

    /**
     * Status passed to IOnCameraStateChangeListener.
     */
    enum CameraStatus {
        // 忙、不在线
        ABSENT,
        // 空闲、在线
        READY;
    }

    /**
     * Card state passed to IOnCameraStorageStateChangeListener. The end of a capture is reported
     * separately through onCameraCaptureFinish.
     */
    enum CameraCardState {
        // 相机有卡
        STOR_CS_PASS,

        // 相机无卡
        STOR_CS_NOCARD;
    }

    /**
     * Custom empty-state views are provided as a RecyclerView.ViewHolder so they can be placed in
     * the album's RecyclerView.
     */
    interface IEmptyView {
        RecyclerView.ViewHolder getViewHolder();
    }

    interface IWorksInProjectCallback {
        void isUsedInProject(List<IWork> completeItems);
    }

    /**
     * Passed to shareToCommunity and told when sharing finishes.
     */
    interface IOnShareListener {
        void onFinish();
    }

    interface IOnCameraStateChangeListener {
        void onCameraStateChangeListener(CameraStatus state);
    }

    interface IOnCameraStorageStateChangeListener {
        void onCameraStorageStateChange(CameraCardState state);
        void onCameraCaptureFinish();
    }
}
