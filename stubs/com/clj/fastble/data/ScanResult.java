/* Stand-in for FastBle's scan result: the device found, its signal strength and advertisement. */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
