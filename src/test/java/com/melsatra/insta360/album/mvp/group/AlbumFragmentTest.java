/*
 * Robolectric tests of the album tab and the recycle-bin and picker screens it opens, run against
 * a temporary phone album folder. setUp makes that folder, writes two photos with names new to
 * each run, refreshes the repository, builds the album API on a test dependency, and attaches the
 * tab to a FrameworksActivity through show. Tests either drive the presenter directly (operate
 * turns on select mode, selects one work and runs one operation) or tap the real views. They then
 * check the shared IWorkRepository.INSTANCE state, files on disk, started intents and shown
 * dialogs. The main looper is paused, so every step that posts work is followed by idle, and
 * background deletes are polled with assertGone.
 */
package com.melsatra.insta360.album.mvp.group;

import com.melsatra.insta360.frameworks.ServerTest;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Bundle;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.activity.AlbumRecycleBinActivityGo;
import com.melsatra.insta360.album.activity.AlbumSelectActivityGo;
import com.melsatra.insta360.album.AlbumTestDependency;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.album.util.AlbumSelectUtil;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360go.StartApp;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.widget.RadioButton;
import org.robolectric.annotation.GraphicsMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album tab (phone location) with works made in the phone album folder: browse and play, star, trash, delete, export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class AlbumFragmentTest extends ServerTest {

    /**
     * A fresh directory for each test, removed afterwards; it holds the phone album folder made in
     * setUp.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Static so the count carries over between this class's tests, which gives each run's photos
     * different names.
     */
    private static int sRun;
    /**
     * The phone album folder ("DCIM" inside the temporary folder), handed to TestAlbums before any
     * photo is written.
     */
    private File mPhone;
    /**
     * Kept so tests can read what the dependency recorded, such as the works it was asked to play.
     */
    private AlbumTestDependency mDependency;
    private AlbumFragment mFragment;
    private FrameworksActivity mHost;
    private IAlbumApi mApi;

    @Before
    public void setUp() throws Exception {
        // The folder must exist and be registered before photo and refresh run, or the repository
        // scans the wrong place.
        mPhone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(mPhone);
        // new names each test: the stored star / recycle-bin rows outlive a test
        sRun++;
        // 10 + sRun fills the last two digits of the time part: 11 on the first run, 12 on the
        // second. The names stay the same length while sRun is below 90.
        photo("IMG_20240102_0304" + (10 + sRun) + "_00_001.jpg");
        photo("IMG_20240305_1011" + (10 + sRun) + "_00_007.jpg");
        // Rescans the folder so the repository knows both new photos before the fragment asks for
        // its lists.
        TestAlbums.refresh();
        // Later tests index works 0 and 1 of this list, so exactly two must be found here.
        assertEquals(2, phoneWorks().size());
        // Anonymous subclass that overrides only the camera state view; everything else, including
        // the played record, comes from AlbumTestDependency.
        mDependency = new AlbumTestDependency() {
            /** The host's camera state bar, here empty: no height (a plain View would take the whole tab). */
            public View getAlbumCameraStateView(Context context) {
                // A zero height keeps the bar from pushing the album list out of view, which the
                // layout checks depend on.
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return view;
            }
        };
        // The fragment and every screen it launches reach the host through this dependency.
        mApi = new AlbumApiImpl(mDependency);
        mFragment = show(mApi);
        // The activity that show built; tests use it to read started intents and find dialogs.
        mHost = (FrameworksActivity) mFragment.getActivity();
    }

    /** The album tab as the main screen shows it (phone: remaining and starred works; camera: all). */
    static AlbumFragment show(IAlbumApi api) {
        // The phone location gets two type tabs in this order, REMAIN then STAR, which the tab
        // test reads as "All" then "Starred". The camera location gets one tab.
        HashMap<Location, List<Type>> types = new HashMap<>();
        types.put(Location.PHONE, Arrays.asList(Type.REMAIN, Type.STAR));
        types.put(Location.CAMERA, Collections.singletonList(Type.ALL));
        AlbumFragment fragment = (AlbumFragment) api.getAlbumFragment(9, 1, true, types, null);
        // setup() takes the activity through create, start and resume, so the fragment attaches to
        // a live host.
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // commitNow attaches at once, so getView is ready when show returns; the idle that follows
        // runs the loads the fragment posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private void photo(String name) throws Exception {
        TestAlbums.photo(mPhone, name);
    }

    static void idle() {
        // Runs every task due now on the paused main looper; without it posted UI updates and
        // presenter callbacks never run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deleting files runs off the main thread. */
    private static void assertGone(File file) throws Exception {
        // At most 12000 rounds of 10 ms, about 120 seconds, before the assertion fails. Each round
        // idles so main-thread callbacks of the delete can proceed.
        for (int i = 0; i < 12000 && file.exists(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(file.exists());
    }

    private List<IWork> phoneWorks() {
        // Trashed works leave this list, as the trash test checks, so it holds only works still in
        // the album.
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.REMAIN);
    }

    private void operate(IWork work, AlbumOperation operation) {
        // Select mode comes first: the presenter acts on its selected works, and the star test
        // shows the operation ends select mode again.
        mFragment.mAlbumPresenter.setSelectedMode(true);
        mFragment.mAlbumPresenter.addSelectedWorks(Collections.singletonList(work));
        mFragment.mAlbumPresenter.operate(operation);
        // Results of the operation are posted to the main looper and only show after this.
        idle();
    }

    @Test
    public void phoneTabListsTheFolderWorksAndPlaysTheTappedOne() {
        // The tab opens on the phone location.
        assertEquals(Location.PHONE, mFragment.getCurrentAlbumLocation());
        List<IWork> shown = mFragment.getAllWorkList();
        assertEquals(2, shown.size());

        // Outside select mode a click plays the work, and the dependency records what it was asked
        // to play.
        mFragment.mAlbumPresenter.clickItem(0, shown.get(0));

        assertEquals(Collections.singletonList(shown.get(0)), mDependency.played);
    }

    /** The type tabs show their words and the chosen one, the location buttons the chosen one; the select button starts selecting. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsShowTheChosenOneAndSelectStartsSelecting() throws Exception {
        View tab = mFragment.getView();
        // Looked up inside the phone view, so the tabs checked are the phone location's.
        TabLayout types = tab.findViewById(R.id.album_fragment_single_view_phone).findViewById(R.id.album_single_view_tab_layout_tabs);
        assertEquals("All", types.getTabAt(0).getText().toString());
        assertEquals("Starred", types.getTabAt(1).getText().toString());
        // Tapping the second tab and then the first checks that selection follows taps both ways.
        ViewTexts.tap(types.getTabAt(1).view);
        assertTrue(types.getTabAt(1).isSelected());
        ViewTexts.tap(types.getTabAt(0).view);
        assertTrue(types.getTabAt(0).isSelected());

        RadioButton phone = tab.findViewById(R.id.album_fragment_rb_phone_album);
        RadioButton camera = tab.findViewById(R.id.album_fragment_rb_camera_album);
        ViewTexts.tap(camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the radio buttons' check animation runs
        // The location switch shows in the fragment's state as well as in the buttons.
        assertEquals(Location.CAMERA, mFragment.getCurrentAlbumLocation());
        assertTrue(camera.isChecked());
        assertFalse(phone.isChecked());
        ViewTexts.tap(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Location.PHONE, mFragment.getCurrentAlbumLocation());
        assertFalse(camera.isChecked());
        StartApp.Host.capture(mHost, "album-tab");

        // The select button switches the presenter into select mode without choosing any work.
        ViewTexts.tap(tab.findViewById(R.id.album_fragment_group_iv_more_select));
        assertTrue(mFragment.mAlbumPresenter.isSelectedMode());
    }

    /** Select mode from the tab: cancel, the count and select-all read apart above the list; each action shows its word, 48dp high, and acts at its centre. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectModeHeaderAndActionBarReadAndAct() throws Exception {
        View tab = mFragment.getView();
        // Entering select mode with one work chosen makes the header and action bar appear; that
        // work is the one the star tap acts on.
        IWork starred = selectFirstWork(tab);
        View list = tab.findViewById(R.id.album_fragment_single_view_phone);
        // Cancel, count and select-all, in that order. The loop checks each one against the list
        // and against every earlier one, so all three pairs are covered: 0-1, 0-2 and 1-2.
        int[] ids = {R.id.album_fragment_group_select_tv_cancel, R.id.album_fragment_group_select_tv_has_select, R.id.album_fragment_group_select_tv_all_select};
        for (int i = 0; i < ids.length; i++) {
            View header = tab.findViewById(ids[i]);
            ViewTexts.assertReadable(header);
            assertFalse(header + " over the list", Rect.intersects(ViewTexts.onScreen(header), ViewTexts.onScreen(list)));
            for (int j = 0; j < i; j++) assertFalse(Rect.intersects(ViewTexts.onScreen(header), ViewTexts.onScreen(tab.findViewById(ids[j]))));
        }
        View bar = tab.findViewById(R.id.album_fragment_operation_view);
        StartApp.Host.capture(mHost, "album-select-mode");
        for (AlbumOperation operation : Arrays.asList(AlbumOperation.MOVE_TO_TRASH, AlbumOperation.STAR, AlbumOperation.EXPORT)) {
            // Each action view is tagged with its AlbumOperation, which is how the bar's buttons
            // are found.
            View action = bar.findViewWithTag(operation);
            // 48dp converted to pixels: at density 2.0 the action must be at least 96 px high.
            assertTrue(operation + " 48dp high", action.getHeight() >= 48 * action.getResources().getDisplayMetrics().density);
            ViewTexts.assertReadable(action);
        }
        // The tap lands on the action's centre, so star must act on the one selected work.
        ViewTexts.tap(bar.findViewWithTag(AlbumOperation.STAR));
        assertTrue(IWorkRepository.INSTANCE.isWorkStar(starred));
        // Star ends select mode, so select is entered again and a work chosen before each further
        // action.
        IWork trashed = selectFirstWork(tab);
        ViewTexts.tap(bar.findViewWithTag(AlbumOperation.MOVE_TO_TRASH));
        assertTrue(IWorkRepository.INSTANCE.isWorkRecycleBin(trashed));
        selectFirstWork(tab);
        // Reports 1,000,000 blocks total, free and available on external storage, so the room
        // check before export passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ViewTexts.tap(bar.findViewWithTag(AlbumOperation.EXPORT));
        // Export first opens the aspect picker dialog under this tag; no file is written yet.
        assertTrue(mHost.getSupportFragmentManager().findFragmentByTag("dialog_export_aspect") != null);
    }

    /** Taps select, then the first work in the list; returns it. */
    private IWork selectFirstWork(View tab) {
        ViewTexts.tap(tab.findViewById(R.id.album_fragment_group_iv_more_select));
        ViewGroup works = tab.findViewById(R.id.album_fragment_single_view_phone).findViewById(R.id.album_type_fragment_recycler_view_album_go);
        // There is no bound: the scan stops at the first child that holds the selection overlay.
        // Past the last child getChildAt gives null and the lookup throws.
        for (int i = 0; ; i++) {
            // Children without the overlay view are skipped.
            if (works.getChildAt(i).findViewById(R.id.recycler_view_item_album_type_data_item_flat_tv_selected_fake_click) != null) {
                ViewTexts.tap(works.getChildAt(i));
                // Exactly one work must be selected after the tap; that one is returned.
                assertEquals(1, mFragment.mAlbumPresenter.getSelectedWorkList().size());
                return mFragment.mAlbumPresenter.getSelectedWorkList().get(0);
            }
        }
    }

    @Test
    public void starThenUnstar() {
        IWork work = phoneWorks().get(0);

        operate(work, AlbumOperation.STAR);
        assertTrue(IWorkRepository.INSTANCE.isWorkStar(work));
        // A finished operation leaves select mode.
        assertFalse(mFragment.mAlbumPresenter.isSelectedMode());

        operate(work, AlbumOperation.CANCEL_STAR);
        assertFalse(IWorkRepository.INSTANCE.isWorkStar(work));
    }

    @Test
    public void trashKeepsTheFileWhileDeleteRemovesIt() throws Exception {
        IWork trashed = phoneWorks().get(0);
        IWork deleted = phoneWorks().get(1);
        // The first URL of a phone work is its file path, used here to watch the file itself.
        File trashedFile = new File(trashed.getUrls()[0]);
        File deletedFile = new File(deleted.getUrls()[0]);

        operate(trashed, AlbumOperation.MOVE_TO_TRASH);
        assertTrue(IWorkRepository.INSTANCE.isWorkRecycleBin(trashed));
        assertFalse(phoneWorks().contains(trashed));
        // Moving to trash only marks the work; its file stays on disk.
        assertTrue(trashedFile.exists());

        // Called on the presenter directly, without select mode.
        mFragment.mAlbumPresenter.delete(Collections.singletonList(deleted), true, false);
        // The file goes first, on a background thread.
        assertGone(deletedFile);
        // The repository's list may lag behind the file, so it is awaited separately.
        await(() -> !phoneWorks().contains(deleted));
    }

    /** Opens the screen the host just started and returns the album fragment inside it. */
    private <T extends FragmentActivity> AlbumFragment openStarted(Class<T> type) {
        // Takes the intent the shadow recorded for the host's last startActivity; it is consumed,
        // so each call sees the next one.
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the started screen from that intent, so it sees the same extras the app passed.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // The screen's album fragment lives in this container.
        return (AlbumFragment) screen.getSupportFragmentManager().findFragmentById(R.id.album_vset_fragment_contianer);
    }

    @Test
    public void recycleBinScreenRestoresOneAndEmptiesTheRest() throws Exception {
        // A copy, so the indices used below stay fixed while the repository's own lists change.
        List<IWork> works = new ArrayList<>(phoneWorks());
        // Both works are put in the bin through the repository, not the UI, so the bin screen
        // starts with exactly two.
        IWorkRepository.INSTANCE.recycleBinWorkList(works);
        Album.getInstance().launchAlbumRecycleBinActivity(mHost);
        AlbumFragment bin = openStarted(AlbumRecycleBinActivityGo.class);
        assertEquals(2, bin.getAllWorkList().size());

        IWork restored = works.get(0);
        IWork forgotten = works.get(1);
        bin.mAlbumPresenter.addSelectedWorks(Collections.singletonList(restored));
        // Restoring puts the work back among the phone works, as the next two checks show.
        bin.mAlbumPresenter.operate(AlbumOperation.REMOVE_FROM_TRASH);
        idle();
        assertFalse(IWorkRepository.INSTANCE.isWorkRecycleBin(restored));
        assertTrue(phoneWorks().contains(restored));

        // Emptying the bin deletes the files of the works left in it. The restored work's file
        // must survive.
        bin.mAlbumPresenter.deleteAllRecycleBin();
        assertGone(new File(forgotten.getUrls()[0]));
        // RECYCLE_BIN is empty once the last binned work is deleted.
        assertTrue(IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.RECYCLE_BIN).isEmpty());
        assertTrue(new File(restored.getUrls()[0]).exists());
    }

    @Test
    public void pickedWorksGoBackToTheCallerWithinTheLimit() {
        final List<IWork> picked = new ArrayList<>();
        HashMap<Location, List<Type>> types = new HashMap<>();
        // The picker shows only phone works not in the bin, the same two as the tab.
        types.put(Location.PHONE, Collections.singletonList(Type.REMAIN));
        mApi.launchAlbumSelectActivityGo(mHost, new ArrayList<>(), 1, 1, false, false, types, null,
                new IAlbumApi.IAlbumSelectedCallback() {
                    // Collects what the picker hands back when selection finishes.
                    public void onAlbumFinishSelected(List<IWork> selectedWorks) { picked.addAll(selectedWorks); }
                    public void onAlbumCancelSelect() { }
                    public boolean isSupportTrim() { return false; }
                });
        AlbumFragment select = openStarted(AlbumSelectActivityGo.class);
        List<IWork> shown = select.getAllWorkList();
        assertEquals(2, shown.size());

        select.mAlbumPresenter.setSelectedMode(true);
        // clickIndexItem selects rather than plays while select mode is on.
        select.mAlbumPresenter.clickIndexItem(0, shown.get(0));
        select.mAlbumPresenter.clickIndexItem(1, shown.get(1)); // one over the limit: refused
        idle();
        assertEquals(Collections.singletonList(shown.get(0)), select.mAlbumPresenter.getSelectedWorkList());

        select.mAlbumPresenter.operate(AlbumOperation.FINISH_SELECT);
        // The callback runs during operate, since no idle comes before this check.
        assertEquals(Collections.singletonList(shown.get(0)), picked);
    }

    @Test
    public void selectScreenRecreatedAfterProcessDeathCloses() {
        // a new process: the launch parameters held by the singleton are gone
        AlbumSelectUtil.getInstance().setSupportAlbumTypes(null).setSelectParams(null).setEnableParams(null)
                .setAlbumSelectedCallback(null).setAlbumFilterCallback(null);
        // A bare intent without the launch parameters the singleton normally holds.
        Intent intent = new Intent(mHost, AlbumSelectActivityGo.class);
        // setup with a Bundle restores the activity as if from saved state.
        AlbumSelectActivityGo select = Robolectric.buildActivity(AlbumSelectActivityGo.class, intent).setup(new Bundle()).get();
        idle();
        // With no parameters to run on, the screen finishes itself instead of showing an empty
        // picker.
        assertTrue(select.isFinishing());
    }

    @Test
    public void recycleBinScreenShowsOneListAfterRotation() {
        IWorkRepository.INSTANCE.recycleBinWorkList(new ArrayList<>(phoneWorks()));
        Album.getInstance().launchAlbumRecycleBinActivity(mHost);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        ActivityController<AlbumRecycleBinActivityGo> screen = Robolectric.buildActivity(AlbumRecycleBinActivityGo.class, intent).setup();
        idle();
        // recreate destroys and rebuilds the activity; fragments come back from saved state.
        screen.recreate();
        idle();
        // Counts fragments in the album container. Two would mean onCreate added a new list on top
        // of the restored one.
        int lists = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.album_vset_fragment_contianer) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }

    @Test
    public void exportWritesTheSelectedPhotoToTheGallery() {
        // The space check reads these stats, so without them export would stop before the picker.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000); // room checked first
        operate(phoneWorks().get(0), AlbumOperation.EXPORT);
        DialogFragment picker = (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag("dialog_export_aspect");
        // Confirming the aspect starts the export, which runs asynchronously while isExporting is
        // true.
        picker.getDialog().findViewById(R.id.insta_picker_confirm).performClick();
        assertTrue(mFragment.mAlbumPresenter.isExporting());

        await(() -> !mFragment.mAlbumPresenter.isExporting());
        // The gallery folder must hold exactly one entry afterwards, and it must be a JPEG.
        String[] exported = new File(FrameworksPathUtils.getDCIMFolder()).list();
        assertEquals(1, exported.length);
        assertTrue(exported[0], exported[0].endsWith(".jpg"));
    }
}
