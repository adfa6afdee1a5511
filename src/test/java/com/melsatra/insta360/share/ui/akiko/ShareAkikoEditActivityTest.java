/*
 * Drives the export and share editor end to end on Robolectric against the local test server.
 * open() starts it the way the app would, through IShareApi.shareAkikoSingle on a host activity.
 * It then rebuilds the launched intent into the editor. The resolution and effect presets are read
 * back from the ShareManager singleton. Export begins only when the window gains focus, and it is
 * judged by the result view and the new files in the DCIM folder. The community post is read back
 * from the server's record. Two tests call the export and transcode delegates directly with an
 * empty item list to check the failure they report.
 */
package com.melsatra.insta360.share.ui.akiko;

import com.melsatra.insta360.frameworks.ServerTest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.SimpleProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.share.CommunityPosts;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.MediaScannerShadow;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.TestShareDependency;
import com.melsatra.insta360.share.TestVideos;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ShareExportDelegate;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.TranscodeDelegate;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.util.SharePathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The export/share editor: a photo's presets (its own size, no effect) and export; a video's presets from the app's
 * preset tables, its export at the default preset, then transcoded, uploaded and posted to the community. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class, shadows = MediaScannerShadow.class)
public class ShareAkikoEditActivityTest extends ServerTest {

    /**
     * A fresh folder for each test, removed afterwards, so file names cannot collide between
     * tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Fragment tag of the done dialog that appears after the community post.
     */
    private static final String DIALOG_DONE = "dialog_share_complete_confirm";
    /**
     * JUnit builds a new test instance for each method, so calls starts empty in each test.
     */
    private TestShareDependency mDependency = new TestShareDependency();

    /** The editor opened through IShareApi for params with a tag, created, started and resumed (export not begun). */
    private ActivityController<ShareAkikoEditActivity> open(IMediaParams params) {
        // Reports 1 << 20 = 1,048,576 total, free and available blocks for external storage, so
        // the editor's storage checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        EventBus.getDefault().post(new ShareResultEvent(0));
        IShareApi api = new DefaultShareApiImpl(mDependency);
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // The tag "harbour" is passed here. The editor shows it as "#harbour" and puts it before
        // the post title.
        api.shareAkikoSingle(host, params, "harbour");
        // Takes the intent the host tried to start. Robolectric does not launch it, so it is built
        // into the editor by hand with the same extras.
        Intent launch = shadowOf(host).getNextStartedActivity();
        // Setup only goes through create, start and resume. Window focus is still false, so
        // nothing is exported yet.
        return Robolectric.buildActivity(ShareAkikoEditActivity.class, launch).setup();
    }

    /** Gives the screen focus (the export starts then) and waits for the export's end. */
    private static void export(ActivityController<ShareAkikoEditActivity> controller) {
        // Focus is what starts the export, and from here the work runs off the test thread.
        controller.windowFocusChanged(true);
        View result = controller.get().findViewById(R.id.share_akiko_edit_share_export_result_iv);
        // The result icon turns visible when the export ends, whether it succeeded or failed. The
        // title check below tells which.
        await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(controller.get().getString(R.string.share_simple_edit_export_success_title),
                ((TextView) controller.get().findViewById(R.id.share_akiko_edit_share_export_title_tv)).getText().toString());
    }

    @Test
    public void photoIsExportedAtItsOriginPreset() throws Exception {
        File photo = mFolder.newFile("IMG_20240102_030405_00_002.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 640×320 JPEG, so the photo's size can be read from the file.
            Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SimpleImageParams params = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo.getPath()));
        ActivityController<ShareAkikoEditActivity> controller = open(params);
        ShareAkikoEditActivity activity = controller.get();

        List<ResolutionPreset> presets = ShareManager.getInstance().getResolutionPresetList();
        // A photo gets one preset, Origin, at its own size.
        assertEquals(1, presets.size());
        assertEquals("Origin", presets.get(0).paramsName);
        assertEquals(params.getWidth(), presets.get(0).width);
        assertEquals(params.getHeight(), presets.get(0).height);
        assertEquals("EmptyEffect", ShareManager.getInstance().getEffectPresetList().get(0).paramsName);
        ViewGroup tags = activity.findViewById(R.id.share_akiko_edit_tags_container_fl);
        assertEquals("#harbour", ((TextView) tags.getChildAt(0)).getText().toString());

        // listFiles returns null when the folder does not exist yet, which counts as zero files.
        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();
        export(controller);

