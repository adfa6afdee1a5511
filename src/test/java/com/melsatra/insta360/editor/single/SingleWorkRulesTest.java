/*
 * Checks the rules that the single-work editor rests on. It covers work statuses stored by
 * WorkStatusController, speed, trim and stabilization edits through EditableWork, and the
 * camera-download row of PlayerSettingPopupWindow. It also covers reading saved player records,
 * filter choice and strength, and screens that open on the work set in EditorManager. Before each
 * test, setUp puts one video in a fresh temporary phone folder and keeps it in mVideo. Tests that
 * build a screen set the playing work first and then give the screen focus by hand, because the
 * screens read the work only after that.
 */
package com.melsatra.insta360.editor.single;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor;
import com.melsatra.insta360.editor.single.WorkOptimizeManager;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.single.player.PlayerSettingPopupWindow;
import com.melsatra.insta360.editor.single.player.PlayerSettingPopupWindow.CameraWorkDownloadStatus;
import com.melsatra.insta360.editor.single.player.bullettime.view.BulletTimeActivity;
import com.melsatra.insta360.editor.single.player.sticker.StickerActivity;
import com.melsatra.insta360.editor.single.player.normalPlayer.ImagePlayerActivity;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.utils.GoFilterUtils;
import com.melsatra.insta360go.app.GoApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the single-work player's jobs rest on: edit status storage, speed/trim/stabilization edits, download row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class SingleWorkRulesTest extends ServerTest {

    /**
     * Deleted after each test, so every test starts with an empty phone album folder.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The only video in the album, listed anew by setUp for each test.
     */
    private IWork mVideo;

    @Before
    public void setUp() throws Exception {
        ApiFactory.getInstance().getEditorApi(); // the editor set up as the app does
        File phone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(phone);
        // a new name each test: stored work statuses outlive a test
        File file = new File(phone, "VID_20240305_" + (100000 + System.nanoTime() % 800000) + "_00_003.mp4");
        // 4096 zero bytes; only the name and the later video registration matter for the album.
        Files.write(file.toPath(), new byte[4096]);
        GoPlayerJobsTest.video(file.getPath());
        TestAlbums.refresh();
        // At this point the folder holds just the video, so index 0 is it.
        mVideo = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).get(0);
    }

    /** A photo named name in the phone album folder, as the album lists it. */
    private IWork phonePhoto(String name) throws Exception {
        TestAlbums.photo(new File(mFolder.getRoot(), "DCIM"), name);
        TestAlbums.refresh();
        // The folder also holds setUp's video, so the list is filtered to photos; get() throws if
        // the album lists no photo.
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(IWork::isPhoto).findFirst().get();
    }

    /**
     * Every section gets speed 2, so two sections built here with the same times should compare
     * equal in the list assertions below.
     */
    private static SpeedSection section(long start, long end) {
        SpeedSection section = new SpeedSection();
        section.setStartTime(start);
        section.setEndTime(end);
        section.setSpeed(2f);
        return section;
    }

    /**
     * A second, new controller must see the saved flag, so the value is stored and not only kept
     * in the first controller.
     */
    @Test
    public void savedStatusIsReadBackByAFreshController() {
        WorkStatusController controller = new WorkStatusController();
        WorkStatus status = controller.queryWorkStatus(mVideo);
        status.setHdrOn(true);
        controller.saveWorkStatus(mVideo, status);
        // Polled under runUntil instead of asserted once, so a save that completes after
        // saveWorkStatus returns still passes.
        TestAlbums.runUntil("stored", () -> new WorkStatusController().queryWorkStatus(mVideo).isHdrOn());
    }

    /**
     * A queried status is the caller's own object: setting a flag on it leaves the stored value
     * unchanged until saveWorkStatus is called.
     */
    @Test
    public void editsOfAQueriedStatusStayPrivateUntilSaved() {
        WorkStatusController controller = new WorkStatusController();
        WorkStatus edited = controller.queryWorkStatus(mVideo);
        edited.setSeamlessOn(true);
        assertFalse(controller.queryWorkStatus(mVideo).isSeamlessOn());
        controller.saveWorkStatus(mVideo, edited);
        assertTrue(controller.queryWorkStatus(mVideo).isSeamlessOn());
    }

    /**
     * Deleting the stored status between the query and the save must not make the later save of
     * the earlier object fail or be ignored.
     */
    @Test
    public void editsOfAStatusQueriedBeforeADeleteAreSaved() {
        WorkStatusController controller = new WorkStatusController();
        WorkStatus edited = controller.queryWorkStatus(mVideo);
        controller.deleteWorkStatus(mVideo);
        edited.setHdrOn(true);
        controller.saveWorkStatus(mVideo, edited);
        assertTrue(controller.queryWorkStatus(mVideo).isHdrOn());
    }

    @Test
    public void aPhotoGetsItsFirstSeamlessRun() throws Exception {
        IWork photo = phonePhoto("IMG_20240305_101010_00_004.jpg");
        // A one-element array so the anonymous listener can write it; 1 means no callback yet, 0
        // success, -1 cancel, and any other value is the failure code.
        int[] result = {1}; // 1: no answer yet
        WorkOptimizeManager.getInstance().doOptimized(photo, true, false, new ArrayList<>(), new WorkOptimizeManager.IWorkOptimizeListener() {
            @Override
            public void onWorkOptimizeSuccess(String newImagePath, String newOffset, ArrayList<AssetConstants.OffsetConvertState> newStates) {
                result[0] = 0;
            }

            @Override
            public void onWorkOptimizeFail(int errorCode) {
                result[0] = errorCode;
            }

            @Override
            public void onCancel() {
                result[0] = -1;
            }
        });
        // Waits for whichever callback comes first; the next assertion then requires success, and
        // a failure shows its error code in the message.
        TestAlbums.runUntil("optimized", () -> result[0] != 1);
        assertEquals(0, result[0]);
    }

    @Test
    public void anUntrimmedVideoRunsToItsEnd() {
        EditableWork work = new EditableWork(mVideo, new DefaultResourceEditor());
        // 5000 ms is the length the album reports for this video.
        assertEquals(5000L, work.getCurTrimSection().getEnd()); // stored as -1: the work's duration
    }

    @Test
    public void speedSectionsStaySortedWithoutDuplicates() {
        // Sections are added out of order, and 2000–3000 is added twice; the expected list is
        // ordered by start with the duplicate dropped: [0–1000, 2000–3000].
        EditableWork work = new EditableWork(mVideo, new DefaultResourceEditor());
        work.edit().addSpeedSection(section(2000, 3000));
        work.edit().addSpeedSection(section(0, 1000));
        work.edit().addSpeedSection(section(2000, 3000));
        assertEquals(Arrays.asList(section(0, 1000), section(2000, 3000)), work.getCurSpeedSections());
    }

    @Test
    public void savedSpeedIsReadBackAndUnsavedIsAbandoned() {
        // abandonSpeed drops only the changes made since the last saveSpeed: 1000–2000 stays and
        // 3000–4000 goes.
        EditableWork work = new EditableWork(mVideo, new DefaultResourceEditor());
        work.edit().addSpeedSection(section(1000, 2000));
        work.edit().saveSpeed();
        work.edit().addSpeedSection(section(3000, 4000));
        work.edit().abandonSpeed();
        assertEquals(Arrays.asList(section(1000, 2000)), work.getCurSpeedSections());
        // A new EditableWork over the same work reads the saved section, so saveSpeed stores it
        // beyond this object.
        assertEquals(Arrays.asList(section(1000, 2000)),
                new EditableWork(mVideo, new DefaultResourceEditor()).getCurSpeedSections());
    }

    @Test
    public void turningStabilizationOffIsSavedAtOnce() {
        EditableWork work = new EditableWork(mVideo, new DefaultResourceEditor());
        // Stab type -1 turns anti-shake off, and no save call follows.
        work.edit().setStabType(-1);
        assertFalse(work.isAntiShakeEnabled());
        // The new instance reads the stored value, proving the change was written when it was set.
        assertFalse(new EditableWork(mVideo, new DefaultResourceEditor()).isAntiShakeEnabled());
    }

    @Test
    public void onlyAnUndownloadedCameraWorkAsksForTheDownload() {
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        int[] asked = {0};
        PlayerSettingPopupWindow popup = new PlayerSettingPopupWindow();
        popup.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
            @Override
            public void onDownloadCameraWorkClicked() {
                asked[0]++;
            }
        });
        // While the download is running, the row is shown but a click must not reach the listener.
        popup.setDownloadFromCameraStatus(CameraWorkDownloadStatus.DOWNLOADING);
        popup.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        LinearLayout panel = (LinearLayout) popup.getContentView();
        TextView download = (TextView) panel.getChildAt(panel.getChildCount() - 2); // above delete
        download.performClick();
        assertEquals(0, asked[0]);

        // The status changes while the popup is open; the same row view has to update its text and
        // start passing clicks on, without the popup being shown again.
        popup.setDownloadFromCameraStatus(CameraWorkDownloadStatus.UNDOWNLOADED);
        assertEquals(host.getString(R.string.player_setting_download_from_camera), download.getText().toString());
        download.performClick();
        assertEquals(1, asked[0]);
    }

    /**
     * A download that ends while the popup is showing must hide the row in place.
     */
    @Test
    public void theDownloadRowGoesWhenTheDownloadEndsWhileOpen() {
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        PlayerSettingPopupWindow popup = new PlayerSettingPopupWindow();
        // The row is first shown as downloading, so the hide below comes from the status change
        // alone.
        popup.setDownloadFromCameraStatus(CameraWorkDownloadStatus.DOWNLOADING);
        popup.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        LinearLayout panel = (LinearLayout) popup.getContentView();
        TextView download = (TextView) panel.getChildAt(panel.getChildCount() - 2); // above delete
        popup.setDownloadFromCameraStatus(CameraWorkDownloadStatus.DOWNLOADED);
        assertEquals(View.GONE, download.getVisibility());
    }

    @Test
    public void playerDataSavedBeforeVersion6IsReadBack() {
        // Builds a current record holding one speed section, then rewrites its JSON to look like
        // one stored by an older version.
        PlayerSaveData data = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mVideo);
        data.setSpeedSectionList(new ArrayList<>(Arrays.asList(section(1000, 2000))));
        JsonObject stored = JsonParser.parseString(RecordConvertUtils.playerSaveData2String(data)).getAsJsonObject();
        stored.addProperty("mVersion", 5); // as an older app wrote it: no float texts yet
        stored.remove("mFloatTextDataList");
        // Stored through the shared controller instance that resumeRecordSimple is expected to
        // read from.
        WorkStatus status = WorkStatusController.getInstance().queryWorkStatus(mVideo);
        status.setPlayerSaveDataString(stored.toString());
        WorkStatusController.getInstance().saveWorkStatus(mVideo, status);
        // The older record must still give back its speed section, although it has no float-text
        // list.
        assertEquals(Arrays.asList(section(1000, 2000)), RecordUtils.resumeRecordSimple(mVideo).getSpeedSectionList());
    }

    @Test
    public void anUnreadableRecordFileFallsBackToTheDefault() throws Exception {
        // Text that is not a record is written at the video's project path, creating its folder if
        // needed.
        File recordFile = new File(EditorPathUtils.getProjectPath(mVideo.getName()));
        recordFile.getParentFile().mkdirs();
        Files.write(recordFile.toPath(), "not a record".getBytes());
        PlayerSaveData fallback = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mVideo);
        // resumeRecord must not throw or return null on the unreadable file, and the file must be
        // deleted afterwards.
        assertNotNull(RecordUtils.resumeRecord(mVideo, fallback));
        assertFalse(recordFile.exists());
    }

    /** A filter the user picks in the player's filter list is the last used one, ahead of another filter. */
    @Test
    public void aPickedFilterIsUsedLaterThanAnotherFilter() {
        List<StyleFilter> filters = GoFilterUtils.getSupportFilterList(); // the original one, A1, A2, ...
        // Position 2 is picked with no listener; a negative compareTo then means that filter sorts
        // ahead of filter 1.
        new StyleFilterPopupWindow.RecyclerAdapter(filters, null).setPosition(2, true);
        assertTrue(filters.get(2).compareTo(filters.get(1)) < 0);
    }

    /** A photo's filter, set below full strength, is rendered and exported at that strength. */
    @Test
    public void aPhotosFilterRendersAtTheStrengthSetOnIt() throws Exception {
        IWork photo = phonePhoto("IMG_20240305_101013_00_006.jpg");
        // 0.4 is set on the photo itself, and the delegate built afterwards must report it
        // exactly, with a delta of 0.
        photo.setStyleFilter(GoFilterUtils.getSupportFilterList().get(1)).setStyleFilterIntensity(0.4f);
        assertEquals(0.4f, new RenderOptionDelegate(new SimpleImageParams(photo), null).getStyleFilterIntensity(), 0f);
    }

    /** A filter, its strength and a beauty level picked while a video plays are what it renders, though its render options were made before. */
    @Test
    public void aFilterPickedWhileAVideoPlaysIsRendered() {
        SimpleVideoParams params = new SimpleVideoParams(mVideo);
        // The same params object serves both roles; the delegate exists before the filter,
        // strength and beauty level are set.
        RenderOptionDelegate options = new RenderOptionDelegate(params, params);
        StyleFilter a1 = GoFilterUtils.getSupportFilterList().get(1);
        params.setStyleFilter(a1);
        params.setStyleFilterIntensity(0.5f);
        params.setBeautyFilterLevel(3);
        // So the delegate must read the params each time it is asked, not keep values copied when
        // it was built.
        assertEquals(a1, options.getStyleFilter());
        assertEquals(0.5f, options.getStyleFilterIntensity(), 0f);
        assertEquals(3, options.getBeautyFilterLevel());
    }

    /** The bullet-time player opens on the playing video and plays it with that video's length. */
    @Test
    public void theBulletTimePlayerPlaysThePlayingVideo() {
        // Set before the screen is built, because the screen takes the work from EditorManager.
        EditorManager.getInstance().setPlayingWork(mVideo);
        BulletTimeActivity screen = Robolectric.buildActivity(BulletTimeActivity.class).setup().get();
        // Focus is given by hand; the player is only set up on first focus.
        screen.onWindowFocusChanged(true);
        // The player's params must carry the length of the playing video.
        assertEquals(mVideo.getDurationInMs(), screen.getVideoParams().getDurationInMs());
    }

    /** The sticker screen, opened over the photo being played, shows that photo and its stickers on first focus. */
    @Test
    public void theStickerScreenShowsThePlayingPhoto() throws Exception {
        // Of the album's two works, the photo is the one set as playing.
        EditorManager.getInstance().setPlayingWork(phonePhoto("IMG_20240305_101011_00_004.jpg"));
        StickerActivity screen = Robolectric.buildActivity(StickerActivity.class).setup().get();
        screen.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sticker_layout).getVisibility());
    }

    /** Turning auto fix off in the photo player's settings turns stabilization off on the work it saves. */
    @Test
    @Config(application = GoApplication.class) // the app's analytics dependency the switch reports to
    public void turningAutoFixOffInThePhotoPlayerReachesTheWork() throws Exception {
        // Copies the bundled config assets into the config folder before the photo is listed.
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        // Writes the camera type, sub-media type and offset into the photo's metadata so the album
        // lists it as a camera photo.
        File file = TestAlbums.metadata(TestAlbums.photo(new File(mFolder.getRoot(), "DCIM"), "IMG_20240305_101012_00_005.insp"),
                "camera_type", CameraType.ONEX.type, "sub_media_type", SubMediaType.PHOTO_NORMAL.getValue(),
                "offset", "2_1440_1440_1440_0_0_0_1440_4320_1440_0_0_180_5760_2880_0");
        TestAlbums.refresh();
        // The folder also holds setUp's video, so the photo is found by its file path.
        IWork photo = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream()
                .filter(work -> work.getUrls()[0].equals(file.getPath())).findFirst().get();
        // The photo starts with stabilization on, so the false at the end comes from the switch.
        assertTrue(photo.isAntiShakeEnabled());
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true; // as the splash screen does
        EditorManager.getInstance().setPlayingWork(photo);
        ImagePlayerActivity screen = Robolectric.buildActivity(ImagePlayerActivity.class).setup().get();
        screen.onWindowFocusChanged(true);
        screen.findViewById(R.id.player_settings).performClick();
        // The popup that the settings click opened, taken from the application shadow.
        ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Every row is read as a TextView; a CheckBox is one too, so the auto-fix switch is
            // found by its label and then unchecked.
            if (((TextView) panel.getChildAt(i)).getText().toString().equals(screen.getString(R.string.player_setting_auto_fix))) {
                ((CheckBox) panel.getChildAt(i)).setChecked(false);
            }
        }
        // Checked on the same IWork object that was handed to EditorManager, not on a newly listed
        // copy.
        assertFalse(photo.isAntiShakeEnabled());
    }
}
