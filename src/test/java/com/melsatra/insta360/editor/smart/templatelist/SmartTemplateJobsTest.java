package com.melsatra.insta360.editor.smart.templatelist;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.gallery.GalleryFragment;
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.single.GoPlayerJobsTest;
import com.melsatra.insta360.editor.smart.EditorTestDependency;
import com.melsatra.insta360.editor.smart.choose.SmartTemplateChooseFileActivity;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData;
import com.melsatra.insta360.editor.smart.module.TemplateCategoryListWrapper;
import com.melsatra.insta360.editor.smart.module.TemplateData;
import com.melsatra.insta360.editor.smart.presenter.SmartTemplateListItemPresenter;
import com.melsatra.insta360.editor.smart.presenter.SmartTemplateListPresenter;
import com.melsatra.insta360.editor.smart.preview.SmartTemplatePreviewActivity;
import com.melsatra.insta360.editor.smart.preview.SmartTemplatePreviewFragment;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView;
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360go.StartApp;
import com.melsatra.server.WebServer;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart templates from the Creative tab: the server's categories, one page each; a template previewed, used, filled from the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class SmartTemplateJobsTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private IEditorApi mApi;
    private FrameworksActivity mHost;
    private Fragment mList;
    private ActivityController<SmartTemplateChooseFileActivity> mFill;

    @Before
    public void setUp() {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true; // as the splash screen does
        mApi = new EditorApiImpl(EditorTestDependency.create()); // AI editing on
    }

    /** The template list as the Creative tab's first page hosts it; returns its first page's rows, listed. */
    private RecyclerView firstPage() {
        Fragment fragment = mList = mApi.getSmartTemplateListFragment();
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> !ViewTexts.texts(fragment.requireView()).isEmpty() && fragment.getChildFragmentManager().getFragments().size() == 2);
        RecyclerView rows = fragment.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.template_list_contents_rv);
        await(() -> ViewTexts.texts(rows).contains("Road trip"));
        return rows;
    }

    /** The first template tapped, then "use template" on its preview; returns the screen that preview opened. */
    private Intent useFirstTemplate(SmartTemplatePreviewActivity[] preview) {
        return useTemplate(preview, false, firstPage(), 0);
    }

    /** The template at [position] of [rows] tapped, then "use" on its preview; with [browse], the next template and then the previous one are shown before "use". */
    private Intent useTemplate(SmartTemplatePreviewActivity[] preview, boolean browse, RecyclerView rows, int position) {
        TestAlbums.bindDownloader(); // the template file and its music are downloaded
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(SmartTemplatePreviewActivity.class.getName(), intent.getComponent().getClassName());
        preview[0] = Robolectric.buildActivity(SmartTemplatePreviewActivity.class, intent).setup().get();
        if (browse) { // the category's next template, then back to the first, by the arrows at the picture's sides
            TextView name = preview[0].findViewById(R.id.template_preview_name_tv);
            TestAlbums.runUntil("first previewed", () -> preview[0].findViewById(R.id.template_next_material_iv).isShown());
            ViewTexts.tap(preview[0].findViewById(R.id.template_next_material_iv));
            TestAlbums.runUntil("next previewed", () -> "Beach day".equals(name.getText().toString()) && preview[0].findViewById(R.id.template_pre_material_iv).isShown());
            ViewTexts.tap(preview[0].findViewById(R.id.template_pre_material_iv));
            TestAlbums.runUntil("previous previewed", () -> "Road trip".equals(name.getText().toString()));
            // its demo video plays in the picture: pause and play again, mute, each from the row under it
            ShadowMediaPlayer[] player = {null};
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // the downloaded demo file plays 5 s
            ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
            TextureView picture = preview[0].findViewById(R.id.template_preview_texture_view);
            picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), picture.getWidth(), picture.getHeight()); // as a phone's GPU gives the picture its surface (software drawing gives none)
            ImageView play = preview[0].findViewById(R.id.template_preview_play_or_pause_iv), volume = preview[0].findViewById(R.id.template_preview_music_volume_iv);
            TestAlbums.runUntil("demo playing", () -> player[0].isReallyPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.editor_text_pause);
            ViewTexts.tap(play);
            assertTrue(!player[0].isReallyPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.editor_text_play);
            ViewTexts.tap(play);
            assertTrue(player[0].isReallyPlaying() && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.editor_text_pause);
            ViewTexts.tap(volume);
            assertTrue(player[0].getLeftVolume() == 0f && shadowOf(volume.getDrawable()).getCreatedFromResId() == R.drawable.editor_template_preview_volume_mute);
        }
        ViewTexts.tap(preview[0].findViewById(R.id.template_preview_use_btn));
        final Intent[] next = {null};
        TestAlbums.runUntil("template fetched", () -> next[0] != null || (next[0] = shadowOf(preview[0]).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void browseByCategory() {
        RecyclerView rows = firstPage();
        View root = mHost.findViewById(android.R.id.content);
        assertTrue(ViewTexts.texts(root).contains("Travel"));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.template_category_rv)).getAdapter().getItemCount());
        assertEquals(2, ((ViewPager) root.findViewById(R.id.template_list_vp)).getAdapter().getCount());
        await(() -> rows.getAdapter().getItemCount() == 3); // the category's two templates, then the "no more" row
    }

    /** As laid out on the screen: the category row and below it the chosen category's templates; another category chosen, a tap on its template opens its preview, whose back closes it. */
    @Test
    public void chooseACategoryThenATemplateOnScreen() {
        RecyclerView travel = firstPage();
        RecyclerView categories = mHost.findViewById(R.id.template_category_rv);
        ViewPager pages = mHost.findViewById(R.id.template_list_vp);
        Rect shown = new Rect();
        TestAlbums.runUntil("categories and Travel's templates shown", () -> categories.getChildCount() == 2 && categories.getChildAt(1).getGlobalVisibleRect(shown)
                && travel.getChildCount() > 0 && travel.getChildAt(0).getGlobalVisibleRect(shown) && shown.height() == travel.getChildAt(0).getHeight());
        categories.getChildAt(1).performClick(); // "Sport"
        TestAlbums.runUntil("Sport chosen", () -> pages.getCurrentItem() == 1);
        RecyclerView sport = mList.getChildFragmentManager().getFragments().get(1).requireView().findViewById(R.id.template_list_contents_rv);
        TestAlbums.runUntil("Sport's templates listed", () -> sport.getChildCount() > 0);
        View jump = sport.getChildAt(0);
        assertEquals("Jump", ((TextView) jump.findViewById(R.id.template_item_content_name_tv)).getText().toString());
        jump.performClick();
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(SmartTemplatePreviewActivity.class.getName(), intent.getComponent().getClassName());
        SmartTemplatePreviewActivity preview = Robolectric.buildActivity(SmartTemplatePreviewActivity.class, intent).setup().get();
        ViewTexts.tap(preview.findViewById(R.id.template_preview_back_iv));
        assertTrue(preview.isFinishing());
    }

    /** Next and previous material browse the category's templates; its demo plays, pauses and mutes; "use" opens the album fill with the template's two slots (its arrow art decoded for real: NATIVE graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewATemplateThenUseIt() {
        SmartTemplatePreviewActivity[] preview = {null};
        Intent choose = useTemplate(preview, true, firstPage(), 0);
        assertTrue(ViewTexts.texts(preview[0].findViewById(android.R.id.content)).contains("Road trip"));
        for (int id : new int[]{R.id.template_preview_back_iv, R.id.template_preview_texture_view, R.id.template_preview_name_tv}) {
            View shown = preview[0].findViewById(id);
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        assertEquals(SmartTemplateChooseFileActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(preview[0].isFinishing());
        SmartTemplateChooseFileActivity fill = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, choose).setup().get();
        assertEquals(2, ((RecyclerView) fill.findViewById(R.id.fill_in_contents_rv)).getAdapter().getItemCount());
    }

    /** The preview screen recreated (as after a rotation) holds its one preview of the template, not a second on top. */
    @Test
    public void previewRecreatedKeepsOnePreview() {
        firstPage().findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<SmartTemplatePreviewActivity> preview = Robolectric.buildActivity(SmartTemplatePreviewActivity.class, shadowOf(mHost).getNextStartedActivity()).setup();
        preview.recreate();
        assertEquals(1, preview.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SmartTemplatePreviewFragment).count());
    }

    /** A category paged one template a page: its second page fails once, and the next "load more" asks that page again, so its template is listed. */
    @Test
    public void failedPageLoadsAgainOnLoadMore() throws Exception {
        Field field = WebServer.class.getDeclaredField("sRoutes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, WebServer.Route> routes = (Map<String, WebServer.Route>) field.get(null);
        String key = "GET /app/encrypt/project/template/getItems";
        WebServer.Route items = routes.get(key);
        boolean[] failed = {false};
        WebServer.route("GET", "/app/encrypt/project/template/getItems", request -> {
            if ("99".equals(request.param("category_id"))) { // Travel's templates, one a page
                if ("2".equals(request.param("page_number")) && !failed[0]) {
                    failed[0] = true;
                    throw new WebServer.Refusal(500, "busy", null);
                }
                request.params.put("category_id", "11");
                request.params.put("page_size", "1");
            }
            return items.handle(request);
        });
        try {
            SmartTemplateListItemPresenter presenter = new SmartTemplateListItemPresenter();
            presenter.setCategoryId(99);
            presenter.loadTemplateDataListFromNet();
            await(() -> !presenter.isLoading());
            presenter.loadMore();
            await(() -> !presenter.isLoading());
            assertTrue(failed[0]);
            presenter.loadMore();
            await(() -> !presenter.isLoading());
            assertEquals(Arrays.asList("Road trip", "Beach day"), presenter.getTemplateListLiveData().getValue().getTemplateDataList().stream()
                    .map(TemplateData::getName).collect(Collectors.toList()));
        } finally {
            WebServer.route("GET", "/app/encrypt/project/template/getItems", items);
        }
    }

    /** A category list answered with code 0 and no data is a success with no categories, not a failure. */
    @Test
    public void categoriesAnsweredWithoutDataAreASuccess() throws Exception {
        Field field = WebServer.class.getDeclaredField("sFiles");
        field.setAccessible(true);
        WebServer.file("/app/project/template/listCategories", "{\"code\":0,\"message\":\"\"}".getBytes());
        try {
            SmartTemplateListPresenter presenter = new SmartTemplateListPresenter();
            List<TemplateCategoryListWrapper> shown = new ArrayList<>();
            presenter.getTemplateCategoryWrapperLiveData().observeForever(shown::add);
            presenter.loadTemplateCategoryList();
            await(() -> shown.size() == 2); // the cached list, then the server's
            assertEquals(0, shown.get(1).getCode());
            assertTrue(shown.get(1).getTemplateCategoryList().isEmpty());
        } finally {
            ((Map<?, ?>) field.get(null)).remove("/app/project/template/listCategories");
        }
    }

    private static int sRun; // works are kept by file name for the whole run (a same-named file is an earlier test's work, in its deleted folder): each test names its own works

    private boolean mPhoto; // the album's first work is a photo

    /** Two videos in the phone album (with mPhoto, a photo and a video). */
    private void twoVideos() throws Exception {
        File phone = mFolder.newFolder("DCIM");
        sRun++;
        if (mPhoto) TestAlbums.photo(phone, "IMG_20240102_030409_00_" + String.format("%03d", sRun) + ".jpg");
        for (int i = mPhoto ? 2 : 1; i <= 2; i++) {
            File video = new File(phone, "VID_20240102_03040" + i + "_00_" + String.format("%03d", sRun) + ".mp4");
            Files.write(video.toPath(), new byte[4096]);
            GoPlayerJobsTest.video(video.getPath());
        }
        TestAlbums.usePhoneFolder(phone);
        TestAlbums.refresh();
    }

    /** The fill screen shows the template's slot strip, the album's works (each video's length readable on its cell), Flash cut, Preview and confirm; the gallery's type tabs read All, Photos, Videos, Starred and a tap on Photos switches the gallery to the album's photos (none: it holds two videos). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fillScreenShowsSlotsAlbumAndButtons() throws Exception {
        SmartTemplateChooseFileActivity choose = fillScreen();
        GalleryFragment gallery = gallery(choose);
        RecyclerView works = works(choose);
        RecyclerView slots = choose.findViewById(R.id.fill_in_contents_rv);
        assertEquals(2, slots.getChildCount());
        for (View shown : new View[]{slots.getChildAt(0), slots.getChildAt(1), works, choose.findViewById(R.id.editor_tv_smart), choose.findViewById(R.id.smart_choose_confirm_iv)}) {
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        assertEquals("Preview", ((TextView) choose.findViewById(R.id.fill_in_contents_tail)).getText().toString());
        StartApp.Host.capture(choose, "SmartTemplateFill");
        for (SmartGalleryItemData work : album(choose)) if (work.getIWork() != null) ViewTexts.assertReadable(cell(choose, work).findViewById(R.id.gallery_item_duration_tv)); // a video's "00:05"
        ViewTexts.assertReadable(slots.getChildAt(0).findViewById(R.id.duration_tv)); // the slot's "2.00s"
        ViewTexts.assertReadable(choose.findViewById(R.id.editor_tv_smart)); // "Flash cut" on its button
        com.google.android.material.tabs.TabLayout types = choose.findViewById(R.id.project_gallery_single_tab);
        Fragment all = gallery.getCurPartFragment();
        ViewTexts.tap(types.getTabAt(1).view); // Photos: the album holds two videos and no photo
        TestAlbums.runUntil("Photos shown", () -> gallery.getCurItem().getSecond() == 1 && gallery.getCurPartFragment() != all);
        RecyclerView photos = gallery.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        assertEquals(0, ((GoGalleryPartAdapter) photos.getAdapter()).getData().stream().filter(d -> d.getIWork() != null).count());
        assertEquals(java.util.Arrays.asList("All", "Photos", "Videos", "Starred"), ViewTexts.texts(types)); // last: texts() lays the row out anew
    }

    /** The fill screen's gallery. */
    private static GalleryFragment gallery(SmartTemplateChooseFileActivity choose) {
        return (GalleryFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.gallery_container);
    }

    /** The fill screen's album list of works. */
    private static RecyclerView works(SmartTemplateChooseFileActivity choose) {
        return gallery(choose).getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
    }

    /** The first template's fill screen, once its gallery lists the album's two videos. */
    private SmartTemplateChooseFileActivity fillScreen() throws Exception {
        twoVideos();
        return fillScreen(useFirstTemplate(new SmartTemplatePreviewActivity[1]));
    }

    /** The fill screen [intent] starts, once its gallery lists the album's two videos. */
    private SmartTemplateChooseFileActivity fillScreen(Intent intent) {
        mFill = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, intent).setup();
        SmartTemplateChooseFileActivity choose = mFill.get();
        RecyclerView works = works(choose);
        await(() -> ((GoGalleryPartAdapter) works.getAdapter()).getData().stream().filter(d -> d.getIWork() != null).count() == 2);
        ShadowLooper.idleMainLooper();
        return choose;
    }

    /** The project editor's start, once the screen asked for it. */
    private static Intent editorOpened(SmartTemplateChooseFileActivity choose) {
        final Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(choose).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        return editor[0];
    }

    /** The album's works in the gallery's order. */
    private static List<SmartGalleryItemData> album(SmartTemplateChooseFileActivity choose) {
        return ((GoGalleryPartAdapter) works(choose).getAdapter()).getData();
    }

    /** The gallery's cell that shows [work]. */
    private static View cell(SmartTemplateChooseFileActivity choose, SmartGalleryItemData work) {
        return works(choose).findViewHolderForAdapterPosition(album(choose).indexOf(work)).itemView;
    }

    /** The first template's fill screen, whose two slots are filled by the album's two videos tapped at their place, each once the one before is in its slot (a fill's loading covers the screen till then). */
    private SmartTemplateChooseFileActivity fillBothSlots() throws Exception {
        SmartTemplateChooseFileActivity choose = fillScreen();
        for (SmartGalleryItemData work : album(choose)) { // the slot selected, then the next empty one
            String slot = String.valueOf(album(choose).indexOf(work) + 1);
            ViewTexts.tap(cell(choose, work));
            TestAlbums.runUntil("work in slot " + slot, () -> slot.equals(((TextView) cell(choose, work).findViewById(R.id.gallery_item_sort_num)).getText().toString())); // each fill is animated
        }
        return choose;
    }

    /** The part [tag] shown over the fill screen, once a tap opened it; null when it closed. */
    private static View part(SmartTemplateChooseFileActivity choose, String tag, boolean shown) {
        Fragment fill = choose.getSupportFragmentManager().getFragments().get(0);
        TestAlbums.runUntil(tag + (shown ? " shown" : " closed"), () -> (fill.getChildFragmentManager().findFragmentByTag(tag) != null) == shown);
        return shown ? fill.getChildFragmentManager().findFragmentByTag(tag).requireView() : null;
    }

    /**
     * A photo and a video tapped at their place in the gallery fill the template's two 2 s slots; a filled slot opens its trim part (player, bar, lock,
     * aspect for the whole project, confirm; a tap above it closes it, cancel also empties the slot); Preview plays 4 s; confirm opens the
     * project editor with each clip 2.00s and the total 00:04.
     */
    @Test
    public void fillSlotsByTapsThenOpenAsProject() throws Exception {
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder()); // the view-mode tables, as the splash screen copies them
        mPhoto = true;
        SmartTemplateChooseFileActivity choose = fillBothSlots();
        List<SmartGalleryItemData> album = album(choose);
        assertEquals(Arrays.asList("1", "2"), numbers(choose)); // each work numbered by the slot it fills
        View confirm = choose.findViewById(R.id.smart_choose_confirm_iv);
        View slot = ((RecyclerView) choose.findViewById(R.id.fill_in_contents_rv)).findViewHolderForAdapterPosition(1).itemView;
        ViewTexts.tap(slot); // the filled slot chosen again: its trim part
        View trim = part(choose, "ITrimEditorPartViewImp", true);
        for (int id : new int[]{R.id.trim_player_view, R.id.trim_progress_container}) {
            View shown = trim.findViewById(id);
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_lock_iv));
        assertTrue(slot.findViewById(R.id.lock_iv).isShown());
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_lock_iv)); // unlocked again (the AI fill's lock list is kept for the app's life)
        assertFalse(slot.findViewById(R.id.lock_iv).isShown());
        SelectableWidget aspect = trim.findViewById(R.id.trim_editor_aspect);
        ViewTexts.tap(aspect); // 16:9 to 1:1
        assertEquals("1x1", aspect.getCurrent().bundle);
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_confirm_iv));
        part(choose, "ITrimEditorPartViewImp", false);
        ViewTexts.tap(slot);
        trim = part(choose, "ITrimEditorPartViewImp", true);
        assertEquals("1x1", ((SelectableWidget) trim.findViewById(R.id.trim_editor_aspect)).getCurrent().bundle); // kept in the project
        ViewTexts.tap(trim.findViewById(R.id.trim_parent_view)); // the dimmed screen above the part
        part(choose, "ITrimEditorPartViewImp", false);
        assertTrue(confirm.isEnabled());
        ViewTexts.tap(slot);
        ViewTexts.tap(part(choose, "ITrimEditorPartViewImp", true).findViewById(R.id.trim_editor_cancel_iv));
        part(choose, "ITrimEditorPartViewImp", false);
        assertFalse(confirm.isEnabled()); // the slot emptied
        ViewTexts.tap(cell(choose, album.get(1)));
        TestAlbums.runUntil("slot filled again", confirm::isEnabled);
        ViewTexts.tap(choose.findViewById(R.id.fill_in_contents_tail)); // Preview
        View preview = part(choose, "ITrimEditorPreviewViewImp", true);
        assertEquals(4000, ((ProjectPlayerView) preview.findViewById(R.id.trim_editor_preview_player)).getVideoTotalDuration()); // two 2 s slots
        ViewTexts.tap(preview.findViewById(R.id.trim_editor_preview_close));
        part(choose, "ITrimEditorPreviewViewImp", false);
        ViewTexts.tap(confirm);
        Intent opened = editorOpened(choose);
        assertEquals(album.stream().map(d -> d.getIWork().getName()).collect(Collectors.toList()), ProjectRepository.INSTANCE.query(opened
                .getLongExtra("data_editor", -1)).getProjectNodeDataList().stream().map(n -> n.getIWork().getName()).collect(Collectors.toList())); // the slots' two works, in order
        ProjectEditorActivity editor = ProjectTest.editorPlayed(opened).get();
        RecyclerView timeline = editor.findViewById(R.id.recycler_view);
        for (int i = 1; i <= 2; i++) assertEquals("2.00s", ((TextView) timeline.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.video_duration_tv)).getText().toString()); // after the header
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.total_duration_tv)).getText().toString());
    }

    /** The numbers on the gallery's works, in the list's order. */
    private static List<String> numbers(SmartTemplateChooseFileActivity choose) {
        RecyclerView works = works(choose);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < works.getChildCount(); i++) {
            numbers.add(((TextView) works.getChildAt(i).findViewById(R.id.gallery_item_sort_num)).getText().toString());
        }
        return numbers;
    }

    /** Template A's slots filled by taps and confirmed (A's screen closes, the project editor opens); back on Creative, template B's fill screen shows the album's works with no numbers, and its first pick is numbered 1. */
    @Test
    public void secondTemplateFillStartsWithoutNumbers() throws Exception {
        SmartTemplateChooseFileActivity first = fillBothSlots();
        TestAlbums.runUntil("works numbered", () -> numbers(first).contains("1"));
        ViewTexts.tap(first.findViewById(R.id.smart_choose_confirm_iv));
        editorOpened(first);
        assertTrue(first.isFinishing());
        mFill.pause().stop(); // left behind, not yet destroyed (as the start's walk leaves each screen): its gallery's works stay in the shared cache
        RecyclerView travel = mList.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.template_list_contents_rv);
        SmartTemplateChooseFileActivity second = fillScreen(useTemplate(new SmartTemplatePreviewActivity[1], false, travel, 1)); // "Beach day"
        assertEquals(Arrays.asList("", ""), numbers(second));
        ViewTexts.tap(works(second).getChildAt(1));
        TestAlbums.runUntil("first slot filled", () -> numbers(second).containsAll(Arrays.asList("", "1"))); // the picked work numbered 1, the other none
    }

    /** Both slots filled, "Preview" plays the project over the fill screen: close hides it; opened again, its finish opens the project editor. */
    @Test
    public void previewTheFilledTemplateThenFinish() throws Exception {
        SmartTemplateChooseFileActivity choose = fillBothSlots();
        View tail = choose.findViewById(R.id.fill_in_contents_tail);
        ViewTexts.tap(tail);
        View preview = part(choose, "ITrimEditorPreviewViewImp", true);
        View player = preview.findViewById(R.id.trim_editor_preview_player);
        assertTrue(player.isShown() && player.getWidth() > 0 && player.getHeight() > 0);
        ViewTexts.tap(preview.findViewById(R.id.trim_editor_preview_close));
        part(choose, "ITrimEditorPreviewViewImp", false);
        ((RecyclerView) choose.findViewById(R.id.fill_in_contents_rv)).scrollBy(1000, 0); // the slot strip swiped to its end, where Preview follows the last slot (the preview scrolls it to the clip playing)
        ViewTexts.tap(tail);
        ViewTexts.tap(part(choose, "ITrimEditorPreviewViewImp", true).findViewById(R.id.trim_editor_preview_finish));
        editorOpened(choose);
    }

    /** The preview open over the fill screen when the screen is recreated (as after a rotation): the screen comes back without it. */
    @Test
    public void previewOpenOnARecreatedFillScreenIsClosed() throws Exception {
        SmartTemplateChooseFileActivity choose = fillBothSlots();
        ViewTexts.tap(choose.findViewById(R.id.fill_in_contents_tail));
        part(choose, "ITrimEditorPreviewViewImp", true);
        mFill.recreate();
        part(mFill.get(), "ITrimEditorPreviewViewImp", false);
        mFill.get().finish(); // left finished, as the other tests leave their fill screens: a live one would answer the next test's gallery loads
    }

    /** A template file of blank space opens an empty fill screen: back closes it. */
    @Test
    public void backOnABlankTemplateClosesTheScreen() {
        Intent intent = new Intent().putExtra("key_template_json", " ").putExtra("key_template_server_json", " ");
        SmartTemplateChooseFileActivity choose = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, intent).setup().get();
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
    }

    /** Two identified album videos fill the template's two slots by AI; confirming saves the project and opens it. */
    @Test
    public void autoFillFromTheAlbumThenOpenAsProject() throws Exception {
        twoVideos();
        mApi.identifyIfNeed(AiMgr.INSTANCE.getCurGalleryList(), "phone");
        TestAlbums.runUntil("identified", () -> AiMgr.INSTANCE.getIdentifyTask() == null && AiMgr.INSTANCE.getExplodeTask() == null);

        Intent intent = useFirstTemplate(new SmartTemplatePreviewActivity[1]);
        SmartTemplateChooseFileActivity choose = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, intent).setup().get();
        View confirm = choose.findViewById(R.id.smart_choose_confirm_iv);
        ViewTexts.tap(choose.findViewById(R.id.editor_tv_smart)); // "flash cut": AI fill, after its notice
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("AlertDialog");
        notice.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        TestAlbums.runUntil("slots filled", confirm::isEnabled); // each fill is animated
        confirm.performClick();
        assertTrue(editorOpened(choose).getLongExtra("data_editor", -1) > 0); // the stored project's id
    }
}
