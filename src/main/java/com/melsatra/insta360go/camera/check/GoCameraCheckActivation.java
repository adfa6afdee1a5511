/*
 * Checks whether a connected camera has an activation time and, when asked to repair, sends an
 * activation request to the server to restore it. The interface entry startCheck(BaseCamera,
 * ICheckCallback) stores the camera and callback, so startCheck(boolean) must only run after it.
 * Each outcome is posted on EventBus as a CameraCheckResultEvent whose source is this check, and
 * subscribers read the codes through the getters. The callback hears only about success, and the
 * server reply is handled on the Android main thread.
 */
package com.melsatra.insta360go.camera.check;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.camera.check.ICheckCallback;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.camera.event.CameraCheckResultEvent;
import com.melsatra.insta360go.camera.request.GoCameraRequest;
import com.melsatra.insta360go.camera.request.data.ActivateResultData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Check whether device is activated or not.
 */
public class GoCameraCheckActivation implements ICameraCheck {

    private final static Logger sLogger = Logger.getLogger(GoCameraCheckActivation.class);

    /**
     * Server error code that onApiError treats as success, but only when it comes with error data
     * holding the existing activation time.
     */
    private static final int INSTA_SERVER_DEVICE_ACTIVATE_ALREADY_ACTIVATED = 3002;

    private BaseCamera mBaseCamera;

    private ICheckCallback mCheckCallback;

    /**
     * Both codes are 0 after a success; failures fill them before the event is posted, so a
     * subscriber reading the getters sees the current result.
     */
    private int mErrorCode = 0;
    private int mSubErrorCode = 0;

    /**
     * Runs the check without repair (tryFix false), so this path never sends a network request.
     */
    @Override
    public void startCheck(BaseCamera baseCamera, ICheckCallback callback) {
        mBaseCamera = baseCamera;
        mCheckCallback = callback;

        // start check
        startCheck(false);
    }

    /**
     * An active time of zero or less counts as lost activation; for example 0 with tryFix false
     * sets -14001/-9999 and posts the event at once, while tryFix true sends the activation
     * request and the result arrives later. The codes are cleared first so earlier values do not
     * remain while that request is pending.
     */
    public void startCheck(boolean tryFix) {
        sLogger.d("startCheck, active time is " + mBaseCamera.getActiveTime());
        mErrorCode = 0;
        mSubErrorCode = 0;
        // check activation info
        if (mBaseCamera.getActiveTime() <= 0) {
            // lost activation
            if (tryFix) {
                sLogger.d("check fail (foreground check)");
                // try fix if failed
                onLostActivationInfo();
            } else {
                // report error
                sLogger.d("check fail (not foreground check)");
                onCheckFail(-14001, -9999);
            }
            return;
        }
        // active time is ok
        sLogger.d("check success");
        onCheckSuccess();
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSubErrorCode() {
        return mSubErrorCode;
    }

    /**
     * Does not call the callback; failure is reported only through the posted event and the stored
     * codes.
     */
    private void onCheckFail(int errorCode, int subErrorCode) {
        mErrorCode = errorCode;
        mSubErrorCode = subErrorCode;
        // post event
        EventBus.getDefault().post(new CameraCheckResultEvent(-101, this));
    }

    /**
     * The event is posted before the callback runs, so event subscribers see the result first.
     */
    private void onCheckSuccess() {
        mErrorCode = 0;
        mSubErrorCode = 0;
        // post event
        EventBus.getDefault().post(new CameraCheckResultEvent(-101, this));
        // inform callback
        mCheckCallback.onCheckSuccess();
    }

    /**
     * Sends the camera serial with "go" to the activation request; the reply is observed on the
     * main thread, so the camera and the callback are updated there.
     */
    private void onLostActivationInfo() {
        sLogger.d("activate one camera serial: " + mBaseCamera.getSerial());
        RxNetworkHelper.pack(
                GoCameraRequest.activate(mBaseCamera.getSerial(), "go"), ActivateResultData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {

                    @Override
                    public void onApiSuccess(ActivateResultData result) {
                        // The success reply carries its time in create_timestamp, while the
                        // already-activated branch below reads create_time from the error data.
                        sLogger.d("try fix: success, active time is set to: " + result.create_timestamp);
                        mBaseCamera.setActiveTime(result.create_timestamp);
                        onCheckSuccess();
                        GoUmengAnalytics.countActivateSuccess(mBaseCamera.getConnectType().name());
                    }

                    @Override
                    public void onApiError(InstaApiError e) {
                        // Already-activated with data is handled as a repair that succeeded: the
                        // error data is parsed into ActivateResultData and its time is stored on
                        // the camera.
                        if (e.errorCode == INSTA_SERVER_DEVICE_ACTIVATE_ALREADY_ACTIVATED && e.errorData != null) {
                            // try fix success
                            sLogger.d("try fix: already activated");
                            // parse active time
                            ActivateResultData resultData = new ActivateResultData(e.errorData);
                            // save active time to BaseCamera
                            sLogger.d("try fix: active time is reset to: " + resultData.create_time);
                            mBaseCamera.setActiveTime(resultData.create_time);
                            // inform change
                            onCheckSuccess();
                        } else {
                            // try fix failed, report error
                            sLogger.d("try fix: fail, " + e.errorMsg);
                            onCheckFail(-14001, e.errorCode);
                        }
                        // Runs for both branches, so an already-activated reply is also counted as
                        // a failed activation in analytics.
                        GoUmengAnalytics.countActivateFailed(mBaseCamera.getConnectType().name(), e.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // Covers errors that do not come as an API error reply; they use sub code
                        // -9998, which sets them apart from the -9999 of a check without repair.
                        e.printStackTrace();
                        // try fix failed, report error
                        sLogger.d("try fix: plain error");
                        onCheckFail(-14001, -9998);
                        GoUmengAnalytics.countActivateFailed(mBaseCamera.getConnectType().name(), -9998);
                    }

                });
    }
}
