/*
 * Drives the star lapse screen through Robolectric on three interval shots placed in the phone
 * album. intervalShooting() writes the shots with metadata that ties them into one capture group,
 * so the program lists them as one work. open() sets the free space StatFs reports, starts the
 * screen from the action's intent, registers what the media reader returns for the video being
 * made, and waits for its loading tip to go. The tests then check the made video, its playback
 * with the default music, the album copy and the project, or that nothing is made when room is
 * short.
 */
package com.melsatra.insta360.editor.tinyprogram;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;

import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.editor.single.view.bgm.Music;
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.editor.tinyprogram.time_shift_star_lapse.StarLapseProgramActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import static com.melsatra.insta360.frameworks.ViewTexts.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The star lapse effect program, started as the effect list does, on an interval shooting of the phone album: the
 * screen makes the star lapse video from the shots, plays it with the default music, saves it to the album and makes
 * a project of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class StarLapseJobsTest extends ProjectTest {

    /**
     * 4 GiB of free space: 4L << 30 bytes, which open() turns into 1 << 20 blocks of 4096 bytes.
     */
    private static final long ROOM = 4L << 30;

    /** Three interval shots of a ONE X camera in the phone album, one capture group; the works the star lapse takes. */
    private List<IWork> intervalShooting() throws Exception {
        // The first shot's name is the group identifier that each of the three shots carries.
        String first = "IMG_20240607_0809" + (10 + sRun) + "_00_001.insp";
        for (int i = 0; i < 3; i++) {
            File shot = TestAlbums.photo(mPhone, "IMG_20240607_0809" + (10 + sRun) + "_00_00" + (i + 1) + ".insp");
            // The camera type, the interval-shooting sub media type and the group fields let the
            // album join the shots; file_group_index orders them 0, 1, 2.
            TestAlbums.metadata(shot, "camera_type", CameraType.ONEX.type, "sub_media_type", SubMediaType.PHOTO_INTERVALSHOOTING.getValue(),
                    "file_group_identify", first, "file_group_index", i);
        }
        // The works come from the program's own list, so the test sees the grouping the program
        // makes.
        return worksFor(TinyProgramType.STAR_LAPSE);
    }

    /** The star lapse screen, started with the type's action on works and shown, once making its preview has ended. */
    private StarLapseProgramActivity open(List<IWork> works, long freeBytes) {
        // freeBytes >> 12 divides by 4096, the block size of Robolectric's StatFs: ROOM gives
        // 1048576 blocks and 50 MiB gives 12800, both within int.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (freeBytes >> 12), (int) (freeBytes >> 12), (int) (freeBytes >> 12));
        TinyProgramType.STAR_LAPSE.getAction().invoke(mHost, works, new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        // Window focus is delivered after setup, as when a screen appears on a device.
        StarLapseProgramActivity screen = Robolectric.buildActivity(StarLapseProgramActivity.class, intent).setup().windowFocusChanged(true).get();
        // what the media reader tells of the video being made: 360 size, one frame a shot at 15 fps
        ShadowMediaMetadataRetriever.addMetadata(screen.mExportForPreviewPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "3840");
        // mExportForPreviewPath is read from the built screen, so these entries can only be added
        // after setup and before waiting for the making to end.
        ShadowMediaMetadataRetriever.addMetadata(screen.mExportForPreviewPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        // Three shots at 15 fps last 3/15 s, which is 200 ms; the project's music duration is
        // later checked against this value.
        ShadowMediaMetadataRetriever.addMetadata(screen.mExportForPreviewPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "200");
        // The loading tip also hides when making is refused for lack of room, so both tests can
        // wait on it.
        await(() -> screen.findViewById(R.id.star_loading_tip).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void starLapse() throws Exception {
        List<IWork> works = intervalShooting();
        // The three shots are joined into one work whose three urls are the shots.
        assertEquals(1, works.size());
        assertEquals(3, works.get(0).getUrls().length);
        StarLapseProgramActivity screen = open(works, ROOM);

        File made = new File(screen.mExportForPreviewPath);
        // An empty toast text means no warning, such as one about room, was shown.
        assertEquals("", toast());
        assertTrue(made.getPath(), made.isFile());
        // The made video lies in the star lapse export cache; the album copy comes only from
        // export.
        assertEquals(new File(EditorPathUtils.getStarLapseExportCacheFolder()), made.getParentFile());
        IVideoParams playing = ((VideoPlayerView) screen.findViewById(R.id.star_player)).getVideoParams();
        assertEquals(made.getPath(), playing.getUrlsForPlay()[0]);
        // Index 1 of the music list built from the assets is the default music, and its temp file
        // is what both the player and the project use.
        String music = ((Music) MusicConfig.createFromAssets(null).getMusics().get(1)).getTempFile();
        assertEquals(music, playing.getBgmUrl());
        // The screen ratio is the width and height the media reader reports for the made video.
        assertArrayEquals(new int[]{3840, 1920}, playing.getScreenRatio());

        screen.findViewById(R.id.star_export).performClick();
        String saved = FrameworksStringUtils.getInstance().getString(R.string.editor_starlapse_export_complete);
        // Saving is waited on through its completion toast before the copy is checked.
        await(() -> toast().contains(saved));
        assertTrue(screen.getMCopyTargetPath(), new File(screen.getMCopyTargetPath()).isFile());

        screen.findViewById(R.id.star_project).performClick();
        Intent[] editor = {null};
        // Once editor[0] is set, the || short-circuits, so the first started intent is kept and
        // never overwritten.
        await(() -> editor[0] != null || (editor[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        // The project id comes in the data_editor extra; -1 is returned only if the extra is
        // absent.
        ProjectData project = ProjectRepository.INSTANCE.query(editor[0].getLongExtra("data_editor", -1));
        assertEquals(1, project.getProjectNodeDataList().size());
        // The project's single node points at the album copy, not at the cache file.
        assertEquals(screen.getMCopyTargetPath(), project.getProjectNodeDataList().get(0).getLocalUrl());
        assertEquals(music, project.getBgmData().getBgmUrl());
        // The music lasts as long as the video, the 200 ms the media reader reports.
        assertEquals(200, project.getBgmData().getBgmDuration());
    }

    /** With too little room on the phone nothing is made, and the screen says so. */
    @Test
    public void tooLittleRoom() throws Exception {
        // 50 << 20 bytes is 50 MiB, 12800 blocks, too little for the screen to make the video.
        StarLapseProgramActivity screen = open(intervalShooting(), 50 << 20);
        assertTrue(toast(), toast().contains(FrameworksStringUtils.getInstance().getString(R.string.editor_export_not_enough_memory)));
        // The path is still set on the screen, but no file was written at it.
        assertFalse(new File(screen.mExportForPreviewPath).exists());
    }
}
