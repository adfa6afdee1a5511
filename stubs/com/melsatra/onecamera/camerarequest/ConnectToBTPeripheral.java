/* Stand-in for the camera SDK's request to pair the camera with a peripheral. */
package com.melsatra.onecamera.camerarequest;

import com.melsatra.onecamera.cameranotification.BTPeripheral;

public class ConnectToBTPeripheral {
    public BTPeripheral peripheral;
}
