package com.melsatra.insta360go.camera.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.hardware.usb.UsbManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.check.ICheckCallback;
import com.melsatra.insta360.frameworks.camera.setting.TimelapseParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.CameraInsertedActivity;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.camera.TestCameras;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.settings.EVInterval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.camera.ui.view.CountDownView;
import com.melsatra.insta360go.camera.utils.GoCaptureSettingUtils;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;
import com.melsatra.insta360go.utils.DialogUtils;
import com.melsatra.insta360go.utils.GoPathUtils;
import com.melsatra.onecamera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shooting with the camera stand-in: tutorial, remote capture, options sync, activation, firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class CaptureJobsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        TestCameras.samples();
        TestCameras.activated();
    }

    @After
    public void closeCameras() {
        TestCameras.closeAll();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The capture screen with the BLE camera bound, as it is once shown. */
    private static GoCaptureActivity captureScreen() throws Exception {
        TestCameras.connectBle();
        ActivityController<GoCaptureActivity> controller = Robolectric.buildActivity(GoCaptureActivity.class).setup();
        controller.windowFocusChanged(true);
        GoCaptureActivity screen = controller.get();
        TestCameras.run("shutter enabled", () -> screen.findViewById(R.id.capture_capture_btn).isEnabled());
        return screen;
    }

    private static int cameraFiles(String prefix) {
        return new File(System.getProperty("camera.media.dir")).list((dir, name) -> name.startsWith(prefix)).length;
    }

    private static Dialog dialog(FragmentManager manager, String tag) {
        return ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    /** The capture screen's settings page of the mode group. */
    private static View page(GoCaptureActivity screen, GoCaptureSettingUtils.CaptureMode group) {
        ViewGroup pages = screen.findViewById(R.id.capture_capture_setting_view_page);
        for (int p = 0; p < pages.getChildCount(); p++) {
            TextView title = pages.getChildAt(p).findViewById(R.id.capture_page_mode_title);
            if (title != null && title.getText().toString().equals(screen.getString(group.mNameRes))) return pages.getChildAt(p);
        }
        throw new AssertionError("no page " + screen.getString(group.mNameRes));
    }

    /** Taps the setting row named so on the page of the mode group; the wheel picker it opens. */
    private static Dialog tapSetting(GoCaptureActivity screen, GoCaptureSettingUtils.CaptureMode group, String name) {
        RecyclerView rows = page(screen, group).findViewById(R.id.capture_page_setting_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ViewTexts.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
                TestCameras.run("picker shown", () -> screen.getSupportFragmentManager().findFragmentByTag("tag_insta_picker") != null);
                return dialog(screen.getSupportFragmentManager(), "tag_insta_picker");
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The page shown: the header bar on top, no error over the page; the remote-control button (48dp, its word readable) opens the capture screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tutorialRemoteControlOpensTheCaptureScreen() throws Exception {
        GoCaptureTutorialActivity tutorial = Robolectric.buildActivity(GoCaptureTutorialActivity.class).setup().get();
        WebView web = tutorial.findViewById(R.id.capture_tutorial_web);
        shadowOf(web).getWebViewClient().onPageCommitVisible(web, shadowOf(web).getLastLoadedUrl()); // as the WebView reports the page shown
        StartApp.Host.capture(tutorial, "capture-tutorial");
        int[] at = new int[2];
        tutorial.findViewById(R.id.headerBar).getLocationInWindow(at);
        assertEquals(0, at[1]);
        assertFalse(tutorial.findViewById(R.id.capture_tutorial_error_retry_btn).isShown());
        View control = tutorial.findViewById(R.id.capture_tutorial_telecontrol_btn);
        assertTrue(control.getHeight() >= 48 && control.getBackground() instanceof ColorDrawable);
        ViewTexts.assertReadable(tutorial.findViewById(R.id.capture_tutorial_control_btn_text));
        ViewTexts.tap(control);
        assertEquals(GoCaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    /** The page failing to load (the host unreachable): the error's title, text and retry show; retry loads the page again. */
    @Test
    public void tutorialPageThatFailsToLoadIsRetried() {
        GoCaptureTutorialActivity tutorial = Robolectric.buildActivity(GoCaptureTutorialActivity.class).setup().get();
        WebView web = tutorial.findViewById(R.id.capture_tutorial_web);
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) true : Uri.parse(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).getWebViewClient().onReceivedError(web, page, new WebResourceError() { // as the WebView reports it
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.capture_tutorial_error_title, R.id.capture_tutorial_error_description, R.id.capture_tutorial_error_retry_btn}) {
            ViewTexts.assertOnScreen(tutorial.findViewById(id));
        }
        ViewTexts.tap(tutorial.findViewById(R.id.capture_tutorial_error_retry_btn));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(tutorial.findViewById(R.id.capture_tutorial_error_retry_btn).isShown());
    }

    @Test
    public void remotePhotoAndVideoAddFilesToTheCamera() throws Exception {
        GoCaptureActivity screen = captureScreen();
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        View shutter = screen.findViewById(R.id.capture_capture_btn);
        int photos = cameraFiles("IMG_");
        ViewTexts.tap(shutter);
        TestCameras.run("photo taken", () -> cameraFiles("IMG_") == photos + 1);

        int videos = cameraFiles("VID_");
        ViewTexts.tap(screen.findViewById(R.id.capture_mode_record));
        TestCameras.run("record mode", shutter::isEnabled);
        ViewTexts.tap(shutter);
        TestCameras.run("recording", camera::isNormalRecording);
        ViewTexts.tap(shutter);
        TestCameras.run("video saved", () -> cameraFiles("VID_") == videos + 1 && !camera.isCameraWorking());
    }

    /** The mode wheel opens at the mode in use; HDR dragged to its centre and confirmed: the camera keeps HDR's bracket. */
    @Test
    public void hdrPickedOnTheModeWheelIsKeptByTheCamera() throws Exception {
        GoCaptureActivity screen = captureScreen();
        screen.findViewById(R.id.capture_mode_capture).performClick();
        Dialog picker = tapSetting(screen, GoCaptureSettingUtils.CaptureMode.CAPTURE, screen.getString(R.string.capture_setting_mode_name));
        assertEquals(screen.getString(R.string.capture_mode_capture_normal), TestCameras.centred(picker));
        TestCameras.pick(picker, screen.getString(R.string.capture_mode_hdr));

        TestCameras.closeAll(); // the capture screen in front connects the camera again and reads its options
        TestCameras.run("reconnected", () -> CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE) != null
                && CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE).isReady());
        assertEquals(EVInterval.EV_INTERVAL_1.mValues[2], CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE)
                .getExposureEV(Mode.HDR_CAPTURE.mPhotoOptionsValue));
    }

    /** Interval shots picked on the mode wheel: the camera keeps the length it holds for them. */
    @Test
    public void intervalShotsPickedKeepTheCameraLength() throws Exception {
        GoCaptureActivity screen = captureScreen();
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        int held = camera.getTimelapseParams(2).mDurationS; // interval shots'
        screen.findViewById(R.id.capture_mode_capture).performClick();
        Dialog picker = tapSetting(screen, GoCaptureSettingUtils.CaptureMode.CAPTURE, screen.getString(R.string.capture_setting_mode_name));
        TestCameras.pick(picker, screen.getString(R.string.capture_mode_interval));
        assertEquals(held, camera.getTimelapseParams(2).mDurationS);
    }

    /** The camera lost (Bluetooth turned off) while the self-timer counts down: the count ends and the screen stays. */
    @Test
    public void cameraLostDuringSelfTimer() throws Exception {
        GoCaptureActivity screen = captureScreen();
        GoCaptureSettingUtils.setLatency(GoCaptureSettingUtils.CaptureMode.CAPTURE, 3);
        ViewTexts.tap(screen.findViewById(R.id.capture_capture_btn));
        CountDownView count = screen.findViewById(R.id.capture_count_down);
        assertTrue(count.isCounting());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TestCameras.closeAll();
        TestCameras.run("self-timer over", () -> !count.isCounting());
        assertFalse(screen.isFinishing());
    }

    /** After connecting, the timelapse page shows the speed the camera holds (one the app offers) and the final length. */
    @Test
    public void timelapsePageShowsTheCameraSpeedAndFinalLength() throws Exception {
        GoCaptureActivity screen = captureScreen();
        screen.findViewById(R.id.capture_mode_timelapse).performClick();
        TimelapseParams held = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE).getTimelapseParams(1); // timelapse video's
        assertTrue(GoCaptureSettingUtils.getSupportSpeedFactorList(Mode.TIMELAPSE).contains(held.mAccelerateFequency));
        assertTrue(held.mDurationS > 0);
        List<String> texts = ViewTexts.texts(page(screen, GoCaptureSettingUtils.CaptureMode.TIMELAPSE));
        assertTrue(texts.toString(), texts.contains("x" + held.mAccelerateFequency));
        assertTrue(texts.toString(), texts.contains(String.format(Locale.ENGLISH, "%.1f S", held.mDurationS / (float) held.mAccelerateFequency)));
    }

    /** No card in the camera: the shutter only says so. */
    @Test
    public void shutterWithoutCardTakesNothing() throws Exception {
        File card = TestAlbums.cameraFolder();
        File out = new File(card.getPath() + "-out");
        assertTrue(card.renameTo(out)); // the camera reports card state 1 when its media folder is missing
        try {
            GoCaptureActivity screen = captureScreen();
            screen.findViewById(R.id.capture_capture_btn).performClick();
            TestCameras.run("told", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            assertTrue(ViewTexts.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                    .contains(screen.getString(R.string.capture_camera_storage_no_sd_card)));
            assertEquals(BaseCamera.CaptureStatus.IDLE, CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE).getCaptureStatus());
        } finally {
            assertTrue(out.renameTo(card));
        }
    }

    /** What the camera lists carries the size and length of the file (the player and the download queue divide by them). */
    @Test
    public void cameraVideoIsListedWithItsSizeAndLength() throws Exception {
        Files.copy(new File(TestAlbums.cameraFolder(), "samples/video.mp4").toPath(),
                new File(TestAlbums.cameraFolder(), "VID_20240110_101010_00_020.mp4").toPath());
        TestAlbums.usePhoneFolder(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM"));
        TestAlbums.openUsbCamera();
        TestAlbums.refresh();
        IWork video = null;
        for (IWork work : IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.CAMERA, IWorkRepository.Type.ALL)) {
            if (work.getName().startsWith("VID_20240110")) video = work;
        }
        assertEquals(1920, video.getWidth());
        assertEquals(1080, video.getHeight());
        assertEquals(3000, video.getDurationInMs());
    }

    @Test
    public void optionsSyncSwitchIsKept() throws Exception {
        GoCaptureActivity screen = captureScreen();
        // no control of the screen opens this dialog in the tree: it is opened as the screen would
        Method show = GoCaptureActivity.class.getDeclaredMethod("showOptionsSyncDialog");
        show.setAccessible(true);
        show.invoke(screen);
        TestCameras.run("dialog shown", () -> screen.getSupportFragmentManager().findFragmentByTag("tag_options_sync") != null);
        Switch sync = dialog(screen.getSupportFragmentManager(), "tag_options_sync").findViewById(R.id.capture_options_sync_switch);
        sync.performClick();
        assertTrue(SharedPreferenceUtils.getBoolean("capture_setting_sync_options", false));
    }

    /** The server refuses a second activation of a serial (3002) with the first one's record: the check passes with its time. */
    @Test
    public void cameraActivatedBeforePassesWithTheFirstActivationTime() throws Exception {
        BaseCamera camera = TestCameras.connectBle();
        camera.setActiveTime(0); // the camera lost its activation record
        GoCameraCheckActivation check = new GoCameraCheckActivation();
        check.startCheck(camera, new ICheckCallback() {
            public void onCheckSuccess() { }
            public void onCheckFail(int resultCode) { }
        });
        assertEquals(-14001, check.getErrorCode()); // not passed without an activation time
        check.startCheck(true);
        TestCameras.run("activated", () -> camera.getActiveTime() > 0);
        long first = camera.getActiveTime();
        camera.setActiveTime(0); // the camera lost its activation record
        check.startCheck(true);
        TestCameras.run("activation restored", () -> camera.getActiveTime() > 0);
        assertEquals(first, camera.getActiveTime());
        assertEquals(0, check.getErrorCode());
    }

    /** The camera plugged in over USB: the system opens the plug-in screen, which opens the camera. */
    private static void plugIn() {
        TestCameras.plugUsb(CameraDevice.USB_VENDOR_ID);
        Robolectric.buildActivity(CameraInsertedActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
    }

    /** The camera plugged in and ready, and the firmware the server offers for it downloaded: the image's file. */
    private static File firmwareDownloaded() {
        plugIn();
        TestCameras.run("USB camera ready", () -> CameraManager.getInstance().getPrimaryActiveCamera(false).isReady());
        GoApplication.getInstance().checkFirmwareUpdate(); // the server offers a newer firmware for the camera's serial
        TestCameras.run("firmware downloaded", () -> GoApplication.getInstance().mFirmwareUpgradeResultData != null);
        return new File(GoPathUtils.getFirmwarePath(GoApplication.getInstance().mFirmwareUpgradeResultData.downloadUrl));
    }

    /** The upgrade dialog shown on the screen and its start button pressed. */
    private static Dialog upgradeStarted(FrameworksActivity host) {
        TestCameras.run("dialog shown", () -> host.getSupportFragmentManager().findFragmentByTag("tag_dialog_fw_upgrade") != null);
        Dialog upgrade = dialog(host.getSupportFragmentManager(), "tag_dialog_fw_upgrade");
        upgrade.findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        return upgrade;
    }

    private static void shows(Dialog dialog, String text) {
        TestCameras.run(text, () -> ViewTexts.texts(dialog.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void firmwareIsUploadedToTheCameraAndInstalled() throws Exception {
        File image = firmwareDownloaded();
        // Settings → About: its firmware row offers the upgrade to the plugged-in camera
        SettingAboutActivity host = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        RecyclerView rows = host.findViewById(R.id.setting_about_list);
        ViewTexts.texts(rows); // laid out
        rows.getChildAt(1).performClick(); // the rows: serial, firmware, ...
        Dialog upgrade = upgradeStarted(host);
        // uploaded: the dialog waits for the camera to come back with the new firmware
        shows(upgrade, host.getString(R.string.firmware_upgrade_install_title));
        File uploaded = new File(TestAlbums.cameraFolder(), ".firmware.bin");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(uploaded.toPath()));
        // the camera installs it and restarts; the phone opens it again once it is plugged back
        TestCameras.run("camera restarted", () -> CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB) == null);
        plugIn();
        shows(upgrade, host.getString(R.string.firmware_upgrade_upgrade_success_title));
        // the server's version, in the camera's form
        assertEquals("v" + GoApplication.getInstance().mFirmwareUpgradeResultData.version, CameraManager.getInstance().getPrimaryActiveCamera(false).getFWVersion());
    }

    /** The camera refuses an image that is not firmware: the dialog fails with the camera's error code. */
    @Test
    public void imageThatIsNoFirmwareFails() throws Exception {
        Files.write(firmwareDownloaded().toPath(), new byte[1024]);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        DialogUtils.showFirmwareUpgradeDialog(host, null); // the About row offers no damaged download: the dialog as the app shows it
        Dialog upgrade = upgradeStarted(host);
        shows(upgrade, host.getString(R.string.firmware_upgrade_upgrade_fail_desc) + "(" + CameraDevice.ERROR_NOT_FIRMWARE + ")");
    }
}
