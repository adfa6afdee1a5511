package com.melsatra.insta360.frameworks.camera.controller;

import com.melsatra.onecamera.PhotoOptions;

/**
 * Result of one function mode's photo options read; photoOptions is null on failure.
 */
public interface IGetPhotoOptionsCallback {
    void onGetPhotoOptionsResult(int resultCode, PhotoOptions photoOptions);
}
