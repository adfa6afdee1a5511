package com.melsatra.insta360.frameworks.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo of the album exported through ExportManager and the render SDK's exporter into a JPEG file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class ExportManagerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aPhotoIsExportedToAJpegOfTheExportSize() throws Exception {
        File photo = mFolder.newFile("IMG_20240102_030405_00_001.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        IWork work = WorkManager.getInstance().createByUrl("", photo.getPath());
        File exported = new File(mFolder.getRoot(), "export.jpg");
        SimpleExportImageParams params = new SimpleExportImageParams();
        params.setPath(exported.getPath());
        params.setWidth(320);
        params.setHeight(160);

        List<String> events = new ArrayList<>();
        ImageToImageTask task = new ImageToImageTask(7, new SimpleImageParams(work), params, new ISingleExportListener() {
            public void onProgress(int id, float progress) { }
            public void onFileSizeChanged(int id, String path, long size) { }
            public void onComplete(int id) { events.add("complete " + id); }
            public void onError(int id, int errorCode, String msg) { events.add("error " + id + " " + errorCode + " " + msg); }
            public void onCancel(int id) { events.add("cancel " + id); }
        });
        ExportManager.getInstance().startExport(task);
        for (int i = 0; i < 12000 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle(); // the outcome is reported on the main looper
        }

        assertEquals("[complete 7]", events.toString());
        assertTrue(exported.length() > 0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(exported.getPath(), bounds);
        assertEquals(task.getExportWidth(), bounds.outWidth);
        assertEquals(task.getExportHeight(), bounds.outHeight);
    }
}
