/*
 * Checks that FileLogger writes lines into a file for the current day. Each test sets
 * Robolectric's external storage state, then calls init on the singleton, logs, and asks findFile
 * for the current date. Writes do not land at once, so the first test polls the file while
 * draining the main looper. Both tests end with destroy so the next init starts over.
 */
package com.melsatra.insta360.frameworks.log;

import android.os.Environment;
import android.os.Looper;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log lines go to one file per day under the app's log folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class FileLoggerTest {

    @Test
    public void linesAreWrittenToTodaysFile() throws Exception {
        // The storage state is set before init; the second test shows that unmounted storage
        // leaves findFile with nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileLogger.init();
        FileLogger.INSTANCE.i("Album", "refresh done");
        FileLogger.INSTANCE.e("Camera", "link lost");

        // The file is looked up at once but may not exist yet; the loop treats a missing file as
        // empty text.
        File file = FileLogger.INSTANCE.findFile(new Date());
        assertNotNull(file);
        String text = "";
        for (int i = 0; i < 12000 && !(text.contains("refresh done") && text.contains("link lost")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle(); // the logger's handler is bound to the thread that made it
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The text read is the failure message, so a timeout shows what the file actually held.
        assertTrue(text, text.contains("refresh done") && text.contains("link lost"));
        FileLogger.INSTANCE.destroy();
    }

    @Test
    public void noFileWithoutMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FileLogger.init();
        assertNull(FileLogger.INSTANCE.findFile(new Date()));
        FileLogger.INSTANCE.destroy();
    }
}
