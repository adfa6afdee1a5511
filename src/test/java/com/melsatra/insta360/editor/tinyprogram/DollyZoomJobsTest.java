package com.melsatra.insta360.editor.tinyprogram;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.tinyprogram.doolyzoom.DollyZoomActivity;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static com.melsatra.insta360.frameworks.ViewTexts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dolly zoom effect program, started with its TinyProgramType action on the one phone album work it takes: a 360
 * capture of two streams. The render stand-in has no tracker: a marked target stays where it was marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class DollyZoomJobsTest extends ProjectTest {

    /** The album's works DOLLY_ZOOM takes: a 10 s 360 capture whose two streams are the _00_ and _10_ files of one name. */
    private List<IWork> capture() throws Exception {
        for (String stream : new String[]{"00", "10"}) {
            TestAlbums.vr360Video(mPhone, "VID_20240102_0708" + (10 + sRun) + "_" + stream + "_001.insv", 10000,
                    SubMediaType.VIDEO_NORMAL.getValue());
        }
        List<IWork> works = worksFor(TinyProgramType.DOLLY_ZOOM);
        assertEquals(1, works.size());
        return works;
    }

    /** The screen started on works as the effect list starts it, once it plays. */
    private DollyZoomActivity open(List<IWork> works) {
        TinyProgramType.DOLLY_ZOOM.getAction().invoke(mHost, works, new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        DollyZoomActivity dolly = Robolectric.buildActivity(DollyZoomActivity.class, intent).setup().visible().get();
        await(() -> dolly.playerView.getRectSelectorDelegate() != null && !dolly.playerView.isLoading());
        return dolly;
    }

    /** Free choice, a rect drawn over the picture and confirmed: tracking starts. */
    private static void markTarget(DollyZoomActivity dolly) {
        dolly.findViewById(R.id.iv_mode_free).performClick();
        draw(dolly.playerView, 0.3f, 0.3f, 0.6f, 0.7f);
        assertEquals(View.VISIBLE, dolly.findViewById(R.id.track_prepare_layout).getVisibility());
        dolly.findViewById(R.id.track_prepare_confirm).performClick();
        assertEquals(View.VISIBLE, dolly.findViewById(R.id.stop_track).getVisibility());
    }

    /** A finger drawn across the player's picture from (x0, y0) to (x1, y1), fractions of the picture. */
    private static void draw(VideoPlayerView player, float x0, float y0, float x1, float y1) {
        View picture = player.getChildAt(0);
        float l = picture.getLeft(), t = picture.getTop(), w = picture.getWidth(), h = picture.getHeight();
        long time = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, l + x0 * w, t + y0 * h, 0));
        for (int i = 1; i <= 4; i++) {
            player.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE,
                    l + (x0 + (x1 - x0) * i / 4) * w, t + (y0 + (y1 - y0) * i / 4) * h, 0));
        }
        player.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, l + x1 * w, t + y1 * h, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackATargetThenMakeAProject() throws Exception {
        DollyZoomActivity dolly = open(capture());
        dolly.findViewById(R.id.play_btn).performClick(); // played on to where the target is
        TestAlbums.runUntil("played 1 s", () -> dolly.playerView.getCurrentFrameTime() > 1000);
        markTarget(dolly);
        TestAlbums.runUntil("tracked 4 s", () -> dolly.playerView.getCurrentFrameTime() > 5000);
        dolly.findViewById(R.id.stop_track).performClick();

        // the preview plays the tracked span along the tracked view
        Record tracked = dolly.playerView.getVideoParams().getRecordList().get(0);
        assertTrue(tracked.getDuration() > 3000);
        assertTrue(tracked.getStartTime() > 1000);
        assertEquals(tracked.getStartTime(), dolly.playerView.getVideoParams().getTrimStart());
        assertEquals(View.VISIBLE, dolly.findViewById(R.id.reselect).getVisibility());
        assertTrue(dolly.findViewById(R.id.v_project).isEnabled());

        // played backwards: the reversed preview is made, then played
        dolly.findViewById(R.id.switch_reverse).performClick();
        assertEquals(View.VISIBLE, dolly.findViewById(R.id.v_loadingInfo).getVisibility());
        await(() -> dolly.stateController.getCurStateCode() == DollyZoomActivity.STATE_PREVIEWING);
        String reversed = dolly.getReverseWork().getUrls()[0];
        assertTrue(new File(reversed).exists());
        assertEquals(reversed, dolly.playerView.getVideoParams().getUrlsForPlay()[0]);

        dolly.findViewById(R.id.v_project).performClick();
        Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(dolly).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        ProjectNodeData clip = stored(editor[0].getLongExtra("data_editor", -1)).getProjectNodeDataList().get(0);
        assertEquals(reversed, clip.getLocalUrl());
        assertTrue(clip.getPlaySaveData().isMotionBlur());
    }

    /** A track of 3 s or less is not kept: the screen says so and goes back to choosing a target. */
    @Test
    public void aShortTrackGoesBackToChoosing() throws Exception {
        DollyZoomActivity dolly = open(capture());
        markTarget(dolly);
        TestAlbums.runUntil("tracked 2 s", () -> dolly.playerView.getCurrentFrameTime() > 2000);
        dolly.findViewById(R.id.stop_track).performClick();

        assertEquals(DollyZoomActivity.STATE_SELECT, dolly.stateController.getCurStateCode());
        assertTrue(toast().contains(FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_track_druation_too_short)));
        assertEquals(View.VISIBLE, dolly.findViewById(R.id.mode_layout).getVisibility());
    }

    /** The result is kept with the work: opened again, the screen goes straight to the preview of the kept track. */
    @Test
    public void openedAgainPreviewsTheKeptTrack() throws Exception {
        List<IWork> works = capture();
        DollyZoomActivity dolly = open(works);
        markTarget(dolly);
        TestAlbums.runUntil("tracked 4 s", () -> dolly.playerView.getCurrentFrameTime() > 4000);
        dolly.findViewById(R.id.stop_track).performClick();
        Record kept = dolly.getCurrentRecord();
        dolly.finish();

        DollyZoomActivity again = open(works);
        assertEquals(DollyZoomActivity.STATE_PREVIEWING, again.stateController.getCurStateCode());
        Record previewed = again.playerView.getVideoParams().getRecordList().get(0);
        assertEquals(kept.getStartTime(), previewed.getStartTime());
        assertEquals(kept.getEndTime(), previewed.getEndTime());
    }
}
