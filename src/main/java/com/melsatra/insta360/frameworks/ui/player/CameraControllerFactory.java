/*
 * Hands out the controller given to its constructor: every createCameraController call returns
 * that same instance rather than building a new one.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.base.ICameraControllerFactory;

public class CameraControllerFactory implements ICameraControllerFactory {

    private BaseCameraController mBaseCameraController;

    public CameraControllerFactory(BaseCameraController baseCameraController) {
        mBaseCameraController = baseCameraController;
    }

    @Override
    public BaseCameraController createCameraController() {
        return mBaseCameraController;
    }
}
