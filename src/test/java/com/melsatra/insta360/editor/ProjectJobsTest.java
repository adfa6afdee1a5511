/*
 * Robolectric tests that drive the Creative tab's project list, timeline editor, music chooser,
 * gallery and full-screen preview, using the helpers and phone album photos that ProjectTest sets
 * up. Most tests make a project through newProject, read its id from the editor intent with
 * projectId, act on a screen, then check the database copy through stored, which flushes the
 * repository's memory cache before reading. ProjectRepository.INSTANCE is one object shared by
 * every test, so checks look a project up by the id the test itself made. Activities built
 * separately under Robolectric are not linked, so results are handed back by hand with
 * receiveResult or onActivityResult.
 */
package com.melsatra.insta360.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.fragment.ProjectFragment;
import com.melsatra.insta360.editor.fragment.ProjectPreviewActivity;
import com.melsatra.insta360.editor.gallery.GalleryActivity;
import com.melsatra.insta360.editor.gallery.GalleryFragment;
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType;
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView;
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseActivity;
import com.melsatra.insta360.frameworks.ViewTexts;
import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Creative tab's projects, made of works in the phone album folder: the list, the timeline editor and the full-screen preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class ProjectJobsTest extends ProjectTest {

    @Test
    public void projectListCreatesFromPickedWorksOpensAndDeletes() throws Exception {
        ProjectFragment list = projectList();
        long id = projectId(newProject(list));
        // Two nodes, because setUp put two photos in the phone folder and newProject picks every
        // Type.REMAIN phone work.
        assertEquals(2, stored(id).getProjectNodeDataList().size());
        await(() -> rows(list).getAdapter().getItemCount() == 2); // the header and the new project
        Thread.sleep(600); // the list drops taps within 0.5 s (wall clock) of the last

        // Position 1 is the project, since position 0 of the list is the "new" header.
        row(list, 1).findViewById(R.id.editor_project_fragment_item_container).performClick();
        assertEquals(ProjectEditorActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
        // The long press opens the delete dialog, and the project is gone from the database only
        // after confirm presses its primary button.
        row(list, 1).findViewById(R.id.editor_project_fragment_item_container).performLongClick();
        confirm(mHost.getSupportFragmentManager(), ProjectFragment.TAG_SHOW_DELETE_DIALOG);
        assertNull(stored(id));
    }

    /**
     * Ids in stored order, so comparing two of these lists checks both the clips kept and their
     * order.
     */
    private static List<String> nodeIds(ProjectData data) {
        List<String> ids = new ArrayList<>();
        for (ProjectNodeData node : data.getProjectNodeDataList()) ids.add(node.getId());
        return ids;
    }

    @Test
    public void timelineReordersCopiesDeletesClips() throws Exception {
        Intent intent = newProject(projectList());
        long id = projectId(intent);
        List<String> before = nodeIds(stored(id));
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        ProjectEditorActivity screen = controller.get();
        IProjectEditorMediatorView timeline = mediator(screen);

        timeline.onContentsItemExchange(0, 1); // drag the first clip over the second
        timeline.exitItemExchange();
        // With before = [a, b], the exchange of 0 and 1 must leave [b, a] in the database.
        assertEquals(Arrays.asList(before.get(1), before.get(0)), nodeIds(stored(id)));

        // Selecting clip 0 for editing makes it the clip that dealCopyMaterial and later
        // dealDeleteMaterial act on.
        timeline.dealContentItemClickListener(0, ClickDataOptionType.EDIT_CONTENT_ITEM);
        timeline.dealCopyMaterial();
        List<String> copied = nodeIds(stored(id));
        assertEquals(3, copied.size());
        // The copy gets its own id, so the first two ids differ even though one clip is a copy of
        // the other.
        assertNotEquals(copied.get(0), copied.get(1));

        // Index 2 is the last of the three clips, so deleting it must leave exactly the first two
        // ids of the copied list.
        timeline.dealContentItemClickListener(2, ClickDataOptionType.EDIT_CONTENT_ITEM);
        timeline.dealDeleteMaterial();
        confirm(screen.getSupportFragmentManager(), "Delete");
        assertEquals(copied.subList(0, 2), nodeIds(stored(id)));
    }

    @Test
    public void musicChosenFromTheBuiltInList() throws Exception {
        Intent intent = newProject(projectList());
        long id = projectId(intent);
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        ProjectEditorActivity screen = controller.get();
        mediator(screen).launchSelectMusic();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The expected URL is the track's path in the built-in BGM folder, which is what row 1 of
        // the chooser must hold.
        String track = new File(Editor.getInstance().getDependency().getBgmFolder(), "Groove Like U.mp4").getPath();
        // Gives the shadow media player a 5000 ms length for the track so the chooser can prepare
        // it without a real decoder.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MusicChooseActivity chooser = Robolectric.buildActivity(MusicChooseActivity.class, asked.intent).setup().windowFocusChanged(true).get();
        RecyclerView tracks = chooser.findViewById(R.id.video_edit_music_recyclerview);
        // Lays the list out so that findViewHolderForAdapterPosition returns a holder rather than
        // null.
        ViewTexts.texts(tracks);
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_item_music_layout).performClick();
        chooser.findViewById(R.id.video_edit_back).performClick();
        // The chooser's result code and intent are passed back to the editor with the original
        // request intent.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.pause(); // leaving the editor saves the project
        assertEquals(track, stored(id).getBgmData().getBgmUrl());
    }

    @Test
    public void previewPlaysTheProjectAndReturnsThePosition() throws Exception {
        ProjectFragment list = projectList();
        long id = projectId(newProject(list));
        // Position 0L starts the preview at the beginning, and the started intent is read from the
        // host that launched it.
        ProjectPreviewActivity.Companion.launch(list, id, 0L); // as the editor's preview button
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        ProjectPreviewActivity preview = Robolectric.buildActivity(ProjectPreviewActivity.class, intent).setup().get();
        // Backing out must finish with RESULT_OK and an extra carrying the playback position for
        // the editor.
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getResultIntent().hasExtra(ProjectPreviewActivity.Companion.getTAG_RESULT_PROGRESS_PREVIEW()));
    }

    @Test
    public void galleryPicksTwoPhoneWorksByTapping() throws Exception {
        ProjectFragment list = projectList();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, tapNew(list)).setup().get();
        GalleryFragment pick = (GalleryFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.activity_gallery_layout);
        RecyclerView works = pick.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        // Two items, one for each photo setUp placed in the phone folder.
        await(() -> works.getAdapter().getItemCount() == 2);
        ViewTexts.texts(works);
        for (int i = 0; i < 2; i++) works.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gallery_item_choose_layout).performClick();
        gallery.findViewById(R.id.project_gallery_confirm_iv).performClick();
        assertTrue(gallery.isFinishing());
        // The intent is null: the picked works do not travel in the result, so the list has to
        // take them from the gallery's own selection.
        list.onActivityResult(ProjectFragment.REQUEST_CODE_CHOOSE_FILE, shadowOf(gallery).getResultCode(), null);
        assertEquals(2, stored(projectId(editorOpened())).getProjectNodeDataList().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsTheProjectsLengthInAZoneOffByHalfAnHour() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            ProjectFragment list = projectList();
            long id = projectId(newProject(list));
            ProjectPreviewActivity.Companion.launch(list, id, 0L);
            ProjectPreviewActivity preview = Robolectric.buildActivity(ProjectPreviewActivity.class, shadowOf(mHost).getNextStartedActivity()).setup().windowFocusChanged(true).get();
            ProjectPlayerView full = preview.findViewById(R.id.project_preview_player);
            TextView length = preview.findViewById(R.id.project_preview_duration);
            TestAlbums.runUntil("preview loaded", () -> !full.isLoading() && full.getVideoTotalDuration() > 0 && length.getText().length() > 0);
            shadowOf(Looper.getMainLooper()).idle(); // the label is set on the main thread once loading ends
            long ms = full.getVideoTotalDuration();
            // The expected label comes from plain arithmetic on the length, for example 65,000 ms
            // gives "01:05"; a label built as a time of day in this zone would be 30 minutes off
            // and fail.
            assertEquals(String.format(Locale.ENGLISH, "%02d:%02d", ms / 60000 % 60, ms / 1000 % 60), length.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Every project deleted, then the list asked for again before the deletions are written out: it stays empty. */
    @Test
    public void projectsDeletedBeforeTheFlushDoNotComeBack() throws Exception {
        // Makes sure at least one project exists before everything is deleted.
        long id = projectId(newProject(projectList()));
        stored(id); // written out
        ProjectRepository.INSTANCE.query();
        // query fills the live data asynchronously, so the test waits until it holds the projects
        // before deleting them.
        await(() -> ProjectRepository.INSTANCE.getLiveData().getValue() != null && !ProjectRepository.INSTANCE.getLiveData().getValue().isEmpty());
        // The loop iterates over a copy because delete may change the live data's list during the
        // iteration.
        for (ProjectData project : new ArrayList<>(ProjectRepository.INSTANCE.getLiveData().getValue())) {
            ProjectRepository.INSTANCE.delete(project);
        }
        // This query runs before any flush writes the deletions out, which is the case under test.
        ProjectRepository.INSTANCE.query();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        final boolean[] read = {false};
        ProjectRepository.INSTANCE.queryFromDb(list -> read[0] = true); // queued after any read the query started
        await(() -> read[0]);
        // Nothing read from the database may bring back a project that was deleted in memory.
        assertTrue(ProjectRepository.INSTANCE.getLiveData().getValue().isEmpty());
    }
}
