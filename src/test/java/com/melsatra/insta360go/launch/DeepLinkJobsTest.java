/*
 * Resolves VIEW intents through the package manager so the manifest's intent filters pick the
 * launcher activity, then drives that activity and checks which screen it starts next. The
 * cold-start test follows the custom-scheme link through SplashActivity to the About screen. The
 * warm-start tests mark the app process as launched and build MainActivity first, and each sleeps
 * out the host throttle before sending a link. The last test calls SchemeLauncher directly and
 * reads its boolean result to see which links it accepts.
 */
package com.melsatra.insta360go.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.app.SplashActivity;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.launch.activity.AppLinkLaunchActivity;
import com.melsatra.insta360go.launch.activity.SchemeLauncherActivity;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links from their manifest entries: the custom scheme on a cold start, the https app link on a warm one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class DeepLinkJobsTest extends ServerTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent view(String uri) {
        // Limiting the intent to the app's own package and setting the resolved component lets
        // each test assert which manifest entry claims the link; a link that no entry matches
        // leaves the component null.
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

        // The permissions are granted before SplashActivity is created, so its startup runs with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // Advances the main looper's clock by 3 s so that work the splash screen posted with a
        // delay runs and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SettingAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The launcher refuses a link of another host for 3 s (wall clock) after the last one, and earlier tests' links count. */
    private static void waitOutThrottle() throws InterruptedException {
        // 3100 ms leaves 100 ms beyond the 3 s window.
        Thread.sleep(3100);
    }

    @Test
    public void appLinkWhileRunningOpensCaptureTutorial() throws Exception {
        waitOutThrottle();
        // Marking the process as launched and creating MainActivity makes this a warm start,
        // unlike the cold start above, which goes through the splash screen.
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent link = view("https://applinks.vendor.example/open?module=capture&type=record");
        assertEquals(AppLinkLaunchActivity.class.getName(), link.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(AppLinkLaunchActivity.class, link).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(GoCaptureTutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void linksOfAnotherHostWithinThreeSecondsAndUnknownLinksAreRefused() throws Exception {
        waitOutThrottle();
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SchemeLauncher launcher = new SchemeLauncher();
        // a.example is accepted first and b.example within 3 s is refused, while a.example again
        // is accepted even with module written Capture and type 360LIVE. The last three links keep
        // host a.example, so their refusals come from an unsupported type, an unknown module and a
        // missing module.
        assertTrue(launcher.launch(main, Uri.parse("https://a.example/open?module=capture&type=live")));
        assertFalse(launcher.launch(main, Uri.parse("https://b.example/open?module=capture&type=live")));
        assertTrue(launcher.launch(main, Uri.parse("https://a.example/open?module=Capture&type=360LIVE")));
        assertFalse(launcher.launch(main, Uri.parse("https://a.example/open?module=capture&type=photo")));
        assertFalse(launcher.launch(main, Uri.parse("https://a.example/open?module=shop&type=live")));
        assertFalse(launcher.launch(main, Uri.parse("https://a.example/open?type=live")));
    }
}
