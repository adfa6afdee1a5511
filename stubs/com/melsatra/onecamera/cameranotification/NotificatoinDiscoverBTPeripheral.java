/* Stand-in for the camera SDK's notice listing the peripherals a camera-side Bluetooth scan found. */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDiscoverBTPeripheral {
    public BTPeripheral[] peripherals;

    public NotificatoinDiscoverBTPeripheral(BTPeripheral[] peripherals) {
        this.peripherals = peripherals;
    }
}
