package com.melsatra.insta360go.camera.connect;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.CameraInsertedActivity;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.app.SplashActivity;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraBindNetworkManager;
import com.melsatra.insta360go.camera.TestCameras;
import com.melsatra.insta360go.camera.connect.ble.BleConnectActivity;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.utils.DialogUtils;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting the camera stand-in: the BLE scan screen, auto-connect to the last camera, its Wi-Fi, the connect-fail help, the activation a never-activated camera asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class CameraConnectJobsTest extends ServerTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() throws Exception {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        TestCameras.allowBle();
        TestCameras.activated();
    }

    @After
    public void closeCameras() {
        TestCameras.closeAll();
    }

    private static BaseCamera usbCamera() {
        return CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB);
    }

    private static BaseCamera bleCamera() {
        return CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
    }

    /** The BLE connect screen, scanning once location is allowed. */
    private static BleConnectActivity scanScreen() {
        // location not yet allowed: the screen asks for it instead of scanning (a scan would keep the looper busy)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView list = screen.findViewById(R.id.connect_camera_rv);
        TestCameras.run("camera found", () -> list.getAdapter().getItemCount() > 1);
        return screen;
    }

    @Test
    public void scanListsTheCameraAndPickingItConnects() {
        BleConnectActivity screen = scanScreen();
        RecyclerView list = screen.findViewById(R.id.connect_camera_rv);
        // the camera's row and the "searching" row; the remote the scan also finds is not a camera
        List<String> rows = ViewTexts.texts(list);
        assertEquals(CameraDevice.get().bleName(), rows.get(0));
        assertEquals(2, list.getAdapter().getItemCount());
        list.requestLayout(); // laid out on the screen again
        TestCameras.run("laid out", () -> !list.isLayoutRequested());
        TextView name = list.getChildAt(0).findViewById(R.id.connect_camera_camera_name);
        assertEquals(Color.WHITE, name.getCurrentTextColor()); // readable on the row's colour
        assertEquals(48, name.getHeight());

        ViewTexts.touch(list.getChildAt(0)); // the scan never leaves the looper idle
        TestCameras.run("connected", screen::isFinishing);
        assertTrue(bleCamera().isReady());
        assertEquals(CameraDevice.get().bleName(), SharedPreferenceUtils.getString("camera_last_connect_device_name", null));
    }

    /** The connected camera's row carries the connected icon; a tap on it asks, then disconnects the camera. */
    @Test
    public void connectedIconDisconnectsTheCamera() throws Exception {
        TestCameras.connectBle();
        BleConnectActivity screen = scanScreen();
        RecyclerView list = screen.findViewById(R.id.connect_camera_rv);
        TestCameras.run("laid out", () -> list.getChildCount() > 1 && !list.isLayoutRequested());
        ViewTexts.touch(list.getChildAt(0).findViewById(R.id.connect_camera_has_connected));
        TestCameras.run("asked", () -> screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_disconnect_confirm") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_disconnect_confirm");
        TestCameras.run("dialog shown", () -> dialog.getDialog() != null);
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        TestCameras.run("disconnected", () -> bleCamera() == null || !bleCamera().isReady());
    }

    @Test
    public void backButtonClosesTheConnectScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION); // no scan (it would keep the looper busy)
        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class).setup().get();
        ViewTexts.tap(screen.findViewById(R.id.connect_camera_back));
        assertTrue(screen.isFinishing());
    }

    /** The "can't connect" help line: 48dp high, its colour readable on its own ground; a tap at its centre opens the help page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cantConnectHelpIsReadableAndOpensTheHelpPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION); // no scan (it would keep the looper busy)
        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class).setup().get();
        TextView help = screen.findViewById(R.id.connect_camera_not_find_tv);
        StartApp.Host.capture(screen, "connect-camera");
        assertTrue(help.getHeight() >= 48);
        TextPaint paint = new TextPaint();
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].updateDrawState(paint); // the code's colour
        assertTrue(help.getBackground() instanceof ColorDrawable);
        assertTrue(ColorUtils.calculateContrast(paint.getColor(), ((ColorDrawable) help.getBackground()).getColor()) >= 4.5);
        ViewTexts.tap(help);
        assertEquals(WebviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The activation dialog the camera's check brought up over the screen: its action activates the camera through the
     * server; once done, its button closes it (and opens the capture tutorial).
     */
    private static void activateFromTheDialog(FrameworksActivity screen) {
        TestCameras.run("activation asked", () -> screen.getSupportFragmentManager().findFragmentByTag("dialog_camera_check") != null);
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_camera_check")).getDialog();
        dialog.findViewById(R.id.dialog_camera_check_activation_confirm).performClick();
        TestCameras.run("activated", () -> dialog.findViewById(R.id.dialog_camera_check_activation_link).isShown());
        dialog.findViewById(R.id.dialog_camera_check_activation_confirm).performClick();
        TestCameras.run("dialog closed", () -> screen.getSupportFragmentManager().findFragmentByTag("dialog_camera_check") == null);
        assertEquals(GoCaptureTutorialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A never-activated camera is activated from the dialog over the connect screen; its next connect asks nothing. */
    @Test
    public void neverActivatedCameraIsActivatedOnceOverBle() throws Exception {
        TestCameras.neverActivated();
        BleConnectActivity screen = scanScreen();
        RecyclerView list = screen.findViewById(R.id.connect_camera_rv);
        assertEquals(CameraDevice.get().bleName(), ViewTexts.texts(list).get(0)); // laid out: the camera's row first
        list.getChildAt(0).performClick();
        TestCameras.run("checking", () -> bleCamera() != null && bleCamera().getCameraStatus() == BaseCamera.CameraStatus.SYNCING);
        activateFromTheDialog(screen);
        assertTrue(screen.isFinishing());
        assertTrue(bleCamera().isReady());
        long activeTime = bleCamera().getActiveTime();
        assertTrue(activeTime > 0);

        TestCameras.closeAll();
        int[] result = {1};
        ConnectManager.getInstance().reconnectLastDevice(errorCode -> result[0] = errorCode);
        TestCameras.run("reconnected", () -> result[0] == 0);
        assertTrue(bleCamera().isReady());
        assertEquals(activeTime, bleCamera().getActiveTime()); // read back from the camera
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog_camera_check"));
    }

    /**
     * A never-activated camera plugged in as the app starts: its check fails before a screen is in front (the plug-in
     * screen closes at once); the main screen, on the Album tab, asks for activation, then lists the camera's files.
     * Plugged in again, the camera asks nothing.
     */
    @Test
    public void neverActivatedCameraPluggedInAsTheAppStartsIsActivatedOverTheMainScreen() throws Exception {
        TestCameras.neverActivated();
        TestAlbums.photo(TestAlbums.cameraFolder(), "IMG_20240112_121212_00_040.insp");
        TestCameras.plugUsb(CameraDevice.USB_VENDOR_ID);
        Robolectric.buildActivity(CameraInsertedActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        TestCameras.run("checking", () -> usbCamera() != null && usbCamera().getCameraStatus() == BaseCamera.CameraStatus.SYNCING);
        ShadowLooper.idleMainLooper(); // the check fails
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.pause(); // the splash hands over to the main screen, then closes
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        splash.stop().destroy();
        activateFromTheDialog(main);
        TestCameras.run("USB camera ready", () -> usbCamera().isReady());
        AlbumFragment album = (AlbumFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlbumFragment && f.isVisible()).findFirst().get();
        ViewTexts.tap(album.getView().findViewById(com.melsatra.insta360.album.R.id.album_fragment_rb_camera_album));
        TestCameras.run("camera file listed", () -> album.getAllWorkList().stream()
                .anyMatch(work -> work.getName().equals("IMG_20240112_121212_00_040.insp")));

        TestCameras.closeAll();
        Robolectric.buildActivity(CameraInsertedActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        TestCameras.run("USB camera ready again", () -> usbCamera() != null && usbCamera().isReady());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_camera_check"));
    }

    @Test
    public void reconnectFindsTheLastCameraByName() {
        SharedPreferenceUtils.setString("camera_last_connect_device_name", CameraDevice.get().bleName());
        int[] result = {1};
        ConnectManager.getInstance().reconnectLastDevice(errorCode -> result[0] = errorCode);
        TestCameras.run("reconnected", () -> result[0] == 0);
        assertTrue(bleCamera().isReady());
    }

    @Test
    public void autoConnectWithoutBluetoothFails() {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SharedPreferenceUtils.setString("camera_last_connect_device_name", CameraDevice.get().bleName());
        int[] result = {1};
        ConnectManager.getInstance().reconnectLastDevice(errorCode -> result[0] = errorCode);
        TestCameras.run("failed", () -> result[0] != 1);
        assertEquals(-14054, result[0]);
        assertNull(bleCamera());
    }

    /** camera.host points the camera at this machine, and the phone's Wi-Fi is served from there. */
    private static ConnectivityManager cameraHostServesTheWifi() {
        System.setProperty("camera.host", "127.0.0.1");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1, lowest byte first
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        return connectivity;
    }

    private static BaseCamera wifiCameraOpened() {
        TestCameras.run("Wi-Fi camera opened", () -> CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI) != null);
        BaseCamera wifi = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI);
        TestCameras.run("Wi-Fi camera ready", wifi::isReady);
        return wifi;
    }

    @Test
    public void wifiServedByTheCameraHostOpensTheWifiCamera() {
        try {
            cameraHostServesTheWifi();
            ConnectManager.getInstance().checkConnect();
            assertEquals(CameraDevice.get().httpPort(), wifiCameraOpened().getPort());
        } finally {
            System.clearProperty("camera.host");
        }
    }

    /** A never-activated camera found on the phone's Wi-Fi asks for activation over the screen in front, then is READY. */
    @Test
    public void neverActivatedWifiCameraIsActivatedFromTheDialog() throws Exception {
        try {
            TestCameras.neverActivated();
            FrameworksActivity front = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
            cameraHostServesTheWifi();
            ConnectManager.getInstance().checkConnect();
            activateFromTheDialog(front);
            assertTrue(wifiCameraOpened().getActiveTime() > 0);
        } finally {
            System.clearProperty("camera.host");
        }
    }

    /** With "force Wi-Fi mode" on, the process is bound to the Wi-Fi network first, then the camera opens. */
    @Test
    public void forcedWifiModeBindsTheProcessBeforeOpening() {
        try {
            ConnectivityManager connectivity = cameraHostServesTheWifi();
            SharedPreferenceUtils.setBoolean("setting_force_wifi_mode", true);
            ConnectManager.getInstance().checkConnect();
            assertNull(CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI));
            Network wifiNetwork = ShadowNetwork.newInstance(1);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onAvailable(wifiNetwork); // the system offers the Wi-Fi network asked for
            }
            assertEquals(wifiNetwork, connectivity.getBoundNetworkForProcess());
            wifiCameraOpened();
        } finally {
            System.clearProperty("camera.host");
        }
    }

    /** A process that registered for the bind notice at its start is told by broadcast to bind itself to the Wi-Fi too. */
    @Test
    public void bindNoticeReachesTheRegisteredProcess() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        GoCameraBindNetworkManager manager = GoCameraBindNetworkManager.getInstance();
        manager.unbindNetwork(); // as the process starts: not bound (an earlier test may have bound it)
        manager.initWithChildProcess();
        manager.notifyChildProcessBind(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size()); // its receiver asked for the Wi-Fi network
    }

    /** Leaving the camera's Wi-Fi gives back the Wi-Fi network the bind asked for, so requests do not pile up. */
    @Test
    public void unbindGivesBackTheNetworkRequest() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        GoCameraBindNetworkManager manager = GoCameraBindNetworkManager.getInstance();
        manager.unbindNetwork(); // not bound (an earlier test may have bound it)
        manager.bindNetwork(null);
        manager.unbindNetwork();
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void connectFailHelpClosesOnceTheCameraIsReachedOverBle() throws Exception {
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        DialogUtils.showCameraConnectFailDialog(activity);
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());

        TestCameras.connectBle();
        TestCameras.run("help closed", () -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(Collections.emptyList(), activity.getSupportFragmentManager().getFragments());
    }
}
