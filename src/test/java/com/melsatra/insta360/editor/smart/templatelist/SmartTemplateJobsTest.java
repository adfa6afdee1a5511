package com.melsatra.insta360.editor.smart.templatelist;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.gallery.GalleryFragment;
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter;
import com.melsatra.insta360.editor.single.GoPlayerJobsTest;
import com.melsatra.insta360.editor.smart.EditorTestDependency;
import com.melsatra.insta360.editor.smart.choose.SmartTemplateChooseFileActivity;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.editor.smart.preview.SmartTemplatePreviewActivity;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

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
        return useFirstTemplate(preview, false);
    }

    /** As above; with [browse], the next template and then the previous one are shown before "use". */
    private Intent useFirstTemplate(SmartTemplatePreviewActivity[] preview, boolean browse) {
        TestAlbums.bindDownloader(); // the template file and its music are downloaded
        firstPage().findViewHolderForAdapterPosition(0).itemView.performClick();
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

    /** As laid out on the screen: the category row and below it the chosen category's templates; another category chosen, a tap on its template opens its preview. */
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
    }

    /** Next and previous material browse the category's templates; "use" opens the album fill with the template's two slots (its arrow art decoded for real: NATIVE graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewATemplateThenUseIt() {
        SmartTemplatePreviewActivity[] preview = {null};
        Intent choose = useFirstTemplate(preview, true);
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

    private static int sRun; // works are kept by file name for the whole run (a same-named file is an earlier test's work, in its deleted folder): each test names its own works

    /** Two videos in the phone album. */
    private void twoVideos() throws Exception {
        File phone = mFolder.newFolder("DCIM");
        sRun++;
        for (int i = 1; i <= 2; i++) {
            File video = new File(phone, "VID_20240102_03040" + i + "_00_" + String.format("%03d", sRun) + ".mp4");
            Files.write(video.toPath(), new byte[4096]);
            GoPlayerJobsTest.video(video.getPath());
        }
        TestAlbums.usePhoneFolder(phone);
        TestAlbums.refresh();
    }

    /** The fill screen shows the template's slot strip, the album's works, Flash cut, Preview and confirm. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fillScreenShowsSlotsAlbumAndButtons() throws Exception {
        twoVideos();
        SmartTemplateChooseFileActivity choose = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, useFirstTemplate(new SmartTemplatePreviewActivity[1])).setup().get();
        GalleryFragment gallery = (GalleryFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.gallery_container);
        RecyclerView works = gallery.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        await(() -> ((GoGalleryPartAdapter) works.getAdapter()).getData().stream().filter(d -> d.getIWork() != null).count() == 2);
        ShadowLooper.idleMainLooper();
        RecyclerView slots = choose.findViewById(R.id.fill_in_contents_rv);
        assertEquals(2, slots.getChildCount());
        for (View shown : new View[]{slots.getChildAt(0), slots.getChildAt(1), works, choose.findViewById(R.id.editor_tv_smart), choose.findViewById(R.id.smart_choose_confirm_iv)}) {
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        assertEquals("Preview", ((TextView) choose.findViewById(R.id.fill_in_contents_tail)).getText().toString());
        StartApp.Host.capture(choose, "SmartTemplateFill");
    }

    /** Works tapped at their place in the gallery fill the template's two slots; a filled slot opens its trim part (lock, confirm); confirm opens the project editor. */
    @Test
    public void fillSlotsByTapsThenOpenAsProject() throws Exception {
        twoVideos();
        SmartTemplateChooseFileActivity choose = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, useFirstTemplate(new SmartTemplatePreviewActivity[1])).setup().get();
        GalleryFragment gallery = (GalleryFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.gallery_container);
        RecyclerView works = gallery.getCurPartFragment().getView().findViewById(R.id.gallery_recycler_view);
        await(() -> ((GoGalleryPartAdapter) works.getAdapter()).getData().stream().filter(d -> d.getIWork() != null).count() == 2);
        ShadowLooper.idleMainLooper();
        View confirm = choose.findViewById(R.id.smart_choose_confirm_iv);
        for (int i = 0; i < 2; i++) {
            ViewTexts.tap(works.getChildAt(i)); // the slot selected, then the next empty one
        }
        TestAlbums.runUntil("slots filled", confirm::isEnabled); // each fill is animated
        View slot = ((RecyclerView) choose.findViewById(R.id.fill_in_contents_rv)).findViewHolderForAdapterPosition(1).itemView;
        ViewTexts.tap(slot); // the filled slot chosen again: its trim part
        Fragment fill = choose.getSupportFragmentManager().getFragments().get(0);
        TestAlbums.runUntil("trim part shown", () -> fill.getChildFragmentManager().findFragmentByTag("ITrimEditorPartViewImp") != null);
        View trim = fill.getChildFragmentManager().findFragmentByTag("ITrimEditorPartViewImp").requireView();
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_lock_iv));
        assertTrue(slot.findViewById(R.id.lock_iv).isShown());
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_lock_iv)); // unlocked again (the AI fill's lock list is kept for the app's life)
        assertFalse(slot.findViewById(R.id.lock_iv).isShown());
        ViewTexts.tap(trim.findViewById(R.id.trim_editor_confirm_iv));
        TestAlbums.runUntil("trim part closed", () -> fill.getChildFragmentManager().findFragmentByTag("ITrimEditorPartViewImp") == null);
        ViewTexts.tap(confirm);
        final Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(choose).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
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
        choose.findViewById(R.id.editor_tv_smart).performClick(); // "flash cut": AI fill, after its notice
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("AlertDialog");
        notice.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        TestAlbums.runUntil("slots filled", confirm::isEnabled); // each fill is animated
        confirm.performClick();
        final Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(choose).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        assertTrue(editor[0].getLongExtra("data_editor", -1) > 0); // the stored project's id
    }
}
