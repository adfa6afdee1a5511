/*
 * Runs BaseTranscodeDelegate under Robolectric on real temporary files to check that a second
 * start takes over from a running one. A first job with no callback copies a 32 MiB file, and a
 * second job starts at once on a 200 KiB file whose callback records cancel, complete, failure and
 * progress above 1. The test then waits for every thread named BaseTranscode to end and drains the
 * main looper so posted callbacks run. It expects a single completion and a proxy equal to its
 * source byte for byte.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.os.Looper;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;

import net.ypresto.androidtranscoder.engine.TranscodeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Proxy files of a media: a start while another is running takes over, and only the new job reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class BaseTranscodeDelegateTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The config describes a plain copy. There is no trim and no time scale, one input URL and one
     * output proxy URL, 30 fps in and out, and 1920x1080. The output folder is the proxy's parent,
     * and both name and key are the input file name.
     */
    private static BaseTranscodeDelegate.TranscodeConfig config(File in, File out) {
        return new BaseTranscodeDelegate.TranscodeConfig() {
            public boolean needTrim() { return false; }
            public TranscodeInfo.TimeScale[] getTimeScale() { return null; }
            public String[] getOutputProxyUrls() { return new String[]{out.getPath()}; }
            public String[] getUrlsForPlay() { return new String[]{in.getPath()}; }
            public long getTrimStart() { return 0; }
            public long getTrimEnd() { return 0; }
            public long getOutputTrimStart() { return 0; }
            public long getOutputTrimEnd() { return 0; }
            public double getFps() { return 30; }
            public double getOutputFps() { return 30; }
            public int getWidth() { return 1920; }
            public int getHeight() { return 1080; }
            public boolean getNoAudio() { return false; }
            public String getOutputFolder() { return out.getParent(); }
            public String getName() { return in.getName(); }
            public String getKey(int index) { return in.getName(); }
            public int getOutputBitrate() { return 0; }
        };
    }

    @Test
    public void aNewStartReplacesTheRunningCopyAndOnlyItReports() throws Exception {
        // The big source is 32 MiB of zeros, and the small one is filled with 7s. A proxy left
        // empty, or taken from the big file, would therefore not match.
        File big = mFolder.newFile("big.mp4");
        Files.write(big.toPath(), new byte[32 * 1024 * 1024]);
        File small = mFolder.newFile("small.mp4");
        byte[] content = new byte[200 * 1024];
        Arrays.fill(content, (byte) 7);
        Files.write(small.toPath(), content);
        // Nothing in the test creates the proxy folder, so the delegate has to.
        File out = new File(mFolder.getRoot(), "proxy/small.mp4");

        List<String> reports = new ArrayList<>();
        BaseTranscodeDelegate delegate = new BaseTranscodeDelegate();
        // The first start gets a null callback, so anything recorded below comes from the second
        // job.
        delegate.start(config(big, new File(mFolder.getRoot(), "proxy/big.mp4")), null);
        // the user picks another clip while the first is still being copied
        delegate.start(config(small, out), new BaseTranscodeDelegate.IBaseTranscodeCallback() {
            public void onCancel() { reports.add("cancel"); }
            public void onComplete() { reports.add("complete"); }
            public void onFailed(int id, String msg) { reports.add("failed"); }
            // Progress values up to 1 are ignored; any value above 1 lands in reports and fails
            // the final check.
            public void onProgress(double progress) {
                if (progress > 1) {
                    reports.add("progress " + progress);
                }
            }
        });
        // Polls up to 200 times at 50 ms, about 10 s, while any live thread is named
        // BaseTranscode. This way both jobs' workers have ended before the checks.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("BaseTranscode")); i++) {
            Thread.sleep(50);
        }
        // Runs whatever the worker posted to the main looper; without this step reports could
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one complete. No cancel from the replaced job and no failure may reach this
        // callback.
        assertEquals(Arrays.asList("complete"), reports);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
    }
}
