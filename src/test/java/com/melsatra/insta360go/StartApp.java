package com.melsatra.insta360go;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.melsatra.server.WebServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, which plays the host: `mvn test -Dtest=StartApp` (surefire's default
 * patterns don't match the name, so `mvn test` skips it). Without -Dstart it starts the manifest's
 * MAIN/LAUNCHER activity; -Dstart=&lt;activity class&gt; starts that activity, -Dstart=&lt;uri&gt; hands the URI
 * to the activity whose intent filter takes it. Each activity that is started in turn is started too, and a
 * PNG of every screen reached is written under target/screenshots/. An activity the manifest doesn't declare stops the
 * walk with a message, as a phone would.
 */
public class StartApp {
    private static final int MAX_SCREENS = 6;
    private static final int SECONDS_PER_SCREEN = 5;

    /** Robolectric can't create an application class that isn't built yet: say so instead of failing. */
    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        if (m.find()) {
            try {
                Class.forName(m.group(1));
            } catch (ClassNotFoundException e) {
                System.out.println("CANNOT START YET: " + m.group(1) + " is not in the build (build/excluded-sources.txt)");
                return;
            }
        }
        // the app's web server can't be had: its stand-in runs on this machine, and app.server.url points at it
        System.out.println("SERVER " + WebServer.start());
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) {
            throw new AssertionError(f.getMessage(), f.getException());
        }
    }

    /** The host: Robolectric with the manifest's application. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APPLICATION " + app.getClass().getName());
        // the user allows what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        startProviders(app);
        String entry = System.getProperty("start", "");
        Intent intent;
        if (entry.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (entry.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry)).setPackage(app.getPackageName());
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        } else {
            intent = new Intent().setClassName(app, entry);
        }
        if (intent == null || intent.getComponent() == null) {
            System.out.println("CANNOT START: no activity of the manifest takes " + (entry.isEmpty() ? "MAIN/LAUNCHER" : entry));
            return;
        }
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            if (intent.getComponent() == null) {
                System.out.println("LEAVES THE APP: " + intent);
                return;
            }
            String name = intent.getComponent().getClassName();
            try {
                app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Robolectric would start it anyway; a phone throws ActivityNotFoundException
                throw new AssertionError("NOT IN THE MANIFEST: " + name + " (a phone throws ActivityNotFoundException)");
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("CANNOT START YET: " + name + " is not in the build (build/excluded-sources.txt)");
                return;
            }
            System.out.println("START " + name);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // a user looks at each screen for a few seconds (splash delays, animations)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SECONDS_PER_SCREEN));
            capture(activity, i + "-" + cls.getSimpleName());
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The manifest's content providers start with the process, as on a phone (the host makes them only when first asked for). */
    public static void startProviders(Application app) throws PackageManager.NameNotFoundException {
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    public static void capture(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            System.out.println("SCREEN " + name + " has no size");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("app.target", "target"), "screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png);
    }
    }
}
