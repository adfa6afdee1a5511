/* Stand-in for the camera SDK's request for a camera-side Bluetooth scan (peripheral type 1 = remote control). */
package com.melsatra.onecamera.camerarequest;

public class ScanBTPeripheral {
    public int peripheral_type;
}
