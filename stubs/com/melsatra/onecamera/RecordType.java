/* Stand-in for the camera SDK's recording origin of a record callback (Camera = recorded in the camera). */
package com.melsatra.onecamera;

public enum RecordType {
    Camera
}
