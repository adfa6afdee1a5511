/*
 * Opens a generated video in the export editor exactly as shareAkikoSingle launches it, and lets
 * the editor's first export finish. It then changes one option and waits for the export that
 * follows, checking the params and preset the share manager holds afterwards. Exports are counted
 * by the files in the DCIM folder, so each wait compares against a count taken just before the
 * change. The preset list and the custom preset dialog are reached by clicking through the views
 * as a user would, and their radio buttons are found by walking the view tree depth-first.
 */
package com.melsatra.insta360.share;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.ui.akiko.ShareAkikoEditActivity;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.ui.akiko.window.SingleExportCustomDialog;
import com.melsatra.insta360.share.util.SharePathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.melsatra.insta360.frameworks.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The export editor's options: the Color Plus switch and the custom preset dialog, each re-running the export with
 * what was chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class, shadows = MediaScannerShadow.class)
public class ShareEditOptionsJobsTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ActivityController<ShareAkikoEditActivity> mEditor; // the editor exported() opened

    /** A 1920x1080 video of that name (or of that size) opened in the editor as IShareApi opens it, and its first
     * export (at Origin) done. */
    private ShareAkikoEditActivity exported(String name) throws Exception {
        return exported(name, 1920, 1080);
    }

    /**
     * Gives storage plenty of room, ends any share session left in static state and copies the
     * preset tables. It then takes the editor intent the host started and builds the editor from
     * it.
     */
    private ShareAkikoEditActivity exported(String name, int width, int height) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        EventBus.getDefault().post(new ShareResultEvent(0));
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        File video = TestVideos.video(mFolder.getRoot(), name, width, height);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        new DefaultShareApiImpl(new TestShareDependency())
                .shareAkikoSingle(host, new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath())), null);
        Intent launch = shadowOf(host).getNextStartedActivity();
        mEditor = Robolectric.buildActivity(ShareAkikoEditActivity.class, launch).setup();
        int before = exports();
        // The first export is awaited only after the editor's window is given focus by hand, and
        // the file count is taken before that.
        mEditor.windowFocusChanged(true);
        awaitExport(mEditor.get(), before);
        return mEditor.get();
    }

    /**
     * A null listing means the folder does not exist yet, and counts as zero files.
     */
    private static int exports() {
        String[] names = new File(SharePathUtils.getDCIMFolder()).list();
        return names == null ? 0 : names.length;
    }

    /** Waits for the export just started (its progress hides the last result) to end with the panel's success line and new files. */
    private static void awaitExport(ShareAkikoEditActivity activity, int before) {
        View result = activity.findViewById(R.id.share_akiko_edit_share_export_result_iv);
        ShadowLooper.idleMainLooper();
        // The wait ends only when the result icon turns visible; the title and the file count are
        // checked after that.
        await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.share_simple_edit_export_success_title),
                ((TextView) activity.findViewById(R.id.share_akiko_edit_share_export_title_tv)).getText().toString());
        assertTrue(exports() > before);
    }

    private static IVideoParams exportedParams() {
        // The first share model's media params, read as video params to inspect the last export's
        // settings.
        return (IVideoParams) ShareManager.getInstance().getShareModelList().get(0).getMediaParams();
    }

    @Test
    public void colorPlusSwitchedOnExportsAgainWithDenoiseAndHdr() throws Exception {
        ShareAkikoEditActivity activity = exported("VID_20240102_030405_00_011.mp4");
        CheckBox colorPlus = activity.findViewById(R.id.color_plus_checkbox);
        // Color Plus starts unchecked, and the first export ran without HDR.
        assertFalse(colorPlus.isChecked());
        assertFalse(exportedParams().isHDREnabled());

        int before = exports();
        // Ticking the box starts a new export with no other action.
        colorPlus.performClick();
        awaitExport(activity, before);

        // After the click, the first effect preset's switch holds 1.
        assertEquals(1, ShareManager.getInstance().getEffectPresetList().get(0).effectSwitch); // ColorPlus
        assertTrue(exportedParams().isHDREnabled());
        assertTrue(exportedParams().isDenoise());
    }

    @Test
    public void customPresetSavedInTheDialogIsTheOneExported() throws Exception {
        ShareAkikoEditActivity activity = exported("VID_20240102_030405_00_012.mp4");
        // The first export uses the Origin preset.
        assertEquals("Origin", ShareManager.getInstance().getCurrentResolutionPreset().paramsName);

        View dialog = customDialog(activity);
        // the video's own size, the bitrates below its 40 Mbit/s, its 30 fps
        assertEquals(List.of("1920*1080", "1920*1080", "25", "10", "30"), options(dialog));

        int before = exports();
        // Picks the 10 Mbit/s bitrate and saves, which starts a new export.
        option(dialog, "10").performClick();
        dialog.findViewById(R.id.customer_save).performClick();
        awaitExport(activity, before);

        ResolutionPreset exported = ShareManager.getInstance().getCurrentResolutionPreset();
        // The current preset becomes Custom at 1920x1080, 10 and 30 fps, and the resolution row
        // shows that preset's title.
        assertEquals("Custom 1920x1080 10 30", exported.paramsName + " " + exported.width + "x" + exported.height + " "
                + exported.bitrate + " " + exported.frameRate);
        assertEquals(exported.getParamsTitle(), ((TextView) activity.findViewById(R.id.resolution_item)).getText().toString());
    }

    /** The preset list open when the editor is recreated (as after a rotation): the editor comes back without it. */
    @Test
    public void presetListOpenWhenTheEditorIsRecreatedIsClosed() throws Exception {
        // Opens the preset list and drains the looper, so the list is showing when the activity is
        // recreated.
        exported("VID_20240102_030405_00_015.mp4").findViewById(R.id.resolution_container).performClick();
        ShadowLooper.idleMainLooper();
        mEditor.recreate();
        assertNull(mEditor.get().getSupportFragmentManager().findFragmentByTag("resolution_select_dialog"));
    }

    @Test
    public void aCommunityPostsCustomPresetOffersOnly720pAt15Mbits() throws Exception {
        ShareAkikoEditActivity activity = exported("VID_20240102_030405_00_013.mp4");
        ((ViewGroup) activity.findViewById(R.id.share_akiko_edit_share_target_container_fl)).getChildAt(0).performClick(); // community

        // Once the community target is chosen, the custom dialog offers a single resolution,
        // bitrate and frame rate.
        assertEquals(List.of("1440*720", "15", "30"), options(customDialog(activity)));
    }

    @Test
    public void aWideVideoOnAPhoneUnder4GbGetsNoColorPlusOrSuperNight() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB of total memory, under the 4 GB limit the test name states.
        memory.totalMem = 3L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShareAkikoEditActivity activity = exported("VID_20240102_030405_00_014.mp4", 4096, 2160);

        // The current preset keeps the source's 4096 width.
        assertEquals(4096, ShareManager.getInstance().getCurrentResolutionPreset().width);
        // The Color Plus box is absent from the layout altogether, while the super night box
        // exists but is hidden.
        assertNull(activity.findViewById(R.id.color_plus_checkbox));
        assertEquals(View.GONE, activity.findViewById(R.id.super_night_cb).getVisibility());
    }

    /** The custom preset dialog, opened as the user does: the resolution row, then the settings icon of the preset
     * list's last row (Custom). */
    private static View customDialog(ShareAkikoEditActivity activity) {
        // Each click is followed by a looper drain, so the dialog it opens is attached before it
        // is searched.
        activity.findViewById(R.id.resolution_container).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("resolution_select_dialog");
        View listView = list.getDialog().getWindow().getDecorView();
        texts(listView);
        List<View> icons = new ArrayList<>();
        collect(listView, R.id.set_stroke, icons);
        // collect gathers the icons depth-first, so the last one found belongs to the list's last
        // row.
        icons.get(icons.size() - 1).performClick();
        ShadowLooper.idleMainLooper();
        // The custom dialog is found by its type among the activity's fragments; the test fails if
        // none was added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SingleExportCustomDialog) {
                texts(f.getView());
                return f.getView();
            }
        }
        throw new AssertionError("no custom dialog");
    }

    /** The dialog's options, row by row: resolutions, bitrates (Mbit/s), frame rates. */
    private static List<String> options(View dialog) {
        List<View> found = new ArrayList<>();
        // NO_ID collects every view, so the radio buttons come out in depth-first order, which is
        // the row order the assertions expect.
        collect(dialog, View.NO_ID, found);
        List<String> texts = new ArrayList<>();
        for (View v : found) {
            if (v instanceof RadioButton) {
                texts.add(((RadioButton) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the first radio button, in depth-first order, whose text matches exactly, and fails
     * the test if none does.
     */
    private static RadioButton option(View dialog, String text) {
        List<View> found = new ArrayList<>();
        collect(dialog, View.NO_ID, found);
        for (View v : found) {
            if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(text)) {
                return (RadioButton) v;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static void collect(View view, int id, List<View> into) {
        // With NO_ID every view matches, otherwise only views with that id. Each view is added
        // before its children, giving a depth-first pre-order.
        if (id == View.NO_ID || view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }
}
