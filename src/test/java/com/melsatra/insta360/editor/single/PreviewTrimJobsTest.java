/*
 * Lists one video from a temporary phone album folder and asks the editor API to open the
 * preview-trim player for it from a plain album activity. It then builds that player from the
 * intent the album started, drags the trim range, presses finish and expects an OK result. The
 * album folder must be set and refreshed before the work list is read, or the list is empty and
 * get(0) throws.
 */
package com.melsatra.insta360.editor.single;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360.editor.single.player.trimDownload.ui.PreviewTrimPlayerActivity;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360.frameworks.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video previewed before a trimmed download, opened as the album's trim icon opens it (IEditorApi). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class PreviewTrimJobsTest extends ServerTest {

    @Test
    public void previewAVideoAndConfirmTheRange() throws Exception {
        File phone = Files.createTempDirectory("DCIM").toFile();
        File file = new File(phone, "VID_20240106_101010_00_008.mp4");
        // 64 KiB of zero bytes, enough for a file the album can list.
        Files.write(file.toPath(), new byte[64 * 1024]);
        GoPlayerJobsTest.video(file.getPath());
        TestAlbums.usePhoneFolder(phone);
        TestAlbums.refresh();
        // The folder holds only this one file, so index 0 is the video.
        IWork video = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).get(0);
        FrameworksActivity album = Robolectric.buildActivity(FrameworksActivity.class).setup().get();

        ApiFactory.getInstance().getEditorApi().launchPreviewTrimPlayerActivity(album, video, true, 100);
        // The launch is expected to go through startActivityForResult, so the result code can be
        // checked later; if nothing was started, getNextStartedActivityForResult returns null and
        // this line throws.
        Intent intent = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PreviewTrimPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreviewTrimPlayerActivity> preview = Robolectric.buildActivity(PreviewTrimPlayerActivity.class, intent).setup();
        // Runs the tasks the player posted to the main looper during setup, so the trim views are
        // ready when they are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DefaultTrimController handles = preview.get().findViewById(R.id.trim_handle);
        PlayerProgressBar bar = preview.get().findViewById(R.id.trim_progress_bar);

        handles.startTrimLeft(); // the left handle dragged to 1 s, the right one to 3 s
        bar.trimStart(1000, 3000);
        handles.stopTrim();
        // Finishing is only checked after the drag has ended with stopTrim, so the range has been
        // set when the finish button reads it.
        preview.get().findViewById(R.id.activity_player_trim_iv_finish).performClick();
        assertTrue(preview.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
    }
}
