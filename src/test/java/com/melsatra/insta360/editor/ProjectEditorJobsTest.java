/*
 * Drives the project editor end to end under Robolectric: the thumbnails, reframing a fisheye
 * clip, the top bar and player buttons, transitions, adding a title or album material, and picking
 * music. Each test makes a project from the project list with newProject, starts
 * ProjectEditorActivity with the returned intent, and taps views through ViewTexts. Any screen the
 * editor starts is built from the intent that shadowOf(screen).getNextStartedActivity() returns.
 * Pausing the editor leaves it, and the tests then read the stored project to check what was kept.
 * Where an image or a list fills in on its own, TestAlbums.runUntil or await polls for it, and
 * StartApp.Host.capture takes screenshots along the way.
 */
package com.melsatra.insta360.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.fragment.ProjectFragment;
import com.melsatra.insta360.editor.fragment.ProjectPreviewActivity;
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType;
import com.melsatra.insta360.editor.fragment.factory.EditItemContentFactory;
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView;
import com.melsatra.insta360.editor.function.freecapture.singlefish.SingleFishFreeCaptureActivity;
import com.melsatra.insta360.editor.function.text.AddTextEditorActivity;
import com.melsatra.insta360.editor.function.text.TextMaterialActivity;
import com.melsatra.insta360.editor.gallery.GalleryFragment;
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData;
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData;
import com.melsatra.insta360.editor.widget.bgm.BGMPickerView;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project editor on works of each kind: thumbnails, GO fisheye and flat videos, transitions, title cards, music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class ProjectEditorJobsTest extends ProjectTest {

    /** Each clip's duration in the project, in order. */
    private static List<Long> durations(ProjectData data) {
        // One entry per node, in project order; the title-card test compares this list with the
        // expected lengths in ms.
        List<Long> list = new ArrayList<>();
        for (ProjectNodeData node : data.getProjectNodeDataList()) list.add(node.getDuration());
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void workThumbnailsShowInTheProjectListAndTheTimeline() throws Exception {
        ProjectFragment list = projectList();
        Intent intent = newProject(list);
        // Row 0 is a header and row 1 is the newest project, so both rows must exist before row 1
        // is read.
        await(() -> rows(list).getAdapter().getItemCount() >= 2); // the header, then the newest project first
        ImageView cover = row(list, 1).findViewById(R.id.thumb_iv);
        // The cover counts as loaded once its drawable is a BitmapDrawable; a placeholder of
        // another type keeps the poll going.
        TestAlbums.runUntil("project thumbnail shown", () -> { ViewTexts.texts(rows(list)); return cover.getDrawable() instanceof BitmapDrawable; });

        // setup() takes the activity through create, start and resume, so the timeline is built
        // before it is read.
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        RecyclerView clips = controller.get().findViewById(R.id.recycler_view);
        ViewTexts.texts(clips);
        // Clips start at adapter position 1, as the duration loop below also shows by skipping
        // position 0.
        ImageView clip = clips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_iv);
        TestAlbums.runUntil("clip thumbnail shown", () -> { ViewTexts.texts(clips); return clip.getDrawable() instanceof BitmapDrawable; });
        // A fresh layout after the thumbnail arrives, idled through, so the screenshot shows the
        // loaded image.
        clips.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.Host.capture(controller.get(), "ProjectEditor-strip");
        for (int i = 1; i < clips.getAdapter().getItemCount(); i++) { // each clip's length reads on its thumbnail
            ViewTexts.assertReadable(clips.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.video_duration_tv));
        }
        assertNotNull(((ImageView) controller.get().findViewById(R.id.music_tab_view).findViewById(R.id.image)).getDrawable()); // the Music tab's art, as Ratio's
        controller.pause();
    }

    @Test
    public void goFisheyeAndFlatVideosMakeAProjectThatReframesAndPreviews() throws Exception {
        // The view-mode tables must be in the config folder before a fisheye video can be opened
        // for reframing.
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // the view-mode tables, as the splash screen copies them
        // A 2560×1440, 5000 ms .insv file tagged as a GO camera's normal video. The name's time
        // part includes 10 + sRun, so names differ from run to run.
        File fisheye = TestAlbums.video(TestAlbums.metadata(new File(mPhone, "VID_20240102_0607" + (10 + sRun) + "_00_003.insv"),
                "camera_type", CameraType.GO.type, "sub_media_type", SubMediaType.VIDEO_NORMAL.getValue()), 2560, 1440, 5000);
        // A plain 1920×1080 mp4 of the same length, with no camera metadata.
        TestAlbums.video(new File(mPhone, "VID_20240102_0608" + (10 + sRun) + "_00_004.mp4"), 1920, 1080, 5000);
        // Refreshes the album so that the project made next includes both new files.
        TestAlbums.refresh();
        ProjectFragment list = projectList();
        Intent intent = newProject(list);
        long id = projectId(intent);
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        ProjectEditorActivity screen = controller.get();
        ProjectPlayerView player = screen.findViewById(R.id.project_player_view);
        played(player);
        // Four clips' params: the album's videos, the two new ones among them.
        assertEquals(4, player.getProjectParams().getVideoParamsList().size());

        // The fisheye node is the one whose first URL is the .insv file's path.
        ProjectNodeData fish = stored(id).getProjectNodeDataList().stream().filter(n -> n.getIWork().getUrls()[0].equals(fisheye.getPath())).findFirst().get();
        EditItemContentFactory.Companion.getReFrameEntry(screen, id, fish.getId()).getClickAction().invoke(); // clip panel: reframe
        // The reframe screen now sits in front of the editor, as it would on a device.
        controller.pause(); // the reframe screen in front
        SingleFishFreeCaptureActivity reframe = Robolectric.buildActivity(SingleFishFreeCaptureActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        VideoPlayerView view = reframe.findViewById(R.id.single_fish_player_view);
        // A camera transform exists only once the fisheye video has played.
        TestAlbums.runUntil("fisheye played", () -> view.getCameraTransform() != null);
        holdOnPicture(view); // a key frame there
        reframe.findViewById(R.id.confirm_iv).performClick();
        // After the confirm, the clip stores exactly one record for the one key frame.
        assertEquals(1, stored(id).getProjectNodeDataList().stream().filter(n -> n.getId().equals(fish.getId())).findFirst().get().getPlaySaveData().getRecordList().size());

        controller.resume(); // back in the editor, then its full-screen button
        ViewTexts.tap(screen.findViewById(R.id.full_screen_iv));
        // The preview needs window focus, which windowFocusChanged(true) supplies, before it
        // plays.
        ActivityController<ProjectPreviewActivity> shown = Robolectric.buildActivity(ProjectPreviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().windowFocusChanged(true);
        ProjectPreviewActivity preview = shown.get();
        ProjectPlayerView full = preview.findViewById(R.id.project_preview_player);
        TestAlbums.runUntil("preview playing", () -> full.isPlaying());
        // The full-screen player gets the same four clips as the editor.
        assertEquals(4, full.getProjectParams().getVideoParamsList().size());
        playPauseAndExit(preview, "ProjectPreview-fisheye");
    }

    /** In the full-screen preview: a tap on the picture brings the bar, play/pause pauses, then plays on from there; exit leaves. */
    private static void playPauseAndExit(ProjectPreviewActivity preview, String png) throws Exception {
        ProjectPlayerView full = preview.findViewById(R.id.project_preview_player);
        // The first tap on the picture brings up the control bar and does not pause.
        ViewTexts.tap(full);
        StartApp.Host.capture(preview, png);
        View playPause = preview.findViewById(R.id.project_preview_play_pause);
        ViewTexts.tap(playPause); // pause
        assertFalse(full.isPlaying());
        // Taken while paused, so that after one idle second the position must have moved past it.
        long at = full.getVideoCurrentPosition();
        ViewTexts.tap(playPause); // play on
        // Runs one second of main-looper time for playback to advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(full.isPlaying() && full.getVideoCurrentPosition() > at);
        ViewTexts.tap(preview.findViewById(R.id.project_preview_exit));
        assertTrue(preview.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topBarAndPlayerButtonsWorkFromWhereTheyShow() throws Exception {
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, newProject(projectList())).setup();
        ProjectEditorActivity screen = controller.get();
        ProjectPlayerView player = screen.findViewById(R.id.project_player_view);
        played(player);
        StartApp.Host.capture(screen, "ProjectEditor-top-bar");
        TextView total = screen.findViewById(R.id.total_duration_tv); // shows whole, readable on the editor's ground
        // The total must fit in the view's inner width (width minus left and right padding), so
        // the text is not cut.
        assertTrue(total.getPaint().measureText(total.getText().toString()) <= total.getWidth() - total.getTotalPaddingLeft() - total.getTotalPaddingRight());
        ViewTexts.assertReadable(total);
        ViewTexts.tap(screen.findViewById(R.id.play_iv));
        assertTrue(player.isPlaying());
        // A tap on the picture pauses playback here, unlike in the full-screen preview.
        ViewTexts.tap(player); // a tap on the picture pauses
        assertFalse(player.isPlaying());
        ViewTexts.tap(screen.findViewById(R.id.more));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The second tap on "more" closes the popup, so it does not cover the buttons that follow.
        ViewTexts.tap(screen.findViewById(R.id.more)); // closed again
        ViewTexts.tap(screen.findViewById(R.id.full_screen_iv));
        ActivityController<ProjectPreviewActivity> shown = Robolectric.buildActivity(ProjectPreviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().windowFocusChanged(true);
        ProjectPlayerView full = shown.get().findViewById(R.id.project_preview_player);
        // The preview is exercised only after loading ends.
        TestAlbums.runUntil("preview loaded", () -> !full.isLoading());
        playPauseAndExit(shown.get(), "ProjectPreview");
        ViewTexts.tap(screen.findViewById(R.id.export));
        // Export starts a new activity; the test checks only that one was started.
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        ViewTexts.tap(screen.findViewById(R.id.back));
        assertTrue(screen.isFinishing());
    }

    /** The editor opened on a new project once its player has taken the clips' lengths (they bound a transition's), then "+" after the first clip tapped: the transitions and add-material part. */
    private ActivityController<ProjectEditorActivity> addMaterialPart(Intent intent) {
        // Clip lengths come from the player, and they bound a transition's length, so the editor
        // must have played before "+" is tapped.
        ActivityController<ProjectEditorActivity> controller = editorPlayed(intent);
        RecyclerView clips = controller.get().findViewById(R.id.recycler_view);
        // Position 1 is the first clip, and its "+" opens the transitions part.
        ViewTexts.tap(clips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_material_iv));
        // Idles 500 ms so the part is shown and laid out before the caller reads its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /** The part's entries where they show: a transition is stored on the clip, "add" then "add title" opens the title typing, whose cancel closes it, hide closes the part. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transitionsAndAddMaterialWorkFromWhereTheyShow() throws Exception {
        Intent intent = newProject(projectList());
        long id = projectId(intent);
        ActivityController<ProjectEditorActivity> controller = addMaterialPart(intent);
        ProjectEditorActivity screen = controller.get();
        StartApp.Host.capture(screen, "ProjectEditor-transitions");
        RecyclerView transitions = screen.findViewById(R.id.transition_content_rv);
        // Position 2 of the transition list is "Slide up", and position 0 is "Add".
        ViewTexts.tap(transitions.findViewHolderForAdapterPosition(2).itemView); // "Slide up"
        assertTrue(screen.findViewById(R.id.setting_transaction_seek_bar).isShown()); // its length
        ProjectPlayerView player = screen.findViewById(R.id.project_player_view);
        // Played again after the transition is chosen so the player's length includes it. The
        // estimate must match the player's total, since the next clip overlaps the transition
        // rather than following it.
        played(player); // the export (its size estimate) takes the editor's length: the next clip overlaps the transition
        assertEquals(player.getVideoTotalDuration(), ExportUtils.getEstimatedProjectDuration(player.getProjectParams()));
        StartApp.Host.capture(screen, "ProjectEditor-transition-chosen");
        ViewTexts.tap(transitions.findViewHolderForAdapterPosition(0).itemView); // "Add"
        // The add-material dialog is found by its fragment tag.
        DialogFragment material = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AddMaterialDialogFragment");
        ViewTexts.tap(material.getDialog().findViewById(R.id.add_title_btn));
        Intent typing = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTextEditorActivity.class.getName(), typing.getComponent().getClassName());
        AddTextEditorActivity title = Robolectric.buildActivity(AddTextEditorActivity.class, typing).setup().get();
        View cancel = title.findViewById(R.id.cancel_tv);
        StartApp.Host.capture(title, "TitleTyping");
        // The cancel button is at least 48 px tall and narrower than half the screen, sized to its
        // word rather than stretched across.
        assertTrue(cancel.getHeight() >= 48 && cancel.getWidth() < cancel.getRootView().getWidth() / 2); // a button sized to its word
        ViewTexts.assertReadable(cancel);
        ViewTexts.tap(cancel); // nothing typed: closes
        assertTrue(title.isFinishing());
        ViewTexts.tap(screen.findViewById(R.id.hide_view_iv));
        // Hiding removes the part's views, so the transition list is no longer found.
        assertNull(screen.findViewById(R.id.transition_content_rv));
        controller.pause(); // leaving the editor saves the project
        // "Slide up" is stored on the first clip as BLUR_SLIDE_TOP, written when the editor is
        // paused.
        assertEquals(CutScene.Type.BLUR_SLIDE_TOP, stored(id).getProjectNodeDataList().get(0).getCutScene().getType());
    }

    /** A ONE X 360 video in the album that "add", "photos and videos" opens shows as its lens segments; a tap opens them, their close closes them. */
    @Test
    public void lensSegmentsOfA360VideoCloseFromWhereTheyShow() throws Exception {
        Intent intent = newProject(projectList());
        // Without the copied tables, the 360 video could not be listed as lens segments.
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // as the splash screen does
        // A ONE X .insv of 5760×2880 and 5000 ms, with a lens offset string in its metadata.
        TestAlbums.video(TestAlbums.metadata(new File(mPhone, "VID_20240102_0609" + (10 + sRun) + "_00_005.insv"), "camera_type", CameraType.ONEX.type,
                "sub_media_type", SubMediaType.VIDEO_NORMAL.getValue(), "offset", "2_1440_1440_1440_0_0_0_1440_4320_1440_0_0_180_5760_2880_0"), 5760, 2880, 5000);
        TestAlbums.refresh();
        ActivityController<ProjectEditorActivity> controller = addMaterialPart(intent);
        ProjectEditorActivity screen = controller.get();
        ViewTexts.tap(((RecyclerView) screen.findViewById(R.id.transition_content_rv)).findViewHolderForAdapterPosition(0).itemView); // "Add"
        DialogFragment material = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AddMaterialDialogFragment");
        ViewTexts.tap(material.getDialog().findViewById(R.id.picture_video_btn));
        // The gallery lives in the child fragment manager of the fragment in R.id.container, under
        // the tag "AddMaterial".
        GalleryFragment gallery = (GalleryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("AddMaterial");
        TestAlbums.runUntil("gallery shown", () -> gallery.getCurPartFragment() != null && gallery.getCurPartFragment().getView() != null);
        RecyclerView works = gallery.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        // A one-element array so the polling lambda can write to it, as Java requires captured
        // locals to be effectively final.
        int[] segments = {-1};
        TestAlbums.runUntil("360 video listed", () -> {
            List<SmartGalleryItemData> listed = ((GoGalleryPartAdapter) works.getAdapter()).getData();
            // Keeps the last index that holds a SmartGallerySegmentData; -1 means none has been
            // listed yet.
            for (int i = 0; i < listed.size(); i++) if (listed.get(i) instanceof SmartGallerySegmentData) segments[0] = i;
            return segments[0] >= 0;
        });
        works.scrollToPosition(segments[0]);
        // Scrolls and idles so that a view holder exists at that position before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ViewTexts.tap(works.findViewHolderForAdapterPosition(segments[0]).itemView);
        // The dialog the tap opened is the latest one shown.
        Dialog lenses = ShadowDialog.getLatestDialog();
        assertTrue(lenses.isShowing());
        ViewTexts.tap(lenses.findViewById(R.id.dialog_gallery_segment_close));
        assertFalse(lenses.isShowing());
        controller.pause();
    }

    @Test
    public void titleCardAfterAClipKeepsEveryClipsDuration() throws Exception {
        Intent intent = newProject(projectList());
        long id = projectId(intent);
        ActivityController<ProjectEditorActivity> controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        ProjectEditorActivity screen = controller.get();
        // Calls the timeline's mediator directly instead of tapping through the strip.
        IProjectEditorMediatorView timeline = mediator(screen);

        // Position 0 with ADD_MATERIAL_AFTER puts the new material after the first clip.
        timeline.dealContentItemClickListener(0, ClickDataOptionType.ADD_MATERIAL_AFTER); // "+" after the first clip
        timeline.launchAddTitleMaterial(); // add material: title
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // Paused while the title typing is in front, as it would be on a device.
        controller.pause();
        AddTextEditorActivity typing = Robolectric.buildActivity(AddTextEditorActivity.class, asked).setup().get();
        ((TextView) typing.findViewById(R.id.add_title_et)).setText("Chapter one");
        typing.findViewById(R.id.ok_tv).performClick();
        // Hands the typing screen's result code and intent back to the editor, as the system would
        // when it closes.
        shadowOf(screen).receiveResult(asked, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        // The card is made once the editor starts its next screen, the text editor for the new
        // card.
        TestAlbums.runUntil("title card made", () -> shadowOf(screen).peekNextStartedActivity() != null); // then its text editor opens
        assertEquals(TextMaterialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.resume();
        ProjectPlayerView player = screen.findViewById(R.id.project_player_view);
        played(player); // lengths taken from the player
        // The player holds three params: the two clips and the card between them.
        assertEquals(3, player.getProjectParams().getVideoParamsList().size());
        controller.pause();
        // Pausing saves the project. Every clip, the card included, keeps 5000 ms, and inserting
        // the card shortens neither neighbour.
        assertEquals(Arrays.asList(5000L, 5000L, 5000L), durations(stored(id)));
        // The card is at index 1, right after the first clip.
        assertTrue(stored(id).getProjectNodeDataList().get(1).isSubtitleMaterial());

        // Reopened and played again, so lengths read back from the player must leave the stored
        // durations unchanged.
        ActivityController<ProjectEditorActivity> reopened = editorPlayed(intent);
        reopened.pause();
        assertEquals(Arrays.asList(5000L, 5000L, 5000L), durations(stored(id)));
    }

    /** The editor's music tab opened, its list of the server's tracks shown; returns the list. */
    private static BGMPickerView musicPart(ProjectEditorActivity screen) {
        ViewTexts.tap(screen.findViewById(R.id.music_tab_view));
        BGMPickerView picker = screen.findViewById(R.id.v_bgmPicker);
        // The list is ready when track 101 from the server's list is found.
        TestAlbums.runUntil("server music listed", () -> picker.findById(101L) != null);
        // Idles 500 ms so the part can slide in and lay out its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the part slides in, the list lays out
        return picker;
    }

    /** Music tab: a tap on a server track picks it (kept after reopening), "None" clears it, the fold bar closes the part. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicPickedFromTheServerListIsKept() throws Exception {
        Intent intent = newProject(projectList());
        long id = projectId(intent);
        ActivityController<ProjectEditorActivity> controller = editorPlayed(intent);
        BGMPickerView picker = musicPart(controller.get());
        StartApp.Host.capture(controller.get(), "ProjectEditor-music");
        // Picker position 1 is the first category's row, which holds its own RecyclerView of
        // tracks.
        RecyclerView calm = picker.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_gallery); // the first category's tracks
        View track = calm.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Low hum", ((TextView) track.findViewById(R.id.v_name)).getText().toString());
        ViewGroup tabs = controller.get().findViewById(R.id.v_dotTab); // the part's tabs and row words read, the chosen tab in its own colour
        for (View words : new View[] {tabs.getChildAt(0), tabs.getChildAt(1), picker.findViewById(R.id.v_none), picker.findViewById(R.id.v_local), track.findViewById(R.id.v_name)}) ViewTexts.assertReadable(words);
        // The two tabs must differ in colour so the chosen one stands out, and the second tab must
        // be at least 48 px tall.
        assertTrue(((TextView) tabs.getChildAt(0)).getCurrentTextColor() != ((TextView) tabs.getChildAt(1)).getCurrentTextColor() && tabs.getChildAt(1).getHeight() >= 48);
        ViewTexts.tap(track);
        // A tap first downloads the track; the choice counts only once the picker's data carries
        // id 101.
        TestAlbums.runUntil("track downloaded and chosen", () -> picker.getBgmData() != null && picker.getBgmData().getId() == 101L);
        ViewTexts.tap(tabs.getChildAt(1)); // its volume and start
        StartApp.Host.capture(controller.get(), "ProjectEditor-music-adjust");
        controller.pause();
        // Pausing the editor saves the chosen track into the project.
        assertEquals(101L, stored(id).getBgmData().getBgmId());
        // The first editor is fully ended before the same intent opens a second one.
        controller.stop().destroy();

        ActivityController<ProjectEditorActivity> reopened = editorPlayed(intent);
        ProjectEditorActivity screen = reopened.get();
        BGMPickerView again = musicPart(screen);
        // The reopened picker starts with the stored track already chosen.
        assertEquals(101L, again.getBgmData().getId());
        // "None" sits in the row at picker position 0.
        ViewTexts.tap(again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_none));
        ViewTexts.tap(screen.findViewById(R.id.v_dismiss));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Idles 500 ms so the part can fold away, then checks that its fragment is gone and the
        // edit tabs show again.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("music_part_fragment"));
        assertTrue(screen.findViewById(R.id.edit_tab_container).isShown());
        reopened.pause();
        // After "None", the stored music has id 0 and an empty URL.
        assertEquals(0L, stored(id).getBgmData().getBgmId());
        assertEquals("", stored(id).getBgmData().getBgmUrl());
    }
}
