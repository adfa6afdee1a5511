/*
 * Pins the rules of the player's parameter objects with plain JUnit, with no Android runner. It
 * covers how records sort and trim, cut-scene defaults, which records a video's params hand to the
 * converter for its screen ratio, when project music counts, how deep a project clone goes, the
 * closed turn of the food template, and which fields enter an export image key. Each test builds
 * its own records through the record helper or through the params' constructors and setters, then
 * checks only what the getters return.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.frameworks.ui.player.project.SimpleProjectParams;
import com.melsatra.insta360.frameworks.ui.player.template.AnimationState;
import com.melsatra.insta360.frameworks.ui.player.template.TemplateAnimation;
import com.melsatra.insta360.frameworks.ui.player.template.TemplateAnimationUtil;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The rules of the params that players and exporters read: records, cut scenes, music, export keys. */
public class PlayerParamsRulesTest {

    /**
     * Builds a viewfinder record whose state points carry just the given times, in the given
     * order. The ratio may be null where conversion plays no part. The tests expect the start and
     * end times to follow the first and last point, so record(null, 0, 100) starts at 0.
     */
    private static Record record(int[] ratio, long... times) {
        List<StatePoint> points = new ArrayList<>();
        for (long time : times) {
            StatePoint point = new StatePoint();
            point.setTime(time);
            points.add(point);
        }
        return new Record(Record.Type.VIEWFINDER, ratio, "wide", points, null);
    }

    @Test
    public void recordsOrderByStartAndATrimMovesTheNearestOutsidePointsToTheBounds() {
        // late starts at 500 and early at 0, so sorting through Record's own ordering must put
        // early first even though the list was built the other way round.
        Record late = record(null, 500, 900);
        Record early = record(null, 0, 300, 600, 1200, 1500);
        List<Record> records = new ArrayList<>(Arrays.asList(late, early));
        Collections.sort(records);
        assertEquals(Arrays.asList(early, late), records);

        // After trimming to 200..1000 the four points left are 200, 300, 600 and 1000. Only the
        // nearest point beyond each bound is kept and moved onto it; points further out go.
        early.trim(200, 1000);
        assertEquals(200, early.getStartTime()); // 0 moved up to the start
        assertEquals(1000, early.getEndTime()); // 1200 moved down to the end, 1500 dropped
        assertEquals(4, early.getPointList().size());
    }

    @Test
    public void cutSceneDurationDefaultsByTypeAndAnUnknownIdIsNone() {
        // NONE has no length and BLUR_ZOOM_IN defaults to 1000. Lookup by type id maps 2 to
        // BLUR_MOVE, and an id with no type, such as 99, gives NONE rather than failing.
        assertEquals(0, new CutScene(CutScene.Type.NONE).getDuration());
        assertEquals(1000, new CutScene(CutScene.Type.BLUR_ZOOM_IN).getDuration());
        assertEquals(CutScene.Type.BLUR_MOVE, CutScene.createCutSceneByTypeId(2).getType());
        assertEquals(CutScene.Type.NONE, CutScene.createCutSceneByTypeId(99).getType());
    }

    @Test
    public void onlyRecordsMadeUnderAnotherRatioAreConverted() {
        // An anonymous subclass with no overrides, so every rule checked here is
        // SimpleVideoParams' own.
        SimpleVideoParams params = new SimpleVideoParams() { };
        params.setScreenRatio(new int[]{16, 9});
        // same matches the params' 16:9 and other was made at 9:16. kept, at 1:1, opts out through
        // setNeedConvert(false), so other alone should reach the converter.
        Record same = record(new int[]{16, 9}, 0, 100);
        Record other = record(new int[]{9, 16}, 200, 300);
        Record kept = record(new int[]{1, 1}, 400, 500);
        kept.setNeedConvert(false);
        Record converted = record(new int[]{16, 9}, 200, 300);
        params.setRecordList(Arrays.asList(same, other, kept));
        // The converter answers null for any record but other. The expected list therefore holds
        // only if getRecordList asks it about other alone.
        params.setRecordConverter((source, ratio, width) -> source == other ? converted : null);

        // The converter is set after the list, yet the conversion shows by the time the list is
        // read, and each record keeps its position.
        assertEquals(Arrays.asList(same, converted, kept), params.getRecordList());
    }

    @Test
    public void projectMusicCountsOnlyWithAUrlAndAWeightWithinOne() {
        SimpleProjectParams project = new SimpleProjectParams();
        // Music needs both a URL and a weight of at most one. Weight 0.5 with no URL is false, the
        // same weight with a URL is true, and 1.2 with that URL is false again.
        project.setBgmWeight(0.5f);
        assertFalse(project.containsBgmData());
        project.setBgmUrl("music.mp3");
        assertTrue(project.containsBgmData());
        project.setBgmWeight(1.2f);
        assertFalse(project.containsBgmData());
    }

    @Test
    public void projectCloneHasItsOwnClipParams() {
        SimpleVideoParams clip = new SimpleVideoParams() { };
        // A mutable list holding one record from 0 to 100.
        clip.setRecordList(new ArrayList<>(Collections.singletonList(record(null, 0, 100))));
        SimpleProjectParams project = new SimpleProjectParams();
        project.getVideoParamsList().add(clip);

        // The clone must hold a distinct clip whose records are distinct too. Trimming the copy's
        // record to 50..100 must leave the original still starting at 0, which would fail if the
        // record were shared.
        SimpleVideoParams copy = (SimpleVideoParams) project.clone().getVideoParamsList().get(0);
        assertNotSame(clip, copy);
        copy.getRecordList().get(0).trim(50, 100);
        assertEquals(0, clip.getRecordList().get(0).getStartTime());
    }

    @Test
    public void foodTemplateTurnsOnceAroundAndEndsOnTheViewItStartedFrom() {
        // The template is fetched by type, and its state at time 0 is compared with its state at
        // its total time.
        TemplateAnimation food = TemplateAnimationUtil.getTemplateAnimation(TemplateAnimationUtil.TemplateAnimationType.FOOD);
        AnimationState start = food.getAnimationState(0);
        AnimationState end = food.getAnimationState(food.getAnimationTotalTime());
        assertEquals(start.getPitchDegree(), end.getPitchDegree(), 0.05); // looking down again
        // Yaw is expected to grow by a full 360 rather than wrap back to the starting value. Both
        // angles are checked to within 0.05 degrees.
        assertEquals(start.getYawDegree() + 360, end.getYawDegree(), 0.05); // after one full turn
    }

    @Test
    public void exportImageKeyCountsTheTransformOnlyWhenUsed() {
        // The width is set before the plain key is taken, so that key already includes it.
        SimpleExportImageParams params = new SimpleExportImageParams();
        params.setWidth(320);
        String plain = params.getIdenticalKey();
        // A transform on its own must not change the key; it enters only once useTransform is on.
        params.setTransform(new Transform(1, 2, 3, 4, 5));
        assertEquals(plain, params.getIdenticalKey());
        params.setUseTransform(true);
        assertNotEquals(plain, params.getIdenticalKey());
        // A clone must give the same key, so it carries both the transform and the flag.
        assertEquals(params.getIdenticalKey(), params.clone().getIdenticalKey());
    }
}
