/*
 * Reacts to Wi-Fi network state broadcasts. On each one, it records the current IP information
 * through UploadCameraInfoTask and then asks ConnectManager to check the camera connection again.
 * register creates a new receiver and registers it with the application for the state-change
 * action.
 */
package com.melsatra.insta360go.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.app.task.UploadCameraInfoTask;
import com.melsatra.insta360go.camera.connect.ConnectManager;

public class GoCameraWifiAPReceiver extends BroadcastReceiver {

    private static Logger sLogger = Logger.getLogger(GoCameraWifiAPReceiver.class);

    /**
     * The receiver instance is not kept, so it cannot be unregistered later, and every call to
     * register adds one more receiver.
     */
    public static void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        FrameworksApplication.getInstance().registerReceiver(new GoCameraWifiAPReceiver(), intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }

        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            sLogger.d("receive action: " + action);
            // The IP information is recorded before the connection check, so it reflects the state
            // that triggered this check.
            UploadCameraInfoTask.recordCurIpInfo();
            ConnectManager.getInstance().checkConnect();
        }
    }
}
