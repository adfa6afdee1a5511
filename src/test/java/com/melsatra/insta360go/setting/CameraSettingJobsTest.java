/*
 * Robolectric tests that drive the camera settings screens against a camera from TestCameras and
 * check that each choice reaches the camera. Each test first gets a camera through usbCamera or
 * TestCameras.connectBle and then builds a screen with open. It taps rows at their laid-out place,
 * waits for dialogs by fragment tag, and then reads the camera again to see what it kept. setUp
 * and closeCameras bracket every test, so no camera connection carries over from one test to the
 * next. Tests marked with native graphics measure text and capture the screen as it is really
 * drawn.
 */
package com.melsatra.insta360go.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.camera.TestCameras;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.setting.cameraMoreOption.ClickType;
import com.melsatra.insta360go.setting.cameraMoreOption.SettingCameraMoreOptionActivity;
import com.melsatra.insta360go.setting.flickerReduction.FlickerReductionActivity;
import com.melsatra.insta360go.setting.gyrocalibration.SettingGyroCalibrationActivity;
import com.melsatra.insta360go.setting.storage.SettingMicroSDManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera's settings screens with the camera stand-in: button actions, gyro calibration, flicker, microSD format. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class CameraSettingJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Set before every test, ahead of any screen being built.
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
    }

    @After
    public void closeCameras() {
        // Runs after each test, failed ones included, so the next usbCamera call starts with no
        // camera open.
        TestCameras.closeAll();
    }

    /** The camera (activated before) over USB, synced again from what the camera keeps. */
    private static BaseCamera usbCamera() throws Exception {
        // Any open connection is closed next, so the USB camera is opened fresh and synced from
        // the camera rather than from an earlier session.
        TestCameras.activated();
        TestCameras.closeAll();
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB);
        // Polls until isReady is true; settings read before that point would not yet hold the
        // camera's values.
        TestCameras.run("USB camera ready", camera::isReady);
        // Calling this again later, as the pick and flicker tests do, reopens the camera and so
        // reads back what it stored.
        return camera;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and are attached.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps, at its place on the screen, the row of a settings list that shows the text. */
    private static void tap(RecyclerView rows, String text) {
        ViewTexts.texts(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ViewTexts.texts(rows.getChildAt(i)).contains(text)) {
                // The adapter position is taken before the relayout because the child views may be
                // rebound to other rows, while the position stays tied to the row's data.
                int position = rows.getChildAdapterPosition(rows.getChildAt(i));
                rows.requestLayout(); // laid out on the screen again
                // Running the main looper carries out the requested layout, so the holder found
                // next sits where the row is actually drawn.
                ShadowLooper.idleMainLooper();
                ViewTexts.tap(rows.findViewHolderForAdapterPosition(position).itemView);
                return;
            }
        }
        // Only attached children are searched, so a row scrolled out of the list's height is
        // reported here as missing.
        throw new AssertionError("no row shows " + text);
    }

    /** The screen's header is at its top, with its back button, and the view below starts under it. */
    private static void headerOnTop(Activity screen, View below) throws Exception {
        // Pending layout and posted work run first, so the capture and the positions below match
        // the finished screen.
        ShadowLooper.idleMainLooper();
        StartApp.Host.capture(screen, screen.getClass().getSimpleName());
        View back = screen.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The back button must be visible, sit at window y 0 and be 48 high; the view below must
        // then start at y 48 or lower, clear of the header.
        assertTrue(back.isShown() && at[1] == 0 && back.getHeight() == 48);
        below.getLocationInWindow(at);
        assertTrue(at[1] >= 48);
    }

    private static Dialog dialog(FrameworksActivity screen, String tag) {
        // A DialogFragment is added through a transaction that can run later, so a single lookup
        // could return null; this polls until the tag is found.
        TestCameras.run(tag + " shown", () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // getDialog gives the Dialog the fragment built, whose views the tests search and tap.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonActionPickedIsKeptByTheCamera() throws Exception {
        // The short press is first set to record on the camera, so the picker is expected to open
        // at that action.
        ClickType.Click.syncSelectedMode2Camera(usbCamera(), Mode.RECORD_NORMAL); // the camera's press records
        SettingCameraMoreOptionActivity screen = open(SettingCameraMoreOptionActivity.class);
        RecyclerView list = screen.findViewById(R.id.setting_camera_more_option_activity_recycler_view);
        headerOnTop(screen, list);
        TextView title = (TextView) list.getChildAt(0); // the large title, whole
        assertEquals(screen.getString(R.string.setting_button_settings_title), title.getText().toString());
        assertTrue(title.getLayout().getHeight() <= title.getHeight());
        tap(screen.findViewById(R.id.setting_camera_more_option_activity_recycler_view),
                screen.getString(R.string.setting_camera_button_short_press_item_title));
        Dialog picker = dialog(screen, "tag_mode_dialog");
        assertEquals(screen.getString(R.string.capture_mode_record), TestCameras.centred(picker)); // opens at the camera's action
        // Picking slow motion is expected to write the new action to the camera, not just to the
        // screen.
        TestCameras.pick(picker, screen.getString(R.string.capture_mode_slow_motion));

        assertEquals(Mode.SLOW_MOTION, ClickType.Click.getSelectedMode(usbCamera()));
    }

    @Test
    public void timelapseButtonActionOffersItsSpeed() throws Exception {
        // With timelapse as the press action, the list must also show the record speed row.
        ClickType.Click.syncSelectedMode2Camera(usbCamera(), Mode.TIMELAPSE);
        SettingCameraMoreOptionActivity screen = open(SettingCameraMoreOptionActivity.class);
        assertTrue(ViewTexts.texts(screen.findViewById(R.id.setting_camera_more_option_activity_recycler_view))
                .contains(screen.getString(R.string.setting_camera_button_settings_record_speed)));
    }

    @Test
    public void gyroCalibrationOverBleSucceeds() throws Exception {
        // Gyro calibration needs a camera over BLE, which connectBle provides.
        TestCameras.connectBle();
        SettingGyroCalibrationActivity screen = open(SettingGyroCalibrationActivity.class);
        View next = screen.findViewById(R.id.setting_gyro_calibration_activity_btn_next);
        // The first tap on next starts the calibration.
        next.performClick();
        TextView title = screen.findViewById(R.id.setting_gyro_calibration_activity_tv_title);
        // The next button showing again marks the end of the calibration; only then is the title
        // checked for the success text.
        TestCameras.run("calibrated", () -> next.isShown());
        assertEquals(screen.getString(R.string.setting_gyro_calibration_calibrate_success_title), title.getText().toString());
        // The second tap on next closes the screen.
        next.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gyroCalibrationWithoutBleCameraCloses() throws Exception {
        // Only a USB camera is connected, so the calibration screen is expected to finish as soon
        // as it is built.
        usbCamera();
        assertTrue(open(SettingGyroCalibrationActivity.class).isFinishing());
    }

    @Test
    public void flickerPickedIsKeptByTheCamera() throws Exception {
        usbCamera();
        FlickerReductionActivity screen = open(FlickerReductionActivity.class);
        // Tapping the 50Hz row should send the flicker setting to the camera.
        tap(screen.findViewById(R.id.flicker_reduction_rv), "50Hz");
        assertEquals(2, usbCamera().getFlicker(0)); // the camera's code of 50 Hz
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formatEmptiesTheCameraCard() throws Exception {
        usbCamera();
        // A photo file is placed in the camera's folder; its removal is what shows that the card
        // was formatted.
        File photo = TestAlbums.photo(TestAlbums.cameraFolder(), "IMG_20240111_111111_00_030.insp");
        SettingMicroSDManagementActivity screen = open(SettingMicroSDManagementActivity.class);
        TextView free = screen.findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        // The free space text must be filled in before the header check and the format.
        assertFalse(free.getText().toString().isEmpty());
        headerOnTop(screen, free);

        ViewTexts.tap(screen.findViewById(R.id.setting_micro_sd_management_btn_format));
        // The format is confirmed through the dialog's primary button.
        dialog(screen, "tag_dialog_format_sd_card").findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        // Polls because formatting finishes after the click; the test passes once the photo file
        // no longer exists.
        TestCameras.run("card formatted", () -> !photo.exists());
    }
}
