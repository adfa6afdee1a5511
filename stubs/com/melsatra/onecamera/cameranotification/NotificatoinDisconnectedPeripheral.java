/* Stand-in for the camera SDK's notice that a peripheral left the camera. */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDisconnectedPeripheral {
    public BTPeripheral peripheral;

    public NotificatoinDisconnectedPeripheral(BTPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
