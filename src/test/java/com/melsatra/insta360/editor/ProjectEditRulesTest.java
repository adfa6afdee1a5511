/*
 * Checks the rules that the project's edits keep: trim defaults, speed-section clean-up and
 * limits, speed shifts on replace, splitting, the photo duration cap, template restrictions and
 * clip reordering. Some tests wrap the video clip's work in an EditableWork and call its helpers
 * directly. Others open an editor activity under Robolectric, move its widget, confirm, and read
 * the project back through stored(mId). The main looper is idled after each confirm so that posted
 * work ends before the stored project is read.
 */
package com.melsatra.insta360.editor;

import android.os.Looper;
import android.widget.SeekBar;

import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.Section;
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor;
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper;
import com.melsatra.insta360.editor.fragment.presenter.ProjectEditorFragmentViewModel;
import com.melsatra.insta360.editor.function.divider.DividerEditorItemActivity;
import com.melsatra.insta360.editor.function.duration.DurationEditorItemActivity;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.project.data.ProjectDataExtKt;
import com.melsatra.insta360.editor.widget.TextSeekBar;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules the project's edits rest on, on a project of two photos and a 5 s video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class ProjectEditRulesTest extends ClipProjectTest {

    /**
     * Copies the bounds as given without ordering them, so a test can pass a start later than its
     * end, as a backwards drag would produce.
     */
    private static SpeedSection section(long start, long end, float speed) {
        SpeedSection section = new SpeedSection();
        section.setStartTime(start);
        section.setEndTime(end);
        section.setSpeed(speed);
        return section;
    }

    /**
     * Wraps the video clip's work in a new EditableWork on each call; a test calls it once and
     * then edits only through the returned object.
     */
    private EditableWork videoWork() throws Exception {
        return new EditableWork(clip(true).getIWork(), new MemoryResourceEditor());
    }

    /** Splits the video at the given time in the split editor and confirms. */
    private void split(long at) throws Exception {
        // Opens the divide editor for the stored project, aimed at its video clip.
        FrameworksActivity editor = open(ENTRIES.getDivideEditEntry(mHost, stored(mId), clip(true)), DividerEditorItemActivity.class);
        VideoPlayerView player = editor.findViewById(R.id.player);
        // Moves the progress bar only after the player reports a duration, then idles the looper
        // so that work posted by the load has run.
        await(() -> player.getVideoTotalDuration() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((PlayerProgressBar) editor.findViewById(R.id.play_pb)).updateProgress(at);
        editor.findViewById(R.id.confirm_iv).performClick();
        // Lets the confirm's posted work finish before stored(mId) is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsetTrimEndIsTheClipEndAndThePlayheadIsHeldInsideTheTrim() throws Exception {
        EditableWork work = videoWork();
        // With no trim end set, the trim runs over the whole 5 s clip, 0 to 5000.
        assertEquals(new Section(0, 5000), work.getCurTrimSection());
        work.edit().editTrimSection(new Section(1000, 4000));
        // Position 0 lies before the 1000–4000 trim, so the time reported for the progress bar is
        // raised to 1000.
        assertEquals(1000L, work.timeHelper().getCurrentProgressBarTime(true)); // position 0 raised to the trim start
    }

    @Test
    public void addedSpeedSectionsAreStraightenedSortedAndEmptyOnesDropped() throws Exception {
        EditableWork work = videoWork();
        SpeedDataHelper speeds = work.getSpeedDataHelper();
        // Given as 3000→2000, it is kept as 2000→3000, the second entry after sorting.
        speeds.addSpeedSection(section(3000, 2000, 2f)); // dragged backwards
        speeds.addSpeedSection(section(0, 1000, 0.5f));
        speeds.addSpeedSection(section(4000, 4001, 2f)); // 1 ms: too short
        // Expected: [0–1000, 2000–3000]. The unordered section is sorted in by its start, and the
        // 4000–4001 one is dropped.
        List<SpeedSection> stored = work.getCurSpeedSections();
        assertEquals(2, stored.size());
        assertEquals(0L, stored.get(0).getStartTime());
        assertEquals(2000L, stored.get(1).getStartTime());
        assertEquals(3000L, stored.get(1).getEndTime());
        // The stored speed is the requested 2 multiplied by the play params' speed factor, not the
        // raw 2.
        assertEquals(2f * work.getPlayP().getSpeedFactor(), stored.get(1).getSpeed(), 0.001f);
    }

    @Test
    public void aNewSpeedSectionIsBoundedByItsNeighbours() throws Exception {
        EditableWork work = videoWork();
        work.getSpeedDataHelper().addSpeedSection(section(500, 1500, 2f));
        work.getSpeedDataHelper().addSpeedSection(section(3000, 4000, 2f));
        // At 2000 the free gap runs from the end of 500–1500 to the start of 3000–4000, so the
        // limits are 1500 and 3000.
        assertEquals(new kotlin.Pair<>(1500L, 3000L), work.getSpeedDataHelper().getCurrentSpeedSectionLimitSrcTime(2000));
    }

    @Test
    public void replacingAVideoShiftsItsSpeedSectionsByTheTrimStartChange() throws Exception {
        ProjectNodeData old = clip(true);
        // The section is set before the copy, so the replacement starts with the same 2000–3000
        // section.
        old.getPlaySaveData().setSpeedSectionList(new ArrayList<>(java.util.Collections.singletonList(section(2000, 3000, 2f))));
        ProjectNodeData other = old.copy();
        // The replacement's trim start is 1000 later than the old one's.
        other.getPlaySaveData().setTrimStart(old.getPlaySaveData().getTrimStart() + 1000);
        // replaceSpeedList shifts the section by the same +1000: 2000–3000 becomes 3000–4000.
        SpeedSection moved = ProjectDataExtKt.replaceSpeedList(old, other).get(0);
        assertEquals(3000L, moved.getStartTime());
        assertEquals(4000L, moved.getEndTime());
    }

    @Test
    public void aSplitMakesTwoClipsThatMeetAtThePointAndAddUp() throws Exception {
        // Read before the split, so the two halves can be checked against the whole.
        long whole = clip(true).getDuration();
        split(2000);
        List<ProjectNodeData> nodes = stored(mId).getProjectNodeDataList();
        ProjectNodeData first = null, second = null;
        // Photos are skipped; the first two video nodes in list order are the halves.
        for (ProjectNodeData node : nodes) if (node.getIWork().isVideo()) { if (first == null) first = node; else second = node; }
        assertEquals(2000L, first.getPlaySaveData().getTrimEnd());
        assertEquals(2000L, second.getPlaySaveData().getTrimStart());
        // The halves share the point, so their durations add up to the unsplit length with no gap
        // or overlap.
        assertEquals(whole, first.getDuration() + second.getDuration());
    }

    @Test
    public void noSplitWithin500msOfAnEnd() throws Exception {
        split(4700);
        // 4700 is 300 ms from the 5000 end, so no split happens and the list keeps its three
        // nodes.
        assertEquals(3, stored(mId).getProjectNodeDataList().size());
    }

    /** Sets the photo duration editor's seconds slider and confirms. */
    private void duration(int seconds) throws Exception {
        // Opens the duration editor on the photo clip.
        FrameworksActivity editor = open(ENTRIES.getDurationEditEntry(mHost, stored(mId), clip(false)), DurationEditorItemActivity.class);
        TextSeekBar bar = editor.findViewById(R.id.editor_duration_seek);
        bar.setProgress(seconds);
        // Setting the progress is not enough here; the test fires the inner SeekBar's
        // stop-tracking callback itself, as a lifted finger would, and reaches the private
        // mSeekBar field by reflection to do so.
        Field inner = TextSeekBar.class.getDeclaredField("mSeekBar");
        inner.setAccessible(true);
        SeekBar seek = (SeekBar) inner.get(bar);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        editor.findViewById(R.id.confirm_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoDurationIsAtMostTenSeconds() throws Exception {
        duration(20);
        // 20 s were asked for, and the stored duration is 10000 ms.
        assertEquals(10000L, clip(false).getDuration());
    }

    @Test
    public void templateProjectsOpenNoDurationEditor() throws Exception {
        ProjectData project = stored(mId);
        // Changed only on this in-memory copy, which is the one passed to the entry below.
        project.setCreateByTemplate(true);
        // The pending start is taken before the click. If it is the same object afterwards, the
        // click started no activity.
        Object last = shadowOf(mHost).peekNextStartedActivityForResult();
        ENTRIES.getDurationEditEntry(mHost, project, clip(false)).getClickAction().invoke();
        assertSame(last, shadowOf(mHost).peekNextStartedActivityForResult()); // nothing more started
    }

    @Test
    public void reorderSwapsTwoClips() throws Exception {
        List<ProjectNodeData> before = stored(mId).getProjectNodeDataList();
        ProjectEditorFragmentViewModel model = new ProjectEditorFragmentViewModel();
        // The model must load the project before it can exchange nodes. The swap reaches storage
        // only after exitExchangeProjectNodeData.
        model.loadProjectData(mId);
        model.exchangeProjectNodeData(0, 2);
        model.exitExchangeProjectNodeData();
        List<ProjectNodeData> after = stored(mId).getProjectNodeDataList();
        assertEquals(before.get(2).getId(), after.get(0).getId());
        assertEquals(before.get(0).getId(), after.get(2).getId());
    }
}
