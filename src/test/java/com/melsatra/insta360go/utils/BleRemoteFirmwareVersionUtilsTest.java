/*
 * Robolectric tests of BleRemoteFirmwareVersionUtils, which reads two preference keys: the server
 * data, stored as JSON with a version field, and the local version string. Each test writes or
 * removes these keys first and then checks the update and latest results, or whether a check is
 * needed at all.
 */
package com.melsatra.insta360go.utils;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remote's firmware (x.x.x.x) is compared part by part as numbers with the server's newest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class BleRemoteFirmwareVersionUtilsTest {

    private static void versions(String server, String local) {
        // The server version is wrapped as {"version": ...}, the form the utility reads.
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_server_data", "{\"version\":\"" + server + "\"}");
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", local);
    }

    @Test
    public void laterServerVersionIsAnUpdate() {
        versions("1.0.10.0", "1.0.9.0");
        assertTrue(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
        assertFalse(BleRemoteFirmwareVersionUtils.isLatestVersion());
    }

    @Test
    public void sameVersionIsLatest() {
        versions("1.0.9.0", "1.0.9.0");
        assertFalse(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
        assertTrue(BleRemoteFirmwareVersionUtils.isLatestVersion());
    }

    @Test
    public void unreadableLocalVersionIsOlder() {
        // A local version that can't be read as numbers must still count as older than 0.0.0.1.
        versions("0.0.0.1", "unknown");
        assertTrue(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
    }

    @Test
    public void noCheckWithoutALocalVersion() {
        // With both keys removed no check is needed; storing only a local version turns the check
        // on.
        SharedPreferenceUtils.remove("setting_ble_remote_upgrade_local_version");
        SharedPreferenceUtils.remove("setting_ble_remote_upgrade_server_data");
        assertFalse(BleRemoteFirmwareVersionUtils.isNeedCheckBleRemoteVersion());
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", "1.0.9.0");
        assertTrue(BleRemoteFirmwareVersionUtils.isNeedCheckBleRemoteVersion());
    }
}
