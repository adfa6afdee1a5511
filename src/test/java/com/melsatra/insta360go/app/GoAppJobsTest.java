package com.melsatra.insta360go.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.task.UploadCameraInfoTask;
import com.melsatra.insta360go.app.upgrade.AppUpgradeContract;
import com.melsatra.insta360go.app.upgrade.AppUpgradePresenter;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.creative.CreativeFragment;
import com.melsatra.insta360go.setting.SettingFragment;
import com.melsatra.server.FrameworksRoutes;
import com.melsatra.server.WebServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own start and the jobs of its shell: splash, main screen, USB plug-in, browser, telemetry, upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class GoAppJobsTest {

    @BeforeClass
    public static void startServer() {
        WebServer.start();
    }

    /** Screens after the splash expect the start it marks. */
    @Before
    public void markStarted() {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void processStartWiresEveryModule() {
        ApiFactory f = ApiFactory.getInstance();
        assertTrue(GoApplication.getInstance() == RuntimeEnvironment.getApplication());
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
    public void splashOpensMainScreenAfterItsDelay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the start-up requests reached the server stand-in: the app upgrade it offers is kept
        await(() -> GoApplication.getInstance().mAppUpgradeResultData != null);
    }

    @Test
    public void cameraInsertedWithoutAdapterOnlyFinishes() {
        Activity activity = Robolectric.buildActivity(CameraInsertedActivity.class,
                new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED")).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
        assertNull(CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB));
    }

    @Test
    public void browserLoadsTheLinkAsHttp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.WEBVIEW_PAGE_URL, "www.vendor.example/help");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview_page_webView);
        assertEquals("http://www.vendor.example/help", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void launchTelemetryReachesTheServer() throws Exception {
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.WIFI);
        int before = FrameworksRoutes.collectedRecords().size();
        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", "active:null");
        new UploadCameraInfoTask(0).run();
        await(() -> "null".equals(SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "")));
        List<Object> records = FrameworksRoutes.collectedRecords();
        assertEquals(before + 1, records.size());
        assertTrue(records.get(before).toString().contains("collect_wifi_info"));
        CameraManager.getInstance().destroyCamera(BaseCamera.ConnectType.WIFI);
    }

    @Test
    public void appUpgradePromptShowsTheOfferedVersionAndRemembersNotPrompt() throws Exception {
        GoApplication.getInstance().checkAppUpdate();
        await(() -> GoApplication.getInstance().mAppUpgradeResultData != null);
        UpgradeView view = new UpgradeView();
        AppUpgradePresenter presenter = new AppUpgradePresenter(view);
        presenter.start();
        assertEquals("1.3.5", view.mVersion);
        presenter.onCancel();
        assertTrue(view.mDismissed);
        assertEquals(GoApplication.getInstance().mAppUpgradeResultData.versionName,
                SharedPreferenceUtils.getString("app_upgrade_not_prompt_version_name", null));
        presenter.destroy();
    }

    /** The upgrade dialog's part the presenter talks to; the user ticks "don't remind". */
    private static class UpgradeView implements AppUpgradeContract.View {
        String mVersion;
        boolean mDismissed;

        public void setPresenter(AppUpgradeContract.Presenter presenter) { }
        public void init(boolean forced, boolean importantTag, String version, String updateContent, long fileSize) { mVersion = version; }
        public void upgradeApp(String filePath) { }
        public void dismiss() { mDismissed = true; }
        public void storageFew() { }
        public void downloadApp(boolean forced) { }
        public void downloadSuccess(boolean forced) { }
        public void downloadFail() { }
        public void downloadProgress(int progress) { }
        public boolean isNotPromptCheckboxChecked() { return true; }
    }
}