        assertEquals(presets.get(0), ShareManager.getInstance().getCurrentResolutionPreset());
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        // Exactly one file is added by the export.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        ViewGroup platforms = activity.findViewById(R.id.share_akiko_edit_share_target_container_fl);
        assertTrue(platforms.getChildCount() > 0);
        // Share targets are enabled once the export has finished.
        assertTrue(platforms.getChildAt(0).isEnabled());
    }

    @Test
    public void videoIsExportedAtItsDefaultPresetAndPostedToTheCommunity() throws Exception {
        // 1920×1080 at 40 Mbit/s, from TestVideos, is 16:9. That ratio has its own Quick row in
        // the preset tables.
        ActivityController<ShareAkikoEditActivity> controller = open(video("VID_20240102_030405_00_003.mp4", 1920, 1080));
        ShareAkikoEditActivity activity = controller.get();

        // flat 16:9 video: Origin (the default: source size and bitrate), Quick, then Custom (the widest, bitrate bucket)
        List<ResolutionPreset> presets = ShareManager.getInstance().getResolutionPresetList();
        assertEquals(Arrays.asList("Origin 1920x1080 40 30", "Quick 1920x1080 20 30", "Custom 1920x1080 25 30"), presets());
        assertEquals(Arrays.asList("ColorPlus", "SuperNight"),
                ShareManager.getInstance().getEffectPresetList().stream().map(p -> p.paramsName).collect(Collectors.toList()));
        // Names present before export, so the new export can be told apart afterwards.
        Set<String> before = new HashSet<>(Arrays.asList(new File(SharePathUtils.getDCIMFolder()).list()));
        export(controller);
        assertEquals(presets.get(0), ShareManager.getInstance().getCurrentResolutionPreset());
        // The shadowed media reader knows nothing of the exported file. Registering 1920×1080
        // under the path the code builds lets the transcode step read it.
        for (String name : new File(SharePathUtils.getDCIMFolder()).list()) {
            if (!before.contains(name)) {
                TestVideos.readable(SharePathUtils.getDCIMFolder() + name, 1920, 1080);
            }
        }

        // the community opens the description editor; posting transcodes the export to 720p, then uploads it
        ((ViewGroup) activity.findViewById(R.id.share_akiko_edit_share_target_container_fl)).getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.share_akiko_edit_desc_et)).setText("evening ride");
        activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text).performClick();

        // Transcode and upload run asynchronously; the done dialog marks their end.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(DIALOG_DONE) != null);
        JSONObject post = CommunityPosts.latest();
        // The title is "#" plus the tag, a space, then the typed description.
        assertEquals("#harbour evening ride", post.getString("title"));
        assertEquals("video2d", post.getString("work_type"));
        // the transcoded export is in the server's storage, whole
        JSONObject work = post.getJSONArray("works").getJSONObject(0);
        assertTrue(work.getIntValue("size") > 0);
        // The stored bytes at the source URL are as many as the size the post reports, so the
        // upload arrived whole.
        assertEquals(work.getIntValue("size"), CommunityPosts.get(work.getJSONObject("app_urls").getString("source")).length);
        // the done dialog leads to the user's page
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_DONE)).getDialog()
                .findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        // The done button leads only to launchUserHomeActivity, with the editor's class name as
        // its argument. No login or other call is recorded.
        assertEquals(Collections.singletonList("userHome " + ShareAkikoEditActivity.class.getName()), mDependency.calls);
        assertTrue(activity.isFinishing());
    }

    /** The editor's resolution presets: name, size, Mbit/s and frame rate. */
    private static List<String> presets() {
        // Example: Origin at 1920×1080, bitrate 40 and 30 fps becomes "Origin 1920x1080 40 30".
        return ShareManager.getInstance().getResolutionPresetList().stream()
                .map(p -> p.paramsName + " " + p.width + "x" + p.height + " " + p.bitrate + " " + p.frameRate).collect(Collectors.toList());
    }

    /** A new video work of that name and size, the app's preset tables copied from the assets as at its start. */
    private SimpleVideoParams video(String name, int width, int height) throws Exception {
        // The preset tables are read from the config copy folder. Copying the assets there sets it
        // up the way the app's start would.
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        File video = TestVideos.video(mFolder.getRoot(), name, width, height);
        return new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath()));
    }

    @Test
    public void projectIsExportedAtTheProjectPreset() throws Exception {
        // what the explode player hands over: a project of clips at a screen ratio
        SimpleProjectParams project = new SimpleProjectParams();
        // A 16:9 screen ratio is handed over, so the Quick row for 16:9 is the one looked up.
        project.setScreenRatio(new int[]{16, 9});
        // The list of clips is a mutable ArrayList with one 1920×1080 clip.
        project.setVideoParamsList(new ArrayList<>(Collections.singletonList(video("VID_20240102_030405_00_006.mp4", 1920, 1080))));
        ActivityController<ShareAkikoEditActivity> controller = open(project);

        // projects: the Quick row of their ratio and the Custom entry, both at 30 fps and 25 Mbit/s
        assertEquals(Arrays.asList("Quick 1920x1080 25 30", "Custom 1920x1080 25 30"), presets());
        Set<String> before = new HashSet<>(Arrays.asList(new File(SharePathUtils.getDCIMFolder()).list()));
        export(controller);
        // For a project, Quick is the default preset, since projects get no Origin entry.
        assertEquals("Quick", ShareManager.getInstance().getCurrentResolutionPreset().paramsName);
        assertEquals(before.size() + 1, new File(SharePathUtils.getDCIMFolder()).list().length);
    }

    @Test
    public void ratioWithoutItsOwnRowsGetsOriginAndCustomOnly() throws Exception {
        // 1440×1080 reduces to 4:3. Origin still keeps the source size and bitrate 40, and Custom
        // uses 25.
        open(video("VID_20240102_030405_00_004.mp4", 1440, 1080));

        // Quick has rows for 16:9, 9:16 and 1:1 only: the 4:3 lookup misses and the item is left out
        assertEquals(Arrays.asList("Origin 1440x1080 40 30", "Custom 1440x1080 25 30"), presets());
    }

    @Test
    public void videoWithoutPresetTablesShowsTheSearchFailure() throws Exception {
        SimpleVideoParams video = video("VID_20240102_030405_00_005.mp4", 1920, 1080);
        // The tables are removed after the video is made, so the preset lookup finds nothing.
        FileUtils.fullDelete(new File(FrameworksPathUtils.getConfigCopyFolder()));
        // No focus is given. The failure title is already shown after setup, so the search runs
        // before any export.
        ShareAkikoEditActivity activity = open(video).get();

        assertEquals(activity.getString(R.string.share_simple_edit_export_fail_title, "-12042:search preset fail"),
                ((TextView) activity.findViewById(R.id.share_akiko_edit_share_export_title_tv)).getText().toString());
    }

    /** An export of an empty item list (the cover step of a one-item list) ends with an error instead of running on. */
    @Test
    public void exportOfAnEmptyListFails() {
        // Free space is registered as in open(), so the export gets as far as the empty list.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        List<String> results = new ArrayList<>();
        // One item list, which itself holds no items, with 0 as the last argument.
        new ShareExportDelegate().startExport(new IShareApi.IExportListener() {
            public void onCancel() { results.add("cancel"); }
            public void onError(int errorCode, String errorMsg) { results.add("error " + errorCode); }
            public void onComplete(int fileSize, int exportCount) { results.add("complete"); }
            public void onFakeProgress(int fileSize, int fileCount, float value) { }
            public void onRealProgress(int fileSize, int fileCount, float value) { }
        }, Collections.singletonList(new ArrayList<>()), 0);

        await(() -> !results.isEmpty());
        // Exactly one callback fires, an error and no completion, so the export stops instead of
        // running on.
        assertEquals(Collections.singletonList("error -12021"), results);
    }

    /** A transcode of an empty item list ends with a failure the caller hears. */
    @Test
    public void transcodeOfAnEmptyListFails() {
        List<String> results = new ArrayList<>();
        // Same input as the export test: one empty item list and 0.
        new TranscodeDelegate().startTranscode(new TranscodeDelegate.ITranscodeDelegateCallback() {
            public void onRealProgress(int itemListIndex, int itemIndex, float progress) { }
            public void onComplete() { results.add("complete"); }
            public void onFail(int errorCode, String errorMsg) { results.add("fail " + errorCode); }
            public void onCancel() { results.add("cancel"); }
        }, Collections.singletonList(new ArrayList<>()), 0);

        await(() -> !results.isEmpty());
        // Exactly one onFail, carrying the same code as the export's error.
        assertEquals(Collections.singletonList("fail -12021"), results);
    }
}
