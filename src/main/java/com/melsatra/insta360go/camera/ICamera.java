package com.melsatra.insta360go.camera;

import com.melsatra.insta360go.camera.settings.TimeLapseParams;

/**
 * 获取属性时为从相机中获取到的属性值，设置属性时为将要修改的相机属性
 */
@SuppressWarnings("unused")
public interface ICamera {

    /**
     * 开始修改属性
     */
    void beginOptionsTransaction();

    /**
     * 结束修改属性并提交修改
     */
    void commitOptionsTransaction();

    /**
     * 获取相机工作状态
     *
     * @return 相机工作状态
     */
    CameraWorkingStatus getCameraWorkingStatus();

    /**
     * 获取相机工作类型
     *
     * @return 相机工作类型
     */
    CameraWorkingType getCameraWorkingType();

    /**
     * 获取持续开机时间
     *
     * @return 持续开机时长
     */
    long getActiveTime();

    /**
     * 获取相机正在工作时发生的错误码
     */
    int getCameraWorkingErrorCode();

    /**
     * 获取正在变更中的工作类型
     *
     * @return changed camera working type
     */
    CameraWorkingType getChangedCameraWorkingType();

    /**
     * 相机提示停止Record后获取内部错误码
     *
     * @return inner record stopping error code
     */
    int getInnerRecordStopErrorCode();

    /**
     * 通知内部Record已停止
     */
    boolean onInnerRecordStopped();

    /**
     * 判断是否正在拍照
     */
    boolean isCapturing();

    /**
     * 判断相机是否正在工作
     *
     * @return true表示相机正在工作
     * false表示相机处于闲置状态
     */
    boolean isCameraWorking();

    /**
     * 获取相机SN值
     *
     * @return 相机SN值
     */
    String getSerial();

    /**
     * 获取相机CPU版本号
     *
     * @return 相机CPU版本号
     */
    String getFWVersion();

    /**
     * 获取相机电池百分比
     *
     * @return 电池百分比
     */
    int getBatteryLevel();

    /**
     * 判断相机是否正在充电
     *
     * @return true 表示正在充电
     */
    boolean isCharging();

    /**
     * 获取相机存储卡状态
     *
     * @return 存储卡状态
     */
    int getStorageCardState();

    /**
     * 获取相机存储卡剩余空间（KB）
     *
     * @return 存储卡剩余空间
     */
    long getStorageFreeSpace();

    /**
     * 获取相机存储卡总空间（KB）
     *
     * @return 存储卡总空间
     */
    long getStorageTotalSpace();

    /**
     * 格式化相机存储卡
     *
     * @param callback 回调接口
     */
    void formatStorage(ICameraFormatStorageCallback callback);

    /**
     * 格式化存储卡回调接口
     */
    interface ICameraFormatStorageCallback {
        /**
         * Receives the result of formatStorage as a plain int code; this interface gives the
         * values no meaning.
         */
        void onFormatStorageResult(int state);
    }

    /**
     * 获取相机当前静音状态
     *
     * @return true 为静音 false 为非静音
     */
    boolean isMute();

    /**
     * 设置相机静音状态
     *
     * @param mute true 为静音 false 为非静音
     */
    void setMute(boolean mute);

    /**
     * 设置点击按键模式
     *
     * @param type int 按键类型, 长按 双击等
     */
    void setBtnClickMode(int type);

    /**
     * 获取单击模式
     */
    int getBtnClickMode();

    /**
     * 设置双击按键模式
     *
     * @param type int 按键类型, 长按 双击等
     */
    void setBtnDoubleClickMode(int type);

    /**
     * 获取双击模式
     */
    int getBtnDoubleClickMode();

    /**
     * 设置三击按键模式
     *
     * @param type int 按键类型, 长按 双击等
     */
    void setBtnTripleClickMode(int type);

    /**
     * 获取三击模式
     */
    int getBtnTripleClickMode();

    /**
     * 设置长按按键模式
     *
     * @param type int 按键类型, 长按 双击等
     */
    void setBtnPressMode(int type);

    /**
     * 获取长按模式
     */
    int getBtnPressMode();

    /**
     * 设置开机点击按键模式
     *
     * @param type int 按键类型, 长按 双击等
     */
    void setBtnShutdownClickMode(int type);

    /**
     * 获取开机点击模式
     */
    int getBtnShutdownClickMode();

    /**
     * 获取录制时长，单位：毫秒
     *
     * @return 录制时长
     */
    long getRecordTimeMillis();

    /**
     * 设置持续开机时间
     *
     * @param activeTime 持续开启时长
     */
    void setActiveTime(long activeTime);

    /**
     * 获取 拍照和录制 文件存储路径
     *
     * @return path
     */
    String getOriginalOffset();

    /**
     * 设置 拍照和录制 文件存储路径
     *
     * @param originalOffset 文件存储路径
     */
    void setOriginalOffset(String originalOffset);

    /**
     * 获取回放目录
     *
     * @return mediaOffset
     */
    String getMediaOffset();

    /**
     * 设置媒体资源存储路径
     *
     * @param mediaOffset 拷贝的媒体资源存储路径
     */
    void setMediaOffset(String mediaOffset);

    /**
     * 获取录像时长，单位：秒
     *
     * @param captureMode 拍摄模式
     * @return 录像时长
     */
    int getRecordDurationS(int captureMode);

    /**
     * 设置录像时长，单位：秒
     *
     * @param captureMode 拍摄模式
     * @param durationS   录像时长
     */
    void setRecordDurationS(int captureMode, int durationS);

    /**
     * 获取延时拍录影参数
     *
     * @param captureMode 拍摄模式
     * @return 延时拍录影参数
     */
    TimeLapseParams getTimelapseParams(int captureMode);

