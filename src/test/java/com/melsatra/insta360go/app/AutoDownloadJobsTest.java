/*
 * Runs the real app (GoApplication) to check that the stored auto-download setting decides whether
 * a work on a plugged-in camera is copied to the phone album. The setup order matters: the process
 * is marked as started, the camera is activated, the downloader is bound, a photo is placed in the
 * camera's folder, the USB device is plugged in, and the main screen opens on the Album tab. Then
 * each pass stores the setting, opens the plug-in screen, waits until the camera lists the work,
 * waits for it on the phone, and closes the cameras.
 */
package com.melsatra.insta360go.app;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.camera.TestCameras;
import com.melsatra.onecamera.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Settings → auto-download in the running app (its own work configuration; the album's tests run on the test one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class AutoDownloadJobsTest extends ServerTest {

    /**
     * Runs even when a test fails, so the next test starts with no camera open.
     */
    @After
    public void closeCameras() {
        TestCameras.closeAll();
    }

    private static boolean onThePhone(String name) {
        // The name is compared across every work type in the phone's location, so a copy of any
        // kind counts.
        return IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.ALL).stream()
                .anyMatch(work -> work.getName().equals(name));
    }

    /** A camera plugged in (READY) with the Album tab in front sends its new works to the phone album with no tap; switched off, none. */
    @Test
    public void pluggedInCameraSendsItsNewWorksToThePhoneOnlyWhenSwitchedOn() throws Exception {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        TestCameras.activated();
        TestAlbums.bindDownloader();
        String name = "IMG_20240113_131313_00_041.insp";
        TestAlbums.photo(TestAlbums.cameraFolder(), name);
        TestCameras.plugUsb(CameraDevice.USB_VENDOR_ID);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB, MainActivity.TabType.ALBUM)).setup();
        // Off comes first: a pass with the setting on copies the work, and a later off pass would
        // then find it on the phone already.
        for (boolean on : new boolean[]{false, true}) {
            SharedPreferenceUtils.setBoolean("setting_auto_download_camera_file", on); // as the Settings switch stores it
            Robolectric.buildActivity(CameraInsertedActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
            TestCameras.run("camera work listed", () -> IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.CAMERA, IWorkRepository.Type.ALL)
                    .stream().anyMatch(work -> work.getName().equals(name)));
            // With the setting on, the wait lasts up to 60 s for the copy; with it off, 1 s is
            // spent only to give a copy the chance to appear.
            long end = System.currentTimeMillis() + (on ? 60000 : 1000);
            // The wait ends when the work appears or the deadline passes; the assertion after it
            // decides which result was expected.
            TestCameras.run("waited", () -> onThePhone(name) || System.currentTimeMillis() > end);
            assertEquals(on, onThePhone(name));
            // Closing here makes the next pass's plug-in screen open the camera again, as a fresh
            // plug-in would.
            TestCameras.closeAll();
        }
    }
}
