package com.melsatra.insta360go.camera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.settings.CameraStreamResolution;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Wraps a OneCamera and keeps a local copy of its options in mOptionsSet. Setters update that copy
 * at once, send the change asynchronously and roll the copy back if the camera reports a non-zero
 * error code.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    public enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER,
    }

    public enum PreviewStatus {
        CLOSED, OPENING, OPENED,
    }

    public enum CameraStatus {
        ABSENT, PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING,
    }

    private OneCamera mOneCamera = null;

    /**
     * Volatile because the status is read from other threads; the other state fields are not.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;

    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;

    private CameraStreamResolution mCameraStreamResolution = null;

    private RenderMode mRenderMode = null;

    /**
     * Starts at -1, as does mPreviewNum below.
     */
    private int mAudioCodec = -1;

    private int mPreviewNum = -1;

    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    /**
     * Photo options staged during a transaction, keyed by function mode. The timelapse map below
     * is keyed by timelapse mode.
     */
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<Integer, TimelapseOptionsInfo> mTransactionTimelapseOptionsMap = new HashMap<>();

    /**
     * Holds the tunnel port once it has been read; null means it has not been read yet.
     */
    private Integer mPortCache = null;

    /**
     * 获取相机是否开启可用
     *
     * @return true表示相机正常打开，false表示相机不在线不可用
     */
    public boolean isOpened() {
        // True from OPENING through ERROR; only ABSENT, PLUGIN and CLOSING count as not opened.
        return mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING;
    }

    /**
     * 查询相机是否已插入
     */
    public boolean isUsbAttached() {
        // Narrower than isOpened: OPENING and ERROR are excluded, so this holds only once the
        // camera is talking to the app.
        return mCameraStatus == CameraStatus.AUTHORIZATION || mCameraStatus == CameraStatus.SYNCING || mCameraStatus == CameraStatus.CHECKING || mCameraStatus == CameraStatus.READY;
    }

    /**
     * 查询相机是否已插入
     */
    public boolean isPlugin() {
        // Also true while CLOSING.
        return mCameraStatus != CameraStatus.ABSENT;
    }

    /**
     * 查询相机是否在工作中
     */
    @Override
    public boolean isCameraWorking() {
        return mCameraWorkingStatus == CameraWorkingStatus.STARTING || mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    /**
     * 获取相机状态
     */
    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    /**
     * 获取当前相机连接方式
     */
    public ConnectMethod getConnectMethod() {
        return mConnectMethod;
    }

    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }

    public int getAudioCodec() {
        return mAudioCodec;
    }

    public int getPreviewNum() {
        return mPreviewNum;
    }

    /**
     * 获取预览 RenderMode
     */
    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    /**
     * 设置预览 RenderMode
     */
    public void setRenderMode(RenderMode renderMode) {
        // When the camera is not ready the call is dropped and mRenderMode keeps its old value.
        if (!isReady()) return;

        mRenderMode = renderMode;
        mOneCamera.switchRenderMode(renderMode);
    }

    /**
     * 设置 Camera Surface 用来显示画面
     */
    public void setCameraSurface(Object object) {
        if (!isReady()) return;

        mOneCamera.setSurface(object);
    }

    /**
     * 设置 Camera Surface 用来显示画面
     */
    public void setCameraSurface(Object surface, Object extraSurface) {
        if (!isReady()) return;

        mOneCamera.setSurface(surface, extraSurface);
    }

    /**
     * 释放 Camera Surface
     */
    public void releaseSurface() {
        // Clears both the single and the dual surface binding. There is no readiness check, so
        // this also runs while the camera is closing.
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }

    /**
     * 预览开启时获取最新的 IDR 帧，否则返回 null
     */
    public OneLatestIDR getLatestIDRFrame() {
        // Returns null unless the camera is ready and the preview has fully opened; OPENING is not
        // enough.
        if (isReady() && mPreviewStatus == PreviewStatus.OPENED) {
            return mOneCamera.getLatestIDRFrame();
        }
        return null;
    }

    /**
     * 获取媒体文件偏移角
     */
    @Override
    public String getMediaOffset() {
        // Returns an empty string both when no options have been synced and when the key is
        // absent; the stored value must be a String.
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("media_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("media_offset");
        }
        return "";
    }

    /**
     * 设置媒体文件偏移角
     */
    @Override
    public void setMediaOffset(String mediaOffset) {
        setMediaOffset(mediaOffset, false);
    }

    /**
     * 设置媒体文件偏移角
     */
    public void setMediaOffset(String mediaOffset, boolean isForce) {
        if (mOptionsSet == null) return;

        String mediaOffsetOld = getMediaOffset();
        mOptionsSet.getOptionsMap().put("media_offset", mediaOffset);
        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        // Optimistic update: readers see the new value before the camera confirms it. The rollback
        // writes into whatever options set is current when the callback runs, and is skipped if it
        // has been cleared by then.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setMediaOffset errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setMediaOffset fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("media_offset", mediaOffsetOld);
                }
                sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
            }
        });
    }

    /**
     * 获取原始视频角
     */
    @Override
    public String getOriginalOffset() {
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("origin_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("origin_offset");
        }
        return "";
    }

    /**
     * 设置原始视频角
     */
    @Override
    public void setOriginalOffset(String originalOffset) {
        if (mOptionsSet == null) return;

        String originalOffsetOld = getOriginalOffset();
        mOptionsSet.getOptionsMap().put("origin_offset", originalOffset);
        Options options = new Options();
        options.setOriginOffset(originalOffset);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setOriginalOffset errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setOriginalOffset fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("origin_offset", originalOffsetOld);
                }
                sendCameraOperationFailEvent(errorCode, "setOriginalOffset fail");
            }
        });
    }

    /**
     * 获取固件版本号
     */
    @Override
    public String getFWVersion() {
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("firmwarerevision") != null) {
            return (String) mOptionsSet.getOptionsMap().get("firmwarerevision");
        }
        return "";
    }

    /**
     * 获取相机序列号
     */
    @Override
    public String getSerial() {
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("serial_number") != null) {
            return (String) mOptionsSet.getOptionsMap().get("serial_number");
        }
        return "";
    }

    /**
     * 获取相机连接不同方式时对应的请求域名
     */
    public String getCameraHost() {
        // Each host ends with a colon so the caller can append getPort(). It is null when no
        // connection method is set.
        switch (mConnectMethod) {
            case ADAPTER:
                return "http://127.0.0.1:";
            case WIFI_AP:
                return "http://192.168.42.1:";
            case WIFI_P2P:
                return "http://" + GoCameraDetector.getWifiP2pIp() + ":";
            default:
                return null;
        }
    }

    /**
     * 获取相机连接不同方式时对应的请求端口
     */
    public int getPort() {
        // The ADAPTER port is read from the camera once it is ready and kept for later calls.
        // Before that it answers 8080; every other connection method uses 80.
        switch (mConnectMethod) {
            case ADAPTER:
                if (isReady()) {
                    if (mPortCache == null) {
                        mPortCache = mOneCamera.getTunelPort();
                    }
                    return mPortCache;
                } else {
                    return 8080;
                }
            default:
                return 80;
        }
    }

    /**
     * 设置设备本地时间与时区
     */
    private void setLocalTime(long localTime, TimeZone timeZone) {
        if (mOptionsSet == null) return;

        Long localTimeOld = (Long) mOptionsSet.getOptionsMap().get("local_time");
        // The cast unboxes, so the map must already hold time_zone_seconds_from_gmt; local_time
        // may be absent and then restores as null.
        int timeZoneRawOffset = (int) mOptionsSet.getOptionsMap().get("time_zone_seconds_from_gmt");
        mOptionsSet.getOptionsMap().put("local_time", localTime);
        // The map keeps the raw offset while the camera is sent the offset in effect now. For a
        // zone at UTC+1 during daylight saving, the map gets 3600 and the camera gets 7200.
        mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", timeZone.getRawOffset() / 1000);
        Options options = new Options();
        options.setLocalTime(localTime);
        options.setTimezoneSecodeFromGMT(timeZone.getOffset(System.currentTimeMillis()) / 1000);
        // The local cache is written before the camera answers; on a non-zero error code the
        // callback puts the previous time and zone back.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setLocalTime errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setLocalTime fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("local_time", localTimeOld);
                    mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", timeZoneRawOffset);
                }
                sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
            }
        });
    }

    /**
     * 获取激活时间
     */
    @Override
    public long getActiveTime() {
        // Returns 0 when unset. setActiveTime stores a boxed long, which matches the unboxing cast
        // here.
        if (mOptionsSet == null) return 0;

        if (mOptionsSet.getOptionsMap().get("activate_time") != null) {
            return (long) mOptionsSet.getOptionsMap().get("activate_time");
        }
        return 0;
    }

    /**
     * 设置激活时间
     */
    @Override
    public void setActiveTime(long activeTime) {
        if (mOptionsSet == null) return;

        // The old value is captured before the map is overwritten so the callback can restore it.
        Long activeTimeOld = getActiveTime();
        mOptionsSet.getOptionsMap().put("activate_time", activeTime);
        Options options = new Options();
        options.setActiveTime(activeTime);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setActiveTime errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setActiveTime fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("activate_time", activeTimeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
            }
        });
    }

    /**
     * 获取相机最新陀螺仪数据
     *
     * @return 陀螺仪矩阵数据，获取失败时返回 null
     */
    @Deprecated
    public float[] getCurrentGyroMatrix() {
        // Any failure, including a null mOneCamera, yields null.
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取 Button 单击模式
     */
    @Override
    public int getBtnClickMode() {
        // Returns -1 when the options set is missing or the key is absent; the stored value must
        // be an Integer.
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-click") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-click");
        }
        return -1;
    }

    /**
     * 设置 Button 单击模式
     */
    @Override
    public void setBtnClickMode(final int mode) {
        if (mOptionsSet == null) return;

        int btnClickModeOld = getBtnClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-click", mode);
        Options options = new Options();
        options.setClickint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-click", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnClickMode fail");
            }
        });
    }

    /**
     * 获取 Button 双击模式
     */
    @Override
    public int getBtnDoubleClickMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-doubleclick") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-doubleclick");
        }
        return -1;
    }

    /**
     * 设置 Button 双击模式
     */
    @Override
    public void setBtnDoubleClickMode(final int mode) {
        if (!isReady()) return;

        int btnClickModeOld = getBtnDoubleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", mode);
        Options options = new Options();
        options.setDoubleint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnDoubleClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnDoubleClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnDoubleClickMode fail");
            }
        });
    }

    /**
     * 获取 Button 三击模式
     */
    @Override
    public int getBtnTripleClickMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-tripleclick") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-tripleclick");
        }
        return -1;
    }

    /**
     * 设置 Button 三击模式
     */
    @Override
    public void setBtnTripleClickMode(final int mode) {
        if (!isReady()) return;

        int btnClickModeOld = getBtnTripleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", mode);
        Options options = new Options();
        options.setTripleint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnTripleClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnTripleClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnTripleClickMode fail");
            }
        });
    }

    /**
     * 获取 Button 短按模式
     */
    @Override
    public int getBtnPressMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press");
        }
        return -1;
    }

    /**
     * 设置 Button 短按模式
     */
    @Override
    public void setBtnPressMode(final int mode) {
        if (!isReady()) return;

        int btnClickModeOld = getBtnPressMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", mode);
        Options options = new Options();
        options.setShutdownShortPressint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnPressMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnPressMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnPressMode fail");
            }
        });
    }

    /**
     * 获取 Button 单击关机模式
     */
    @Override
    public int getBtnShutdownClickMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click");
        }
        return -1;
    }

    /**
     * 设置 Button 单击关机模式
     */
    @Override
    public void setBtnShutdownClickMode(final int mode) {
        if (!isReady()) return;

        int btnShutdownClickModeOld = getBtnShutdownClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", mode);
        Options options = new Options();
        options.setShutdownClickint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnShutdownClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnShutdownClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", btnShutdownClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnShutdownClickMode fail");
            }
        });
    }

    /**
     * 获取是否录像静音
     */
    @Override
    public boolean isMute() {
        if (mOptionsSet == null) return false;

        if (mOptionsSet.getOptionsMap().get("mute") != null) {
            return (boolean) mOptionsSet.getOptionsMap().get("mute");
        }
        return false;
    }

    /**
     * 设置是否录像静音
     */
    @Override
    public void setMute(final boolean res) {
        if (!isReady()) return;

        // The old value is boxed here so the anonymous callback can restore it after a failure.
        Boolean isMuteOld = isMute();
        mOptionsSet.getOptionsMap().put("mute", res);
        Options options = new Options();
        options.setMute(res);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setMute fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("mute", isMuteOld);
                    }
                    sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }

    /**
     * 设置授权 ID
     */
    private void setAuthorizationID(String AuthorizationID) {
        // Gated on isUsbAttached rather than isReady, so this can be sent during AUTHORIZATION,
        // SYNCING and CHECKING.
        if (!isUsbAttached()) return;

        Options options = new Options();
        options.setAuthorizationID(AuthorizationID);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                sLogger.fd("setAuthorizationID, errorCode: " + errorCode);
            }
        });
    }

    /**
     * 设置 Wi-Fi 通道所在的国家码，并记录最后一次设置的值
     */
    public void setWifiChannelCounty(String wifiChannelCountry) {
        if (!isUsbAttached()) return;

        Options options = new Options();
        options.setWifiChannelCounty(wifiChannelCountry);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                sLogger.fd("setWifiChannelCounty, errorCode: " + errorCode);
                // The country code is saved whatever the error code, including on failure.
                SharedPreferenceUtils.setString("camera_last_set_country_code", wifiChannelCountry);
            }
        });
    }

    private interface IGoCameraSetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetOptionsComplete(int res);
    }


    /**
     * Callbacks are stored under the id returned by the matching *Async call. Each setter adds one
     * entry per request it sends.
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();

    private interface IGoCameraSetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetPhotoOptionsComplete(int res);
    }

    private interface IGoCameraSetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetTimeLapseOptionsComplete(int res);
    }

    /**
     * 开始参数事务，清空之前暂存的参数
     */
    @Override
    public void beginOptionsTransaction() {
        // Starting again discards anything staged by an earlier, uncommitted transaction.
        if (!isReady()) return;

        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }

    /**
     * 提交事务中暂存的参数，任一设置失败时重新同步相机参数
     */
    @Override
    public void commitOptionsTransaction() {
        // Does nothing outside a transaction. If the camera stops being ready before commit,
        // mIsTransaction stays true and the staged values are kept.
        if (!isReady() || !mIsTransaction) return;

        // Only one combined Options request is sent; getTransactionOptions creates it lazily, so a
        // transaction that staged no general options sends none.
        if (mTransactionOptions != null) {
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(mTransactionOptions), new IGoCameraSetOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetOptionsComplete(int res) {
                    sLogger.fd("set transaction options result, errorCode: " + res);
                    if (res != 0) {
                        // Failures are not rolled back key by key. Any failed part triggers a full
                        // option resync, so several failures can resync more than once.
                        syncCameraOptions();
                    }
                }
            });
        }
        // One request per photo function mode. Staging the same mode twice keeps only the last
        // PhotoOptions, because the map is keyed by mode.
        for (final Integer funcMode : mTransactionPhotoOptionsMap.keySet()) {
            PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int res) {
                    sLogger.fd("set transaction photo options result, errorCode: " + res + ", funcMode: " + funcMode);
                    if (res != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }
        for (final Integer timelapseMode : mTransactionTimelapseOptionsMap.keySet()) {
            TimelapseOptionsInfo timelapseOptions = mTransactionTimelapseOptionsMap.get(timelapseMode);
            // Each timelapse mode is wrapped with its mode number because the camera request takes
            // both together.
            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = timelapseMode;
            setTimelapseOptions.timelapse_options = timelapseOptions;
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions), (IGoCameraSetTimeLapseOptionsCompleteCallback) errorCode -> {
                sLogger.fd("set transaction timelapse options result, errorCode: " + errorCode + ", timelapseMode: " + timelapseMode);
                if (errorCode != 0) {
                    syncCameraOptions();
                }
            });
        }
        // Staged state is cleared right after dispatch, without waiting for results, so a new
        // transaction can begin while these requests are still pending.
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }

    /**
     * Staged general options are merged into this one object, so all of them go out in a single
     * request on commit.
     */
    private Options getTransactionOptions() {
        if (mTransactionOptions == null) mTransactionOptions = new Options();
        return mTransactionOptions;
    }
}
