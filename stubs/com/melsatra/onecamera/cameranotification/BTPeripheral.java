/* Stand-in for the camera SDK's Bluetooth peripheral (the remote control) as the camera reports it; mac_addr holds the address text. */
package com.melsatra.onecamera.cameranotification;

public class BTPeripheral {
    public String name;
    public byte[] mac_addr;

    public BTPeripheral(String name, byte[] mac_addr) {
        this.name = name;
        this.mac_addr = mac_addr;
    }
}
