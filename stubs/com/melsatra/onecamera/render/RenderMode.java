/* Stand-in for the camera SDK's preview render mode; the app only passes it through and the stand-in renders nothing. */
package com.melsatra.onecamera.render;

public class RenderMode {
}
