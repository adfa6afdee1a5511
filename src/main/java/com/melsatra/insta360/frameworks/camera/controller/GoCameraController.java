/*
 * Drives the sync steps for another camera model on top of BaseCameraController, with no branch on
 * connection type. Each sync runs the option sync with the camera check as its follow-up. The
 * check's action pushes the current time and default time zone and then sets READY. Nine function
 * modes and four timelapse modes are declared. Options are fetched as three parallel chains that
 * report 0 once all finish, or report the first failure code once.
 */
package com.melsatra.insta360.frameworks.camera.controller;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.utils.OptionsHelper;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onestream.Gyro.GyroType;

import java.util.List;
import java.util.TimeZone;

public class GoCameraController extends BaseCameraController {

    /**
     * The photo-option chain requests these in this order. The code 0 is an ordinary entry and is
     * requested like the others.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{
            6, 8, 3, 7, 10, 4, 2, 11, 0
    };
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{
            1, 2, 3, 4
    };

    @Override
    protected void onStartSync() {
        startSyncOptions();
    }

    private void startSyncOptions() {
        // Passes the camera check as the action that follows the option sync.
        startSyncOptions(this::startCameraCheck);
    }

    @Override
    protected List<String> getSupportOptionsList() {
        return OptionsHelper.getAllOptions();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Camera Info
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int[] getSupportFunctionModes() {
        // Returned for every connection type, including BLE.
        return SUPPORTED_FUNCTION_MODE;
    }

    @Override
    protected int[] getSupportTimelapseModes() {
        return SUPPORTED_TIMELAPSE_MODE;
    }

    @Override
    protected void fetchAllOptions(IFetchOptionsListener fetchOptionsListener) {
        // Captured locals must be effectively final, so the state the anonymous callbacks change
        // is held in one-element arrays. Each chain checks all three flags, so only the last one
        // to finish reports 0.
        boolean[] isOptionsSynced = {false};
        boolean[] isPhotoOptionsSynced = {false};
        boolean[] isTimelapseOptionsSynced = {false};
        // Set by the first failure, so later failures from the other chains are not reported
        // again.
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
        // Photo options are requested one mode at a time. With nine modes, the callback reuses
        // itself for indexes 1 through 8 before it sets its flag.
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
        // The timelapse chain requests modes 1, 2, 3 and 4 in turn. A failure at any step ends it
        // without a further request.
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
        return false;
    }

    @Override
    protected GyroType getGyroType() {
        return GyroType.Unknown;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Camera Check
    /////////////////////////////////////////////////////////////////////////////////

    private void startCameraCheck() {
        super.startCameraCheck(() -> {
            // Integer division turns milliseconds into seconds, so 12,345 ms becomes 12 s.
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            changeCameraSyncStatus(BaseCamera.CameraSyncStatus.READY);
        });
    }
}
