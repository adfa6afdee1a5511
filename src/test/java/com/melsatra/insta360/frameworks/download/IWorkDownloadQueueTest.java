package com.melsatra.insta360.frameworks.download;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

/** A failed work taken off the download list while the next one downloads: the works after it still download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class IWorkDownloadQueueTest extends ServerTest {

    @Test
    public void removingAFailedWorkKeepsTheWorksQueuedAfterIt() throws Exception {
        // Three different names, so the seeds name.hashCode() differ and each file's contents
        // differ.
        String[] names = {"IMG_20240107_101010_00_201.insp", "IMG_20240107_101011_00_202.insp", "IMG_20240107_101012_00_203.insp"};
        List<File> onCameraFiles = new ArrayList<>();
        for (String name : names) {
            byte[] content = new byte[300 * 1024];
            new Random(name.hashCode()).nextBytes(content);
            // Files.write returns the path; the File is kept to compare bytes and to delete it
            // later.
            onCameraFiles.add(Files.write(new File(TestAlbums.cameraFolder(), name).toPath(), content).toFile());
        }
        try {
            File files = RuntimeEnvironment.getApplication().getFilesDir();
            TestAlbums.usePhoneFolder(new File(files, "DCIM"));
            TestAlbums.openUsbCamera();
            TestAlbums.refresh();
            List<IWork> works = new ArrayList<>();
            // The outer loop runs over names, so works follows the order of names whatever order
            // the repository lists them in; events name works by that index.
            for (String name : names) {
                for (IWork work : IWorkRepository.INSTANCE.getWorkList(Location.CAMERA, Type.ALL)) {
                    if (work.getUrls()[0].endsWith(name)) {
                        works.add(work);
                    }
                }
            }
            // Each name matched exactly one camera work.
            assertEquals(3, works.size());
            // the first work is gone from the camera when it is fetched, so it fails
            Files.delete(onCameraFiles.get(0).toPath());

            // Written by the queue's callbacks and read by the waits below, so it is synchronized.
            List<String> events = Collections.synchronizedList(new ArrayList<>());
            final List<?>[] succeeded = {null};
            IWorkDownloadQueue queue = new IWorkDownloadQueue("IWorkDownloadQueueTest", new IWorkDownloadQueue.IWorkDownloadQueueListener() {
                public void onDataUpdate() { }

                public void onStart(IWork work, int index, int size, long totalSize) {
                    // works.indexOf gives 0, 1 or 2 for the queued works and -1 for any other.
                    events.add("start " + works.indexOf(work));
                }

                public void onProgress(IWork work, int index, int size, long totalSize, int percentValue) { }

                public void onNext(IWork work, int index, int size, long totalSize, int errorCode, String[] savePaths, long fileSize) {
                    events.add("next " + works.indexOf(work) + (errorCode == 0 ? " ok" : " failed"));
                }

                public void onComplete(List<IWork> successWorks, List<IWork> allWorks) {
                    succeeded[0] = successWorks;
                }

                public void onCancel() { }
            });
            // The queue is started before tasks are added; downloading starts only with
            // resumeDownload.
            queue.start();
            List<IWorkDownloadQueue.DownloadConfig> configs = new ArrayList<>();
            // One config for each work, matched by position.
            for (int i = 0; i < works.size(); i++) {
                configs.add(new IWorkDownloadQueue.DownloadConfig.Builder().useTrimDownloadForFullVideo(false).useDefaultTargetFolder(true).build());
            }
            queue.addDownloadTasks(new ArrayList<>(works), configs);
            queue.resumeDownload();
            // Waiting for "start 1" puts the removal below while work 1 is downloading.
            TestAlbums.runUntil("second work started", () -> events.contains("start 1"));
            // The first three events, copied so the list can't change under the comparison: work 0
            // starts, fails, then work 1 starts.
            assertEquals(Arrays.asList("start 0", "next 0 failed", "start 1"), new ArrayList<>(events.subList(0, 3)));

            // Removes the failed work, which is no longer the one downloading.
            queue.removeDownloadTasks(new ArrayList<>(Collections.singletonList(works.get(0))));
            TestAlbums.runUntil("download complete", () -> succeeded[0] != null);

            // Only works 1 and 2 are reported as succeeded, in order.
            assertEquals(works.subList(1, 3), succeeded[0]);
            for (int i = 1; i < 3; i++) {
                File local = new File(files, "gallery/Camera01/" + names[i]);
                assertArrayEquals(Files.readAllBytes(onCameraFiles.get(i).toPath()), Files.readAllBytes(local.toPath()));
            }
            // Quits the queue the test started.
            queue.quit();
        } finally {
            // Runs even on failure, so the camera folder is left without these files.
            for (File file : onCameraFiles) {
                Files.deleteIfExists(file.toPath());
            }
        }
    }

    @Test
    public void aFileThatCannotBeMovedToItsOutputPathFailsTheDownload() throws Exception {
        // A name not used by the other test, so both can't match the same camera file.
        String name = "IMG_20240107_101013_00_204.insp";
        byte[] content = new byte[300 * 1024];
        new Random(name.hashCode()).nextBytes(content);
        File onCamera = Files.write(new File(TestAlbums.cameraFolder(), name).toPath(), content).toFile();
        try {
            File files = RuntimeEnvironment.getApplication().getFilesDir();
            TestAlbums.usePhoneFolder(new File(files, "DCIM"));
            TestAlbums.openUsbCamera();
            TestAlbums.refresh();
            // Stays null if no camera work ends with the name.
            IWork work = null;
            for (IWork item : IWorkRepository.INSTANCE.getWorkList(Location.CAMERA, Type.ALL)) {
                if (item.getUrls()[0].endsWith(name)) {
                    work = item;
                }
            }
            // the output folder is missing, so the downloaded file cannot be moved there
            ArrayList<String> output = new ArrayList<>(Collections.singletonList(new File(files, "missing/" + name).getPath()));
            List<String> events = Collections.synchronizedList(new ArrayList<>());
            // The downloader is used on its own, without a queue, and started directly.
            new IWorkFullDownloader(work, output, new IDownloadTask.IDownloadTaskCallback() {
                public void onProgress(IWork work, ArrayList<String> destFiles, int progress) { }

                public void onComplete(IWork work, ArrayList<String> destFiles, long downloadSpeed) {
                    events.add("complete");
                }

                public void onError(IWork work, ArrayList<String> destFiles, int errorCode) {
                    events.add("error " + errorCode);
                }
            }).start();
            // Any event ends the wait; the next line requires it to be the only one.
            TestAlbums.runUntil("download finished", () -> !events.isEmpty());

            // Exactly one event: an error with code -13005, and no "complete".
            assertEquals("[error -13005]", events.toString());
        } finally {
            Files.deleteIfExists(onCamera.toPath());
        }
    }
}
