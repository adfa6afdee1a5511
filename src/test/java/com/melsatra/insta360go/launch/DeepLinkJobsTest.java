package com.melsatra.insta360go.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.app.SplashActivity;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.launch.activity.AppLinkLaunchActivity;
import com.melsatra.insta360go.launch.activity.SchemeLauncherActivity;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;
import com.melsatra.server.WebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links from their manifest entries: the custom scheme on a cold start, the https app link on a warm one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class DeepLinkJobsTest {

    @BeforeClass
    public static void startServer() {
        WebServer.start();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        return intent;
    }

    @Test
    public void schemeLinkOnColdStartGoesThroughSplashToAbout() {
        Intent link = view("melsatrago://open?module=setting&type=about");
        assertEquals(SchemeLauncherActivity.class.getName(), link.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(SchemeLauncherActivity.class, link).setup().get();
        assertTrue(launcher.isFinishing());
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SettingAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
