package com.melsatra.insta360.editor.smart.choose.ai;

import android.util.Range;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melsatra.arvbmg.aieditor.MatchInfo;
import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.abseditor.Section;
import com.melsatra.insta360.editor.dagtask.task.AbsStep;
import com.melsatra.insta360.editor.smart.EditorTestDependency;
import com.melsatra.insta360.editor.smart.choose.ai.filter.AIFilterDataKt;
import com.melsatra.insta360.editor.smart.choose.ai.filter.TimeFilterType;
import com.melsatra.insta360.editor.smart.choose.ai.identify.AIExplodeTask;
import com.melsatra.insta360.editor.smart.choose.ai.identify.AIIdentifyTask;
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository;
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate;
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.DirAutoDetectStep;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Which works AI identify takes and how: the four camera views only for 360 works with an offset that are not bullet
 * time, identified again until complete or when the AI version changed; explode for those same works until exploded;
 * then how the identified results are picked: per template slot by its length, and by the time filter's days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class AiRulesTest {

    private static int sRun; // works' state is kept by name for the whole run: each test names its own works
    private String mFlat;
    private String mVr360;
    private String mBullet;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final IEditorApi mApi = new EditorApiImpl(EditorTestDependency.create()); // AI editing on
    private final IdentifyResultRepository mResults = new IdentifyResultRepository();
    private File mPhone;

    @Before
    public void setUp() throws Exception {
        mPhone = mFolder.newFolder("DCIM");
        TestAlbums.usePhoneFolder(mPhone);
        sRun++;
        mFlat = n("VID_20240102_030401", "mp4");
        mVr360 = n("VID_20240102_030402", "insv");
        mBullet = n("VID_20240102_030403", "insv");
        identifySteps(Collections.emptyList()); // the first identify of this app version takes the AI version
    }

    /** A work's file name of this test: stem (type, date, time) and extension. */
    private static String n(String stem, String ext) {
        return stem + "_00_" + String.format("%03d", sRun) + "." + ext;
    }

    private void video(String name, long durationMs) throws Exception {
        TestAlbums.video(new File(mPhone, name), 1920, 1080, durationMs);
    }

    /** A flat video, a 360 video with its lens offset, and a 360 bullet-time video; returns the album's videos. */
    private List<IWork> mixedAlbum() throws Exception {
        video(mFlat, 5000);
        TestAlbums.vr360Video(mPhone, mVr360, 6000, SubMediaType.VIDEO_NORMAL.getValue());
        TestAlbums.vr360Video(mPhone, mBullet, 6000, SubMediaType.VIDEO_BULLETTIME.getValue());
        TestAlbums.refresh();
        return AiMgr.INSTANCE.getCurGalleryList();
    }

    private static IWork work(List<IWork> works, String name) {
        return works.stream().filter(w -> w.getName().equals(name)).findFirst().get();
    }

    /** The steps an identify task builds for works, by name (a DirAutoDetectStep as "DirAutoDetectStep_" and its work). */
    private static List<String> identifySteps(List<IWork> works) {
        List<AbsStep<?, ?>> steps = new ArrayList<>();
        new AIIdentifyTask(works, s -> Unit.INSTANCE).buildSteps(steps);
        return names(steps);
    }

    private static List<String> names(List<AbsStep<?, ?>> steps) {
        return steps.stream().map(s -> s instanceof DirAutoDetectStep ? "DirAutoDetectStep_" + ((DirAutoDetectStep) s).getWork().getName() : s.getName())
                .collect(Collectors.toList());
    }

    private void saveKeys(IWork work, String... keys) {
        for (String key : keys) mResults.saveIdentifyResult(work, key, "{}");
    }

    // ---- which works identify and explode take

    /** Only the 360 work with an offset, not bullet time, is looked at in its four camera views; the others as whole frames. */
    @Test
    public void identifyTakesTheCameraViewsOnlyFor360WorksWithAnOffsetNotBulletTime() throws Exception {
        List<String> steps = identifySteps(mixedAlbum());
        assertTrue(steps.contains("DirAutoDetectStep_" + mVr360));
        assertTrue(steps.contains("SegmentGenStep_" + mVr360));
        assertTrue(steps.contains("NormalVideoTransformStep_" + mFlat));
        assertTrue(steps.contains("NormalVideoTransformStep_" + mBullet));
        assertFalse(steps.contains("NormalVideoTransformStep_" + mVr360));
        assertFalse(steps.contains("DirAutoDetectStep_" + mBullet));
        assertEquals(3, steps.stream().filter(s -> s.startsWith("IdentifyStep_")).count());
    }

    /** A flat work is done with its one result; a 360 work with an offset only once all four views have theirs. */
    @Test
    public void a360WorkIsIdentifiedAgainUntilAllFourViewsHaveResults() throws Exception {
        List<IWork> works = mixedAlbum();
        saveKeys(work(works, mFlat), "Normal");
        saveKeys(work(works, mBullet), "Normal");
        saveKeys(work(works, mVr360), "Direction", "CameraFace", "CameraFacingRight");
        assertEquals(Collections.singletonList("IdentifyStep_" + mVr360),
                identifySteps(works).stream().filter(s -> s.startsWith("IdentifyStep_")).collect(Collectors.toList()));

        saveKeys(work(works, mVr360), "CameraFacingLeft");
        assertTrue(identifySteps(works).isEmpty());
    }

    /** Results stored under another AI version read as none: the work is identified again. */
    @Test
    public void resultsOfAnotherAiVersionAreIdentifiedAgain() throws Exception {
        List<IWork> works = mixedAlbum();
        IWork flat = work(works, mFlat);
        saveKeys(flat, "Normal");
        assertEquals(Collections.singletonList("Normal"), mResults.getIdentifyResultKeysNormal(flat));

        AiMgr.INSTANCE.setCurVersion(AiMgr.INSTANCE.getCurVersion() + ".next"); // the AI SDK updated
        assertNull(mResults.getIdentifyResultKeysNormal(flat));
        assertTrue(identifySteps(Collections.singletonList(flat)).contains("IdentifyStep_" + mFlat));
    }

    /** Explode takes the 360 work with an offset, not bullet time, until it has an explode result. */
    @Test
    public void explodeTakesOnly360WorksWithAnOffsetNotBulletTimeUntilExploded() throws Exception {
        List<IWork> works = mixedAlbum();
        List<AbsStep<?, ?>> steps = new ArrayList<>();
        new AIExplodeTask(works, s -> Unit.INSTANCE).buildSteps(steps);
        assertEquals(Collections.singletonList("IdentifyStep_" + mVr360),
                names(steps).stream().filter(s -> s.startsWith("IdentifyStep_")).collect(Collectors.toList()));

        saveKeys(work(works, mVr360), "Normal"); // an identify result is not an explode result
        steps.clear();
        new AIExplodeTask(works, s -> Unit.INSTANCE).buildSteps(steps);
        assertFalse(steps.isEmpty());

        saveKeys(work(works, mVr360), "target1");
        steps.clear();
        new AIExplodeTask(works, s -> Unit.INSTANCE).buildSteps(steps);
        assertTrue(steps.isEmpty());
    }

    // ---- how identified results are picked

    private static List<String> videoKeys(MatchInfo match) {
        return match.segmentInfos.stream().map(s -> s.videoUniqueId.key).sorted().collect(Collectors.toList());
    }

    /** The album's videos identified, as the main screen does. */
    private void identifyAlbum() {
        TestAlbums.refresh();
        mApi.identifyIfNeed(AiMgr.INSTANCE.getCurGalleryList(), "phone");
        TestAlbums.runUntil("identified", () -> AiMgr.INSTANCE.getIdentifyTask() == null && AiMgr.INSTANCE.getExplodeTask() == null);
    }

    /** The template's slots matched against the identified album, as opening a template does: slots of 2 s and 6 s. */
    private static AiAdapt adaptTwoSlots() {
        JSONArray media = new JSONArray();
        media.add(JSONObject.parseObject("{\"startTimeInMS\":0,\"endTimeInMS\":2000}"));
        media.add(JSONObject.parseObject("{\"startTimeInMS\":2000,\"endTimeInMS\":8000}"));
        JSONObject template = new JSONObject();
        template.put("cropType", "16x9");
        template.put("mediaArray", media);
        template.put("composeRuleArray", new JSONArray());
        template.put("config_params", JSONObject.parseObject("{\"detector_thresh\":0.5,\"match_coef\":0.5,\"pov_thresh\":0.5,"
                + "\"quality_coef\":0.5,\"scarace_coef\":0.5,\"scene_classifier_thresh\":0.5}"));
        String json = template.toJSONString();
        AiAdapt adapt = new AiAdapt();
        adapt.adaptTemplateData(new Gson().fromJson(json, MediaTemplate.class), json, result -> Unit.INSTANCE);
        TestAlbums.runUntil("slots matched", () -> adapt.getQualityData(1) != null);
        return adapt;
    }

    /** Each slot's content match holds every identified video, its quality match only those as long as the slot. */
    @Test
    public void eachSlotsQualityMatchHoldsOnlyWorksAsLongAsTheSlot() throws Exception {
        video(n("VID_20240102_030401", "mp4"), 5000);
        video(n("VID_20240102_030402", "mp4"), 8000);
        identifyAlbum();

        AiAdapt adapt = adaptTwoSlots();
        List<String> both = Arrays.asList(n("VID_20240102_030401", "mp4"), n("VID_20240102_030402", "mp4"));
        assertEquals(both, videoKeys(adapt.getContentData(0)));
        assertEquals(both, videoKeys(adapt.getQualityData(0)));
        assertEquals(both, videoKeys(adapt.getContentData(1)));
        assertEquals(Collections.singletonList(n("VID_20240102_030402", "mp4")), videoKeys(adapt.getQualityData(1)));
    }

    /** A template's stored slot matches no longer fit once more videos are identified: the slots are matched again. */
    @Test
    public void slotMatchesAreMatchedAgainOnceMoreVideosAreIdentified() throws Exception {
        video(n("VID_20240102_030402", "mp4"), 8000);
        identifyAlbum();
        assertEquals(Collections.singletonList(n("VID_20240102_030402", "mp4")), videoKeys(adaptTwoSlots().getQualityData(1)));

        video(n("VID_20240102_030403", "mp4"), 9000);
        identifyAlbum();
        assertEquals(Arrays.asList(n("VID_20240102_030402", "mp4"), n("VID_20240102_030403", "mp4")),
                videoKeys(adaptTwoSlots().getQualityData(1)));
    }

    /** A video swapped for another as long: as many results as before, yet the slots are matched again and take the new video. */
    @Test
    public void slotMatchesAreMatchedAgainOnceAVideoIsSwapped() throws Exception {
        video(n("VID_20240102_030402", "mp4"), 8000);
        identifyAlbum();
        assertEquals(Collections.singletonList(n("VID_20240102_030402", "mp4")), videoKeys(adaptTwoSlots().getQualityData(1)));

        assertTrue(new File(mPhone, n("VID_20240102_030402", "mp4")).delete());
        video(n("VID_20240102_030403", "mp4"), 8000);
        identifyAlbum();
        assertEquals(Collections.singletonList(n("VID_20240102_030403", "mp4")), videoKeys(adaptTwoSlots().getQualityData(1)));
    }

    /** The three-day filter spans the newest work's day and the two before it; "all" spans every day; each counts the results within. */
    @Test
    public void theThreeDayFilterKeepsTheNewestThreeDays() throws Exception {
        video(n("VID_20240110_120000", "mp4"), 5000);
        video(n("VID_20240108_120000", "mp4"), 5000);
        video(n("VID_20240107_120000", "mp4"), 5000);
        TestAlbums.refresh();
        List<IWork> works = AiMgr.INSTANCE.getCurReadableGalleryList(); // newest first
        for (IWork w : works) saveKeys(w, "Normal");

        Range<Long> three = AIFilterDataKt.computeAiFilterData(TimeFilterType.THREE, works);
        assertEquals(AIFilterDataKt.createTimeHoldDay(work(works, n("VID_20240108_120000", "mp4"))), (long) three.getLower());
        assertEquals(AIFilterDataKt.createTimeHoldDay(work(works, n("VID_20240110_120000", "mp4"))), (long) three.getUpper());
        assertEquals(2, AIFilterDataKt.filterValidSize(works, three));

        Range<Long> all = AIFilterDataKt.computeAiFilterData(TimeFilterType.ALL, works);
        assertEquals(AIFilterDataKt.createTimeHoldDay(work(works, n("VID_20240107_120000", "mp4"))), (long) all.getLower());
        assertEquals(3, AIFilterDataKt.filterValidSize(works, all));
    }

    /** Trimming an identified work rewrites its stored result's trim times, and the result stays valid JSON. */
    @Test
    public void aTrimChangeKeepsTheStoredResultValidJson() throws Exception {
        video(mFlat, 5000);
        TestAlbums.refresh();
        IWork flat = work(AiMgr.INSTANCE.getCurGalleryList(), mFlat);
        String stored = "{\"trim_start_time\":0,\"capture_type\":0,\"trim_end_time\":5000}";
        mResults.saveIdentifyResult(flat, "Normal", stored);

        mResults.changeIWorkRange(flat, new Section(1000, 3000));
        TestAlbums.runUntil("result updated", () -> !stored.equals(mResults.getIdentifyResult(flat).get(0)));

        JSONObject result = JSONObject.parseObject(mResults.getIdentifyResult(flat).get(0));
        assertEquals(1000, result.getLongValue("trim_start_time"));
        assertEquals(3000, result.getLongValue("trim_end_time"));
        assertEquals(0, result.getIntValue("capture_type"));
    }
}
