package com.melsatra.insta360.editor.tinyprogram;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem;
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftDataEditor;
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftDataUtilsKt;
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftProgramActivity;
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftSegment;
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackPoint;
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time shift program on a 360 video: the screen analyses it (forward direction, then the tracked target), lists
 * the tracked stretches as segments to pick, and makes a project whose clip is sped up outside the picked segments.
 * The tracker stand-in follows the forward direction through the whole clip, so it finds one segment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class TimeShiftJobsTest extends ProjectTest {

    /** A 360 video of the given length, the only phone work the effect takes. */
    private IWork video(long durationMs) throws Exception {
        TestAlbums.vr360Video(mPhone, "VID_20240102_0304" + (10 + sRun) + "_00_001.insv", durationMs, SubMediaType.VIDEO_NORMAL.getValue());
        List<IWork> works = worksFor(TinyProgramType.TIME_SHIFT);
        assertEquals(1, works.size());
        return works.get(0);
    }

    private static List<String> sections(PlayerSaveData data) {
        List<String> list = new ArrayList<>();
        for (SpeedSection s : data.getSpeedSectionList()) list.add(s.getStartTime() + "-" + s.getEndTime() + "@" + s.getSpeed());
        return list;
    }

    @Test
    public void timeShiftMadeIntoAProject() throws Exception {
        IWork work = video(40000);
        TinyProgramType.TIME_SHIFT.getAction().invoke(mHost, Arrays.asList(work), new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        ActivityController<TimeShiftProgramActivity> controller =
                Robolectric.buildActivity(TimeShiftProgramActivity.class, intent).setup().windowFocusChanged(true);
        TimeShiftProgramActivity screen = controller.get();

        // analysed: one segment, the whole tracked stretch, picked by default
        RecyclerView segments = screen.findViewById(R.id.time_shift_select_segment_rv);
        await(() -> segments.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("00:39"), ViewTexts.texts(segments));
        View row = segments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_time_shift_segment_selected_cover).getVisibility());
        row.performClick(); // unpicked
        ViewTexts.texts(segments);
        row = segments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.item_time_shift_segment_selected_cover).getVisibility());
        row.performClick(); // picked again
        ViewTexts.texts(segments);
        screen.findViewById(R.id.time_shift_roll_effect_switch).performClick(); // roll on: the camera rolls through the segment
        screen.findViewById(R.id.time_shift_export).performClick(); // sharing is a no-op in this app (EditorDependencyImpl)

        screen.findViewById(R.id.time_shift_project).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProjectEditorActivity.class.getName(), editor.getComponent().getClassName());
        ProjectData project = ProjectRepository.INSTANCE.query(editor.getLongExtra("data_editor", -1));
        PlayerSaveData clip = project.getProjectNodeDataList().get(0).getPlaySaveData();
        // a segment over 15 s runs fast through, as does the rest after it
        assertEquals(2, clip.getSpeedSectionList().size());
        assertEquals(40000, clip.getSpeedSectionList().get(1).getEndTime());
        assertEquals(16f, clip.getSpeedSectionList().get(0).getSpeed(), 0);
        // the segment's track (after the start frame and the pivot before it) rolls 3 degrees a second of output (16x)
        Record track = clip.getRecordList().get(2);
        assertEquals(Record.Type.SMARTTRACK, track.getType());
        List<StatePoint> points = track.getPointList();
        long span = points.get(points.size() - 1).getTime() - points.get(0).getTime();
        assertEquals(span / 16f / 1000 * Math.PI * 3 / 180, Math.abs(points.get(points.size() - 1).getPreRoll()), 1e-4);
        assertTrue(project.getBgmData().getBgmUrl().endsWith(".mp4"));

        // leaving the screen keeps the pick for the next time
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", WorkStatusController.getInstance().queryWorkStatus(work).getTimeShiftSelectedSegments());
    }

    /** The editor on a 60 s video with forward-direction frames every second and tracked segments at the given times (ms). */
    private TimeShiftDataEditor editor(long[][] times) throws Exception {
        IWork work = video(60000);
        AutoDetectResult detected = new AutoDetectResult();
        for (long t = 0; t <= 60000; t += 1000) {
            detected.getExportFrameItems().add(new AutoDetectFrameItem(t, new double[]{0, 0}, new double[]{0, 0},
                    new float[]{0, 0, 0, 1}, new float[]{0, 0, 0, 1}));
        }
        List<TimeShiftSegment> segments = new ArrayList<>();
        for (long[] range : times) {
            List<DirectTrackPoint> points = new ArrayList<>();
            for (long t = range[0]; t <= range[1]; t += 500) points.add(new DirectTrackPoint(t, new float[]{0, 0, 0, 1}));
            segments.add(TimeShiftDataUtilsKt.toTimeShiftSegment(new DirectTrackSegment(1, range[0], range[1], points), work));
        }
        TimeShiftDataEditor editor = new TimeShiftDataEditor();
        editor.init(work, detected, segments);
        return editor;
    }

    /** 2-10 s; 12-13.5 s (too short); 14-18 s (starts 4 s after a pick); 20-40 s; 46-48.5 s (6 s after). */
    private static final long[][] SEGMENTS = {{2000, 10000}, {12000, 13500}, {14000, 18000}, {20000, 40000}, {46000, 48500}};

    @Test
    public void byDefaultSegmentsOver2sStartingOver6sAfterThePreviousPickArePicked() throws Exception {
        TimeShiftDataEditor editor = editor(SEGMENTS);
        editor.createDefaultTimeShift(null);
        assertEquals(Arrays.asList(2000L, 20000L), editor.getSelectedItemList().stream()
                .map(TimeShiftSegment::getStartPosition).collect(Collectors.toList()));
    }

    @Test
    public void aSegmentPickedByHandGoesInTimeOrderAndPlaysItsMiddle3sAtNormalSpeed() throws Exception {
        TimeShiftDataEditor editor = editor(SEGMENTS);
        editor.createDefaultTimeShift(null);
        editor.selectedTimeShiftItem(2); // 14-18 s, between the two default picks (2-10 s, 20-40 s)
        // 8 s and 4 s segments: fast up to 1.5 s before their middle and from 1.5 s after it; 20 s: fast throughout
        assertEquals(Arrays.asList("0-4500@16.0", "7500-10000@16.0", "10000-14500@16.0", "17500-18000@16.0",
                "18000-40000@16.0", "40000-60000@16.0"), sections(editor.getCompletePlayerSaveData()));
    }
}
