/*
 * Drives the sync steps for one camera model on top of BaseCameraController. Over BLE, starting a
 * sync first runs the authorization check and then the option sync; other connection types go
 * straight to the option sync. After the option sync, the camera is marked FAKE_READY at once if
 * mIsWithoutCheck is set; otherwise it goes through the camera check and is then marked READY.
 * Both paths first push the phone's current time and default time zone. Over BLE no function or
 * timelapse modes are reported and nothing is fetched; otherwise general, photo and timelapse
 * options are fetched as three parallel chains.
 */
package com.melsatra.insta360.frameworks.camera.controller;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.utils.OptionsHelper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onestream.Gyro.GyroType;

import java.util.List;
import java.util.TimeZone;

public class AkikoCameraController extends BaseCameraController {

    private static final Logger sLogger = Logger.getLogger(AkikoCameraController.class);

    /**
     * Function-mode codes that the photo-option chain in fetchAllOptions requests one by one, in
     * this order. Over BLE none of them are reported.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{
            1, 6, 8, 3, 5, 7, 2, 4, 9, 12, 13
    };
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{
            1, 2
    };

    @Override
    protected void onStartSync() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            startCheckAuthorization();
        } else {
            startSyncOptions();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Ble Login
    /////////////////////////////////////////////////////////////////////////////////

    private void startCheckAuthorization() {
        // The method reference makes the option sync the follow-up action of the authorization
        // check.
        startCheckAuthorization(this::startSyncOptions);
    }

    private void startSyncOptions() {
        startSyncOptions(() -> {
            if (mIsWithoutCheck) {
                // Time is sent in whole seconds, so 12,345 ms since the epoch becomes 12 s.
                setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
                changeCameraSyncStatus(BaseCamera.CameraSyncStatus.FAKE_READY);
            } else {
                startCameraCheck();
            }
        });
    }

    /**
     * The full OptionsHelper list is declared supported over every connection type.
     */
    @Override
    protected List<String> getSupportOptionsList() {
        return OptionsHelper.getAllOptions();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Camera Info
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int[] getSupportFunctionModes() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return new int[0];
        }
        return SUPPORTED_FUNCTION_MODE;
    }

    @Override
    protected int[] getSupportTimelapseModes() {
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return new int[0];
        }
        return SUPPORTED_TIMELAPSE_MODE;
    }

    @Override
    protected void fetchAllOptions(IFetchOptionsListener fetchOptionsListener) {
        // Over BLE no request is sent and the listener is not called.
        if (getConnectType() == BaseCamera.ConnectType.BLE) {
            return;
        }

        // The callbacks change this state, and captured locals must be effectively final, so each
        // value is held in a one-element array. The three chains start together. Whichever
        // finishes last sees all three flags true and reports 0 once.
        boolean[] isOptionsSynced = {false};
        boolean[] isPhotoOptionsSynced = {false};
        boolean[] isTimelapseOptionsSynced = {false};
        // Lets only the first failure reach the listener. A failed chain sends no further request
        // and never sets its flag, so success cannot be reported after a failure.
        boolean[] isFailed = {false};

        syncOptions(OptionsHelper.getAllOptions(), new IGetOptionsCallback() {

            @Override
            public void onGetOptionsResult(int resultCode, Options options) {
                if (resultCode == 0) {
                    isOptionsSynced[0] = true;
                    if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(0);
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(resultCode);
                        }
                    }
                }
            }
        });

        final int[] photoOptionsIndex = {0};
        // Photo options are requested for one mode at a time. Each success advances the index and
        // passes this same callback on for the next mode, so the 11 modes take 11 sequential
        // requests before the flag is set.
        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), new IGetPhotoOptionsCallback() {

            @Override
            public void onGetPhotoOptionsResult(int resultCode, PhotoOptions photoOptions) {
                if (resultCode == 0) {
                    photoOptionsIndex[0]++;
                    if (photoOptionsIndex[0] < SUPPORTED_FUNCTION_MODE.length) {
                        syncPhotoOptions(SUPPORTED_FUNCTION_MODE[photoOptionsIndex[0]], OptionsHelper.getAllPhotoOptions(), this);
                    } else {
                        isPhotoOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                            if (fetchOptionsListener != null) {
                                fetchOptionsListener.onFetchOptionsResult(0);
                            }
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(resultCode);
                        }
                    }
                }
            }

        });

        final int[] timelapseOptionsIndex = {0};
        // The same sequential chain runs over the two timelapse modes: mode 1, then mode 2, then
        // the flag is set.
        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], new IGetTimelapseOptionsCallback() {

            @Override
            public void onGetTimelapseOptionsResult(int resultCode, TimelapseOptionsInfo timelapseOptions) {
                if (resultCode == 0) {
                    timelapseOptionsIndex[0]++;
                    if (timelapseOptionsIndex[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        syncTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[timelapseOptionsIndex[0]], this);
                    } else {
                        isTimelapseOptionsSynced[0] = true;
                        if (isOptionsSynced[0] && isPhotoOptionsSynced[0] && isTimelapseOptionsSynced[0]) {
                            if (fetchOptionsListener != null) {
                                fetchOptionsListener.onFetchOptionsResult(0);
                            }
                        }
                    }
                } else {
                    if (!isFailed[0]) {
                        isFailed[0] = true;
                        if (fetchOptionsListener != null) {
                            fetchOptionsListener.onFetchOptionsResult(resultCode);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected boolean isSupportedNewRecordInterface() {
        return true;
    }

    @Override
    protected GyroType getGyroType() {
        return GyroType.OneR;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Camera Check
    /////////////////////////////////////////////////////////////////////////////////

    private void startCameraCheck() {
        // The given action pushes the local time and then sets READY; the base startCameraCheck
        // decides when it runs.
        super.startCameraCheck(() -> {
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
        });
    }
}
