/* Stand-in for the render SDK's fixed camera: starts at the view mode's fov, distance and pitch. */
package com.melsatra.arvbmg.render.camera;

import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.base.SphereViewMode;
import com.melsatra.graphicpath.render.engine.Transform;

public class DefaultCameraController extends BaseCameraController {
    public DefaultCameraController(SphereViewMode mode) {
        if (mode != null) setTransform(new Transform(0f, mode.getPitchAngle(), mode.getDistance(), mode.getFov()));
    }
}
