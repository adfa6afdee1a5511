package com.melsatra.insta360.editor.single;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.graphics.ColorUtils;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.player.base.BaseEditorView;
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity;
import com.melsatra.insta360.editor.single.player.explode.ExplodeActivity;
import com.melsatra.insta360.editor.single.player.goPlayer.ui.GoPlayerActivity;
import com.melsatra.insta360.frameworks.ui.widget.FileInfoDialog;
import com.melsatra.insta360.editor.single.player.setting.NormalItem;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.ui.go.simpleShare.ShareSimpleEditActivity;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.editor.abseditor.IBgmModel;
import com.melsatra.insta360.editor.single.player.goPlayer.adapter.GoBaseEditorView;
import com.melsatra.insta360.editor.single.player.goPlayer.adapter.GoPhotoEditorView;
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout;
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseActivity2;
import com.melsatra.insta360.editor.widget.bgm.BGMPickerView;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.utils.GoFilterUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360go.StartApp;
import org.robolectric.annotation.GraphicsMode;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.io.File;
import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import org.robolectric.RuntimeEnvironment;
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor;
import com.melsatra.insta360.editor.single.player.dashboard.view.DashBoardActivity;
import com.melsatra.insta360.frameworks.ui.view.progressbar.MultipleClipProgressBar;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressThumbnail;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.editor.single.player.explode.AkikoExplodeEditorView;
import com.melsatra.insta360.editor.single.player.explode.SegmentSelectActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.melsatra.insta360.frameworks.ViewTexts.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player of works made in the phone album folder, opened as the album's play action opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class GoPlayerJobsTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static int sRun;
    private File mPhone;
    private FrameworksActivity mHost;
    private BaseWorkListActivity mPlayer;

    @Before
    public void setUp() throws Exception {
        FilterUtils.initSupportList(GoFilterUtils.getSupportFilterList()); // as the splash screen does
        mPhone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(mPhone);
        sRun++; // new names each test: the stored star / recycle-bin rows outlive a test
        TestAlbums.photo(mPhone, "IMG_20240102_0304" + (10 + sRun) + "_00_001.jpg");
        TestAlbums.refresh();
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    private IWork photo() {
        for (IWork work : IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL)) {
            if (work.isPhoto()) return work;
        }
        throw new AssertionError("no photo");
    }

    /** The album's play action: IEditorApi.playGo, then the started player; returns the work's page. */
    private BaseEditorView play(IWork work, boolean fromRecycleBin) {
        List<IWork> works = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        ApiFactory.getInstance().getEditorApi().playGo(mHost, work, IEditorApi.WorkLocation.LOCAL, works, fromRecycleBin);
        return open(GoPlayerActivity.class, works.indexOf(work));
    }

    private BaseEditorView open(Class<? extends BaseWorkListActivity> type, int position) {
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        mPlayer = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the shown page plays 200 ms after selection
        RecyclerView pages = (RecyclerView) ((ViewPager2) mPlayer.findViewById(R.id.go_player_view_pager)).getChildAt(0);
        return (BaseEditorView) pages.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void starFromTheSettingsThenMoveToTrash() throws Exception {
        IWork work = goWork(true); // a video: its menu holds four entries
        BaseEditorView page = play(work, false);

        page.showSetting();
        ((NormalItem) page.findItem(BaseEditorView.ITEM_ADD_FAV)).getResultLambda().invoke();
        assertTrue(IWorkRepository.INSTANCE.isWorkStar(work));

        page.showSetting();
        ViewTexts.tap(page.findItem(BaseEditorView.ITEM_DELETE).getItemView()); // at its place in the menu
        TestAlbums.runUntil("in the bin", () -> IWorkRepository.INSTANCE.isWorkRecycleBin(work));
        assertTrue(new File(work.getUrls()[0]).exists());
    }

    /** The bin's delete entry tapped at its place; the confirm dialog it shows. */
    private static Dialog askToDelete(BaseEditorView page) {
        ViewTexts.tap(operation(((GoBaseEditorView) page).getOperationLayout(), R.drawable.ic_go_player_delete));
        return ShadowDialog.getLatestDialog();
    }

    /** Over the dark player the dialog's title and buttons are readable on its light ground; Cancel keeps the work, Delete removes its file. */
    @Test
    public void deleteFromTheRecycleBinPlayerRemovesTheFile() {
        IWork work = photo();
        IWorkRepository.INSTANCE.recycleBinWorkList(new ArrayList<>(Collections.singletonList(work)));
        BaseEditorView page = play(work, true);
        File file = new File(work.getUrls()[0]);
        ViewTexts.tap(page.findViewById(R.id.go_player_fake_drag_view)); // the controls show

        Dialog dialog = askToDelete(page);
        assertEquals("Delete 1 file(s)?", ((TextView) dialog.findViewById(R.id.dialog_confirm_tv_title)).getText().toString());
        Drawable ground = dialog.findViewById(R.id.dialog_confirm_ll_container).getBackground(); // the window's own is transparent
        assertTrue("a light opaque ground", ground instanceof ColorDrawable && Color.alpha(((ColorDrawable) ground).getColor()) == 255
                && ColorUtils.calculateLuminance(((ColorDrawable) ground).getColor()) > 0.8);
        for (int id : new int[]{R.id.dialog_confirm_tv_title, R.id.dialog_confirm_btn_primary, R.id.dialog_confirm_btn_secondary}) {
            assertTrue(ColorUtils.calculateContrast(((TextView) dialog.findViewById(id)).getCurrentTextColor(), ((ColorDrawable) ground).getColor()) >= 4.5);
        }
        ViewTexts.tap(dialog.findViewById(R.id.dialog_confirm_btn_secondary)); // Cancel
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());

        ViewTexts.tap(askToDelete(page).findViewById(R.id.dialog_confirm_btn_primary)); // Delete
        TestAlbums.runUntil("file deleted", () -> !file.exists());
        assertFalse(IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).contains(work));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the pages select again 200 ms after a removal
        assertTrue(mPlayer.isFinishing()); // its only work gone, the player closes
    }

    @Test
    public void stabilizationOnA360VideoIsSaved() throws Exception {
        File file = TestAlbums.vr360Video(mPhone, "VID_20240102_0506" + (10 + sRun) + "_00_001.insv", 5000, AssetConstants.SubMediaType.VIDEO_NORMAL.getValue());
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // the view-mode tables, as the splash screen copies them
        TestAlbums.refresh();
        IWork work = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(w -> w.getUrls()[0].equals(file.getPath())).findFirst().get();
        BaseEditorView page = play(work, false);

        page.showSetting();
        page.findItem(3).getConfirmLabmda().invoke(true, () -> null, () -> null); // settings: stabilization
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment modes = (DialogFragment) mPlayer.getSupportFragmentManager().findFragmentByTag("DIALOG_SHAKE_ITEM");
        ((android.view.ViewGroup) modes.getDialog().findViewById(R.id.item_container)).getChildAt(0).performClick(); // on
        TestAlbums.refresh(); // read from the file again
        IWork again = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(w -> w.getUrls()[0].equals(file.getPath())).findFirst().get();
        assertEquals(2, again.getStabType());
    }

    /** A GO camera photo, or a 5 s GO camera video, in the album folder, as the album lists it. */
    private IWork goWork(boolean video) throws Exception {
        File file = video
                ? TestAlbums.video(TestAlbums.metadata(new File(mPhone, "VID_20240102_0607" + (10 + sRun) + "_00_004.insv"),
                        "camera_type", CameraType.GO.type, "sub_media_type", SubMediaType.VIDEO_NORMAL.getValue()), 2560, 1440, 5000)
                : TestAlbums.metadata(TestAlbums.photo(mPhone, "IMG_20240102_0607" + (10 + sRun) + "_00_005.insp"),
                        "camera_type", CameraType.GO.type, "sub_media_type", SubMediaType.PHOTO_NORMAL.getValue());
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // the view-mode tables, as the splash screen copies them
        TestAlbums.refresh();
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(w -> w.getUrls()[0].equals(file.getPath())).findFirst().get();
    }

    /** A tap on the work shows its title, back, more and share above it and the operation list below; share opens the share editor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goPhotoShowsItsControlsAndShares() throws Exception {
        BaseEditorView page = play(goWork(false), false);
        ViewTexts.tap(page.findViewById(R.id.go_player_fake_drag_view));
        for (int id : new int[]{R.id.go_player_container, R.id.go_player_tv_title, R.id.go_player_back, R.id.go_player_more,
                R.id.go_player_share, R.id.operation_layout}) {
            assertOnScreen(page.findViewById(id));
        }
        assertFalse(((TextView) page.findViewById(R.id.go_player_tv_title)).getText().toString().isEmpty());
        StartApp.Host.capture(mPlayer, "go-photo-player");

        ViewTexts.tap(page.findViewById(R.id.go_player_share));
        Intent share = shadowOf(mPlayer).getNextStartedActivity();
        assertEquals(ShareSimpleEditActivity.class.getName(), share.getComponent().getClassName());
    }

    /** Paused by a tap: the controls show; edit shows cancel and confirm, its speed editor a picked speed's cancel and confirm (confirm, readable off and on, saves the speed); more opens the settings, back closes the player. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goVideoEditModeMoreAndBack() throws Exception {
        IWork work = goWork(true);
        GoBaseEditorView page = (GoBaseEditorView) play(work, false);
        ViewTexts.tap(page.findViewById(R.id.go_player_fake_drag_view));
        for (int id : new int[]{R.id.go_player_container, R.id.go_player_tv_title, R.id.go_player_back, R.id.go_player_more,
                R.id.go_player_share, R.id.operation_layout, R.id.go_video_player_progress_bar}) {
            assertOnScreen(page.findViewById(id));
        }
        ViewTexts.assertReadable(page.findViewById(R.id.go_player_more));
        ViewTexts.assertReadable(page.findViewById(R.id.go_player_share));
        StartApp.Host.capture(mPlayer, "go-video-player");

        ViewTexts.tap(operation(page.getOperationLayout(), R.drawable.ic_go_player_edit));
        assertOnScreen(page.findViewById(R.id.edit_cancel));
        assertOnScreen(page.findViewById(R.id.edit_confirm));
        assertOnScreen(page.getEditIconLayout());
        StartApp.Host.capture(mPlayer, "go-video-player-edit");
        ViewTexts.tap(operation(page.getEditIconLayout(), R.drawable.ic_player_new_edit_speed));
        RecyclerView speeds = page.findViewById(R.id.mSpeedSelector);
        View selector = page.findViewById(R.id.go_speed_selector), back = selector.findViewById(R.id.back_btn);
        ViewTexts.assertReadable(back); // seen on the list's dark ground, a finger's size
        assertTrue(back.getWidth() >= 48 && back.getHeight() >= 48);
        View first = speeds.findViewHolderForAdapterPosition(0).itemView;
        ViewTexts.tap(first); // a speed picked: its cancel and confirm show, and the speed between them
        assertOnScreen(page.findViewById(R.id.new_player_speed_save));
        assertEquals("Speed " + ((TextView) first.findViewById(R.id.recycler_view_item_speed)).getText(),
                ((TextView) page.findViewById(R.id.speed_desc)).getText().toString());
        StartApp.Host.capture(mPlayer, "go-video-player-speed");
        TextView save = page.findViewById(R.id.new_player_speed_save);
        assertFalse(save.isEnabled()); // no stretch of the video under the speed yet
        ViewTexts.assertReadable(save);
        ViewTexts.tap(page.findViewById(R.id.new_player_speed_cancel));
        assertOnScreen(speeds);
        ViewTexts.tap(speeds.findViewHolderForAdapterPosition(2).itemView); // 2x picked, then the bar dragged on under it: confirm turns on and saves the speed there
        drag(page.findViewById(R.id.go_video_player_progress_bar), -120);
        assertTrue(save.isEnabled());
        StartApp.Host.capture(mPlayer, "go-video-player-speed-stretch");
        ViewTexts.assertReadable(save);
        ViewTexts.tap(save);
        assertOnScreen(speeds);
        TextView blur = selector.findViewById(R.id.motion_blur_switch); // a faster section: the motion blur switch shows, named
        StartApp.Host.capture(mPlayer, "go-video-player-speed-motionblur");
        assertEquals(mPlayer.getString(R.string.motionblur), blur.getText().toString());
        ViewTexts.assertReadable(blur);
        ViewTexts.tap(page.findViewById(R.id.edit_confirm)); // the edit kept: the speed stored with the work
        assertFalse(page.findViewById(R.id.edit_cancel).isShown());
        assertEquals(1, new EditableWork(work, new DefaultResourceEditor()).getCurSpeedSections().size());

        ViewTexts.tap(page.findViewById(R.id.go_player_more));
        assertTrue(page.getPlayerSettingPopupWindow().isShowing());
        page.dismissPlayerSettingPopupWindow();
        ViewTexts.tap(page.findViewById(R.id.go_player_back));
        assertTrue(mPlayer.isFinishing());
    }

    /** After a speed drag, the progress strip drawn again and again: its thumbnails' renders are decoded and report back on the main thread, where it draws (no list of it changes under its onDraw, no bitmap is made off it); held, the main thread decodes and hears of none. Each time's thumbnail is rendered once and kept. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goVideoStripTakesAndKeepsItsThumbnailsOnTheMainThread() throws Exception {
        GoBaseEditorView page = (GoBaseEditorView) play(goWork(true), false);
        ViewTexts.tap(page.findViewById(R.id.go_player_fake_drag_view));
        ViewTexts.tap(operation(page.getOperationLayout(), R.drawable.ic_go_player_edit));
        ViewTexts.tap(operation(page.getEditIconLayout(), R.drawable.ic_player_new_edit_speed));
        ViewTexts.tap(((RecyclerView) page.findViewById(R.id.mSpeedSelector)).findViewHolderForAdapterPosition(0).itemView);
        View bar = page.findViewById(R.id.go_video_player_progress_bar);
        drag(bar, -120);
        View strip = bar.findViewById(R.id.player_progress_thumb);
        Canvas canvas = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle(); // what the exports sent reaches the strip
            strip.draw(canvas); // asks for the renders of the thumbnails it lacks
            long rendered = renders(), decoded = logs("onDecodeData").size();
            Thread.sleep(100); // the renders asked meanwhile, decodes and reports, wait for the main thread
            assertEquals("round " + i, rendered, renders());
            assertEquals("round " + i, decoded, logs("onDecodeData").size());
        }
        assertTrue(renders() > 0);
        long before = -1; // then the strip's thumbnails are kept: drawn idle again, it renders none again
        for (int i = 0; i < 40 && before != renders(); i++) {
            before = renders();
            strip.draw(canvas);
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, renders());
        assertEquals(before, rendered().stream().distinct().count()); // no time rendered twice
    }

    /** The renders of the progress strip's thumbnails reported so far. */
    private static long renders() {
        return rendered().size();
    }

    /** The progress strip's render reports so far, each naming its thumbnail's time. */
    private static List<String> rendered() {
        return logs("render complete");
    }

    /** The progress strip's log lines so far that start with start. */
    private static List<String> logs(String start) {
        return new ArrayList<>(ShadowLog.getLogs()).stream().filter(log -> log.tag.endsWith(" PlayerProgressThumbnail") && log.msg.startsWith(start)).map(log -> log.msg).collect(Collectors.toList());
    }

    /** The GO photo's filter panel shows back and its filters side by side: a tap at a second filter stores it with the work, back leaves the panel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goPhotoFilterPanelAppliesAFilterAndGoesBack() throws Exception {
        IWork work = goWork(false);
        GoPhotoEditorView page = (GoPhotoEditorView) play(work, false);
        ViewTexts.tap(page.findViewById(R.id.go_player_fake_drag_view));
        assertOnScreen(page.getConstraintWidget()); // the view mode: it shows the work's mode
        assertTrue(page.getConstraintWidget().getDrawable() != null);
        ViewTexts.tap(operation(page.getOperationLayout(), R.drawable.ic_go_player_filter));
        View panel = page.findViewById(R.id.go_photo_filter_beauty);
        RecyclerView filters = panel.findViewById(R.id.filters_rv);
        View original = filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_style_filter_item_image);
        View a1 = filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_style_filter_item_image);
        assertOnScreen(panel.findViewById(R.id.back_btn));
        assertOnScreen(original);
        assertOnScreen(a1);
        int[] originalAt = new int[2];
        int[] a1At = new int[2];
        original.getLocationOnScreen(originalAt);
        a1.getLocationOnScreen(a1At);
        assertTrue(a1At[0] >= originalAt[0] + original.getWidth());
        assertEquals(originalAt[1], a1At[1]);

        ViewTexts.tap(a1);
        StartApp.Host.capture(mPlayer, "go-photo-filter");
        assertEquals("A1", new EditableWork(work, new DefaultResourceEditor()).getCurFilter().getJsonName());
        ViewTexts.tap(panel.findViewById(R.id.back_btn));
        assertFalse(panel.isShown());
        assertOnScreen(page.getOperationLayout());
    }

    /** A finger laid at the view's centre, moved dx px sideways in small slow steps, then lifted. */
    private static void drag(View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 12f, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 1300, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entry of the operation list that shows the image drawable. */
    private static View operation(ViewGroup list, int drawable) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i) instanceof ImageView ? list.getChildAt(i) : ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (entry instanceof ImageView && ((ImageView) entry).getDrawable().getConstantState()
                    == entry.getContext().getDrawable(drawable).getConstantState()) {
                return entry;
            }
        }
        throw new AssertionError("no entry of drawable " + drawable);
    }

    /** What the platform's media reader tells of a 5 s 1920x1080 video at path. */
    public static void video(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    }

    @Test
    public void pickBgmFromTheServerMusicLibrary() throws Exception {
        File file = new File(mPhone, "VID_20240102_0405" + (10 + sRun) + "_00_002.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[4096]);
        video(file.getPath());
        TestAlbums.refresh();
        IWork video = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream()
                .filter(w -> !w.isPhoto()).findFirst().get();
        GoBaseEditorView page = (GoBaseEditorView) play(video, false);

        page.getConfigView(3).performClick(); // edit
        OperationListLayout editors = page.getEditIconLayout();
        editors.getChildAt(editors.getChildCount() - 1).performClick(); // music
        Intent intent = shadowOf(mPlayer).getNextStartedActivity();
        assertEquals(MusicChooseActivity2.class.getName(), intent.getComponent().getClassName());
        MusicChooseActivity2 chooser = Robolectric.buildActivity(MusicChooseActivity2.class, intent).setup().get();
        BGMPickerView picker = chooser.findViewById(R.id.v_bgmPicker);
        TestAlbums.runUntil("server music listed", () -> picker.findById(101L) != null);

        picker.onBGMChanged(picker.findById(101L)); // a tap on the track: downloaded, then chosen
        TestAlbums.runUntil("track chosen", () -> picker.getBgmData() != null && picker.getBgmData().getId() == 101L);
        chooser.findViewById(R.id.v_confirm).performClick();

        assertTrue(((IBgmModel) page.getEditableWork()).getCurBgm().getUrl().endsWith(".wav"));
    }

    @Test
    public void explodePlayerShowsTheFileInfo() {
        IWork work = photo();
        List<IWork> works = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        ApiFactory.getInstance().getEditorApi().playAkiko(mHost, work, IEditorApi.WorkLocation.LOCAL, works, false);
        BaseEditorView page = open(ExplodeActivity.class, works.indexOf(work));

        page.showSetting();
        ((NormalItem) page.findItem(BaseEditorView.ITEM_FILE_INFO)).getResultLambda().invoke();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A 5 s video in the phone album folder, as the album lists it. */
    private IWork video() throws Exception {
        File file = new File(mPhone, "VID_20240102_0405" + (10 + sRun) + "_00_002.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[4096]);
        video(file.getPath());
        TestAlbums.refresh();
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(w -> !w.isPhoto()).findFirst().get();
    }

    @Test
    public void dashboardTurnsOnTheSpeedGauge() throws Exception {
        IWork work = video();
        BaseEditorView page = play(work, false);
        page.getDashBoard().getResultLambda().invoke(); // settings: dashboard
        Intent intent = shadowOf(mPlayer).getNextStartedActivityForResult().intent;
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        GridView gauges = dashboard.findViewById(R.id.dash_board_item_group);
        gauges.performItemClick(null, 0, 0); // speed
        dashboard.findViewById(R.id.dash_board_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        assertTrue(new EditableWork(work, new DefaultResourceEditor()).getDashboardSettings().getSpeedOn());
    }

    @Test
    public void segmentSelectAnalysesTheVideoAndStopsOnCancel() throws Exception {
        IWork work = video();
        ApiFactory.getInstance().getEditorApi(); // the editor set up as the app does
        SegmentSelectActivity.Companion.launch(mHost, work, 17, SegmentSelectActivity.FROM_NEW_EXPLODE); // as the explode button does
        Intent intent = shadowOf(mHost).getNextStartedActivityForResult().intent;
        SegmentSelectActivity select = Robolectric.buildActivity(SegmentSelectActivity.class, intent).setup().get();
        TextView progress = select.findViewById(R.id.tv_progress);
        TestAlbums.runUntil("analysis running", () -> progress.getVisibility() == View.VISIBLE); // "analysing n%"

        select.findViewById(R.id.cancel).performClick(); // stopping asks first
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) select.getSupportFragmentManager().findFragmentByTag("Confirm_Finish");
        confirm.getDialog().findViewById(R.id.dialog_confirm_btn_primary).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    public void explodeButtonRefusesAFlatVideo() throws Exception {
        IWork work = video();
        List<IWork> works = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        ApiFactory.getInstance().getEditorApi().playAkiko(mHost, work, IEditorApi.WorkLocation.LOCAL, works, false);
        AkikoExplodeEditorView page = (AkikoExplodeEditorView) open(ExplodeActivity.class, works.indexOf(work));
        page.getExplodeBtn().performClick();
        assertEquals(null, shadowOf(mPlayer).getNextStartedActivity()); // only 360 videos explode
    }

    /** The explode player's progress bar marks where a clip starts with a white divider over a dark backing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clipDividerShowsOverItsBacking() {
        MultipleClipProgressBar bar = new MultipleClipProgressBar(mHost);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 100);
        bar.init(3000, Collections.emptyList(), Arrays.asList(0L, 1000L), false, null); // two clips, the second at 1 s
        PlayerProgressThumbnail row = (PlayerProgressThumbnail) bar.getChildAt(0);
        row.hideThumbnail();
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(row.getDrawingOffset(1000L), row.getTop() + FrameworksSystemUtils.dp2px(24)));
    }
}
