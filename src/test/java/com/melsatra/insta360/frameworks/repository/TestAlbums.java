package com.melsatra.insta360.frameworks.repository;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.IWork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album folders of the tests: the phone album folder the repository reads, and the camera stand-in over USB. */
public final class TestAlbums {

    private TestAlbums() { }

    /** Works on the phone are the files of folder. */
    public static void usePhoneFolder(File folder) {
        IWorkRepository.INSTANCE.setConfiguration(new IWorkRepository.IConfiguration() {
            public boolean supportStoreAutoDownloadList() { return false; }
            public boolean supportRemoteStar() { return false; }
            public String getOriginalFolder() { return folder.getPath(); }
            public void deleteRecords(IWork work) { }
            public void onUpdate() { }
        });
    }

    /** A small JPEG photo in folder. */
    public static File photo(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Appends the render stand-in's metadata block to file: key, value pairs, a String value as UTF-8, an Integer as
     * 4 bytes big-endian.
     */
    public static File metadata(File file, Object... keyValues) throws IOException {
        ByteBuffer block = ByteBuffer.allocate(4096);
        for (int i = 0; i < keyValues.length; i += 2) {
            byte[] key = ((String) keyValues[i]).getBytes(StandardCharsets.UTF_8);
            Object v = keyValues[i + 1];
            byte[] value = v instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) v).array() : ((String) v).getBytes(StandardCharsets.UTF_8);
            block.putShort((short) key.length).put(key).putInt(value.length).put(value);
        }
        int size = block.position();
        block.putInt(size).put("XTRAINFO".getBytes(StandardCharsets.US_ASCII));
        Files.write(file.toPath(), Arrays.copyOf(block.array(), block.position()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return file;
    }

    /** A video file (a blank body when new), width x height and durationMs long to the media reader. */
    public static File video(File file, int width, int height, long durationMs) throws IOException {
        if (!file.exists()) Files.write(file.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /**
     * A 360 video of a ONE X camera in folder (name ends .insv), 5760x2880, durationMs long, of the given sub media
     * type, with a lens offset.
     */
    public static File vr360Video(File folder, String name, long durationMs, int subMediaType) throws IOException {
        return video(metadata(new File(folder, name), "camera_type", CameraType.ONEX.type, "sub_media_type", subMediaType,
                "offset", "2_1440_1440_1440_0_0_0_1440_4320_1440_0_0_180_5760_2880_0"), 5760, 2880, durationMs);
    }

    /** Runs the main looper, its clock going on (the downloader posts delayed), until done, for up to 2 min. */
    public static void runUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 12000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Lists the phone folder and the camera again (a refresh reports to the web-server stand-in). */
    public static void refresh() {
        final boolean[] done = {false};
        IWorkRepository.INSTANCE.refreshAlbums(errorCode -> done[0] = true);
        runUntil("refresh finished", () -> done[0]);
    }

    /** The camera stand-in's media folder, one for the test run. */
    public static File cameraFolder() throws IOException {
        if (System.getProperty("camera.media.dir") == null) {
            System.setProperty("camera.media.dir", Files.createTempDirectory("camera").toString());
        }
        return new File(System.getProperty("camera.media.dir"));
    }

    /** Connects the camera stand-in over USB, with room on the phone and the downloader's service at hand. */
    public static void openUsbCamera() throws IOException {
        cameraFolder();
        bindDownloader();
        CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
        runUntil("camera ready", () -> {
            BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
            return camera != null && camera.isReady();
        });
    }

    /** Room on the phone and the downloader's service at hand (FileDownloader's downloads run). */
    public static void bindDownloader() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the downloader checks the free space first
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // FileDownloader runs its service in another process; here its binder is handed over directly, once a run
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
        }
    }
}
