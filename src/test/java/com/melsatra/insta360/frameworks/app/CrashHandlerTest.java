/*
 * Runs under GoApplication, whose start installs the crash handler, then throws from a thread of
 * its own and checks the outcome: exactly one crash-* file under external storage's GO/crashlog
 * holding the message and ending with the thread's name, and the process marked killed in
 * Robolectric's ShadowProcess.
 */
package com.melsatra.insta360.frameworks.app;

import android.os.Environment;
import android.os.Process;

import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start installs the crash handler: a thread's uncaught exception is written to a crash log and the app ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedToAFileAndEndsTheApp() throws Exception {
        // External storage is marked mounted so the handler has a place to write the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken on purpose");
        }, "worker");
        thread.start();
        // The handler runs on the failing thread, so join waits for the log to be written before
        // anything is checked.
        thread.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "GO/crashlog")
                .listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("broken on purpose") && text.endsWith("Thread:worker"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
