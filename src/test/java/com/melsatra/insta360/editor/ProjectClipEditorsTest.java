package com.melsatra.insta360.editor;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melsatra.insta360.editor.function.divider.DividerEditorItemActivity;
import com.melsatra.insta360.editor.function.duration.DurationEditorItemActivity;
import com.melsatra.insta360.editor.function.filter.FilterEditorItemEditorActivity;
import com.melsatra.insta360.editor.function.fit.FitEditorItemActivity;
import com.melsatra.insta360.editor.function.freecapture.FreeCaptureItemEditorActivity;
import com.melsatra.insta360.editor.function.freecapture.singlefish.SingleFishFreeCaptureActivity;
import com.melsatra.insta360.editor.function.speed.SpeedItemEditorEditorActivity;
import com.melsatra.insta360.editor.function.text.AddTextEditorActivity;
import com.melsatra.insta360.editor.function.text.TextMaterialActivity;
import com.melsatra.insta360.editor.function.text.VideoAddTextActivity;
import com.melsatra.insta360.editor.function.trim.TrimEditorItemActivity;
import com.melsatra.insta360.editor.function.volume.VolumeItemEditorActivity;
import com.melsatra.insta360.editor.widget.TextSeekBar;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.utils.GoFilterUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem;
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView;
import com.melsatra.insta360.editor.widget.FilterBeautyView;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each per-clip editor, opened from the timeline's edit panel on a project of two photos and a video; the result saved in the project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class ProjectClipEditorsTest extends ClipProjectTest {

    private ProjectData project() throws Exception {
        return stored(mId);
    }

    private void confirm(FrameworksActivity editor) {
        editor.findViewById(R.id.confirm_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The progress bar's listener: what the bar's cover reports while the user drags a handle on it. */
    private static PlayerProgress.IListener dragged(PlayerProgressBar bar) throws Exception {
        Field listener = PlayerProgress.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (PlayerProgress.IListener) listener.get(bar.mPlayerProgress);
    }

    /** Slides a labelled seek bar to progress and lets go. */
    private static void slide(TextSeekBar bar, int progress) {
        bar.setProgress(progress);
        SeekBar inner = seekBar(bar);
        shadowOf(inner).getOnSeekBarChangeListener().onStopTrackingTouch(inner);
    }

    @Test
    public void speed() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getSpeedEditEntry(mHost, project(), clip(true)), SpeedItemEditorEditorActivity.class);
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
        typing.findViewById(R.id.ok_tv).performClick();
        assertTrue(typing.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subtitleTypedInTheTextEditor() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getTextEditEntry(mHost, mId, clip(true).getId()), VideoAddTextActivity.class);
        type(editor, "Hello"); // a clip without text opens the text editor first
        confirm(editor);
        assertEquals("Hello", clip(true).getPlaySaveData().getFloatTextDataList().get(0).getText());
    }

    @Test
    public void titleCardDuration() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getSubTitleTextEditEntry(mHost, mId, clip(false).getId()), TextMaterialActivity.class);
        ViewGroup tabs = editor.findViewById(R.id.edit_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick(); // the "time" tab
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar time = editor.findViewById(R.id.time_setting_seek_bar);
        time.setProgress(50); // 5.5 s on the 1..10 s scale
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        editor.onBackPressed(); // leaving saves
        assertEquals(5500L, clip(false).getDuration());
    }

    @Test
    public void duration() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getDurationEditEntry(mHost, project(), clip(false)), DurationEditorItemActivity.class);
        slide(editor.findViewById(R.id.editor_duration_seek), 3);
        confirm(editor);
        assertEquals(3000L, clip(false).getDuration());
    }

    @Test
    public void filter() throws Exception {
        FilterUtils.initSupportList(GoFilterUtils.getSupportFilterList()); // as the splash screen does
        StyleFilter chosen = FilterUtils.getSupportedStyleFilterList().get(1);
        FrameworksActivity editor = open(ENTRIES.getFilterEditEntry(mHost, mId, clip(false).getId()), FilterEditorItemEditorActivity.class);
        ((FilterBeautyView) editor.findViewById(R.id.editor_edit_item_filter_beauty_view)).getFilterBeautyListener().onFilterSelect(chosen);
        confirm(editor);
        assertEquals(chosen.getFilterName(), clip(false).getIWork().getStyleFilter().getFilterName());
    }

    @Test
    public void split() throws Exception {
        int before = project().getProjectNodeDataList().size();
        FrameworksActivity editor = open(ENTRIES.getDivideEditEntry(mHost, project(), clip(true)), DividerEditorItemActivity.class);
        VideoPlayerView player = editor.findViewById(R.id.player);
        await(() -> player.getVideoTotalDuration() > 0); // loaded on the player's own thread
        shadowOf(Looper.getMainLooper()).idle();
        ((PlayerProgressBar) editor.findViewById(R.id.play_pb)).updateProgress(2000); // scrubbed to 2 s
        confirm(editor);
        assertEquals(before + 1, project().getProjectNodeDataList().size());
    }

    @Test
    public void trim() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getTrimEditEntry(mHost, project(), clip(true)), TrimEditorItemActivity.class);
        editor.findViewById(R.id.new_player_trim_start).performClick();
        dragged(editor.findViewById(R.id.play_pb)).onTrimStartPositionChange(1000);
        confirm(editor);
        assertEquals(1000L, clip(true).getPlaySaveData().getTrimStart());
    }

    @Test
    public void fit() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getFitEditEntry(mHost, mId, clip(false).getId()), FitEditorItemActivity.class);
        editor.findViewById(R.id.fit_fill_screen_mode_view).performClick();
        confirm(editor);
        assertEquals(3, clip(false).getPlaySaveData().getFitMode());
    }

    @Test
    public void reframeAddsAKeyFrame() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getReFrameEntry2(mHost, mId, clip(true).getId()), FreeCaptureItemEditorActivity.class);
        editor.findViewById(R.id.player_progress_add_point).performClick(); // "+" on the progress bar
        editor.findViewById(R.id.free_capture_cancel_and_confirm).findViewById(R.id.confirm_iv).performClick();
        assertEquals(1, clip(true).getPlaySaveData().getRecordList().size());
    }

    @Test
    public void reframeSingleFishSavesAndCloses() throws Exception {
        FrameworksActivity editor = open(ENTRIES.getReFrameEntry(mHost, mId, clip(true).getId()), SingleFishFreeCaptureActivity.class);
        confirm(editor);
        assertTrue(editor.isFinishing());
        assertEquals(3, project().getProjectNodeDataList().size());
    }

    @Test
    public void volume() throws Exception {
        ProjectNodeData clip = clip(false);
        FrameworksActivity editor = open(ENTRIES.getVolumeEditEntry(mHost, mId, clip.getId()), VolumeItemEditorActivity.class);
        slide(editor.findViewById(R.id.project_volume_seek_bar), 30);
        confirm(editor);
        assertEquals(0.3f, clip(false).getPlaySaveData().getSourceVolume(), 0.001f);
    }

    private static SeekBar seekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) return (SeekBar) child;
            if (child instanceof ViewGroup && seekBar((ViewGroup) child) != null) return seekBar((ViewGroup) child);
        }
        return null;
    }
}
