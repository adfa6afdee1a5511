/*
 * Drives two export paths in a Robolectric test application: an ImageToImageTask handed to the
 * ExportManager singleton, and a ThumbnailGenerator asked for two thumbnails in a row. Each test
 * writes a small JPEG into a TemporaryFolder and turns it into a work through WorkManager. It then
 * builds SimpleExportImageParams that point back into the same folder. Each test then polls in 10
 * ms steps, for at most 12000 rounds (about two minutes), until a callback or an output file shows
 * up. The first test checks the single outcome and the decoded size of the result; the second
 * checks that an export with a null callback does not stop a later one from reporting.
 */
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
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo of the album exported through ExportManager and the render SDK's exporter into a JPEG file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class ExportManagerTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, so source photos and exports from
     * different tests never share a path.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The work of a 64x32 JPEG photo named name. */
    private IWork photo(String name) throws Exception {
        File photo = mFolder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is blank; its 64x32 size and JPEG encoding give the exporter a real file
            // to decode.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return WorkManager.getInstance().createByUrl("", photo.getPath());
    }

    /** Export params for a JPEG named name of width x height. */
    private SimpleExportImageParams exportTo(String name, int width, int height) {
        SimpleExportImageParams params = new SimpleExportImageParams();
        // The output lands in the temporary folder, so the test can read it back by path and the
        // rule removes it afterwards.
        params.setPath(new File(mFolder.getRoot(), name).getPath());
        params.setWidth(width);
        params.setHeight(height);
        return params;
    }

    @Test
    public void aPhotoIsExportedToAJpegOfTheExportSize() throws Exception {
        IWork work = photo("IMG_20240102_030405_00_001.jpg");
        // 320x160 keeps the 2:1 ratio of the 64x32 source; the assertions compare against the
        // task's own getExportWidth and getExportHeight, not these numbers.
        SimpleExportImageParams params = exportTo("export.jpg", 320, 160);
        File exported = new File(params.getPath());

        // A plain list is enough here: outcomes come through the main looper, which this same
        // thread drains in the loop below.
        List<String> events = new ArrayList<>();
        // Id 7 must come back in the outcome callback; progress and size callbacks are ignored, so
        // the list holds only the final outcome.
        ImageToImageTask task = new ImageToImageTask(7, new SimpleImageParams(work), params, new ISingleExportListener() {
            public void onProgress(int id, float progress) { }
            public void onFileSizeChanged(int id, String path, long size) { }
            public void onComplete(int id) { events.add("complete " + id); }
            public void onError(int id, int errorCode, String msg) { events.add("error " + id + " " + errorCode + " " + msg); }
            public void onCancel(int id) { events.add("cancel " + id); }
        });
        ExportManager.getInstance().startExport(task);
        // Stops at the first recorded outcome or after 12000 rounds of 10 ms; on a timeout the
        // list stays empty and the next assertion fails showing [].
        for (int i = 0; i < 12000 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle(); // the outcome is reported on the main looper
        }

        // Comparing the whole list as a string checks that exactly one outcome arrived and that it
        // was completion for id 7, not an error or cancel.
        assertEquals("[complete 7]", events.toString());
        assertTrue(exported.length() > 0);
        // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
        // outHeight and allocates no pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(exported.getPath(), bounds);
        assertEquals(task.getExportWidth(), bounds.outWidth);
        assertEquals(task.getExportHeight(), bounds.outHeight);
    }

    /**
     * Nothing reports on the first export, because it has a null callback, so the test waits on
     * its output file growing past zero bytes. The second export must then report through its
     * callback.
     */
    @Test
    public void aThumbnailAskedForWithoutACallbackLeavesTheCallbackThreadWorking() throws Exception {
        IWork work = photo("IMG_20240102_030406_00_002.jpg");
        ThumbnailGenerator generator = new ThumbnailGenerator();
        SimpleExportImageParams silent = exportTo("silent.jpg", 32, 16);
        generator.startExport(new SimpleImageParams(work), silent, null);
        for (int i = 0; i < 12000 && new File(silent.getPath()).length() == 0; i++) {
            Thread.sleep(10);
        }
        // a second thumbnail, exported after the first one, reports on the same callback thread
        SimpleExportImageParams heard = exportTo("heard.jpg", 32, 16);
        // Synchronized because this test never idles the main looper, so the callbacks must arrive
        // on another thread while this thread reads the list.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        generator.startExport(new SimpleImageParams(work), heard, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            public void onComplete(int eventId) { events.add("complete"); }
            public void onCancel(int eventId) { events.add("cancel"); }
            public void onError(int eventId, int errorCode) { events.add("error " + errorCode); }
            public void onProgress(int eventId, float progress) { }
        });
        for (int i = 0; i < 12000 && events.isEmpty(); i++) {
            Thread.sleep(10);
        }

        // One "complete" shows the second export was reported exactly once after the silent first
        // one.
        assertEquals("[complete]", events.toString());
    }
}
