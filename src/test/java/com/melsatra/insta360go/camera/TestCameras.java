package com.melsatra.insta360go.camera;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.onecamera.CameraDevice;
import com.melsatra.onecamera.Options;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera stand-in in the app's tests: Bluetooth on and allowed, the camera over BLE, and its samples. */
public final class TestCameras {

    private TestCameras() { }

    /**
     * Runs the main looper one due task at a time until done, for up to 20 s or 100000 tasks; its clock moves on only
     * when nothing is due. A BLE scan repeats itself for as long as a screen looks for cameras, so the looper is never
     * idle then: Robolectric's idle() (and an activity controller's lifecycle steps, which call it) would never return.
     */
    public static void run(String what, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        for (int tasks = 0; !done.getAsBoolean() && System.currentTimeMillis() < end && tasks < 100000; tasks++) {
            if (looper.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Bluetooth on and location allowed, as a BLE scan needs; the camera's media folder set. */
    public static void allowBle() throws IOException {
        TestAlbums.cameraFolder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The camera activated before (by an earlier connect): it keeps an activation time, so a connect passes the check. */
    public static void activated() throws IOException {
        storeActiveTime(System.currentTimeMillis());
    }

    /** The camera never activated (or it lost its record): a connect asks for activation. */
    public static void neverActivated() throws IOException {
        storeActiveTime(0);
    }

    private static void storeActiveTime(long time) throws IOException {
        TestAlbums.cameraFolder();
        Options options = new Options();
        options.setActiveTime(time);
        // set as the camera keeps it, through a link that takes no replies
        CameraDevice.get().setOptions((CameraDevice.Link) Proxy.newProxyInstance(CameraDevice.Link.class.getClassLoader(),
                new Class<?>[]{CameraDevice.Link.class}, (proxy, method, args) -> null), options);
    }

    /** A USB device with this vendor id plugged into the phone (the camera stand-in's is CameraDevice.USB_VENDOR_ID). */
    public static void plugUsb(int vendorId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/" + vendorId);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    /** The camera (activated before) connected over BLE and ready, as the connect screen leaves it. */
    public static BaseCamera connectBle() throws IOException {
        allowBle();
        activated();
        CameraManager.getInstance().getBleConnectDelegate().connectBle(new BleDevice(CameraDevice.get().bleDevices().get(0), 0), false);
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        run("BLE camera ready", camera::isReady);
        return camera;
    }

    /** A JPEG photo and a 1920x1080, 3 s MP4 video (header only) as the camera's samples: what its captures copy. */
    public static void samples() throws IOException {
        File samples = new File(TestAlbums.cameraFolder(), "samples");
        samples.mkdirs();
        TestAlbums.photo(samples, "photo.jpg");
        try (InputStream in = TestCameras.class.getResourceAsStream("/camera/sample.mp4")) {
            Files.copy(in, new File(samples, "video.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Closes every camera (the camera manager outlives a test). */
    public static void closeAll() {
        for (BaseCamera.ConnectType type : BaseCamera.ConnectType.values()) {
            CameraManager.getInstance().destroyCamera(type);
        }
    }
}
