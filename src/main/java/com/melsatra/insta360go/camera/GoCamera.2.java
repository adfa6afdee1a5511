package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.utils.OptionsHelper;
import com.melsatra.insta360go.statistic.camera.GoCameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 相机实例
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    // function modes whose photo options are synced, in request order
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[] {6, 8, 3, 7, 10, 4, 2, 11, 0};
    // timelapse modes whose options are synced, in request order
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[] {1, 2, 3, 4};

    // one-sdk
    private OneCamera mOneCamera = null;

    // camera connect
    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING,
    }
    /**
     * Volatile because async results compare against the status, which each transition replaces.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    public enum ConnectMethod {
        NONE,
        WIFI_AP,
        WIFI_P2P,
        ADAPTER,
    }
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    // camera working status
    private ICamera.CameraWorkingType mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
    private ICamera.CameraWorkingStatus mCameraWorkingStatus = ICamera.CameraWorkingStatus.IDLE;

    // working type reported with the last status change callback
    private ICamera.CameraWorkingType mChangedCameraWorkingType = ICamera.CameraWorkingType.IDLE;

    // camera check result
    private List<GoCameraCheck> mCameraCheckList;
    private int mCameraCheckIndex;
    /**
     * This value stands for "no check result yet". doCameraCheck restores it before each step.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;

    // time counter
    private long mTimeCounterInMillis = 0;
    private int mIntervalShootingCount = 0;
    private long mLastCountTime = 0;

    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;

    private boolean mIsSyncedOptions = false;
    private boolean mIsSyncedPhotoOptions = false;
    private boolean mIsSyncedTimelapseOptions = false;
    private boolean mIsSyncedCameraStatus = false;

    private boolean nOnBatteryLevelChanged = false;

    // go camera callback
    private IGoCameraStatusChangeCallback mGoCameraCallback = null;
    /**
     * Maps each request id returned by the OneCamera async calls to the callback waiting for that
     * result.
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();

    // main thread handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errCode, Options options);
    }

    private interface IGoCameraGetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetPhotoOptionsComplete(int errCode, PhotoOptions optionsInfo);
    }

    private interface IGoCameraGetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetTimeLapseOptionsComplete(int errCode, TimelapseOptionsInfo timelapseOptionsInfo);
    }

    private interface IGoCameraCheckAuthorizationCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraCheckAuthorizationCompleteCallback(int errCode, int authResult);
    }

    private void syncCameraOptions() {
        if (!isUsbAttached()) {
            return;
        }

        // 获取完整配置信息
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IGoCameraGetOptionsCompleteCallback() {

            @Override
            public void onGoCameraGetOptionsComplete(int errCode, Options options) {
                sLogger.fd("syncCamera, get all options async result error code: " + errCode);
                if (errCode == 0) {
                    for (String option : OptionsHelper.getAllOptions()) {
                        OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, option);
                    }
                    // The result is merged even after the status has left SYNCING, but the flag
                    // and the completion check only count while syncing. A late reply after an
                    // error or close therefore cannot move the status forward.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    // Any failed request ends the whole sync. The replies to the other chains that
                    // arrive afterwards find the status no longer SYNCING and are ignored.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });

        // 获取相机可支持工作模式下的配置信息
        final Integer[] index = {0};
        // Photo options are fetched one mode at a time. Each success sends the request for the
        // next mode in SUPPORTED_FUNCTION_MODE and registers this same callback under the new
        // request id. The one-element array works as a mutable counter that the anonymous class
        // can update.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), new IGoCameraGetPhotoOptionsCompleteCallback() {
            @Override
            public void onGoCameraGetPhotoOptionsComplete(int errCode, PhotoOptions photoOptionsInfo) {
                sLogger.fd("syncCamera, get photo options async result error code: " + errCode +
                        ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);
                if (errCode == 0) {
                    mOptionsSet.setPhotoOptions(SUPPORTED_FUNCTION_MODE[index[0]], photoOptionsInfo);
                    index[0]++;
                    if (index[0] < SUPPORTED_FUNCTION_MODE.length) {
                        // Each further request replaces the map entry under its own id, so at most
                        // one photo-options request is outstanding at any time.
                        mGoCameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), this);
                    } else if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedPhotoOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });

        // 获取相机延时摄影信息
        final Integer[] index2 = {0};
        // Same sequential scheme as the photo options, walking SUPPORTED_TIMELAPSE_MODE with its
        // own counter. These three chains run in parallel, and none of them waits for the others.
        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
        getTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions), new IGoCameraGetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onGoCameraGetTimeLapseOptionsComplete(int errCode, TimelapseOptionsInfo timelapseOptionsInfo) {
                sLogger.fd("syncCamera, get time lapse video options async result error code: " + errCode +
                        ", timelapseMode: " + SUPPORTED_TIMELAPSE_MODE[index2[0]]);
                if (errCode == 0) {
                    mOptionsSet.setTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[index2[0]], timelapseOptionsInfo);
                    index2[0]++;
                    if (index2[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
                        getTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
                        mGoCameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions), this);
                    } else if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedTimelapseOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });
    }

    private void syncCameraCaptureStatus(CameraCaptureStatus mCameraCaptureStatus) {
        switch (mCameraCaptureStatus.state) {
            case 0:
                if (mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
                    // The type is kept so the callback can still see which capture just ended
                    // after the fields are reset to IDLE.
                    CameraWorkingType type = mCameraWorkingType;    // backup
                    mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;
                    if (mGoCameraCallback != null) {
                        mChangedCameraWorkingType = type;   // set backup
                        mGoCameraCallback.onGoCameraStatusChange();
                    } else {
                        // With no listener attached, the stop is still reported through an event.
                        sendCameraStopCaptureWithoutListenerEvent();
                    }
                    // The counters and the timer are reset only on a real transition to idle. A
                    // repeated state 0 while already idle changes nothing.
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;
                    mHandler.removeCallbacks(mTimeCounterRunnable);
                }
                break;
            case 1:
                mCameraWorkingType = ICamera.CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // capture_time arrives in seconds and the counter keeps milliseconds, e.g. 12
                // becomes 12000. The timer first ticks 250 ms later.
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.NORMAL_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 2:
                mCameraWorkingType = ICamera.CameraWorkingType.TIMELAPSE_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.TIMELAPSE_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 4:
                mCameraWorkingType = ICamera.CameraWorkingType.CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.CAPTURE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 5:
                mCameraWorkingType = ICamera.CameraWorkingType.HDR_CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.HDR_CAPTURE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 3:
                mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_SHOOTING;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // In interval shooting, capture_time is stored as a shot count, not a duration,
                // and no timer is posted.
                mIntervalShootingCount = mCameraCaptureStatus.capture_time;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_SHOOTING;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 7:
                mCameraWorkingType = ICamera.CameraWorkingType.BULLET_TIME;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.BULLET_TIME;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 11:
                mCameraWorkingType = ICamera.CameraWorkingType.STATIC_TIMELAPSE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.STATIC_TIMELAPSE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 12:
                mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            // Unlisted states leave the working type and status unchanged and send no callback.
            default:
                break;
        }
    }

    private void checkIsGetAllOptions() {
        if (mCameraStatus != CameraStatus.SYNCING) {
            return;
        }
        // Called after each of the four sync flags is set. It proceeds only once all four are
        // true. The status change at the end, to READY or to CHECKING, is what stops a later call
        // from repeating this block.
        if (mIsSyncedOptions && mIsSyncedPhotoOptions && mIsSyncedTimelapseOptions &&
                mIsSyncedCameraStatus) {
            sLogger.fd("onOpenComplete, checkIsGetAllOptions passed");

            // The camera clock is set in whole seconds with the phone's default time zone, e.g.
            // 1700000000123 ms is sent as 1700000000.
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            mOneCamera.setSupportStreaming(false);

            nOnBatteryLevelChanged = true;

            if (mGoCameraCallback != null) {
                mGoCameraCallback.onGoCameraStatusChange();
            }
            mCameraCheckIndex = 0;
            // Arrays.asList gives a fixed-size list. The checks run in this order, one index at a
            // time.
            mCameraCheckList = Arrays.asList(
                    new GoCameraCheckActivation(this)
            );
            sLogger.fd("start camera check");
            // Over WIFI_AP the check list is built but never run, and the camera goes straight to
            // READY.
            if (mConnectMethod == ConnectMethod.WIFI_AP) {
                if (getInstance().getActiveTime() < 0) {
                    // 统计未激活相机的连接情况
                    GoUmengAnalytics.countActivateNotYet(getInstance().getConnectMethod().name());
                }
                GoCameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);
            } else {
                // 相机检查
                doCameraCheck(false);
            }
        }
    }

    private void checkAuthorization() {
        sLogger.fd("checkAuthorization");
        if (mCameraStatus != CameraStatus.OPENING) {
            return;
        }

        // The status moves to AUTHORIZATION before the request is sent, so cancelAuthorization can
        // act if the reply fails.
        changeCameraStatus(CameraStatus.AUTHORIZATION);
        CheckAuthorization cmd = new CheckAuthorization();
        cmd.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
        mGoCameraBaseCallbackHashMap.put(mOneCamera.checkAuthorization(cmd), new IGoCameraCheckAuthorizationCompleteCallback() {

            @Override
            public void onGoCameraCheckAuthorizationCompleteCallback(int errCode, int authResult) {
                // A transport error and a nonzero authResult are handled alike: cancel, report the
                // failure and close the camera.
                if (errCode == 0) {
                    if (authResult == 0) {
                        syncCamera();
                    } else {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                        // This must run before the ERROR change, because cancelAuthorization does
                        // nothing unless the status is still AUTHORIZATION.
                        cancelAuthorization();
                        changeCameraStatus(CameraStatus.ERROR, -14022);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                } else {
                    GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                    cancelAuthorization();
                    changeCameraStatus(CameraStatus.ERROR, -14022);
                    // 发生错误需要关闭相机
                    closeCamera();
                }
            }
        });
    }

    private void cancelAuthorization() {
        sLogger.fd("cancelAuthorization");
        if (mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }
        mOneCamera.cancelAuthorization();
    }

    // silent is passed on to each check's startCheck
    public void doCameraCheck(boolean silent) {
        // The first call promotes SYNCING to CHECKING. Later calls from CHECKING rerun the check
        // at the current index, which is how a failed step is retried.
        if (mCameraStatus == CameraStatus.SYNCING) {
            changeCameraStatus(CameraStatus.CHECKING);
        }
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        // The code is set to the pending value until the running check reports success, which sets
        // 0, or failure, which sets its own codes.
        mCameraCheckErrorCode = -14033;
        mCameraCheckSubErrorCode = -14033;
        nextCheck(silent);
    }

    private void nextCheck(boolean silent) {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        // Once every check has passed, further calls do nothing.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckList.get(mCameraCheckIndex).startCheck(silent);
    }

    @Override
    public void onCheckSuccess() {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
        // The index only advances on success. A failure leaves it on the same step.
        mCameraCheckIndex++;
        // The authorization id is stored only after the last check passes.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            if (mCameraStatus == CameraStatus.CHECKING) {
                GoCameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);
                setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
            }
        } else {
            // Every later step starts with silent set to false, whatever the first call passed.
            doCameraCheck(false);
        }
    }

    @Override
    public void onCheckFail(int error_code, int sub_error_code) {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        // The status stays CHECKING after a failure. Nothing advances until doCameraCheck is
        // called again.
        mCameraCheckErrorCode = error_code;
        mCameraCheckSubErrorCode = sub_error_code;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
    }

    /**
     * Returns null before the checks are built and after all of them have passed.
     */
    public GoCameraCheck getCameraCheckStep() {
        if (mCameraCheckList != null && !mCameraCheckList.isEmpty() &&
                mCameraCheckIndex < mCameraCheckList.size()) {
            return mCameraCheckList.get(mCameraCheckIndex);
        }
        return null;
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }
}
