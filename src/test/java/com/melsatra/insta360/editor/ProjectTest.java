package com.melsatra.insta360.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.fragment.ProjectEditorFragment;
import com.melsatra.insta360.editor.fragment.ProjectFragment;
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView;
import com.melsatra.insta360.editor.gallery.GalleryActivity;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the project tests: the app started, two photos in the phone album folder, projects made from the Creative tab's list. */
public abstract class ProjectTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected static int sRun;
    protected File mPhone;
    protected IEditorApi mApi;
    protected FrameworksActivity mHost;

    @Before
    public void setUp() throws Exception {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true; // as the splash screen does
        mPhone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(mPhone);
        sRun++;
        TestAlbums.photo(mPhone, "IMG_20240102_0304" + (10 + sRun) + "_00_001.jpg");
        TestAlbums.photo(mPhone, "IMG_20240305_1011" + (10 + sRun) + "_00_007.jpg");
        TestAlbums.refresh();
        mApi = ApiFactory.getInstance().getEditorApi();
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    /** The phone works that type takes after a refresh, the view-mode tables copied first as the splash screen does (a 360 work's player needs them). */
    protected static List<IWork> worksFor(TinyProgramType type) {
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        TestAlbums.refresh();
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(type.getWorkFilter()::invoke).collect(Collectors.toList());
    }

    /** Waits until the editor's player has loaded its clips and the editor has taken their lengths. */
    protected static void played(ProjectPlayerView player) {
        TestAlbums.runUntil("clips played", () -> !player.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The project editor opened on the intent's project, once its player has loaded the clips (see played). */
    public static ActivityController<ProjectEditorActivity> editorPlayed(Intent intent) {
        ActivityController<ProjectEditorActivity> editor = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        played(editor.get().findViewById(R.id.project_player_view));
        return editor;
    }

    /** A long press on the player's picture, then the finger lifted: where the reframe editors put a key frame. */
    protected static void holdOnPicture(VideoPlayerView view) throws Exception {
        Field gestures = VideoPlayerView.class.getDeclaredField("mGestureListener");
        gestures.setAccessible(true);
        IGestureListener hold = (IGestureListener) gestures.get(view);
        hold.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        hold.onUp();
    }

    /** The project as the database holds it, after the memory cache is written out. */
    protected static ProjectData stored(long id) throws Exception {
        ProjectRepository.INSTANCE.flush();
        final ProjectData[] found = {null};
        final boolean[] done = {false};
        ProjectRepository.INSTANCE.queryFromDb(list -> {
            for (ProjectData p : list) if (p.getId() == id) found[0] = p;
            done[0] = true;
        });
        await(() -> done[0]);
        return found[0];
    }

    /** "New" on the project list (the empty view, or the list's header) with the phone works picked in the gallery; returns the opened editor's intent. */
    Intent newProject(ProjectFragment list) throws Exception {
        assertEquals(GalleryActivity.class.getName(), tapNew(list).getComponent().getClassName());
        ArrayList<SmartGalleryItemData> picked = new ArrayList<>();
        for (IWork work : IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.REMAIN)) {
            picked.add(new SmartGalleryItemData(work));
        }
        GalleryActivity.Companion.setSCurSelectWorkList(picked);
        list.onActivityResult(ProjectFragment.REQUEST_CODE_CHOOSE_FILE, Activity.RESULT_OK, null);
        return editorOpened();
    }

    /** Taps "new" on the project list (the empty view, or the list's header); returns the intent it starts. */
    Intent tapNew(ProjectFragment list) {
        View empty = list.getView().findViewById(R.id.editor_project_rv_empty_container);
        await(() -> empty.getVisibility() == View.VISIBLE || rows(list).getVisibility() == View.VISIBLE);
        (empty.getVisibility() == View.VISIBLE ? empty : row(list, 0)).performClick();
        return shadowOf(mHost).getNextStartedActivity();
    }

    /** The project editor's intent, once the list has made the project and opened it. */
    Intent editorOpened() {
        final Intent[] open = {null};
        await(() -> open[0] != null || (open[0] = shadowOf(mHost).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), open[0].getComponent().getClassName());
        return open[0];
    }

    ProjectFragment projectList() {
        ProjectFragment list = (ProjectFragment) mApi.getProjectFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    static long projectId(Intent editor) {
        return editor.getLongExtra("data_editor", -1); // ProjectEditorActivity.DATA_EDITOR
    }

    /** The list's project rows (position 0 is the "new" header). */
    static RecyclerView rows(ProjectFragment list) {
        return list.getView().findViewById(R.id.recycler_view);
    }

    /** The row at position, laid out on a phone-sized screen. */
    static View row(ProjectFragment list, int position) {
        ViewTexts.texts(rows(list));
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The timeline's mediator, through which the clip strip, panels and dialogs act. */
    static IProjectEditorMediatorView mediator(ProjectEditorActivity screen) throws Exception {
        Field helper = ProjectEditorFragment.class.getDeclaredField("mUiHelper");
        helper.setAccessible(true);
        return (IProjectEditorMediatorView) helper.get(screen.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Presses the dialog's primary button. */
    static void confirm(FragmentManager manager, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
