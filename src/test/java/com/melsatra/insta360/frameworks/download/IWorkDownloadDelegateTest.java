package com.melsatra.insta360.frameworks.download;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.server.WebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo on the camera (stand-in over USB) is listed as a camera work and downloaded into the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class IWorkDownloadDelegateTest {

    private static File sCameraDir;

    @BeforeClass
    public static void setUpCamera() throws Exception {
        sCameraDir = Files.createTempDirectory("camera").toFile();
        System.setProperty("camera.media.dir", sCameraDir.getPath());
        WebServer.start(); // a refresh reports the capture items it found
    }

    @AfterClass
    public static void stopServer() {
        WebServer.stop();
    }

    private static void waitFor(String what, boolean[] done) throws Exception {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // FileDownloader posts delayed
        }
        assertTrue(what, done[0]);
    }

    @Test
    public void cameraPhotoIsDownloadedIntoTheGallery() throws Exception {
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        Files.write(new File(sCameraDir, "IMG_20240105_101010_00_007.insp").toPath(), content);

        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the downloader checks the free space first
        // FileDownloader runs its service in another process; here its binder is handed over directly
        FrameworksTestApplication app = (FrameworksTestApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));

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
                assertEquals(0, errorCode);
                saved[0] = savePaths;
            }
        });
        IWorkRepository.INSTANCE.setConfiguration(new IWorkRepository.IConfiguration() {
            public boolean supportStoreAutoDownloadList() { return false; }
            public boolean supportRemoteStar() { return false; }
            public String getOriginalFolder() { return app.getFilesDir() + "/DCIM"; }
            public void deleteRecords(IWork work) { }
            public void onUpdate() { }
        });
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
        final boolean[] ready = {false};
        for (int i = 0; i < 1000 && !ready[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // FileDownloader posts delayed
            BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
            ready[0] = camera != null && camera.isReady();
            Thread.sleep(10);
        }
        assertTrue("camera ready", ready[0]);
        final boolean[] refreshed = {false};
        IWorkRepository.INSTANCE.refreshAlbums(errorCode -> refreshed[0] = true);
        waitFor("camera listed", refreshed);
        List<IWork> onCamera = IWorkRepository.INSTANCE.getWorkList(Location.CAMERA, Type.ALL);
        assertEquals(1, onCamera.size());
        IWork work = onCamera.get(0);

        IWorkDownloadQueue.DownloadConfig config = new IWorkDownloadQueue.DownloadConfig.Builder()
                .setLocalWorkAfterDownload(true).useTrimDownloadForFullVideo(false).useDefaultTargetFolder(true).build();
        IWorkDownloadDelegate.getInstance().startDownloadWorks(
                new java.util.ArrayList<>(Collections.singletonList(work)), Collections.singletonList(config));
        waitFor("download complete", complete);

        assertEquals(Collections.singletonList(work), succeeded[0]);
        File local = new File(app.getFilesDir(), "gallery/Camera01/IMG_20240105_101010_00_007.insp");
        assertArrayEquals(new String[]{local.getPath()}, saved[0]);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }
}
