/* Stand-in for the Realtek DFU library's description of the device being upgraded: its address and firmware version. */
package com.realsil.sdk.dfu.model;

public class OtaDeviceInfo {
    public final String address;
    public final String version;

    public OtaDeviceInfo(String address, String version) {
        this.address = address;
        this.version = version;
    }
}
