package com.melsatra.insta360.editor.smart;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.smart.choose.SmartTemplateChooseFileActivity;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.editor.smart.choose.data.AIQualityData;
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo;
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate;
import com.melsatra.insta360.editor.smart.choose.data.SmartDataExtKt;
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData;
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy;
import com.melsatra.insta360.editor.smart.choose.presenter.SmartFillInContentsPresenter;
import com.melsatra.insta360.editor.smart.choose.presenter.SmartTrimEditorPresenter;
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimItemView;
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimPlayerView;
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimProgressBar;
import com.melsatra.insta360.editor.function.base.view.ILoadingView;
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a smart template's slots take works: the AI fill (flash cut) on the choose screen, each slot's length and order,
 * too few or too short works; the slots filled by hand (photo and video slots, refills, the next empty slot); which
 * album works a slot accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class SmartTemplateRulesTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static int sRun; // works' state is kept by name for the whole run: each test names its own works

    private IEditorApi mApi;
    private File mPhone;
    private ActivityController<SmartTemplateChooseFileActivity> mChoose;

    @Before
    public void setUp() throws Exception {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true; // as the splash screen does
        mApi = new EditorApiImpl(EditorTestDependency.create()); // AI editing on
        mPhone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(mPhone);
        sRun++;
    }

    @After
    public void tearDown() {
        if (mChoose != null) mChoose.pause().stop().destroy(); // its gallery stops listening to album loads
    }

    /** A work's file name of this test: stem (type, date, time) and extension. */
    private static String n(String stem, String ext) {
        return stem + "_00_" + String.format("%03d", sRun) + "." + ext;
    }

    /** A template file as the server serves it: one slot per length (ms), back to back; a slot's extra config, if any. */
    private static String template(long[] slotMs, JSONObject... configs) {
        JSONArray media = new JSONArray();
        long start = 0;
        for (int i = 0; i < slotMs.length; i++) {
            JSONObject slot = new JSONObject();
            slot.put("startTimeInMS", start);
            slot.put("endTimeInMS", start += slotMs[i]);
            if (i < configs.length && configs[i] != null) slot.put("config", configs[i]);
            media.add(slot);
        }
        JSONObject params = new JSONObject();
        for (String key : new String[]{"detector_thresh", "match_coef", "pov_thresh", "quality_coef", "scarace_coef", "scene_classifier_thresh"}) {
            params.put(key, 0.5);
        }
        JSONObject template = new JSONObject();
        template.put("version", "1.0");
        template.put("cropType", "16x9");
        template.put("mediaArray", media);
        template.put("composeRuleArray", new JSONArray());
        template.put("config_params", params);
        return template.toJSONString();
    }

    /** A flat album video of durationMs, 1920x1080. */
    private File video(String name, long durationMs) throws Exception {
        return TestAlbums.video(new File(mPhone, name), 1920, 1080, durationMs);
    }

    private static IWork work(String name) {
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream()
                .filter(w -> w.getName().equals(name)).findFirst().get();
    }

    /** The album listed, its videos identified as the main screen does. */
    private void identifyAlbum() {
        TestAlbums.refresh();
        mApi.identifyIfNeed(AiMgr.INSTANCE.getCurGalleryList(), "phone");
        TestAlbums.runUntil("identified", () -> AiMgr.INSTANCE.getIdentifyTask() == null && AiMgr.INSTANCE.getExplodeTask() == null);
    }

    /** The choose screen of template json, "flash cut" tapped and its notice confirmed. */
    private SmartTemplateChooseFileActivity flashCut(String json) {
        Intent intent = new Intent().putExtra("key_template_json", json).putExtra("key_template_server_json", json);
        mChoose = Robolectric.buildActivity(SmartTemplateChooseFileActivity.class, intent).setup();
        SmartTemplateChooseFileActivity choose = mChoose.get();
        choose.findViewById(R.id.editor_tv_smart).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) choose.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("AlertDialog");
        notice.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        return choose;
    }

    /** The texts of the screen's toast, once one shows. */
    private static List<String> toast(FrameworksActivity activity) throws Exception {
        Field field = FrameworksActivity.class.getDeclaredField("mToastPopupWindow");
        field.setAccessible(true);
        TestAlbums.runUntil("toast shown", () -> {
            try {
                return field.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return ViewTexts.texts(((PopupWindow) field.get(activity)).getContentView());
    }

    // ---- the AI fill (flash cut)

    /** Two slots of 2 s and 3 s: each takes one identified video, oldest first, cut to the slot's length. */
    @Test
    public void flashCutCutsEachWorkToItsSlotInShootingOrder() throws Exception {
        video(n("VID_20240102_030402", "mp4"), 5000);
        video(n("VID_20240102_030401", "mp4"), 5000);
        identifyAlbum();

        SmartTemplateChooseFileActivity choose = flashCut(template(new long[]{2000, 3000}));
        View confirm = choose.findViewById(R.id.smart_choose_confirm_iv);
        TestAlbums.runUntil("slots filled", confirm::isEnabled);
        confirm.performClick();
        final Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(choose).getNextStartedActivity()) != null);

        ProjectData project = ProjectRepository.INSTANCE.query(editor[0].getLongExtra("data_editor", -1));
        List<ProjectNodeData> nodes = project.getProjectNodeDataList();
        assertEquals(2, nodes.size());
        assertEquals(n("VID_20240102_030401", "mp4"), nodes.get(0).getIWork().getName());
        assertEquals(n("VID_20240102_030402", "mp4"), nodes.get(1).getIWork().getName());
        assertEquals(2000, nodes.get(0).getDuration());
        assertEquals(3000, nodes.get(1).getDuration());
        assertEquals(2000, nodes.get(0).getPlaySaveData().getTrimEnd() - nodes.get(0).getPlaySaveData().getTrimStart());
        assertEquals(3000, nodes.get(1).getPlaySaveData().getTrimEnd() - nodes.get(1).getPlaySaveData().getTrimStart());
    }

    /** Three slots, two identified videos: no slot is filled, and the screen says the album does not meet the template. */
    @Test
    public void tooFewIdentifiedWorksFillNoSlot() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        video(n("VID_20240102_030402", "mp4"), 5000);
        identifyAlbum();

        SmartTemplateChooseFileActivity choose = flashCut(template(new long[]{1000, 1000, 1000}));
        assertTrue(toast(choose).contains(choose.getString(R.string.all_identify_not_meet)));
        ShadowLooper.idleMainLooper();
        assertFalse(choose.findViewById(R.id.smart_choose_confirm_iv).isEnabled());
    }

    /** A 5 s slot and two 5 s videos: a work must run longer than its slot, so the template is not filled. */
    @Test
    public void aWorkNoLongerThanItsSlotIsLeftOut() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        video(n("VID_20240102_030402", "mp4"), 5000);
        identifyAlbum();

        SmartTemplateChooseFileActivity choose = flashCut(template(new long[]{2000, 5000}));
        assertTrue(toast(choose).contains(choose.getString(R.string.all_identify_not_meet)));
        ShadowLooper.idleMainLooper();
        assertFalse(choose.findViewById(R.id.smart_choose_confirm_iv).isEnabled());
    }

    /** Closing the choose screen after a flash cut shuts down its flash cut thread, so nothing queued runs on the editor it released. */
    @Test
    public void closingTheScreenShutsDownItsFlashCutThread() throws Exception {
        SmartTemplateChooseFileActivity choose = flashCut(template(new long[]{2000}));
        Object ai = field(field(choose.getSupportFragmentManager().getFragments().get(0), "mIMediatorView"), "aiViewImpl");
        ExecutorService pool = (ExecutorService) field(((kotlin.Lazy<?>) field(ai, "executors$delegate")).getValue(), "executor");
        mChoose.pause().stop().destroy();
        mChoose = null;
        assertTrue(pool.isShutdown());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // ---- slots filled by hand (a gallery item tapped into the selected slot)

    private static MediaTemplate parse(String json) {
        return new Gson().fromJson(json, MediaTemplate.class);
    }

    private static ProjectNodeData fill(ProjectNodeDataProxy slot, IWork work) {
        return SmartDataExtKt.genProjectNodeData(slot, new SmartGalleryItemData(work));
    }

    /** A photo slot and a video slot each play the slot's length: both trims are cut to it. */
    @Test
    public void photoAndVideoSlotsTakeTheSlotLength() throws Exception {
        TestAlbums.photo(mPhone, n("IMG_20240102_030401", "jpg"));
        video(n("VID_20240102_030402", "mp4"), 5000);
        TestAlbums.refresh();
        ProjectDataProxy project = new ProjectDataProxy(parse(template(new long[]{2000, 3000})));
        List<ProjectNodeDataProxy> slots = project.getProjectNodeDataProxyList();
        assertNull(project.getMergeProjectData()); // nothing filled yet

        ProjectNodeData photo = fill(slots.get(0), work(n("IMG_20240102_030401", "jpg")));
        project.updateContent(0, photo, new ArrayList<>());
        project.updateContent(1, fill(slots.get(1), work(n("VID_20240102_030402", "mp4"))), new ArrayList<>());

        List<ProjectNodeData> nodes = project.getMergeProjectData().getProjectNodeDataList();
        assertEquals(2000, nodes.get(0).getDuration());
        assertEquals(2000, nodes.get(0).getPlaySaveData().getTrimEnd() - nodes.get(0).getPlaySaveData().getTrimStart());
        assertEquals(3000, nodes.get(1).getDuration());
        assertEquals(3000, nodes.get(1).getPlaySaveData().getTrimEnd() - nodes.get(1).getPlaySaveData().getTrimStart());
        assertEquals(16, project.getMergeProjectData().getScreenRatio()[0]); // the template's 16x9, width first
        assertEquals(9, project.getMergeProjectData().getScreenRatio()[1]);
    }

    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> view) { // a view that shows nothing and answers zero
        return (T) Proxy.newProxyInstance(view.getClassLoader(), new Class[]{view}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == long.class) return 0L;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return type == double.class ? 0d : null;
        });
    }

    /** A filled slot's trim editor: the whole clip to choose from, a window of the slot's length saved, the music from where the slot sits; a photo shows for its slot's length. */
    @Test
    public void theTrimEditorKeepsAWindowOfTheSlotLength() throws Exception {
        TestAlbums.photo(mPhone, n("IMG_20240102_030401", "jpg"));
        video(n("VID_20240102_030402", "mp4"), 5000);
        TestAlbums.refresh();
        ProjectDataProxy project = new ProjectDataProxy(parse(template(new long[]{2000, 3000})));
        List<ProjectNodeDataProxy> slots = project.getProjectNodeDataProxyList();
        project.updateContent(0, fill(slots.get(0), work(n("IMG_20240102_030401", "jpg"))), new ArrayList<>());
        project.updateContent(1, fill(slots.get(1), work(n("VID_20240102_030402", "mp4"))), new ArrayList<>());
        SmartTrimEditorPresenter trim = new SmartTrimEditorPresenter(quiet(ISmartTrimItemView.class), quiet(ISmartTrimProgressBar.class),
                quiet(ISmartTrimPlayerView.class), quiet(ILoadingView.class));

        trim.setData(project, slots.get(1));
        assertEquals(5000, trim.getVideoParams().getTrimEnd());
        assertEquals(2000, trim.getBgmOffset());
        ProjectNodeData saved = trim.getSaveProjectNodeData();
        assertEquals(3000, saved.getPlaySaveData().getTrimEnd() - saved.getPlaySaveData().getTrimStart());
        assertEquals("", saved.getPlaySaveData().getBgmUrl()); // the preview's music is not kept

        trim.setData(project, slots.get(0));
        assertEquals(2000, trim.getVideoParams().getTrimEnd());
    }

    /** Filling goes on at the first empty slot; the same work again changes nothing, another work replaces it; done once every slot is filled. */
    @Test
    public void slotsFillInOrderAndRefillOnlyForAnotherWork() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        video(n("VID_20240102_030402", "mp4"), 5000);
        TestAlbums.refresh();
        SmartFillInContentsPresenter presenter = new SmartFillInContentsPresenter();
        presenter.updateMediaTemplate(parse(template(new long[]{2000, 2000})));
        List<ProjectNodeDataProxy> slots = presenter.getProjectNodeDataProxyList();
        IWork first = work(n("VID_20240102_030401", "mp4"));
        IWork second = work(n("VID_20240102_030402", "mp4"));

        assertTrue(presenter.update(0, fill(slots.get(0), first), new ArrayList<>()));
        assertEquals(1, presenter.getPositionContentIsEmpty());
        assertFalse(presenter.contentIsNotEmpty());
        assertFalse(presenter.update(0, fill(slots.get(0), first), new ArrayList<>())); // same work, same trim
        assertTrue(presenter.update(0, fill(slots.get(0), second), new ArrayList<>()));
        assertEquals(second.getName(), slots.get(0).getProjectNodeData().getIWork().getName());
        assertFalse(presenter.update(2, fill(slots.get(1), first), new ArrayList<>())); // no such slot

        assertTrue(presenter.update(1, fill(slots.get(1), first), new ArrayList<>()));
        assertEquals(-1, presenter.getPositionContentIsEmpty());
        assertTrue(presenter.contentIsNotEmpty());
    }

    /** A slot takes a video at least as long as itself, any photo, and no time-lapse video where the template slows down. */
    @Test
    public void aSlotTakesLongEnoughVideosAndNoTimeLapseWhereItSlowsDown() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        TestAlbums.photo(mPhone, n("IMG_20240102_030402", "jpg"));
        TestAlbums.vr360Video(mPhone, n("VID_20240102_030403", "insv"), 8000, SubMediaType.VIDEO_TIMELAPSE.getValue());
        TestAlbums.refresh();
        JSONObject slowDown = JSONObject.parseObject("{\"timeScaleArray\":[{\"factor\":2,\"startTimeInMS\":0,\"endTimeInMS\":1000}]}");
        List<ProjectNodeDataProxy> slots = new ProjectDataProxy(parse(template(new long[]{2000, 6000, 2000}, null, null, slowDown)))
                .getProjectNodeDataProxyList();
        GalleryEditInfo[] takes = new GalleryEditInfo[3];
        for (int i = 0; i < 3; i++) takes[i] = new GalleryEditInfo(slots.get(i).getOriginalDuration(), slots.get(i).hasSlowDownSpeed());

        SmartGalleryItemData flat = new SmartGalleryItemData(work(n("VID_20240102_030401", "mp4")));
        SmartGalleryItemData photo = new SmartGalleryItemData(work(n("IMG_20240102_030402", "jpg")));
        SmartGalleryItemData timeLapse = new SmartGalleryItemData(work(n("VID_20240102_030403", "insv")));
        assertTrue(flat.isItemEnable(takes[0]));
        assertFalse(flat.isItemEnable(takes[1])); // 5 s into 6 s
        assertTrue(photo.isItemEnable(takes[1]));
        assertTrue(timeLapse.isItemEnable(takes[0]));
        assertFalse(timeLapse.isItemEnable(takes[2]));
        assertTrue(flat.isItemEnable(takes[2]));
    }

    /** A quality item (no snippets) of a video still gives its media params and thumbnail, from the saved trim. */
    @Test
    public void aQualityItemWithoutSnippetsGivesItsMediaParams() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        TestAlbums.refresh();
        AIQualityData quality = new AIQualityData(work(n("VID_20240102_030401", "mp4")));

        IVideoParams params = (IVideoParams) quality.getMediaParams();
        assertEquals(quality.getDefUsefulPlayerSaveData().getTrimStart(), params.getTrimStart());
        assertEquals(256, quality.getExportParams().getWidth());
    }
}
