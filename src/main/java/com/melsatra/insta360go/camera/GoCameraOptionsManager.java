package com.melsatra.insta360go.camera;

import com.melsatra.insta360.frameworks.camera.CameraOptionsManager;

/**
 * The camera's shared option sets, one per device serial: the frameworks' manager serves the app.
 */
public class GoCameraOptionsManager extends CameraOptionsManager {
}
