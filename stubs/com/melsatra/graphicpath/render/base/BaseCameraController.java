/* Stand-in for the render engine's camera controller: holds the current view transform. */
package com.melsatra.graphicpath.render.base;

import com.melsatra.graphicpath.render.engine.Transform;

public class BaseCameraController {
    private Transform transform = new Transform();

    public Transform getTransform() { return transform; }
    public void setTransform(Transform transform) { this.transform = transform; }
}
