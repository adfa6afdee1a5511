/*
 * Robolectric tests of the app's shell, with GoApplication as the application and the server from
 * ServerTest answering its requests. They cover module wiring, event delivery, the splash and main
 * screens, back handling, the app-upgrade check with its prompt, red dot and storage check, USB
 * camera plug-in, the in-app browser, and telemetry upload. Every test starts with the process
 * marked as started and the camera folder set up, and ends with all test cameras closed. Many
 * tests start an activity and read the intent it launched through nextStarted(). The upgrade tests
 * first call checkAppUpdate() and await mAppUpgradeResultData, which the later prompt and storage
 * checks read.
 */
package com.melsatra.insta360go.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.task.UploadCameraInfoTask;
import com.melsatra.insta360go.app.upgrade.AppUpgradeContract;
import com.melsatra.insta360go.app.upgrade.AppUpgradePresenter;
import com.melsatra.insta360go.camera.TestCameras;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.creative.CreativeFragment;
import com.melsatra.insta360go.setting.SettingFragment;
import com.melsatra.insta360go.utils.AppVersionUtils;
import com.melsatra.onecamera.CameraDevice;
import com.melsatra.server.FrameworksRoutes;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own start and the jobs of its shell: splash, main screen, USB plug-in, browser, telemetry, upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class GoAppJobsTest extends ServerTest {

    /** Screens after the splash expect the start it marks. */
    @Before
    public void markStarted() throws Exception {
        // The flag is set straight on the application singleton, so screens can open without the
        // splash running first.
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        TestAlbums.cameraFolder(); // the camera stand-in's folder, before any test opens the camera
    }

    /**
     * Cameras opened by a test are closed even when it fails, so the next test begins with none.
     */
    @After
    public void closeCameras() {
        TestCameras.closeAll();
    }

    /**
     * Each call removes the intent it returns and returns null when none is left, so the order of
     * calls in a test matters.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void processStartWiresEveryModule() {
        ApiFactory f = ApiFactory.getInstance();
        // Robolectric created the application class named in @Config, and that instance is the one
        // the app knows as its own.
        assertTrue(GoApplication.getInstance() == RuntimeEnvironment.getApplication());
        // Each API getter of the factory must return the module class that the process start put
        // in place.
        assertTrue(f.getAccountApi() instanceof DefaultAccountApiImpl);
        assertTrue(f.getCommunityApi() instanceof DefaultCommunityApiImpl);
        assertTrue(f.getMessageApi() instanceof DefaultMessageApiImpl);
        assertTrue(f.getShareApi() instanceof DefaultShareApiImpl);
        assertTrue(f.getThirdPlatformApi() instanceof DefaultThirdPlatformApiImpl);
        assertTrue(f.getAlbumApi() instanceof AlbumApiImpl);
        assertTrue(f.getTutorialApi() instanceof TutorialApiImpl);
        assertTrue(f.getEditorApi() instanceof EditorApiImpl);
    }

    @Test
    public void aWorkThatChangedReachesTheListenerAShareScreenRegistered() {
        List<Object> changed = new ArrayList<>();
        // The method reference adds each delivered event to the list, so the list's size counts
        // the calls.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(changed::add);
        EventBus.getDefault().post(new WorkValidChangeEvent(-111));
        // Running the main looper lets the bus deliver the event; exactly one call must reach the
        // listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changed.size());
    }

    @Test
    public void splashOpensMainScreenAfterItsDelay() throws Exception {
        // The permissions are granted before the splash is created, so it finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started right away; the splash waits before it moves on.
        assertNull(nextStarted());
        // Three seconds of looper time run the splash's delayed work, which starts the main screen
        // and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the start-up requests reached the server stand-in: the app upgrade it offers is kept
        await(() -> GoApplication.getInstance().mAppUpgradeResultData != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(fontScale = 1.3f) // the phone's larger font size
    public void mainScreenTabsAndCaptureButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Explore is tapped last, so it is the tab expected to be in front.
        main.findViewById(R.id.main_tab_creative).performClick();
        main.findViewById(R.id.main_tab_setting).performClick();
        main.findViewById(R.id.main_tab_album).performClick();
        main.findViewById(R.id.main_tab_explore).performClick();
        // The tab switches are committed before the fragments are counted and checked.
        main.getSupportFragmentManager().executePendingTransactions();
        int shown = 0;
        // One is counted per Creative, Setting, Album- or Community-named fragment; of these, only
        // the Community fragment may be visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown += f instanceof CreativeFragment || f instanceof SettingFragment
                    || f.getClass().getSimpleName().startsWith("Album") || f.getClass().getSimpleName().startsWith("Community") ? 1 : 0;
            assertEquals(f.getClass().getSimpleName().startsWith("Community"), f.isVisible());
        }
        // Four counted fragments mean each of the four tabs created its fragment.
        assertEquals(4, shown);
        ViewTexts.assertReadable(main.findViewById(R.id.main_tab_album).findViewById(com.melsatra.insta360.frameworks.R.id.main_tab_text)); // a tab not chosen
        TextView chosen = main.findViewById(R.id.main_tab_explore).findViewById(com.melsatra.insta360.frameworks.R.id.main_tab_text);
        // The chosen tab's text is 12 sp; applyDimension scales that by the 1.3 font scale and the
        // display density, and 0.5 px of slack is allowed.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, main.getResources().getDisplayMetrics()), chosen.getTextSize(), 0.5f);
        // NATIVE graphics mode makes draw() write real pixels, so the background can be sampled.
        Bitmap screen = Bitmap.createBitmap(chosen.getRootView().getWidth(), chosen.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
        chosen.getRootView().draw(new Canvas(screen));
        int[] at = new int[2];
        // The pixel at the label's top-left corner in the window is taken as the background behind
        // its text.
        chosen.getLocationInWindow(at);
        // A contrast ratio of 5 or more between the text color and that background is required.
        assertTrue(ColorUtils.calculateContrast(chosen.getCurrentTextColor(), screen.getPixel(at[0], at[1])) >= 5); // its blue, with room
        main.findViewById(R.id.main_capture).performClick();
        assertEquals(GoCaptureTutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only arms the exit, so the screen stays.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // 3.1 s of real time passes the 3 s window, so the next press counts as a first press
        // again.
        Thread.sleep(3100); // the window is measured on the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press comes within the window of the one before, so the screen finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenPromptsAnImportantAppUpgradeOnce() {
        GoApplication app = GoApplication.getInstance();
        // The check answers asynchronously; the awaited result is the one the main screen reads.
        app.checkAppUpdate();
        await(() -> app.mAppUpgradeResultData != null);
        // With the offer marked important, the main screen prompts for it.
        app.mAppUpgradeResultData.important_tag = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is shown by work posted to the main looper, which 100 ms of idling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_app_upgrade_official");
        // The dialog's primary button accepts the upgrade and opens the download link.
        prompt.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.vendor.example/download/app", download.getDataString());
        // Once the prompt has been shown, the helper reports no further need, so it appears once.
        assertFalse(AppVersionUtils.isNeedShowAppUpgradeDialog());
    }

    @Test
    public void settingsTabShowsARedDotForANewerApp() {
        GoApplication app = GoApplication.getInstance();
        app.checkAppUpdate();
        await(() -> app.mAppUpgradeResultData != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server offers a newer version, so the Settings tab shows its dot while the Explore
        // tab's stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_setting).findViewById(R.id.main_tab_red_dot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_explore).findViewById(R.id.main_tab_red_dot).getVisibility());
    }

    @Test
    public void upgradePromptOnlyForForcedOrImportantVersionsNotDeclined() {
        GoApplication app = GoApplication.getInstance();
        app.checkAppUpdate();
        await(() -> app.mAppUpgradeResultData != null);
        // Each step changes one input of the prompt decision: a later version alone gives no
        // prompt, important gives one, a declined version name gives none, and forced gives one
        // even when declined.
        assertTrue(AppVersionUtils.hasLaterAppVersion());
        assertFalse(AppVersionUtils.isNeedShowAppUpgradeDialog());
        app.mAppUpgradeResultData.important_tag = true;
        assertTrue(AppVersionUtils.isNeedShowAppUpgradeDialog());
        // The key holds the version name that the user asked not to be reminded of.
        SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", app.mAppUpgradeResultData.versionName);
        assertFalse(AppVersionUtils.isNeedShowAppUpgradeDialog());
        app.mAppUpgradeResultData.forced = true;
        assertTrue(AppVersionUtils.isNeedShowAppUpgradeDialog());
    }

    /** The album tab is the main screen's shown tab. */
    private static AlbumFragment albumShown(MainActivity main) {
        // Pending tab switches are committed first, so isVisible() reflects the tab in front.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumFragment && f.isVisible()) {
                return (AlbumFragment) f;
            }
        }
        // Null means no visible Album fragment; the camera test relies on this both before and
        // after resume.
        return null;
    }

    /** A camera that becomes READY while the main screen is in front switches it to the Album tab; behind another screen not. */
    @Test
    public void cameraReadyOverTheMainScreenOpensTheAlbumTab() throws Exception {
        TestCameras.activated();
        // setup() then pause() leaves the main screen created but not in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
        TestCameras.run("USB camera ready", () -> CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB).isReady());
        // The camera became ready while the screen was paused, so the Album tab was not brought to
        // the front.
        assertNull(albumShown(main.get()));

        // Closing the camera lets the next open reach READY again, now with the screen resumed.
        TestCameras.closeAll();
        main.resume();
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
        // Polls until the ready camera has switched the resumed main screen to the Album tab.
        TestCameras.run("album tab shown", () -> albumShown(main.get()) != null);
    }

    /** Only a USB device with the camera's vendor id is a camera: another one just closes the plug-in screen. */
    @Test
    public void deviceOfAnotherVendorOpensNoCamera() {
        // Any vendor id other than the camera's counts as another device.
        TestCameras.plugUsb(CameraDevice.USB_VENDOR_ID + 1);
        Activity activity = Robolectric.buildActivity(CameraInsertedActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        // The plug-in screen finishes, starts nothing and leaves no USB camera behind.
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
        assertNull(CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB));
    }

    /** The camera plugged in: the system opens the plug-in screen; the camera opens over USB and the app starts on the Album tab listing its files, telling once of the USB link. */
    @Test
    public void pluggedInCameraOpensTheAppOnTheAlbumTabWithItsFiles() throws Exception {
        // The file placed in the camera's folder is the one the Album must list later.
        TestAlbums.photo(TestAlbums.cameraFolder(), "IMG_20240112_121212_00_040.insp");
        TestCameras.activated();
        TestCameras.plugUsb(CameraDevice.USB_VENDOR_ID);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's filter for USB attach must send the intent to the plug-in screen first.
        List<ResolveInfo> opened = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(attached, 0);
        assertEquals(CameraInsertedActivity.class.getName(), opened.get(0).activityInfo.name);
        // The plug-in screen finishes itself once it has set the camera going.
        assertTrue(Robolectric.buildActivity(CameraInsertedActivity.class, attached).setup().get().isFinishing());
        TestCameras.run("USB camera ready", () -> CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB).isReady());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The plug-in path started the splash; its intent is handed on to the splash.
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // windowFocusChanged(true) gives the main screen window focus, after which the USB-link
        // toast is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().windowFocusChanged(true).get();
        assertTrue(ViewTexts.toast().contains(main.getString(R.string.usb_connect)));
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A second main screen gains focus, yet the latest popup is still the same object, so no
        // second toast was shown.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true); // a later main screen: no second toast
        assertSame(toast, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        AlbumFragment album = albumShown(main);
        // The radio button switches the Album to the camera's files.
        album.getView().findViewById(com.melsatra.insta360.album.R.id.album_fragment_rb_camera_album).performClick();
        TestCameras.run("camera file listed", () -> album.getAllWorkList().stream()
                .anyMatch(work -> work.getName().equals("IMG_20240112_121212_00_040.insp")));
    }

    @Test
    public void browserLoadsTheLinkAsHttp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.WEBVIEW_PAGE_URL, "www.vendor.example/help");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview_page_webView);
        assertEquals("http://www.vendor.example/help", shadowOf(web).getLastLoadedUrl());
    }

    /** The bar under a help page: back and forward through the pages seen, reload, and share of the page's link. */
    @Test
    public void browserBarGoesBackForwardReloadsAndShares() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.WEBVIEW_PAGE_URL, "https://www.vendor.example/help");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview_page_webView);
        // Two history entries give the back and forward buttons a page to move between.
        shadowOf(web).pushEntryToHistory("https://www.vendor.example/help");
        shadowOf(web).pushEntryToHistory("https://www.vendor.example/help/faq"); // a link followed on the page
        ViewTexts.tap(page.findViewById(R.id.help_left));
        // Each tap must lead to exactly one call on the WebView.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        ViewTexts.tap(page.findViewById(R.id.help_right));
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        ViewTexts.tap(page.findViewById(R.id.help_refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        ViewTexts.tap(page.findViewById(R.id.help_share));
        // Sharing opens a chooser whose inner intent carries the page's link as EXTRA_TEXT: the
        // first URL, not the followed one.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.vendor.example/help", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browserHandsInPageLinksOfTheAppHostToTheLauncher() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.WEBVIEW_PAGE_URL, "https://www.vendor.example/help");
        WebView web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().findViewById(R.id.webview_page_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the app-link host is taken over (true) and starts the capture tutorial named
        // by its query.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://applinks.vendor.example/open?module=capture&type=capture"));
        assertEquals(GoCaptureTutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Any other link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.vendor.example/other"));
    }

    @Test
    public void launchTelemetryReachesTheServer() throws Exception {
        // A WiFi camera is opened for the upload task to report on.
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.WIFI);
        // The count of records taken before the task lets this test's own record be found at index
        // before.
        int before = FrameworksRoutes.collectedRecords().size();
        // The stored change list is given a value so the task has a change to send.
        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", "active:null");
        new UploadCameraInfoTask(0).run();
        // The stored list going back to "null" is the sign this test waits for that the task has
        // done its upload.
        await(() -> "null".equals(SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "")));
        List<Object> records = FrameworksRoutes.collectedRecords();
        // Exactly one new record, a WiFi-info record, reached the server.
        assertEquals(before + 1, records.size());
        assertTrue(records.get(before).toString().contains("collect_wifi_info"));
        // The WiFi camera is destroyed, since closeAll after the test may not cover it.
        CameraManager.getInstance().destroyCamera(BaseCamera.ConnectType.WIFI);
    }

    @Test
    public void appUpgradePromptShowsTheOfferedVersionAndRemembersNotPrompt() throws Exception {
        GoApplication.getInstance().checkAppUpdate();
        await(() -> GoApplication.getInstance().mAppUpgradeResultData != null);
        // start() reads the kept offer and passes its version to init, which the view records;
        // 1.3.5 is the offered version.
        UpgradeView view = new UpgradeView();
        AppUpgradePresenter presenter = new AppUpgradePresenter(view);
        presenter.start();
        assertEquals("1.3.5", view.mVersion);
        // The view reports the "don't remind" box as ticked, so cancelling dismisses the dialog
        // and stores the offered version name.
        presenter.onCancel();
        assertTrue(view.mDismissed);
        assertEquals(GoApplication.getInstance().mAppUpgradeResultData.versionName,
                SharedPreferenceUtils.getString("app_upgrade_not_prompt_version_name", null));
        presenter.destroy();
    }

    @Test
    public void appUpgradeAsksForRoomBeyondThePackageAndItsMargin() throws Exception {
        GoApplication.getInstance().checkAppUpdate();
        await(() -> GoApplication.getInstance().mAppUpgradeResultData != null);
        // Robolectric's StatFs uses 4096-byte blocks, so shifting by 12 turns bytes into blocks;
        // with a 30 MB file, (30 + 50) MB = 83886080 bytes gives 20480 blocks, 50 MB short of the
        // 100 MB margin.
        int freeBlocks = (int) ((GoApplication.getInstance().mAppUpgradeResultData.file_size + 50 * 1024 * 1024) >> 12); // under the 100 MB margin
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
        UpgradeView view = new UpgradeView();
        AppUpgradePresenter presenter = new AppUpgradePresenter(view);
        presenter.start();
        // Confirming checks the free space before any download and finds it too small.
        presenter.onSure();
        assertTrue(view.mStorageFew);
        presenter.destroy();
    }

    /** The upgrade dialog's part the presenter talks to; the user ticks "don't remind". */
    private static class UpgradeView implements AppUpgradeContract.View {
        /**
         * Each field records what the presenter passed or called, for the tests to assert on.
         */
        String mVersion;
        boolean mDismissed;
        boolean mStorageFew;

        public void setPresenter(AppUpgradeContract.Presenter presenter) { }
        public void init(boolean forced, boolean importantTag, String version, String updateContent, long fileSize) { mVersion = version; }
        public void upgradeApp(String filePath) { }
        public void dismiss() { mDismissed = true; }
        public void storageFew() { mStorageFew = true; }
        public void downloadApp(boolean forced) { }
        public void downloadSuccess(boolean forced) { }
        public void downloadFail() { }
        public void downloadProgress(int progress) { }
        /**
         * Returning true stands for a ticked box, so cancelling stores the declined version.
         */
        public boolean isNotPromptCheckboxChecked() { return true; }
    }
}
