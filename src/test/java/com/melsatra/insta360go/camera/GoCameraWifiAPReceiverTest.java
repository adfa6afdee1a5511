package com.melsatra.insta360go.camera;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi receiver the app registers at start: a network change off the camera's Wi-Fi drops the Wi-Fi camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class GoCameraWifiAPReceiverTest {

    @Test
    public void wifiChangeRecordsTheAddressAndClosesTheWifiCamera() {
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.WIFI);
        Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        RuntimeEnvironment.getApplication().sendBroadcast(change); // as the system sends it, to the receiver GoApplication registered at start
        ShadowLooper.idleMainLooper();
        assertNull(CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI));
        assertTrue(SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "").contains("dhcp:"));
    }
}