    /**
     * 设置延时拍录影参数
     *
     * @param captureMode    拍摄模式
     * @param timeLapseParam 延时拍影像参数
     */
    void setTimelapseParams(int captureMode, TimeLapseParams timeLapseParam);

    /**
     * 获取延时拍照已拍摄张数
     *
     * @return 拍摄张数
     */
    int getIntervalShootingCount();

    /**
     * 判断相机是否就绪
     *
     * @return true 表示相机已就绪
     */
    boolean isReady();

    /**
     * 设置曝光补偿
     *
     * @param captureMode 拍摄模式
     * @param value       补偿的EV
     */
    void setExposureEV(int captureMode, int value);

    /**
     * 获取曝光补偿
     *
     * @param captureMode 拍摄模式
     */
    int getExposureEV(int captureMode);

    /**
     * 设置是否输出log
     *
     * @param captureMode 拍摄模式
     * @param isLog       是否设置
     */
    void setLog(int captureMode, boolean isLog);

    /**
     * 获取是否输出log
     *
     * @param captureMode 拍摄模式
     */
    boolean getIsLog(int captureMode);

    /**
     * 设置是否输出raw
     *
     * @param captureMode 拍摄模式
     * @param isRaw       是否设置
     */
    void setRaw(int captureMode, boolean isRaw);

    /**
     * 获取是否输出raw
     *
     * @param captureMode 拍摄模式
     */
    boolean getIsRaw(int captureMode);

    /**
     * 获取抗闪烁频率
     *
     * @param captureMode 拍摄模式
     */
    public int getFlicker(int captureMode);

    /**
     * 设置抗闪烁频率
     *
     * @param captureMode 拍摄模式
     * @param flicker     抗闪烁频率
     */
    public void setFlicker(int captureMode, int flicker);

    /**
     * 获取拍照倒计时
     *
     * @param captureMode 拍摄模式
     */
    public int getPhotoSelfTimer(int captureMode);

    /**
     * 设置拍照倒计时
     *
     * @param captureMode 拍摄模式
     * @param countDown   时间间隔
     */
    public void setPhotoSelfTimer(int captureMode, int countDown);

    /**
     * 开始录制
     */
    void startRecord();

    /**
     * 停止录制
     *
     * @param callback 回调
     */
    void stopRecord(byte[] callback);

    /**
     * 开始延时拍录影，使用延时拍参数
     */
    void startTimelapseRecord();

    /**
     * 结束延时拍录影
     *
     * @param callback 回调
     */
    void stopTimelapseRecord(byte[] callback);

    /**
     * 开始延时摄影
     */
    void startIntervalShooting(byte[] callback);

    /**
     * 停止延时摄影
     */
    void stopIntervalShooting();

    /**
     * 是否是延时摄影
     *
     * @return true 表示处于延时摄影
     */
    boolean isIntervalShooting();

    /**
     * 开始拍照
     */
    void startCapture(int imageCount, byte[] callback);

    /**
     * 开始开机自动录像
     */
    void startStaticTimelapse();

    /**
     * 是否是开机自动录像
     *
     * @return true 表示处于开机自动录像
     */
    boolean isStaticTimelapseRecording();

    /**
     * 结束开机自动录像
     *
     * @param callback 回调
     */
    void stopStaticTimelapse(byte[] callback);

    /**
     * 开始HDR拍照
     *
     * @param callback 回调
     */
    void startHDRCapture(int[] exposureSettings, byte[] callback);

    /**
     * 得到普通拍照的文件路径
     */
    String getCapturePath();

    /**
     * 得到HDR拍照的文件路径
     */
    String[] getHDRCapturePaths();

    /**
     * 开始子弹时间拍照
     */
    void startBulletTime();

    /**
     * 结束子弹时间拍照
     *
     * @param callback 回调
     */
    void stopBulletTime(byte[] callback);

    /**
     * 是否是HDR拍照
     *
     * @return true 表示处于HDR拍照
     */
    boolean isHDRCapturing();

    /**
     * 启动间隔录像
     *
     * @param callback 回调
     */
    void startIntervalRecord(byte[] callback);

    /**
     * 结束间隔录像
     */
    void stopIntervalRecord();

    /**
     * 是否是子弹时间拍照
     *
     * @return true 表示处于子弹时间拍照
     */
    boolean isBulletTimeRecording();

    /**
     * 是否是间隔录像
     *
     * @return true 表示处于间隔录像
     */
    boolean isIntervalRecording();

    /**
     * 是否是录制
     *
     * @return true 表示处于录制
     */
    boolean isNormalRecording();

    /**
     * 是否是延时拍录影
     *
     * @return true 表示处于延时拍录影
     */
    boolean isTimelapseRecording();

    /**
     * 相机工作状态
     */
    enum CameraWorkingStatus {
        /**
         * The constants are declared in lifecycle order, with STARTING and STOPPING as the
         * transitional steps. ordinal() and compareTo follow this order, so adding or reordering
         * values changes both.
         */
        IDLE, STARTING, WORKING, STOPPING,
    }

    /**
     * 相机工作类型
     */
    enum CameraWorkingType {
        /**
         * Also the return type of getChangedCameraWorkingType, which reports the type a change is
         * heading to. Each non-IDLE value shares its name with a start method and an is-query in
         * this interface.
         */
        IDLE,
        /**
         * CAPTURE and HDR_CAPTURE have start methods but no stop method here. Every other working
         * type has a matching stop call.
         */
        CAPTURE,
        HDR_CAPTURE,
        INTERVAL_SHOOTING,
        NORMAL_RECORD,
        TIMELAPSE_RECORD,
        BULLET_TIME,
        STATIC_TIMELAPSE,
        INTERVAL_RECORD,
    }

}
