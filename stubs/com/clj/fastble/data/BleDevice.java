/* Stand-in for FastBle's Bluetooth device: a platform device with the signal strength it was seen at; name and MAC come from the device. */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final int mRssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice == null ? null : mDevice.getName();
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }
}
