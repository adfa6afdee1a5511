package com.melsatra.insta360.frameworks.camera.controller;

/**
 * Told once when fetching all options ends: 0 on success, else the first error code.
 */
public interface IFetchOptionsListener {
    void onFetchOptionsResult(int resultCode);
}
