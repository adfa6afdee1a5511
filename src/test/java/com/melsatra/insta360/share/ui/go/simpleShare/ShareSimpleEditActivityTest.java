/*
 * Robolectric tests for the simple share screen. Each test builds a real photo or video, opens
 * ShareSimpleEditActivity from a host activity through IShareApi or from the GO player, and starts
 * the export by giving the window focus. It then waits until the export reports success and taps a
 * share target. The post itself is checked through CommunityPosts. The calls the screen made to
 * the app side are checked through the TestShareDependency's recorded calls. The helpers share two
 * pieces of state: the static sRun counter, which keeps file names unique, and mDependency, which
 * each test must assign before calling open. The last test drives ExportSimpleController directly,
 * without any screen.
 */
package com.melsatra.insta360.share.ui.go.simpleShare;

import com.melsatra.insta360.frameworks.ServerTest;

import android.graphics.Rect;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.single.player.goPlayer.ui.GoPlayerActivity;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.ui.view.simpleTag.ShareSimpleTagActivity;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.utils.GoFilterUtils;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import java.time.Duration;
import java.util.List;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.share.CommunityPosts;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.MediaScannerShadow;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.TestShareDependency;
import com.melsatra.insta360.share.TestVideos;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.sharePlatform.PlatformInstallChecks;
import com.melsatra.insta360.share.ui.go.ExportSimpleController;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatformUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.melsatra.insta360.frameworks.ViewTexts.assertOnScreen;
import static com.melsatra.insta360.frameworks.ViewTexts.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing one photo: the original and its cover are exported, then posted to the community with the launch tag and a description (signed in only), or handed to an installed app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class, shadows = MediaScannerShadow.class)
public class ShareSimpleEditActivityTest extends ServerTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; every photo, video and
     * album below is written inside it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Static so the count carries on across tests. JUnit builds a new instance for each test, so
     * an instance field would restart at zero and repeat names.
     */
    private static int sRun;
    /**
     * Not set up by the helpers. Each test assigns it before open(...), because that method passes
     * it straight to DefaultShareApiImpl.
     */
    private TestShareDependency mDependency;

    /** The simple share screen of one new photo, opened through IShareApi with the given tag. */
    private ActivityController<ShareSimpleEditActivity> open(String tag) throws Exception {
        // a new name each test: works are kept by name for the process
        File photo = mFolder.newFile("IMG_20240102_0304" + (10 + ++sRun) + "_00_001.jpg");
        // Writes a real 640x320 JPEG at quality 90, so the export has decodable pixels.
        // Try-with-resources closes the stream before the path is handed on.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path becomes a work through WorkManager (empty first argument) and is wrapped as
        // SimpleImageParams, so both open overloads end in the same launch path.
        return open(new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo.getPath())), tag);
    }

    private ActivityController<ShareSimpleEditActivity> open(IMediaParams work, String tag) {
        // Registers the block count, free blocks and available blocks of external storage, each 1
        // << 20 = 1,048,576, so StatFs reports free space under Robolectric.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        EventBus.getDefault().post(new ShareResultEvent(0)); // no share session left from an earlier test
        IShareApi api = new DefaultShareApiImpl(mDependency);
        // A set-up FrameworksActivity stands as the caller, so the share screen gets the intent
        // IShareApi builds rather than one made by hand.
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        api.shareSimpleSingle(host, work, tag);
        // Robolectric records started activities instead of running them. The recorded intent is
        // taken and used to build and set up the screen under test.
        Intent launch = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ShareSimpleEditActivity.class, launch).setup();
    }

    /** Gives the screen focus (the export starts then) and waits for the export's end. */
    private static void export(ActivityController<ShareSimpleEditActivity> controller) throws Exception {
        // Only a visible result icon with the success title passes. If the title did not match, an
        // export that ended in an error would pass on visibility alone.
        controller.windowFocusChanged(true);
        View result = controller.get().findViewById(R.id.share_simple_edit_share_export_result_iv);
        await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(controller.get().getString(R.string.share_simple_edit_export_success_title),
                ((TextView) controller.get().findViewById(R.id.share_simple_edit_share_export_title_tv)).getText().toString());
    }

    @Test
    public void photoIsExportedAndPostedToTheCommunity() throws Exception {
        mDependency = new TestShareDependency();
        // The tag "harbour" is given without a number sign; the screen shows it as the first child
        // of the tags container, with '#' in front.
        ActivityController<ShareSimpleEditActivity> controller = open("harbour");
        ShareSimpleEditActivity activity = controller.get();
        ViewGroup tags = activity.findViewById(R.id.share_simple_edit_tags_container_fl);
        assertEquals("#harbour", ((TextView) tags.getChildAt(0)).getText().toString());

        export(controller);
        // the community is the first platform offered; it opens the description editor
        ViewGroup platforms = activity.findViewById(R.id.share_simple_edit_share_target_container_fl);
        platforms.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.share_simple_edit_desc_et)).setText("evening light");
        // The header's extra text is the post action once the community is the chosen target.
        activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text).performClick();

        // Finishing marks the end of the post. After it, the dependency must have seen one call
        // only: "userHome" with the share screen's class name, and no "login".
        await(activity::isFinishing);
        assertEquals(Collections.singletonList("userHome " + ShareSimpleEditActivity.class.getName()), mDependency.calls);
        JSONObject post = CommunityPosts.latest();
        // Title = shown tag + space + description: "#harbour" + " " + "evening light".
        assertEquals("#harbour evening light", post.getString("title"));
        // A plain .jpg work is posted with work_type "photo2d"; the video test below expects
        // "video2d".
        assertEquals("photo2d", post.getString("work_type"));
        // the uploaded original is in the server's storage, whole
        JSONObject work = post.getJSONArray("works").getJSONObject(0);
        // A positive size keeps the next equality from passing when both the reported size and the
        // stored bytes are zero.
        assertTrue(work.getIntValue("size") > 0);
        assertEquals(work.getIntValue("size"), CommunityPosts.get(work.getJSONObject("app_urls").getString("source")).length);
    }

    /**
     * A GO photo's player: share; the community as target shows title, text and add tag; on the tag screen every
     * recommended tag shows, a tap picks one and a second is refused (one at most); the post carries the tag.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goPhotoFromThePlayerIsPostedWithAPickedTag() throws Exception {
        // Only constructed, never stored. The share screen in this test comes from the player, not
        // from this instance.
        ApiFactory.getInstance().getShareApi(); // the app's share module made (once), then its app side a signed-in user
        mDependency = new TestShareDependency();
        new DefaultShareApiImpl(mDependency);
        EventBus.getDefault().post(new ShareResultEvent(0)); // no share session left from an earlier test
        SharedPreferenceUtils.setString("share_tags", ""); // the recommended tags come from the server
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        FilterUtils.initSupportList(GoFilterUtils.getSupportFilterList()); // as the splash screen does
        // Copies the asset folder named "config" into getConfigCopyFolder() before the player is
        // opened.
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        File album = mFolder.newFolder("DCIM");
        // The phone location is pointed at a folder inside mFolder, so the repository scan sees
        // only this test's files.
        TestAlbums.usePhoneFolder(album);
        // An .insp photo whose metadata marks it as a GO camera normal photo; its name also takes
        // sRun to stay unique.
        File file = TestAlbums.metadata(TestAlbums.photo(album, "IMG_20240102_0607" + (10 + ++sRun) + "_00_005.insp"),
                "camera_type", CameraType.GO.type, "sub_media_type", SubMediaType.PHOTO_NORMAL.getValue());
        TestAlbums.refresh();
        // Every phone work is listed. The new one is found by its first url; get() throws
        // NoSuchElementException if the refresh above did not pick the file up.
        List<IWork> works = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        IWork work = works.stream().filter(w -> w.getUrls()[0].equals(file.getPath())).findFirst().get();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // The whole list is handed to the player, so its pager holds every work and not only the
        // one shared.
        ApiFactory.getInstance().getEditorApi().playGo(host, work, IEditorApi.WorkLocation.LOCAL, works, false);
        GoPlayerActivity player = Robolectric.buildActivity(GoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the shown page plays 200 ms after selection
        // The pager's first child is its RecyclerView. The page is looked up at
        // works.indexOf(work), the work's index in the list given to playGo.
        View page = ((RecyclerView) ((ViewPager2) player.findViewById(com.melsatra.insta360.editor.R.id.go_player_view_pager)).getChildAt(0))
                .findViewHolderForAdapterPosition(works.indexOf(work)).itemView;
        ViewTexts.tap(page.findViewById(com.melsatra.insta360.editor.R.id.go_player_fake_drag_view));
        ViewTexts.tap(page.findViewById(com.melsatra.insta360.editor.R.id.go_player_share));

        // The player started the share screen; that recorded intent builds the editor, just as a
        // host activity's intent does in open(...).
        ActivityController<ShareSimpleEditActivity> controller = Robolectric.buildActivity(ShareSimpleEditActivity.class,
                shadowOf(player).getNextStartedActivity()).setup();
        ShareSimpleEditActivity editor = controller.get();
        // Same export wait as the other tests, so the share targets are in place before the first
        // one is tapped.
        export(controller);
        ViewTexts.tap(((ViewGroup) editor.findViewById(R.id.share_simple_edit_share_target_container_fl)).getChildAt(0)); // the community
        View header = editor.findViewById(R.id.share_simple_edit_header_bar);
        // The header must sit at the very top of the content area, with no gap above it.
        assertEquals(onScreen(editor.findViewById(android.R.id.content)).top, onScreen(header).top);
        // After the community is picked, each of these views must lie on screen.
        for (int id : new int[]{R.id.share_simple_edit_share_export_title_tv, R.id.share_simple_edit_share_target_container_fl,
                R.id.share_simple_edit_share_to_community_title_tv, R.id.share_simple_edit_desc_et, R.id.share_simple_edit_add_tag_tv}) {
            assertOnScreen(editor.findViewById(id));
        }
        ViewTexts.assertReadable(editor.findViewById(R.id.share_simple_edit_share_to_others_desc_tv));
        ViewTexts.assertReadable(((ViewGroup) editor.findViewById(R.id.share_simple_edit_share_target_container_fl)).getChildAt(0)); // the community's word
        View post = header.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text);
        // The post action must not overlap the title and must be at least 48 px tall. The title's
        // vertical centre must be within 1 px of the header's.
        assertFalse(Rect.intersects(onScreen(post), onScreen(header.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_title))));
        assertTrue(post.getHeight() >= 48);
        assertEquals(onScreen(header).centerY(), onScreen(header.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_title)).centerY(), 1);
        StartApp.Host.capture(editor, "share-editor");

        ViewTexts.tap(editor.findViewById(R.id.share_simple_edit_add_tag_tv));
        // The editor asked for a result. The recorded request keeps its intent so the tag screen's
        // answer can be delivered back below.
        ShadowActivity.IntentForResult forTags = shadowOf(editor).getNextStartedActivityForResult();
        ShareSimpleTagActivity tagScreen = Robolectric.buildActivity(ShareSimpleTagActivity.class, forTags.intent).setup().get();
        RecyclerView tags = tagScreen.findViewById(R.id.share_simple_tag_tags_rv);
        // The cached tags were emptied earlier, so the list fills from the server. Idling
        // afterwards lets the RecyclerView bind holders before they are checked.
        await(() -> tags.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        // Every adapter position must have a laid-out holder. An unbound position returns null
        // here and the test fails with a NullPointerException.
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            assertOnScreen(tags.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recyclerview_item_share_simple_tag_container_ll));
        }
        StartApp.Host.capture(tagScreen, "share-tags");
        String first = ((TextView) tags.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.recyclerview_item_share_simple_tag_content_tv)).getText().toString();
        ViewTexts.tap(tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_item_share_simple_tag_container_ll));
        TextView picked = tagScreen.findViewById(R.id.share_simple_tag_tag_text_tv);
        assertOnScreen(picked);
        assertEquals(first, picked.getText().toString());
        // With one tag already picked, a tap on a second tag must be refused with the limit toast.
        ViewTexts.tap(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_item_share_simple_tag_container_ll));
        assertTrue(ViewTexts.toast().contains(tagScreen.getString(R.string.share_simple_tag_max_index_toast)));
        StartApp.Host.capture(tagScreen, "share-tags-picked");
        ViewTexts.tap(tagScreen.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_back));
        // Separately built Robolectric activities do not pass results to each other, so the tag
        // screen's result code and intent are handed to the editor here.
        shadowOf(editor).receiveResult(forTags.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());

        ViewGroup postTags = editor.findViewById(R.id.share_simple_edit_tags_container_fl);
        // Exactly one tag comes back, with the same text shown on the tag screen.
        assertEquals(1, postTags.getChildCount());
        assertEquals(first, ((TextView) postTags.getChildAt(0)).getText().toString());
        ((EditText) editor.findViewById(R.id.share_simple_edit_desc_et)).setText("by the sea");
        ViewTexts.tap(post);
        await(editor::isFinishing);
        // Title = picked tag + space + description.
        assertEquals(first + " by the sea", CommunityPosts.latest().getString("title"));
    }

    @Test
    public void videoIsExportedWithDenoiseAndPostedToTheCommunity() throws Exception {
        mDependency = new TestShareDependency();
        // A 1920x1080 video in the temporary folder.
        File video = TestVideos.video(mFolder.getRoot(), "VID_20240102_040506_00_001.mp4", 1920, 1080);
        // No tag is given, so the post title is the description alone.
        ActivityController<ShareSimpleEditActivity> controller = open(new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath())), null);
        ShareSimpleEditActivity activity = controller.get();

        // denoise (videos only) switched on while the export runs: the export starts again with it
        controller.windowFocusChanged(true);
        ((CheckBox) activity.findViewById(R.id.share_simple_edit_denoise)).setChecked(true);
        export(controller);
        // The dependency must have seen an export with denoise on. That is the export that ran
        // after the box was checked.
        assertTrue(mDependency.isExportWithDenoise());
        ((ViewGroup) activity.findViewById(R.id.share_simple_edit_share_target_container_fl)).getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.share_simple_edit_desc_et)).setText("morning ride");
        activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text).performClick();

        await(activity::isFinishing);
        JSONObject post = CommunityPosts.latest();
        assertEquals("morning ride", post.getString("title"));
        // Videos are posted as "video2d".
        assertEquals("video2d", post.getString("work_type"));
        JSONObject work = post.getJSONArray("works").getJSONObject(0);
        assertEquals(work.getIntValue("size"), CommunityPosts.get(work.getJSONObject("app_urls").getString("source")).length);
    }

    @Test
    public void exportedPhotoIsHandedToAnInstalledApp() throws Exception {
        // A component with a launcher intent filter is added to Robolectric's package manager, so
        // the app counts as installed.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(wechat, launcher);
        PlatformInstallChecks.forget(SharePlatformUtils.sWechat);
        mDependency = new TestShareDependency();
        ActivityController<ShareSimpleEditActivity> controller = open(null);
        export(controller);

        // offered: the community, then the installed apps
        ViewGroup platforms = controller.get().findViewById(R.id.share_simple_edit_share_target_container_fl);
        // Two targets: the community first, then this one app. Any other launcher app registered
        // in the package manager would raise the count.
        assertEquals(2, platforms.getChildCount());
        platforms.getChildAt(1).performClick();

        // Tapping the app's target must start that exact component.
        assertEquals(wechat, shadowOf(controller.get()).getNextStartedActivity().getComponent());
        // No recorded calls: handing off to an app makes neither "userHome" nor "login" calls.
        assertTrue(mDependency.calls.isEmpty());
    }

    @Test
    public void signedOutUserIsAskedToSignInBeforePosting() throws Exception {
        mDependency = new TestShareDependency();
        mDependency.signedOut = true;
        // The window never gets focus here, so no export starts before the post is tapped.
        ShareSimpleEditActivity activity = open(null).get();

        activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text).performClick();
        // Lets the fragment transaction run, so the login dialog is findable by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_login");
        login.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();

        // Confirming the dialog makes one "login" call on the dependency, and no share progress
        // dialog is shown, so nothing is posted.
        assertEquals(Collections.singletonList("login"), mDependency.calls);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_share_progress"));
    }

    /** An export step that throws (an item without a target path) ends the export with an error the caller hears. */
    @Test
    public void exportOfAnItemWithoutATargetPathFails() {
        List<String> results = new ArrayList<>();
        // An original item whose target path is null.
        ExportItem item = new ExportItem(ExportItem.Type.Original, null, new SimpleExportImageParams());
        // Called straight on a new controller with a null second argument and no activity. The
        // callback only records which method was hit.
        new ExportSimpleController().startExport(Collections.singletonList(item), null, new ExportSimpleController.IExportCallback() {
            public void onProgress(float progress) { }
            public void onComplete() { results.add("complete"); }
            public void onCancel() { results.add("cancel"); }
            public void onError(int errorCode, String errorMsg) { results.add("error " + errorCode); }
        });

        // Waits until any callback has been recorded. Exactly one entry must then be there: an
        // error with code -12021, with no complete or cancel before or after it.
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("error -12021"), results);
    }
}
