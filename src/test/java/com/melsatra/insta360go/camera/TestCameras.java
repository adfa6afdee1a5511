package com.melsatra.insta360go.camera;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.melsatra.insta360.frameworks.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera stand-in in the app's tests: Bluetooth on and allowed, the camera over BLE, and its samples. */
public final class TestCameras {

    private TestCameras() { }

    /**
     * Runs the main looper one due task at a time until done, for up to 2 min; its clock moves on only
     * when nothing is due. A BLE scan repeats itself for as long as a screen looks for cameras, so the looper is never
     * idle then: Robolectric's idle() (and an activity controller's lifecycle steps, which call it) would never return.
     */
    public static void run(String what, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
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

    /** The text in the centre slot of a wheel picker (InstaPicker) once its window is laid out; null when none sits there. */
    public static String centred(Dialog picker) {
        RecyclerView wheel = picker.findViewById(R.id.insta_picker_list);
        run("picker laid out", () -> wheel.isLaidOut() && wheel.getChildCount() > 0);
        return centred(wheel);
    }

    private static String centred(RecyclerView wheel) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            if (Math.abs(item.getY() + item.getHeight() / 2f - wheel.getHeight() / 2f) < item.getHeight() / 2f) {
                return ((TextView) item).getText().toString();
            }
        }
        return null;
    }

    /** A finger drags the picker's wheel until the shown text rests in the centre slot, then Confirm is pressed. */
    public static void pick(Dialog picker, String text) {
        centred(picker);
        RecyclerView wheel = picker.findViewById(R.id.insta_picker_list);
        View target = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (text.equals(((TextView) wheel.getChildAt(i)).getText().toString())) target = wheel.getChildAt(i);
        }
        assertNotNull("the wheel shows " + text, target);
        float dy = target.getY() + target.getHeight() / 2f - wheel.getHeight() / 2f;
        // the list follows the finger once it has moved past the touch slop; the finger rests before it lifts (no fling)
        float distance = dy + Math.signum(dy) * ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 30 * i, MotionEvent.ACTION_MOVE, x, y - distance * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 810, MotionEvent.ACTION_UP, x, y - distance, 0));
        run("wheel at rest", () -> wheel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(text, centred(wheel));
        picker.findViewById(R.id.insta_picker_confirm).performClick();
    }

    /** Closes every camera (the camera manager outlives a test). */
    public static void closeAll() {
        for (BaseCamera.ConnectType type : BaseCamera.ConnectType.values()) {
            CameraManager.getInstance().destroyCamera(type);
        }
    }
}
