package com.melsatra.insta360.frameworks.camera.controller;

import com.melsatra.onecamera.Options;

/**
 * Result of one camera options read; options is null on failure.
 */
public interface IGetOptionsCallback {
    void onGetOptionsResult(int resultCode, Options options);
}
