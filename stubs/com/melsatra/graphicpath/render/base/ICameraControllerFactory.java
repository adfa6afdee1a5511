/* Stand-in for the render engine's camera-controller factory. */
package com.melsatra.graphicpath.render.base;

public interface ICameraControllerFactory {
    BaseCameraController createCameraController();
}
