/* Stand-in for the camera SDK's request to drop a paired peripheral. */
package com.melsatra.onecamera.camerarequest;

import com.melsatra.onecamera.cameranotification.BTPeripheral;

public class DisconnectBTPeripheral {
    public BTPeripheral peripheral;
}
