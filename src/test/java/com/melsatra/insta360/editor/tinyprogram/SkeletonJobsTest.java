/*
 * Drives the stop-motion screen through Robolectric on a 20 s 360 video placed in the phone album.
 * video() adds the file and takes the work as the skeleton program lists it. open() starts the
 * screen from the action's intent and waits until the player shows the full duration. tracked()
 * writes an earlier session's segment to a track file and into the work's AI module, and tests
 * call it before open() so the screen opens with that segment. Each test then works the screen by
 * clicks or touch events and checks views, toasts and files.
 */
package com.melsatra.insta360.editor.tinyprogram;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor;
import com.melsatra.insta360.editor.abseditor.explode.SkeletonResult;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.editor.tinyprogram.skeletonanim.SkeletonActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360go.app.GoApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.melsatra.insta360.frameworks.ViewTexts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stop-motion (skeleton animation) program on a 20 s 360 video, started with the intent its TinyProgramType action
 * builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class SkeletonJobsTest extends ProjectTest {

    /**
     * Video length in ms: open() waits until the total-time label shows it formatted, and the
     * 600-frame track of previewAndShare, ending at 19000 ms, fits inside it.
     */
    private static final long DURATION = 20000;

    private IWork video() throws Exception {
        // sRun goes into the time part of the name, so runs with different sRun values add
        // differently named files.
        TestAlbums.vr360Video(mPhone, "VID_20240102_0305" + (10 + sRun) + "_00_001.insv", DURATION, AssetConstants.SubMediaType.VIDEO_NORMAL.getValue());
        // The work is taken from the skeleton program's own list rather than built from the file,
        // so the test gets it as the program sees it.
        return worksFor(TinyProgramType.SKELETON_ANIM).get(0);
    }

    /** The screen on the video, once the player has loaded it. */
    private SkeletonActivity open(IWork work) {
        // The action queues its intent on the host; the test takes it back and has Robolectric
        // build and set up the screen with it.
        TinyProgramType.SKELETON_ANIM.getAction().invoke(mHost, Collections.singletonList(work), new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        SkeletonActivity screen = Robolectric.buildActivity(SkeletonActivity.class, intent).setup().get();
        TextView total = screen.findViewById(R.id.v_totalTime);
        // The label shows the formatted 20 s only after the player has read the video, so later
        // clicks act on a loaded screen.
        await(() -> PlayerProgressBar.formatTime(DURATION).equals(total.getText().toString()));
        return screen;
    }

    private static String text(int id) {
        return FrameworksStringUtils.getInstance().getString(id);
    }

    /**
     * A segment tracked in an earlier session, as the screen stores it in the work's status: frames every 30 ms from
     * 1 s, the skeleton turning a little each frame, in the track file format the render SDK writes.
     */
    private static void tracked(IWork work, int frames) throws Exception {
        // The segment is put into the work's AI module through this EditableWork, and the screen
        // finds it there when it opens on the same work.
        EditableWork eWork = new EditableWork(work, new MemoryResourceEditor());
        // The track file path is keyed by the work and the segment's start of 1000 ms.
        String file = EditorPathUtils.getSkeletonCacheFilePath(eWork, 1000);
        JSONArray track = new JSONArray();
        for (int i = 0; i < frames; i++) {
            // Frame i lies at 1000 + 30·i ms with quaternion (0, sin h, 0, cos h), h = 0.002·i, a
            // rotation of 0.004·i rad about one axis; frame 100 is at 4000 ms and 0.4 rad.
            double half = i * 0.002;
            track.put(new JSONObject().put("timestamp", 1000 + i * 30L).put("quat", new JSONArray().put(0).put(Math.sin(half)).put(0).put(Math.cos(half))));
        }
        Files.write(new File(file).toPath(), track.toString().getBytes(StandardCharsets.UTF_8));
        SkeletonActivity.SkeletonSeg seg = new SkeletonActivity.SkeletonSeg(1000, new Transform(0f, 0f, 1f, 1.2f), file);
        // The track ends one frame step past its last frame: 600 frames give 1000 + 18000 = 19000
        // ms, inside the 20 s video.
        seg.setTrackEndTime(1000 + frames * 30L);
        // The frame count is what the screen sums across segments against its 500-frame minimum
        // before it will generate.
        seg.setFrameCount(frames);
        eWork.getAiModule().setSkeletonAnimResult(new SkeletonResult(new ArrayList<>(Collections.singletonList(seg))));
    }

    /** With a tracked segment, a forward stop-motion preview is generated and played, then shared into the album. */
    @Test
    public void previewAndShare() throws Exception {
        IWork video = video();
        // 600 frames are over the minimum, so the generate button shows as soon as the screen
        // opens.
        tracked(video, 600);
        SkeletonActivity screen = open(video);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.generate_preview).getVisibility());

        // Forward mode is picked before generating, so the preview is built in that direction.
        screen.findViewById(R.id.mode_forward).performClick();
        screen.findViewById(R.id.generate_preview).performClick();
        // The back button shows once generation has ended and the preview plays.
        TestAlbums.runUntil("preview generated", () -> screen.findViewById(R.id.back_preview).getVisibility() == View.VISIBLE);
        File preview = new File(screen.getPreviewWork().getUrls()[0]);
        assertTrue(preview.exists());

        // Robolectric's StatFs counts 4096-byte blocks, so 1 << 20 free blocks mean 4 GiB for the
        // share's room check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // room on the phone
        screen.findViewById(R.id.v_share).performClick();
        TestAlbums.runUntil("shared", () -> toast().contains(text(R.string.editor_starlapse_export_complete)));
        // The album copy is named like the preview with .mp4 replaced by an underscore and a
        // suffix, so exactly one match means one copy was saved.
        File[] copies = new File(FrameworksPathUtils.getDCIMFolder()).listFiles((dir, name) -> name.startsWith(preview.getName().replace(".mp4", "_")));
        assertEquals(1, copies.length);
    }

    /** Tracked segments holding fewer than 500 frames in all make no preview: the screen says so and stays as it is. */
    @Test
    public void tooFewFramesMakeNoPreview() throws Exception {
        IWork video = video();
        // 499 is one frame short of the minimum, and with one segment it is the whole count.
        tracked(video, 499);
        SkeletonActivity screen = open(video);

        screen.findViewById(R.id.generate_preview).performClick();

        // Nothing is awaited: the toast and the unchanged views are checked straight after the
        // click.
        assertTrue(toast().contains(text(R.string.editor_preview_frame_count_not_enough)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.generate_preview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.v_loadingInfo).getVisibility());
    }

    /** A long press on the player starts tracking a segment there; the tracker finds no skeleton, so none is added. */
    @Test
    public void longPressWithoutSkeletonAddsNoSegment() throws Exception {
        SkeletonActivity screen = open(video());
        // Touches go to the first child inside the v_player container, the view that handles them.
        View player = ((ViewGroup) screen.findViewById(R.id.v_player)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and held while tracking runs. ACTION_UP follows the toast with
        // the same down time, so both form one gesture.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        TestAlbums.runUntil("tracking ended", () -> toast().contains(text(R.string.editor_cannot_track_target)));
        player.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 200, 0));

        // With no segment the screen stays in its start state: no stop-tracking control, the
        // tracking hint shown and no generate button.
        assertEquals(0, screen.getSkeletonAnimResult().getSegList().size());
        assertEquals(View.GONE, screen.findViewById(R.id.stop_track).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.track_prompt).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.generate_preview).getVisibility());
    }
}
