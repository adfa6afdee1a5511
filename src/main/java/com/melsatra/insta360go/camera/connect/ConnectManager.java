/*
 * Decides how the app reaches a camera and reports the outcome through IConnectCallback: it
 * reports an existing USB or BLE link, starts an automatic reconnect to the last remembered
 * device, or opens the BLE scan screen. While an automatic connect runs, it keeps one snackbar per
 * activity in mInstaToastMap and animates its text with mDocCountRunnable on mHandler. Success,
 * failure, cancel and the manual-connect button all go through clearAllToast, which hides those
 * toasts and stops the animation. AutoConnectManager reports back through the IAutoConnectListener
 * methods. EventBus delivers camera status and camera check events, which hide the loading
 * indicator and show the activation dialog; the dialog is held in mPendingCheck until a live
 * screen is in front.
 */
package com.melsatra.insta360go.camera.connect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.camera.GoCameraBindNetworkManager;
import com.melsatra.insta360go.camera.GoCameraDetector;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.connect.ble.BleConnectActivity;
import com.melsatra.insta360go.camera.event.CameraCheckResultEvent;
import com.melsatra.insta360go.camera.ui.GoCaptureActivity;
import com.melsatra.insta360go.utils.DialogUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectManager implements AutoConnectManager.IAutoConnectListener {

    /**
     * Created on the first getInstance call; creating it also registers it as the auto-connect
     * listener and as an EventBus subscriber.
     */
    private static ConnectManager sInstance;
    /**
     * Set by reconnectLastDevice and cleared once the next auto-connect success or failure hands
     * it a result, so only one caller waits at a time; a later reconnectLastDevice call replaces
     * it.
     */
    private IConnectCallback mReconnectCallback;
    /**
     * Activity whose loading indicator is hidden when a camera reports READY; held softly so the
     * activity can still be reclaimed.
     */
    private SoftReference<FrameworksActivity> mShowLoadingActivity;
    /**
     * Activation check waiting for a live screen in front; null when none waits.
     */
    private GoCameraCheckActivation mPendingCheck;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler mHandler;
    /**
     * Number of trailing dots, always 0 to 3.
     */
    private int mCurDocCount;
    /**
     * Each 500 ms tick adds one dot, cycling 1, 2, 3, 0: after three ticks the text ends in "...",
     * and the fourth tick shows the bare text again. It re-posts itself, so it stops only when
     * removeCallbacks runs in clearAllToast, in a step change past CONNECT_BLE, or in a new
     * tryAutoConnect.
     */
    private Runnable mDocCountRunnable = new Runnable() {
        @Override
        public void run() {
            mCurDocCount++;
            mCurDocCount = mCurDocCount % 4;
            FrameworksStringUtils instance = FrameworksStringUtils.getInstance();
            // The base text is rebuilt from the string resource and the stored device name on
            // every tick, so dots never pile up on an older string.
            String curString = instance.getString(R.string.camera_auto_connect_camera, getLastConnectDeviceName());
            StringBuilder newString = new StringBuilder(curString);
            for (int i = 0; i < mCurDocCount; i++) {
                newString.append(".");
            }
            for (SoftReference<FrameworksActivity> activityRef : mInstaToastMap.keySet()) {
                InstaToast instaToast = mInstaToastMap.get(activityRef);
                // Entries whose activity was reclaimed are skipped here but stay in the map until
                // clearAllToast empties it.
                if (activityRef.get() != null && instaToast != null) {
                    instaToast.setInfoText(newString.toString());
                    activityRef.get().refreshToast(instaToast);
                }
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * SoftReference does not override equals, so keys compare by reference object; finding the
     * same activity needs the scan over keySet in tryAutoConnect.
     */
    private Map<SoftReference<FrameworksActivity>, InstaToast> mInstaToastMap = new HashMap<>();

    public static ConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectManager();
        }
        return sInstance;
    }

    private ConnectManager() {
        AutoConnectManager.getInstance().registerAutoConnectListener(this);
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    /**
     * The checks run in order. A USB camera with finishWhenConnected reports 0 at once; a USB
     * camera without it only shows an info toast and never calls back. A BLE camera reports 0.
     * Otherwise it auto-connects to the remembered name, or opens the scan screen when none is
     * stored. Example: no active camera and an empty stored name leads to BleConnectActivity.
     */
    public void tryConnect(FrameworksActivity frameworksActivity, boolean finishWhenConnected, IConnectCallback callback) {
        BaseCamera primaryActiveCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        if (finishWhenConnected && primaryActiveCamera != null && primaryActiveCamera.getConnectType() == BaseCamera.ConnectType.USB) {
            if (callback != null) {
                callback.onResult(0);
            }
        } else if (!finishWhenConnected && primaryActiveCamera != null && primaryActiveCamera.getConnectType() == BaseCamera.ConnectType.USB) {
            frameworksActivity.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_adapter));
        } else if (primaryActiveCamera != null && primaryActiveCamera.getConnectType() == BaseCamera.ConnectType.BLE) {
            if (callback != null) {
                callback.onResult(0);
            }
        } else {
            // TextUtils.isEmpty treats both null and "" as empty, so tryAutoConnect only sees a
            // non-empty name from here.
            if (!TextUtils.isEmpty(getLastConnectDeviceName())) {
                tryAutoConnect(frameworksActivity, finishWhenConnected, callback);
            } else {
                BleConnectActivity.launch(frameworksActivity, true, errorCode -> {
                    // When the caller asked for finishWhenConnected, code -14053 from the scan
                    // screen counts as 0; every other code passes through unchanged.
                    if (finishWhenConnected && errorCode == -14053) {
                        errorCode = 0;
                    }
                    if (callback != null) {
                        callback.onResult(errorCode);
                    }
                });
            }
        }
    }

    public void checkConnect() {
        if (GoCameraDetector.isConnectCameraWithWifiAP()) {
            // When the "setting_force_wifi_mode" preference is off, the Wi-Fi camera opens at
            // once. When it is on, the process network is bound first, and the camera opens only
            // if the bind callback returns a code other than -14050.
            if (!SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false)) {
                CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.WIFI);
            } else {
                GoCameraBindNetworkManager.getInstance().bindNetwork(retCode -> {
                    if (retCode != -14050) {
                        // Posting to the main looper makes tryOpenCamera run on the main thread,
                        // whatever thread delivers the bind callback.
                        new Handler(Looper.getMainLooper()).post(() -> CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.WIFI));
                    }
                });
                // Sent right after the bind is requested, without waiting for its result.
                GoCameraBindNetworkManager.getInstance().notifyChildProcessBind(true);
            }
        } else {
            // Without the camera's Wi-Fi, it undoes the binding in this process and the child
            // process, then destroys the Wi-Fi camera.
            GoCameraBindNetworkManager.getInstance().unbindNetwork();
            GoCameraBindNetworkManager.getInstance().notifyChildProcessBind(false);

            CameraManager.getInstance().destroyCamera(BaseCamera.ConnectType.WIFI);
        }
    }

    private void tryAutoConnect(FrameworksActivity frameworksActivity, boolean finishWhenConnected, IConnectCallback callback) {
        String lastName = getLastConnectDeviceName();
        if (lastName == null) {
            BleConnectActivity.launch(frameworksActivity);
        } else {
            // A repeat call from an activity that already shows a toast returns here, so its new
            // callback is dropped and no second toast appears.
            for (SoftReference<FrameworksActivity> activityRef : mInstaToastMap.keySet()) {
                if (activityRef.get() != null && activityRef.get() == frameworksActivity) {
                    return;
                }
            }
            SoftReference<FrameworksActivity> activityRef = new SoftReference<>(frameworksActivity);
            InstaToast instaToast = new InstaToast();
            // The caller's callback gets a result only through this toast's manual button, with
            // the same -14053 mapping as tryConnect. An automatic success or failure only clears
            // the toast.
            instaToast.setType(InstaToast.Type.Snackbar)
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.camera_auto_connect_camera, lastName))
                    .setOperationText(R.string.connect_camera_toast_manual)
                    .setOnOperationClicked(() -> {
                        clearAllToast();
                        AutoConnectManager.getInstance().cancelAutoConnect();
                        BleConnectActivity.launch(frameworksActivity, true, errorCode -> {
                            if (finishWhenConnected && errorCode == -14053) {
                                errorCode = 0;
                            }
                            if (callback != null) {
                                callback.onResult(errorCode);
                            }
                        });
                    })
                    .setOnCancelListener(() -> {
                        clearAllToast();
                        AutoConnectManager.getInstance().cancelAutoConnect();
                    });
            frameworksActivity.showToast(instaToast);
            // Restarting from zero dots, with removeCallbacks first, keeps a single runnable chain
            // even when several activities show toasts.
            mCurDocCount = 0;
            mHandler.removeCallbacks(mDocCountRunnable);
            mHandler.postDelayed(mDocCountRunnable, 500);

            mInstaToastMap.put(activityRef, instaToast);
            // An auto-connect already running is joined rather than restarted; its result reaches
            // this toast through the listener methods.
            if (!AutoConnectManager.getInstance().isConnecting()) {
                AutoConnectManager.getInstance().autoConnectCamera(lastName, true);
            }
        }
    }

    /**
     * Reconnects without a toast. It returns without calling back when a BLE camera exists and is
     * not idle, or when no name is stored. Otherwise it replaces mReconnectCallback and starts a
     * fresh auto-connect.
     */
    public void reconnectLastDevice(IConnectCallback callback) {
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        if (camera != null && !camera.isIdle()) {
            return;
        }
        // Same preference key that getLastConnectDeviceName reads.
        String deviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        mReconnectCallback = callback;
        // A running attempt is cancelled so that the new one starts from the beginning.
        if (AutoConnectManager.getInstance().isConnecting()) {
            AutoConnectManager.getInstance().cancelAutoConnect();
        }
        AutoConnectManager.getInstance().autoConnectCamera(deviceName, true);
    }

    /**
     * Hides the toasts and stops a running attempt; mReconnectCallback is left as it is.
     */
    public void cancelAutoConnect() {
        clearAllToast();
        if (AutoConnectManager.getInstance().isConnecting()) {
            AutoConnectManager.getInstance().cancelAutoConnect();
        }
    }

    /**
     * Hides every toast whose activity is still alive, empties the map and stops the dot
     * animation; with an empty map only the removeCallbacks step has an effect.
     */
    private void clearAllToast() {
        for (SoftReference<FrameworksActivity> activityRef : mInstaToastMap.keySet()) {
            InstaToast instaToast = mInstaToastMap.get(activityRef);
            if (activityRef.get() != null && instaToast != null) {
                activityRef.get().hideToast(instaToast);
            }
        }
        mInstaToastMap.clear();
        mHandler.removeCallbacks(mDocCountRunnable);
    }

    @Override
    public void onAutoConnectSuccess() {
        clearAllToast();
        if (mReconnectCallback != null) {
            mReconnectCallback.onResult(0);
            mReconnectCallback = null;
        }
    }

    @Override
    public void onAutoConnectFailure(int errorCode) {
        // A pending reconnect takes the failure.
        if (mReconnectCallback != null) {
            clearAllToast();
            mReconnectCallback.onResult(errorCode);
            mReconnectCallback = null;
        } else {
            clearAllToast();
            FrameworksActivity activity = GoApplication.getInstance().getForegroundActivity();
            if (activity != null && (activity instanceof MainActivity || activity instanceof GoCaptureActivity)) {
                if (errorCode == -14024) {
                    activity.showToast(new InstaToast()
                            .setType(InstaToast.Type.Info)
                            .setInfoText(R.string.already_connect_camera_by_adapter));
                } else if (errorCode == -14054) {
                    activity.showToast(new InstaToast()
                            .setType(InstaToast.Type.Warn)
                            .setInfoText(R.string.connect_camera_open_ble));
                } else if (errorCode == -14055) {
                    activity.showToast(new InstaToast()
                            .setType(InstaToast.Type.Warn)
                            .setInfoText(R.string.connect_camera_no_permission));
                } else {
                    // Any toast already on screen is hidden before the error toast is shown.
                    activity.hideToast();
                    activity.showToast(new InstaToast()
                            .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.camera_auto_connect_fail, getLastConnectDeviceName()))
                            .setType(InstaToast.Type.Error)
                            .setDisappearType(InstaToast.DisappearType.Future)
                            .setErrorCode(errorCode)
                            .setOperationText(R.string.connect_camera_toast_manual)
                            .setDuration(5 * 1000)
                            .setOnOperationClicked(() -> {
                                // The manual button cancels the attempt, then opens the scan
                                // screen with no result listener.
                                AutoConnectManager.getInstance().cancelAutoConnect();
                                BleConnectActivity.launch(activity);
                            }));
                }
            }
        }
    }

    /**
     * Null when no device name has been stored.
     */
    private String getLastConnectDeviceName() {
        return SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
    }

    @Override
    public void onAutoConnectStepChange(AutoConnectManager.AutoStep newStep) {
        // Relies on the declaration order of AutoStep: any step declared after CONNECT_BLE stops
        // the dot animation, while the toasts stay until clearAllToast.
        if (newStep.ordinal() > AutoConnectManager.AutoStep.CONNECT_BLE.ordinal()) {
            mHandler.removeCallbacks(mDocCountRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        // Only event id -1000 with status READY does anything: it hides the remembered activity's
        // loading indicator if that activity is alive and not finishing, then forgets it.
        if (event.getEventId() == -1000) {
            BaseCamera baseCamera = event.getBaseCamera();
            FrameworksActivity fwAct = mShowLoadingActivity != null ? mShowLoadingActivity.get() : null;

            switch (baseCamera.getCameraStatus()) {
                case READY:
                    if (fwAct != null && !fwAct.isFinishing()) {
                        fwAct.hideLoading();
                    }
                    mShowLoadingActivity = null;
                    break;
            }
        }
    }

    /**
     * A camera check that did not pass (the camera was never activated) shows the activation
     * dialog over the screen in front; the camera stays SYNCING until the dialog's action passes
     * the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCheckResultEvent(CameraCheckResultEvent event) {
        // Only event id -101 carrying an activation check is handled; an error code of 0 means the
        // check passed and nothing is shown.
        if (event.getEventId() == -101 && event.getCameraCheck() instanceof GoCameraCheckActivation) {
            GoCameraCheckActivation check = (GoCameraCheckActivation) event.getCameraCheck();
            if (check.getErrorCode() != 0) {
                showCameraCheck(check);
            }
        }
    }

    /**
     * With no live screen in front (a plug-in screen that closes at once, the app in the
     * background, a screen that closed under the dialog) the check waits for the next screen that
     * comes to the front.
     */
    public void showCameraCheck(GoCameraCheckActivation check) {
        FrameworksActivity front = GoApplication.getInstance().getForegroundActivity();
        // Each call replaces any earlier pending check, and a live front screen clears it, so at
        // most one check waits. A finishing screen counts as no screen.
        mPendingCheck = front == null || front.isFinishing() ? check : null;
        if (mPendingCheck == null) {
            DialogUtils.showCameraCheckActivationDialog(front, check);
        }
    }

    /**
     * The activity tracker calls it as a screen comes to the front; a check whose camera no longer
     * waits for it (closed, or passed meanwhile) is dropped.
     */
    public void onScreenInFront() {
        // Re-enters showCameraCheck, which either shows the dialog and clears mPendingCheck or
        // keeps it if the front screen is finishing.
        if (mPendingCheck != null && mPendingCheck.getBaseCamera().getCameraStatus() == BaseCamera.CameraStatus.SYNCING) {
            showCameraCheck(mPendingCheck);
        }
    }

    /**
     * 0 means success, as onAutoConnectSuccess and the already-connected branches report; other
     * values come from the scan screen or AutoConnectManager.
     */
    public interface IConnectCallback {
        void onResult(int errorCode);
    }
}
