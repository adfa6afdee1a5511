package com.melsatra.insta360.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.editor.function.divider.DividerEditorItemActivity;
import com.melsatra.insta360.editor.function.duration.DurationEditorItemActivity;
import com.melsatra.insta360.editor.function.filter.FilterEditorItemEditorActivity;
import com.melsatra.insta360.editor.function.fit.FitEditorItemActivity;
import com.melsatra.insta360.editor.function.freecapture.FreeCaptureItemEditorActivity;
import com.melsatra.insta360.editor.function.freecapture.singlefish.SingleFishFreeCaptureActivity;
import com.melsatra.insta360.editor.function.speed.SpeedItemEditorEditorActivity;
import com.melsatra.insta360.editor.function.text.AddTextEditorActivity;
import com.melsatra.insta360.editor.function.text.TextMaterialActivity;
import com.melsatra.insta360.editor.function.text.TextMaterialPresenter;
import com.melsatra.insta360.editor.function.text.TextTitleMaterialFragment;
import com.melsatra.insta360.editor.function.text.VideoAddTextActivity;
import com.melsatra.insta360.editor.function.trim.TrimEditorItemActivity;
import com.melsatra.insta360.editor.function.volume.VolumeItemEditorActivity;
import com.melsatra.insta360.editor.widget.TextSeekBar;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.fragment.factory.MediaType;
import com.melsatra.insta360.editor.project.data.ProjectDataExtKt;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.utils.GoFilterUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem;
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum;

