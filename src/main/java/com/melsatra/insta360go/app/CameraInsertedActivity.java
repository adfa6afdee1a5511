/*
 * Short-lived entry screen opened when a camera is plugged in or a link arrives. If the camera is
 * attached through the adapter, it opens the USB connection and drops any Wi-Fi link to the
 * camera's access point. It also starts the splash screen aimed at the album tab when the app has
 * not launched yet, and it always finishes itself.
 */
package com.melsatra.insta360go.app;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360go.camera.GoCameraDetector;

@NoOrientationControl
public class CameraInsertedActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(CameraInsertedActivity.class);

    /** A link or plug-in can be the process's first screen: it only forwards to the splash, so it may run. */
    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        // Set before the super call, so the flag is already true while the base method runs.
        FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        sLogger.d("CameraInsertedActivity onCreate");
        if (GoCameraDetector.isConnectCameraWithAdapter()) {
            sLogger.d("init & open camera");
            CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);

            // Wi-Fi is disconnected only when the phone is also joined to the camera's access
            // point, after the USB open has been requested.
            if (GoCameraDetector.isConnectCameraWithWifiAP()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                wifiManager.disconnect();
            }

            if (!FrameworksApplication.getInstance().isAppLaunched()) {
                sLogger.d("direct launch, start SplashActivity");
                Intent intent = new Intent(this, SplashActivity.class);
                // The extra names the album tab for the launch flow that begins at the splash.
                intent.putExtra("main_activity_switch_to_tab", MainActivity.TabType.ALBUM);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Answers the framework hook with false; when the app needs starting, the splash launched
     * above is the route taken.
     */
    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

}
