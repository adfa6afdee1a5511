package com.melsatra.insta360.frameworks.download;


import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** A photo on the camera (stand-in over USB) is listed as a camera work and downloaded into the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class IWorkDownloadDelegateTest extends ServerTest {

    @Test
    public void cameraPhotoIsDownloadedIntoTheGallery() throws Exception {
        byte[] content = new byte[300 * 1024];
        // Seed 7 gives the same 307200 bytes on every run.
        new Random(7).nextBytes(content);
        Files.write(new File(TestAlbums.cameraFolder(), "IMG_20240105_101010_00_007.insp").toPath(), content);

        // One-element arrays let the anonymous listener store results in locals that stay
        // effectively final.
        final String[][] saved = {null};
        final boolean[] complete = {false};
        final List<?>[] succeeded = {null};
        // the app creates the delegate (and its queue thread) long before the first download
        IWorkDownloadDelegate.getInstance().registerListener(new IWorkDownloadDelegate.IDownloadWorksListener() {
            public void onComplete(List<IWork> successWorks, List<IWork> failedWorks) {
                succeeded[0] = successWorks;
                complete[0] = true;
            }

            public void onProgress(IWork w, int index, int count, long downloadSpeed, int progress) { }

            public void onNext(IWork w, int index, int count, long costTime, int errorCode, String[] savePaths, long fileLength) {
                // Every work reported on must have error code 0; savePaths is kept for the check
                // at the end.
                assertEquals(0, errorCode);
                saved[0] = savePaths;
            }
        });
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The phone folder is set before the camera is opened and the albums are refreshed, so the
        // listing runs against this test's folders.
        TestAlbums.usePhoneFolder(new File(files, "DCIM"));
        TestAlbums.openUsbCamera();
        TestAlbums.refresh();
        List<IWork> onCamera = IWorkRepository.INSTANCE.getWorkList(Location.CAMERA, Type.ALL);
        assertEquals(1, onCamera.size());
        IWork work = onCamera.get(0);

        // Default target folder: the assertions below expect it to be files/gallery/Camera01.
        IWorkDownloadQueue.DownloadConfig config = new IWorkDownloadQueue.DownloadConfig.Builder()
                .setLocalWorkAfterDownload(true).useTrimDownloadForFullVideo(false).useDefaultTargetFolder(true).build();
        IWorkDownloadDelegate.getInstance().startDownloadWorks(
                new java.util.ArrayList<>(Collections.singletonList(work)), Collections.singletonList(config));
        // Waits until onComplete has set the flag.
        TestAlbums.runUntil("download complete", () -> complete[0]);

        assertEquals(Collections.singletonList(work), succeeded[0]);
        File local = new File(files, "gallery/Camera01/IMG_20240105_101010_00_007.insp");
        // A single save path: the local copy's.
        assertArrayEquals(new String[]{local.getPath()}, saved[0]);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }
}