import com.melsatra.insta360.editor.gallery.GalleryFragment;
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter;
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment;
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each per-clip editor, opened by tapping a clip in the editor's timeline and an entry of its panel, on a project of two photos, a flat video, a ONE X 360 photo and a GO fisheye video; the result saved in the project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class ProjectClipEditorsTest extends ClipProjectTest {

    private ProjectData project() throws Exception {
        return stored(mId);
    }

    /** A ONE X 360 photo and a GO fisheye video besides the two photos and the flat video: the project has five clips. */
    @Override
    protected void moreWorks() throws Exception {
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // as the splash screen does
        TestAlbums.metadata(TestAlbums.photo(mPhone, "IMG_20240102_0506" + (10 + sRun) + "_00_003.insp"), "camera_type", CameraType.ONEX.type,
                "sub_media_type", SubMediaType.PHOTO_NORMAL.getValue(), "offset", "2_1440_1440_1440_0_0_0_1440_4320_1440_0_0_180_5760_2880_0");
        TestAlbums.video(TestAlbums.metadata(new File(mPhone, "VID_20240102_0607" + (10 + sRun) + "_00_004.insv"),
                "camera_type", CameraType.GO.type, "sub_media_type", SubMediaType.VIDEO_NORMAL.getValue()), 2560, 1440, 5000);
    }

    /** The project's first clip the panel takes as of type. */
    private ProjectNodeData clip(MediaType type) throws Exception {
        for (ProjectNodeData node : project().getProjectNodeDataList()) {
            if (ProjectDataExtKt.getMediaType(node) == type) return node;
        }
        throw new AssertionError("no " + type);
    }

    /** The user leaves the editor and opens the project again: its player loads every clip, then the user leaves it. */
    private void reopen() {
        mEditor.stop().destroy();
        mEditor = editorPlayed(mIntent);
        mEditor.pause();
    }

    /** Confirms the clip editor; the project editor gets its result and is left. */
    private void confirm(FrameworksActivity editor) {
        editor.findViewById(R.id.confirm_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (mEditor != null) closed(editor);
    }

    /** The progress bar's listener: what the bar's cover reports while the user drags a handle on it. */
    private static PlayerProgress.IListener dragged(PlayerProgressBar bar) throws Exception {
        return listener(bar.mPlayerProgress);
    }

    /** The listener of a progress view: what it reports while the user drags on it. */
    private static PlayerProgress.IListener listener(PlayerProgress progress) throws Exception {
        Field listener = PlayerProgress.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (PlayerProgress.IListener) listener.get(progress);
    }

    /** The clip panel shown in the project editor. */
    private Fragment panel() {
        return mEditor.get().getSupportFragmentManager().findFragmentByTag("edit_item_part_fragment");
    }

    /** On a phone's screen the editor shows its player, the clips of the timeline and, after a tap on a clip, every entry of the clip's panel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void editorScreenShowsEachPart() throws Exception {
        RecyclerView timeline = tapClip(clip(true));
        View screen = mEditor.get().getWindow().getDecorView();
        Rect shown = new Rect();
        assertTrue(mEditor.get().findViewById(R.id.project_player_view).getGlobalVisibleRect(shown) && shown.height() > 0);
        for (int i = 1; i <= 5; i++) {
            assertTrue(timeline.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.content_iv).getGlobalVisibleRect(shown));
        }
        RecyclerView grid = mEditor.get().findViewById(R.id.content_rv);
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).getGlobalVisibleRect(shown) && shown.height() == grid.getChildAt(i).getHeight() && shown.bottom <= screen.getHeight());
        }
        StartApp.Host.capture(mEditor.get(), "ProjectEditor-clip-panel");
        ViewTexts.tap(mEditor.get().findViewById(R.id.back_iv));
        assertNull(panel());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speed() throws Exception {
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_edit_content_speed, SpeedItemEditorEditorActivity.class);
        ViewTexts.assertReadable(editor.findViewById(R.id.play_iv));
        SpeedSelectorRecyclerView speeds = editor.findViewById(R.id.mSpeedSelector);
        speeds.getCb().invoke(new SpeedItem(2f)); // 2X from the list
        dragged(editor.findViewById(R.id.play_pb)).onSpeedPositionChange(2000); // the section's end to 2 s
        editor.findViewById(R.id.new_player_speed_save).performClick();
        confirm(editor);
        assertEquals(2f, clip(true).getPlaySaveData().getSpeedSectionList().get(0).getSpeed(), 0.001f);
    }

    /** The text typed in the text editor the screen opened for its result; the screen gets that result. */
    private static void type(FrameworksActivity screen, String text) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddTextEditorActivity.class.getName(), asked.intent.getComponent().getClassName());
        AddTextEditorActivity typing = Robolectric.buildActivity(AddTextEditorActivity.class, asked.intent).setup().get();
        ((EditText) typing.findViewById(R.id.add_title_et)).setText(text);
        View ok = typing.findViewById(R.id.ok_tv);
        assertTrue(ok.getHeight() >= 48 && ok.getWidth() < ok.getRootView().getWidth() / 2); // a button sized to its word
        ViewTexts.assertReadable(ok);
        ViewTexts.tap(ok);
        assertTrue(typing.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subtitleTypedInTheTextEditor() throws Exception {
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_edit_content_add_text, VideoAddTextActivity.class);
        type(editor, "Hello"); // a clip without text opens the text editor first
        confirm(editor);
        assertEquals("Hello", clip(true).getPlaySaveData().getFloatTextDataList().get(0).getText());
    }

    /**
     * A title card added after the first clip ("+", the transitions' "add material", "title"), then its editor opened from the card's panel
     * shows back, play/pause and its tabs' words; a font and a colour on the text tab, the middle of the time tab's bar and a colour on the
     * background tab, each tapped at its place, are kept on the card once back returns to the project editor, the time also after reopening.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleCardEditedOnEachTab() throws Exception {
        timeline(1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_material_iv).performClick(); // "+" after the first clip
        settle();
        RecyclerView transitions = mEditor.get().findViewById(R.id.transition_content_rv);
        ViewTexts.texts(transitions);
        transitions.findViewHolderForAdapterPosition(0).itemView.performClick(); // the list's head: add material
        settle();
        DialogFragment material = (DialogFragment) mEditor.get().getSupportFragmentManager().findFragmentByTag("AddMaterialDialogFragment");
        material.getDialog().findViewById(R.id.add_title_btn).performClick();
        mEditor.pause(); // the title's text editor in front
        type(mEditor.get(), "Chapter one");
        TestAlbums.runUntil("title card made", () -> shadowOf(mEditor.get()).getNextStartedActivityForResult() != null); // then its text editor opens
        mEditor.resume();
        played(mEditor.get().findViewById(R.id.project_player_view));
        mEditor.pause().resume(); // the user leaves that text editor for the card's panel
        ProjectNodeData card = project().getProjectNodeDataList().get(1);
        assertTrue(card.isSubtitleMaterial());
        FrameworksActivity editor = open(card, R.string.editor_edit_item_edit_content_add_text, TextMaterialActivity.class);
        VideoPlayerView cardPlayer = editor.findViewById(R.id.player_view);
        TestAlbums.runUntil("card played", () -> !cardPlayer.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.total_duration_tv)).getText().toString()); // the card's 5 s
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.edit_tab)).getChildAt(0);
        StartApp.Host.capture(editor, "TitleCardEditor");
        ImageView play = editor.findViewById(R.id.pause_and_resume_iv);
        for (int i = 0; i < 2; i++) { // played, then paused again: the art changes with the state
            int before = shadowOf(play.getDrawable()).getCreatedFromResId();
            ViewTexts.tap(play);
            assertEquals(before == R.drawable.editor_text_play ? R.drawable.editor_text_pause : R.drawable.editor_text_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
        ViewGroup text = editor.findViewById(R.id.edit_container_fl); // the text tab first
        RecyclerView fonts = (RecyclerView) ((ViewGroup) text.getChildAt(0)).getChildAt(0), colors = (RecyclerView) ((ViewGroup) text.getChildAt(0)).getChildAt(1);
        ViewTexts.tap(fonts.getChildAt(1));
        ViewTexts.tap(colors.getChildAt(2)); // yellow
        ViewTexts.tap(tabs.getChildAt(1));
        ViewTexts.tap(editor.findViewById(R.id.time_setting_seek_bar)); // its middle: 5.5 s on the 1..10 s scale
        ViewTexts.tap(tabs.getChildAt(2));
        ViewTexts.tap(((RecyclerView) text.getChildAt(0)).getChildAt(2)); // grey
        TextMaterialPresenter presenter = ((TextTitleMaterialFragment) editor.getSupportFragmentManager().getFragments().get(0)).mPresenter;
        TestAlbums.runUntil("background made", () -> presenter.getMProjectNodeDataLiveData().getValue().getLocalUrl().endsWith(Color.GRAY + ".jpg"));
        assertTrue(ViewTexts.texts(tabs).containsAll(Arrays.asList("Text", "Time", "Background"))); // last: texts() lays the row out anew
        ViewTexts.tap(editor.findViewById(R.id.back_iv)); // leaving saves
        assertTrue(editor.isFinishing());
        closed(editor);
        card = project().getProjectNodeDataList().get(1);
        FloatTextData title = card.getPlaySaveData().getFloatTextDataList().get(0);
        assertEquals(Arrays.asList("Chapter one", TextFontEnum.values()[1], Color.YELLOW, 5500L, Color.GRAY + ".jpg"),
                Arrays.asList(title.getText(), title.getTextFontEnum(), title.getTextColor(), card.getDuration(), new File(card.getLocalUrl()).getName()));
        reopen();
        assertEquals(5500L, project().getProjectNodeDataList().get(1).getDuration());
    }

    /** The editor's total: five clips of 5 s. A photo's duration bar spans its row; a tap at 2/9 of its 1..10 s track stores 3 s, and the
     * total is 2 s shorter. */
    @Test
    public void duration() throws Exception {
        mEditor = editorPlayed(mIntent);
        assertEquals("00:25", ((TextView) mEditor.get().findViewById(R.id.total_duration_tv)).getText().toString());
        FrameworksActivity editor = open(clip(false), R.string.editor_edit_item_edit_content_duration, DurationEditorItemActivity.class);
        TextSeekBar bar = editor.findViewById(R.id.editor_duration_seek);
        assertEquals(bar.getWidth(), seekBar(bar).getWidth());
        tapAt(seekBar(bar), 2 / 9f);
        confirm(editor);
        assertEquals(3000L, clip(false).getDuration());
        reopen();
        assertEquals("00:23", ((TextView) mEditor.get().findViewById(R.id.total_duration_tv)).getText().toString());
    }

    /** The filters side by side in the filter editor's list; a tap on the second one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filter() throws Exception {
        FilterUtils.initSupportList(GoFilterUtils.getSupportFilterList()); // as the splash screen does
        StyleFilter chosen = FilterUtils.getSupportedStyleFilterList().get(1);
        FrameworksActivity editor = open(clip(false), R.string.editor_edit_item_graph_content_filter, FilterEditorItemEditorActivity.class);
        settle();
        RecyclerView filters = editor.findViewById(R.id.filters_rv);
        Rect shown = new Rect();
        for (int i = 0; i < 3; i++) {
            View item = filters.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(item.getGlobalVisibleRect(shown) && shown.width() == item.getWidth() && item.getWidth() < filters.getWidth() / 3);
        }
        ViewTexts.tap(filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_style_filter_item_image));
        StartApp.Host.capture(editor, "FilterEditor");
        ViewTexts.assertReadable(editor.findViewById(R.id.play_iv)); // Play, as in the speed, trim, divider and free capture editors
        confirm(editor);
        assertEquals(chosen.getFilterName(), clip(false).getIWork().getStyleFilter().getFilterName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void split() throws Exception {
        int before = project().getProjectNodeDataList().size();
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_media_content_divide, DividerEditorItemActivity.class);
        ViewTexts.assertReadable(editor.findViewById(R.id.play_iv));
        VideoPlayerView player = editor.findViewById(R.id.player);
        await(() -> player.getVideoTotalDuration() > 0); // loaded on the player's own thread
        shadowOf(Looper.getMainLooper()).idle();
        ((PlayerProgressBar) editor.findViewById(R.id.play_pb)).updateProgress(2000); // scrubbed to 2 s
        confirm(editor);
        assertEquals(before + 1, project().getProjectNodeDataList().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trim() throws Exception {
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_media_content_trim, TrimEditorItemActivity.class);
        ViewTexts.assertReadable(editor.findViewById(R.id.play_iv));
        ViewTexts.assertReadable(editor.findViewById(R.id.new_player_trim_start)); // the start handle, named
        ViewTexts.tap(editor.findViewById(R.id.new_player_trim_start));
        dragged(editor.findViewById(R.id.play_pb)).onTrimStartPositionChange(1000);
        confirm(editor);
        assertEquals(1000L, clip(true).getPlaySaveData().getTrimStart());
    }

    @Test
    public void fit() throws Exception {
        FrameworksActivity editor = open(clip(false), R.string.editor_edit_item_media_content_fit, FitEditorItemActivity.class);
        editor.findViewById(R.id.fit_fill_screen_mode_view).performClick();
        confirm(editor);
        assertEquals(3, clip(false).getPlaySaveData().getFitMode());
    }

    /** The reframe entry a 360 photo's panel offers. */
    @Test
    public void reframe360AddsAKeyFrame() throws Exception {
        FrameworksActivity editor = open(clip(MediaType.PanoramaPhoto), R.string.editor_edit_item_edit_content_reframe, FreeCaptureItemEditorActivity.class);
        assertFalse(editor.findViewById(R.id.view_finder_cancel_and_confirm).isShown()); // the viewfinder's bar, and the menu's words, only once opened
        assertFalse(editor.findViewById(R.id.new_player_lookhere).isShown());
        editor.findViewById(R.id.player_progress_add_point).performClick(); // "+" on the progress bar
        editor.findViewById(R.id.free_capture_cancel_and_confirm).findViewById(R.id.confirm_iv).performClick();
        closed(editor);
        assertEquals(1, clip(MediaType.PanoramaPhoto).getPlaySaveData().getRecordList().size());
    }

    /** A GO fisheye video's reframe: a key frame held on the picture is kept, also after reopening. */
    @Test
    public void reframeSingleFishKeepsAKeyFrame() throws Exception {
        FrameworksActivity editor = open(clip(MediaType.SingleFishEyeVideo), R.string.editor_edit_item_edit_content_reframe, SingleFishFreeCaptureActivity.class);
        VideoPlayerView view = editor.findViewById(R.id.single_fish_player_view);
        TestAlbums.runUntil("fisheye played", () -> view.getCameraTransform() != null);
        holdOnPicture(view);
        confirm(editor);
        assertEquals(1, clip(MediaType.SingleFishEyeVideo).getPlaySaveData().getRecordList().size());
        reopen();
        assertEquals(1, clip(MediaType.SingleFishEyeVideo).getPlaySaveData().getRecordList().size());
    }

    /** The volume bar spans its row; a tap at 3/4 of it, then at confirm (art readable on its ground), stores 0.75. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volume() throws Exception {
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_edit_content_volume, VolumeItemEditorActivity.class);
        TextSeekBar bar = editor.findViewById(R.id.project_volume_seek_bar);
        assertEquals(bar.getWidth(), seekBar(bar).getWidth());
        StartApp.Host.capture(editor, "VolumeEditor");
        tapAt(seekBar(bar), 0.75f);
        ViewTexts.assertReadable(editor.findViewById(R.id.confirm_iv));
        ViewTexts.tap(editor.findViewById(R.id.confirm_iv));
        closed(editor);
        assertEquals(0.75f, clip(true).getPlaySaveData().getSourceVolume(), 0.01f);
    }

    /** A tap at 3/4 of the volume bar, then at cancel (art readable on its ground): the editor closes with the volume as it was. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeCancelled() throws Exception {
        float before = clip(true).getPlaySaveData().getSourceVolume();
        FrameworksActivity editor = open(clip(true), R.string.editor_edit_item_edit_content_volume, VolumeItemEditorActivity.class);
        tapAt(seekBar(editor.findViewById(R.id.project_volume_seek_bar)), 0.75f);
        ViewTexts.assertReadable(editor.findViewById(R.id.cancel_iv));
        ViewTexts.tap(editor.findViewById(R.id.cancel_iv));
        assertTrue(editor.isFinishing());
        assertEquals(before, clip(true).getPlaySaveData().getSourceVolume(), 0.01f);
    }

    /** A finger's tap on a seek bar at fraction of its track, dispatched through its window as ViewTexts.tap does at a view's centre. */
    private static void tapAt(SeekBar bar, float fraction) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = at[1] + bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyThenDelete() throws Exception {
        ProjectNodeData photo = clip(false);
        int before = project().getProjectNodeDataList().size();
        tapEntry(photo, R.string.editor_edit_item_media_content_copy);
        assertEquals(before + 1, project().getProjectNodeDataList().size());
        tapEntry(photo, R.string.editor_edit_item_media_content_delete);
        confirm(mEditor.get().getSupportFragmentManager(), "Delete");
        mEditor.pause();
        assertEquals(before, project().getProjectNodeDataList().size());
    }

    /** A photo replaced by the other photo, picked in the gallery the panel opens and confirmed on its preview. */
    @Test
    public void replace() throws Exception {
        ProjectNodeData photo = clip(false);
        List<ProjectNodeData> clips = project().getProjectNodeDataList();
        int index = 0;
        while (!clips.get(index).getId().equals(photo.getId())) index++;
        String other = null;
        for (ProjectNodeData node : clips) if (!node.getIWork().isVideo() && !node.getId().equals(photo.getId())) other = node.getIWork().getUrls()[0];
        tapEntry(photo, R.string.editor_edit_item_media_content_replace);
        GalleryFragment gallery = (GalleryFragment) panel().getChildFragmentManager().findFragmentByTag("javaClass");
        RecyclerView works = gallery.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        await(() -> !((GoGalleryPartAdapter) works.getAdapter()).getData().isEmpty());
        List<SmartGalleryItemData> listed = ((GoGalleryPartAdapter) works.getAdapter()).getData();
        int position = -1;
        for (int i = 0; i < listed.size(); i++) if (listed.get(i).getIWork() != null && listed.get(i).getIWork().getUrls()[0].equals(other)) position = i;
        ViewTexts.texts(works);
        works.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        DialogFragment preview = (DialogFragment) gallery.getCurPartFragment().getChildFragmentManager().findFragmentByTag(TrimPreviewFragment.class.getName());
        preview.getDialog().findViewById(R.id.trim_slip_confirm).performClick();
        settle();
        mEditor.pause();
        assertEquals(other, project().getProjectNodeDataList().get(index).getIWork().getUrls()[0]);
    }

    /** A trimmed clip's slip window moved, then the slip editor closed: "Cancel" on the prompt keeps it open, "Give up" closes it with the clip as it was. */
    @Test
    public void slipGivenUp() throws Exception {
        FrameworksActivity trim = open(clip(true), R.string.editor_edit_item_media_content_trim, TrimEditorItemActivity.class);
        trim.findViewById(R.id.new_player_trim_start).performClick();
        dragged(trim.findViewById(R.id.play_pb)).onTrimStartPositionChange(1000);
        confirm(trim);
        mEditor.resume();
        tapEntry(clip(true), R.string.editor_edit_item_media_content_flip);
        FragmentManager panel = panel().getChildFragmentManager();
        DialogFragment slip = (DialogFragment) panel.findFragmentByTag(TrimPreviewFragment.class.getName());
        listener(slip.getDialog().findViewById(R.id.trim_slip_progress)).onProgressChanged(0, true); // the window moved to the start
        for (boolean giveUp : new boolean[]{false, true}) {
            slip.getDialog().findViewById(R.id.trim_slip_close).performClick();
            settle();
            ShadowDialog.getLatestDialog().findViewById(giveUp ? com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary
                    : com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_secondary).performClick();
            settle(); // the prompt slides down
            assertEquals(!giveUp, slip.isAdded());
        }
        mEditor.pause();
        assertEquals(1000L, clip(true).getPlaySaveData().getTrimStart());
    }

    private static SeekBar seekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) return (SeekBar) child;
            if (child instanceof ViewGroup && seekBar((ViewGroup) child) != null) return seekBar((ViewGroup) child);
        }
        return null;
    }

    /** The volume editor recreated, as after a rotation: it holds one editor, the restored one. */
    @Test
    public void volumeEditorRecreatedHoldsOneEditor() throws Exception {
        tapEntry(clip(true), R.string.editor_edit_item_edit_content_volume);
        Intent intent = shadowOf(mEditor.get()).getNextStartedActivityForResult().intent;
        ActivityController<VolumeItemEditorActivity> editor = Robolectric.buildActivity(VolumeItemEditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        editor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int editors = 0;
        for (Fragment fragment : editor.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container) editors++;
        }
        assertEquals(1, editors);
        editor.pause().stop().destroy();
    }
}
