/*
 * Exercises the share module through DefaultShareApiImpl under Robolectric, with ServerTest's
 * local web server answering network calls and MediaScannerShadow completing every media scan.
 * Before each test, setUp does several things. It installs the link-card platform's package, gives
 * external storage plenty of room, and posts a share result to end any session left in static
 * state. It then builds a fresh api around TestShareDependency and a host activity, and copies the
 * preset tables. Background jobs are waited for by polling with await or by advancing the main
 * looper's clock. Batch exports are judged by the export dialog's title and by the number of files
 * added to the DCIM folder.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.ServerTest;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SpUtils;
import com.melsatra.insta360.share.ui.akiko.window.BatchExportConfigDialog;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.sharePlatform.PlatformInstallChecks;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatformUtils;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.server.WebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share module's jobs reached through IShareApi: module start, a URL to the system sheet, a post as a link card, batch export, background export and copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class, shadows = MediaScannerShadow.class)
public class DefaultShareApiImplTest extends ServerTest {

    /**
     * A fresh folder per test for source photos, videos and export targets, which JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Rebuilt in setUp for every test, so the calls the dependency records start empty each time.
     */
    private TestShareDependency mDependency;
    private IShareApi mApi;
    private FrameworksActivity mHost;

    @Before
    public void setUp() {
        // WeChat is the platform a link card goes to; it must be installed to be offered
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Robolectric's package manager now reports this package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Drops the module's cached install answer for that platform, so the newly installed
        // package is seen even if an earlier test left a cached result.
        PlatformInstallChecks.forget(SharePlatformUtils.sWechat);
        // room on the storage the exports and copies check
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // a share result ends the share session held by the module (statics outlive a test)
        EventBus.getDefault().post(new ShareResultEvent(0));
        mDependency = new TestShareDependency();
        mApi = new DefaultShareApiImpl(mDependency);
        // A bare framework activity serves as the host that starts share screens and holds their
        // dialogs.
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // the app copies its preset tables from the assets at start
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
    }

    @Test
    public void moduleStartCachesTheServiceAgreementAndRecommendedTags() throws Exception {
        // Module start fetches these from the server in the background. The test polls until both
        // preference keys are saved and the manager holds the agreement data.
        await(() -> SharedPreferenceUtils.getString("share_tags", null) != null
                && SharedPreferenceUtils.getString("app_service_agreement", null) != null
                && ShareManager.getInstance().getUpgradeServiceAgreementData() != null);

        // The tags are saved as a JSON object whose tags array is read back as strings.
        List<String> tags = JSONObject.parseObject(SharedPreferenceUtils.getString("share_tags", null))
                .getJSONArray("tags").toJavaList(String.class);
        // the seeded community carries #outdoor and #pets twice each: the most used tags come first
        assertEquals(new HashSet<>(Arrays.asList("outdoor", "pets")), new HashSet<>(tags.subList(0, 2)));
        assertEquals(1, ShareManager.getInstance().getUpgradeServiceAgreementData().refresh_code);
        // The agreement URL points at the local server, so it came from the server's answer.
        assertTrue(ShareManager.getInstance().getUpgradeServiceAgreementData().serviceAgreement_url
                .startsWith(WebServer.url()));
    }

    @Test
    public void urlGoesToTheSystemShareSheet() {
        mApi.shareSimpleLink(mHost, "https://example.org/post/42");

        // The simple link share starts a chooser that wraps a plain-text send intent whose text is
        // the URL itself.
        Intent chooser = shadowOf(mHost).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.org/post/42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postGoesAsALinkCardToThePickedPlatform() {
        IShareApi.ShareParamsMiniProgram card = new IShareApi.ShareParamsMiniProgram();
        card.mTitle = "Harbour at night";
        card.mDes = "a post";
        card.mPostId = "4";
        card.mThumbnailUrl = WebServer.url() + "/media/covers/4.jpg";
        // The looper is drained so the platform popup this call opens is showing before it is
        // looked up.
        mApi.shareMiniProgram(mHost, card, null);
        ShadowLooper.idleMainLooper();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView platforms = popup.getContentView().findViewById(R.id.popup_platform_recycler_view);
        // No window lays out the popup's list here, so it is measured at 1080 wide and up to 1920
        // high and laid out by hand. Without that, findViewHolderForAdapterPosition would find no
        // holder.
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        platforms.layout(0, 0, 1080, platforms.getMeasuredHeight());
        // Only the one installed platform is offered.
        assertEquals(1, platforms.getAdapter().getItemCount());
        // Tapping its icon closes the popup and hands the card to the dependency together with the
        // platform's name.
        platforms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.platform_popup_item_image).performClick();

        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("shareAsMiniProgram wechat"), mDependency.calls);
        assertEquals("Harbour at night", mDependency.miniProgram.mTitle);
        assertEquals("4", mDependency.miniProgram.mPostId);
        // The dependency receives the card's title, post id and thumbnail URL unchanged.
        assertEquals(card.mThumbnailUrl, mDependency.miniProgram.mThumbnailUrl);
    }

    /**
     * Writes a 640x320 JPEG at quality 90 under the given name in the temporary folder, and
     * returns the file.
     */
    private File photo(String name) throws Exception {
        File photo = mFolder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    @Config(application = ShareTestApplication.class)
    public void photosAreBatchExportedAtTheBatchPreset() throws Exception {
        SimpleImageParams first = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo("IMG_20240102_030405_00_011.jpg").getPath()));
        SimpleImageParams second = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo("IMG_20240102_030406_00_012.jpg").getPath()));
        // listFiles returns null while the DCIM folder does not exist yet, so a null listing
        // counts as zero files.
        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();
        List<List<IMediaParams>> works = new ArrayList<>();
        // A single group holding both photos.
        works.add(Arrays.asList(first, second));

        mApi.exportAkikoBatch(mHost, works);
        ShadowLooper.idleMainLooper();

        batchExportEnds();
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        // Two photos in, two new files in DCIM.
        assertEquals((before == null ? 0 : before.length) + 2, after.length);
    }

    /** Waits for the batch export dialog to tell the export's end. */
    private void batchExportEnds() throws Exception {
        // The export dialog is found by its fragment tag; its title changes to the completion text
        // when the export ends.
        DialogFragment dialog = (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag("dialog_exporting");
        String done = mHost.getString(R.string.share_batch_export_complete_title);
        // the export starts when the dialog's slide-up animation ends: frames need the clock to move
        for (int i = 0; i < 24000 && !done.equals(title(dialog)); i++) {
            // The real sleep gives background export threads time to work, since the looper clock
            // stands still between rounds.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(done, title(dialog));
    }

    @Test
    @Config(application = ShareTestApplication.class)
    public void videoIsBatchExportedAtTheSavedSettings() throws Exception {
        // A source TestVideos generates at 3840x2160.
        File video = TestVideos.video(mFolder.getRoot(), "VID_20240102_030405_00_014.mp4", 3840, 2160);
        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();

        mApi.exportAkikoBatch(mHost, Collections.singletonList(Collections.singletonList(
                new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath())))));
        ShadowLooper.idleMainLooper();
        // a video asks for the settings first: each row shows its default checked once laid out
        DialogFragment settings = (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag("dialog_batch_config_select");
        ViewTexts.texts(settings.getView());
        // Save stores the chosen settings, which the test later reads back through SpUtils, and
        // starts the export.
        settings.getView().findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        batchExportEnds();
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        // One video, one new file.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        // the batch row keeps the source size, the 1080 cap scales the 4K source down, at 25 Mbit/s and its own rate
        BatchExportConfigDialog.SelectedBatchParams saved = SpUtils.getListFromLocal();
        // Rebuilds the presets from the saved settings and the module's share models; the first
        // preset of the first group covers the one video.
        ResolutionPreset preset = PreSetUtils.getInstance().buildResolutionPresets(ShareManager.getInstance().getShareModelListList(), saved).get(0).get(0);
        // Joined as width x height, bitrate and frame rate, so one comparison checks all four
        // values.
        assertEquals("1920x1080 25 30", preset.width + "x" + preset.height + " " + preset.bitrate + " " + preset.frameRate);
    }

    @Test
    public void batchExportNeedsRoomBeyondAHundredMegabytes() throws Exception {
        SimpleImageParams photo = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo("IMG_20240102_030407_00_013.jpg").getPath()));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600); // 100 MiB free
        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();

        mApi.exportAkikoBatch(mHost, Collections.singletonList(Collections.singletonList(photo)));
        ShadowLooper.idleMainLooper();

        DialogFragment dialog = (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag("dialog_exporting");
        // With 100 MiB free, the dialog shows the no-space title after a single looper drain,
        // without waiting for an export.
        assertEquals(mHost.getString(R.string.share_export_no_space_title), title(dialog));
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        // No files appear; either listing may be null if the folder was never created.
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    @Test
    @Config(application = ShareTestApplication.class)
    public void photoIsBatchExportedAtItsOwnSizeWithoutPresetTables() throws Exception {
        SimpleImageParams photo = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo("IMG_20240102_030408_00_015.jpg").getPath()));
        // Deletes the preset tables setUp copied, so the export has to run without them.
        FileUtils.fullDelete(new File(FrameworksPathUtils.getConfigCopyFolder()));
        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();

        mApi.exportAkikoBatch(mHost, Collections.singletonList(Collections.singletonList(photo)));
        ShadowLooper.idleMainLooper();

        batchExportEnds();
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }

    private static String title(DialogFragment dialog) {
        // The title view id comes from the frameworks module's resources, not the share module's.
        return ((TextView) dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_tv_title)).getText().toString();
    }

    @Test
    public void workIsExportedInTheBackground() throws Exception {
        File video = mFolder.newFile("VID_20240102_030405_00_001.mp4");
        // The source is a short file of fixed bytes, and the test expects it to reach the target
        // byte for byte.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        SimpleVideoParams params = new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath()));
        SimpleExportVideoParams export = new SimpleExportVideoParams();
        File target = new File(mFolder.getRoot(), "out.mp4");
        export.setPath(target.getPath());
        export.setWidth(1920);
        export.setHeight(1080);
        export.setFps(30);
        export.setBitrate(40 * 1024 * 1024);
        AtomicReference<String> end = new AtomicReference<>();
        mApi.startExportWork(params, export, new IShareApi.IExportListener() {
            public void onCancel() { end.set("cancel"); }
            public void onError(int errorCode, String errorMsg) { end.set("error " + errorCode + " " + errorMsg); }
            public void onComplete(int fileSize, int exportCount) { end.set("complete " + fileSize + " " + exportCount); }
            public void onFakeProgress(int fileSize, int fileCount, float value) { }
            public void onRealProgress(int fileSize, int fileCount, float value) { }
        }, "test");

        // await polls until one of the listener's end callbacks has stored its result.
        await(() -> end.get() != null);
        // one group of one item: the indexes past the end
        assertEquals("complete 1 0", end.get());
        // The output matches the input byte for byte, and the module reports no export in progress
        // afterwards.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(target.toPath()));
        assertFalse(mApi.isExporting());
    }

    @Test
    public void workIsCopiedWithProgress() throws Exception {
        File source = mFolder.newFile("IMG_20240102_030405_00_001.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File target = new File(mFolder.getRoot(), "copy.jpg");
        AtomicReference<String> end = new AtomicReference<>();
        AtomicReference<Float> progress = new AtomicReference<>(0f);
        // the source goes first, the target path second
        mApi.shareCopyWork(source, target.getPath(), new IShareApi.ICopyListener() {
            public void onCopyProgress(float value) { progress.set(value); }
            public void onCancel() { end.set("cancel"); }
            public void onError(int error, String message) { end.set("error " + error + " " + message); }
            public void onComplete() { end.set("complete"); }
        });

        await(() -> end.get() != null);
        assertEquals("complete", end.get());
        // The last progress value reported is exactly 1.
        assertEquals(1f, progress.get(), 0f);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void workExportWithoutRoomEndsAtTheError() throws Exception {
        File video = mFolder.newFile("VID_20240102_030405_00_002.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        SimpleVideoParams params = new SimpleVideoParams(WorkManager.getInstance().createByUrl("", video.getPath()));
        SimpleExportVideoParams export = new SimpleExportVideoParams();
        export.setPath(new File(mFolder.getRoot(), "out.mp4").getPath());
        export.setWidth(1920);
        export.setHeight(1080);
        export.setFps(30);
        export.setBitrate(40 * 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 25600, 25600); // 100 MiB free
        AtomicReference<String> end = new AtomicReference<>();
        AtomicInteger progressAfterEnd = new AtomicInteger();
        mApi.startExportWork(params, export, new IShareApi.IExportListener() {
            public void onCancel() { end.set("cancel"); }
            public void onError(int errorCode, String errorMsg) { end.set("error " + errorCode); }
            public void onComplete(int fileSize, int exportCount) { end.set("complete"); }
            public void onFakeProgress(int fileSize, int fileCount, float value) { if (end.get() != null) progressAfterEnd.incrementAndGet(); }
            public void onRealProgress(int fileSize, int fileCount, float value) { if (end.get() != null) progressAfterEnd.incrementAndGet(); }
        }, "test");
        // Advances the main looper by five seconds, so any progress callbacks posted after the
        // error have run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The job ends through onError with code 998, and never through onComplete or onCancel.
        assertEquals("error 998", end.get());
        // nothing is exported, so nothing progresses after the error
        assertEquals(0, progressAfterEnd.get());
    }
}
