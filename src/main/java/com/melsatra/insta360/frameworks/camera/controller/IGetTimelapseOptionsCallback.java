package com.melsatra.insta360.frameworks.camera.controller;

import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

/**
 * Result of one timelapse mode's options read; timelapseOptions is null on failure.
 */
public interface IGetTimelapseOptionsCallback {
    void onGetTimelapseOptionsResult(int resultCode, TimelapseOptionsInfo timelapseOptions);
}
