/*
 * Turns system Bluetooth broadcasts into calls on one registered listener. The broadcasts covered
 * are a device's link connecting or disconnecting and the adapter being switched off or on.
 * onReceive reads the action and the device extra, logs, and dispatches by action; with no
 * listener set, events are only logged.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BleRemoteBroadcastReceiver extends BroadcastReceiver {

    /**
     * onConnect and onDisConnect receive the device taken from the intent's EXTRA_DEVICE; the two
     * setting callbacks carry no device because adapter state changes are not tied to one.
     */
    public interface IOnBleStatusChangeListener {
        void onConnect(BluetoothDevice bluetoothDevice);
        void onDisConnect(BluetoothDevice bluetoothDevice);
        void onBleSettingOff();
        void onBleSettingOn();
    }

    /**
     * Only one listener is held: setting another replaces the previous one, and setting null stops
     * all callbacks without unregistering the receiver.
     */
    private IOnBleStatusChangeListener mOnBleStatusChangeListener;

    public void setOnBleStatusChangeListener(IOnBleStatusChangeListener onBleStatusChangeListener){
        mOnBleStatusChangeListener = onBleStatusChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read once before dispatch for the two ACL actions; adapter state broadcasts do not use
        // it.
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.d(BleRemoteBroadcastReceiver.class.getName(), "监听蓝牙变化");
        // Any action other than the three cases below passes through with no effect; which actions
        // arrive depends on the filter the receiver is registered with.
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.d(BleRemoteBroadcastReceiver.class.getName(), "蓝牙设备:" + bluetoothDevice.getName() + ", mac: " + bluetoothDevice.getAddress() + ", 已链接");
                if (mOnBleStatusChangeListener != null) {
                    mOnBleStatusChangeListener.onConnect(bluetoothDevice);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.d(BleRemoteBroadcastReceiver.class.getName(), "蓝牙设备:" + bluetoothDevice.getName() + bluetoothDevice.getName() + ", mac: " + bluetoothDevice.getAddress() + ", 断开链接");
                if (mOnBleStatusChangeListener != null) {
                    mOnBleStatusChangeListener.onDisConnect(bluetoothDevice);
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The default 0 matches neither STATE_OFF nor STATE_ON, so a missing extra is
                // ignored, as are the intermediate turning-on and turning-off states.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(BleRemoteBroadcastReceiver.class.getName(), "蓝牙关闭");
                        if (mOnBleStatusChangeListener != null) {
                            mOnBleStatusChangeListener.onBleSettingOff();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(BleRemoteBroadcastReceiver.class.getName(), "蓝牙开启");
                        if (mOnBleStatusChangeListener != null) {
                            mOnBleStatusChangeListener.onBleSettingOn();
                        }
                        break;
                }
                break;
        }
    }
}
