package com.melsatra.insta360.editor.tinyprogram;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.activity.AlbumSelectActivityGo;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor;
import com.melsatra.insta360.editor.tinyprogram.bullettime.task.BulletTimeDetectResult;
import com.melsatra.insta360.editor.tinyprogram.bullettime.task.BulletTimeResultRepository;
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult;
import com.melsatra.arvbmg.bigboom.BigBoom;
import com.melsatra.arvbmg.bigboom.TrackerData;
import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramMultiAdapter;
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.task.JumpPlanetDetectResult;
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.task.JumpPlanetResultRepository;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.editor.tinyprogram.rolling.task.RollingDetectResult;
import com.melsatra.insta360.editor.tinyprogram.rolling.task.RollingResultRepository;
import com.melsatra.insta360.editor.tinyprogram.runningplanet.RunningPlanetActivity;
import com.melsatra.insta360.editor.tinyprogram.bullettime.BulletTimeMixActivity;
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.JumpPlanetActivity;
import com.melsatra.insta360.editor.tinyprogram.rolling.RollingActivity;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.share.ui.go.simpleShare.ShareSimpleEditActivity;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.server.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tiny planet effect programs on a 360 video of the phone album: running planet as the Creative tab's effect list
 * starts it, jump planet and rolling from their TinyProgramType action; bullet time mix, like them, on a bullet-time
 * 360 video from a stored detection (the face SDK stand-in, unlicensed, finds no face). The detectors are plain stand-ins that find
 * no runner, jump or rolling span; jump planet and rolling then go on from a detection an earlier run stored, running
 * planet from the targets an earlier AI identify tracked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class PlanetEffectsJobsTest extends ProjectTest {

    /** A 5 s 360 video (ONE X, normal video) in the phone album, as the album lists it. */
    private IWork vr360Video() throws Exception {
        return vr360Video(5000);
    }

    private IWork vr360Video(long durationMs) throws Exception {
        return vr360Video(durationMs, AssetConstants.SubMediaType.VIDEO_NORMAL.getValue());
    }

    private IWork vr360Video(long durationMs, int subMediaType) throws Exception {
        // the view mode tables, copied as the splash screen does
        FileUtils.copyFileFromAssets(RuntimeEnvironment.getApplication(), "config", FrameworksPathUtils.getConfigCopyFolder());
        File file = TestAlbums.vr360Video(mPhone, "VID_20240102_0506" + (10 + sRun) + "_00_001.insv", durationMs, subMediaType);
        TestAlbums.refresh();
        for (IWork work : IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL)) {
            if (work.getUrls()[0].equals(file.getPath())) return work;
        }
        throw new AssertionError("no work for " + file);
    }

    /** The row of the list whose texts hold text, once the list shows it (scrolled to, one row a screen). */
    private static View row(RecyclerView list, String text) {
        View[] found = {null};
        await(() -> {
            for (int i = 0; found[0] == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                ViewTexts.texts(list);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && ViewTexts.texts(row.itemView).contains(text)) found[0] = row.itemView;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void runningPlanetFromTheEffectListFindsNoRunner() throws Exception {
        IWork video = vr360Video();
        TestAlbums.bindDownloader(); // the effect's preview downloads its demo video
        // the served demo video, once downloaded, is a 1920x1080 video to the media reader (its player sizes its picture by it)
        String demo = EditorPathUtils.getTinyProgramPreviewVideoCachePath(WebServer.url() + "/template/4703.mp4");
        ShadowMediaMetadataRetriever.addMetadata(demo, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(demo, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        TinyProgramListFragment tab = (TinyProgramListFragment) mApi.getTinyProgramFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        row(tab.getView().findViewById(R.id.tiny_program_list_rv), "runningPlanet").performClick();

        TinyProgramPreviewActivity preview = open(TinyProgramPreviewActivity.class, shadowOf(mHost).getNextStartedActivity());
        // the demo video plays before Use template is tapped, as a user sees it: the download no longer lands at any step after
        TestAlbums.runUntil("demo video plays", () -> preview.findViewById(R.id.tiny_program_preview_loading).getVisibility() == View.GONE);
        preview.findViewById(R.id.tiny_program_preview_apply_btn).performClick();
        AlbumSelectActivityGo gallery = open(AlbumSelectActivityGo.class, shadowOf(preview).getNextStartedActivity());
        AlbumFragment album = (AlbumFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.album_vset_fragment_contianer);
        assertEquals(Collections.singletonList(video), album.getAllWorkList()); // the two photos are filtered out
        RecyclerView works = album.getView().findViewById(R.id.album_type_fragment_recycler_view_album_go);
        ViewTexts.texts(works);
        works.getChildAt(0).findViewById(R.id.recycler_view_item_album_type_data_item_flat_tv_selected_fake_click).performClick(); // its select mark
        album.getView().findViewById(R.id.album_fragment_tv_confirm).performClick();
        assertTrue(preview.isFinishing());

        RunningPlanetActivity effect = open(RunningPlanetActivity.class, shadowOf(preview).getNextStartedActivity());
        await(() -> effect.findViewById(R.id.v_loadingInfo).getVisibility() == View.GONE);
        // no runner tracked: the video plays as it is, with the warning, and there is nothing to preview or export
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ViewTexts.texts(toast.getContentView()).contains(effect.getString(R.string.tiny_program_detect_no_tagert)));
        assertTrue(effect.findViewById(R.id.v_progressBar).isEnabled());
        assertFalse(effect.findViewById(R.id.v_preview).isEnabled());
        assertFalse(effect.findViewById(R.id.v_export).isEnabled());
    }

    /** The effect's screen on video, started by type's action, with its one clip detected and selected. */
    private Activity clipSelected(TinyProgramType type, IWork video) throws Exception {
        type.getAction().invoke(mHost, Collections.singletonList(video), new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        Activity effect = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        RecyclerView clips = effect.findViewById(R.id.v_recyclerView);
        TinyProgramMultiAdapter adapter = (TinyProgramMultiAdapter) clips.getAdapter();
        await(() -> adapter.getPlayingIndex() == 0); // detection ended, the clip plays
        ViewTexts.texts(clips);
        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_layout).performClick();
        assertTrue(effect.findViewById(R.id.v_preview).isEnabled());
        return effect;
    }

    /** Preview on the effect's screen: the project it makes, as the database holds it. */
    private static PlayerSaveData previewed(Activity effect) throws Exception {
        effect.findViewById(R.id.v_preview).performClick();
        Intent[] editor = {null};
        await(() -> editor[0] != null || (editor[0] = shadowOf(effect).getNextStartedActivity()) != null);
        assertEquals(ProjectEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        long id = editor[0].getLongExtra("data_editor", -1);
        ProjectRepository.INSTANCE.flush();
        List<ProjectData> all = new ArrayList<>();
        ProjectRepository.INSTANCE.queryFromDb(all::addAll);
        await(() -> all.stream().anyMatch(p -> p.getId() == id));
        ProjectData project = all.stream().filter(p -> p.getId() == id).findFirst().get();
        assertEquals(1, project.getProjectNodeDataList().size());
        return project.getProjectNodeDataList().get(0).getPlaySaveData();
    }

    @Test
    public void jumpPlanetFromAStoredDetectionPreviewsAndExports() throws Exception {
        IWork video = vr360Video();
        JumpPlanetResultRepository.INSTANCE.saveJumpPlanet(video, new JumpPlanetDetectResult(0, (float) (-Math.PI / 2), 0.5f, 2500L, 1000L, 4000L));
        Activity effect = clipSelected(TinyProgramType.JUMP_PLANET, video);

        PlayerSaveData clip = previewed(effect);
        assertEquals(1000L, clip.getTrimStart());
        assertEquals(4000L, clip.getTrimEnd());
        assertEquals(0.5f, clip.getRecordList().get(0).getFirstPoint().getYaw(), 0f);

        effect.findViewById(R.id.v_export).performClick();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // room checked first
        ActivityController<ShareSimpleEditActivity> share = Robolectric.buildActivity(ShareSimpleEditActivity.class,
                shadowOf(effect).getNextStartedActivity()).setup();
        share.windowFocusChanged(true); // the export of the project starts
        assertEquals(share.get().getString(R.string.share_simple_edit_exporting),
                ((TextView) share.get().findViewById(R.id.share_simple_edit_share_export_title_tv)).getText().toString());
        share.pause().stop().destroy();
    }

    @Test
    public void bulletTimeMixFromAStoredDetectionPreviewsSlowInTheMiddle() throws Exception {
        IWork video = vr360Video(5000, AssetConstants.SubMediaType.VIDEO_BULLETTIME.getValue());
        ShadowMediaMetadataRetriever.addMetadata(video.getUrls()[0], MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "120");
        BulletTimeDetectResult found = new BulletTimeDetectResult(BulletTimeDetectResult.CODE_FOUNDED);
        found.start = 1000;
        found.end = 5000;
        BulletTimeResultRepository.INSTANCE.saveBulletTime(video, found);

        PlayerSaveData clip = previewed(clipSelected(TinyProgramType.BULLET_TIME, video));
        assertEquals(1000L, clip.getTrimStart());
        assertEquals(5000L, clip.getTrimEnd());
        assertTrue(clip.isMotionBlur());
        // 120 fps plays at a quarter, 16 s in all: 45% of the range each side at normal speed, the middle slowed
        List<SpeedSection> speeds = clip.getSpeedSectionList();
        assertEquals(3, speeds.size());
        assertEquals(2800L, speeds.get(1).getStartTime());
        assertEquals(3200L, speeds.get(1).getEndTime());
        assertEquals(0.25f, speeds.get(1).getSpeed(), 0f);
        assertEquals(1f, speeds.get(2).getSpeed(), 0f);
    }

    @Test
    public void rollingFromAStoredDetectionPreviews() throws Exception {
        IWork video = vr360Video();
        List<StatePoint> points = new ArrayList<>();
        for (long t = 1000; t <= 4000; t += 1000) {
            StatePoint point = new StatePoint();
            point.setTime(t);
            point.setYaw(t / 4000f);
            points.add(point);
        }
        Record tracked = new Record(Record.Type.VIEWFINDER, new int[]{16, 9}, "Super", points, null);
        RollingResultRepository.INSTANCE.saveRolling(video, new RollingDetectResult(0, tracked, new TinyProgramData()));
        Activity effect = clipSelected(TinyProgramType.ROLLING, video);

        PlayerSaveData clip = previewed(effect);
        assertEquals(1000L, clip.getTrimStart());
        assertEquals(4000L, clip.getTrimEnd());
        assertEquals(3, clip.getSpeedSectionList().size()); // fast, the clip's own speed, fast
    }

    /** A tracked target of an earlier AI identify: what it is, its box, and its turn about the vertical axis (yaw = -t/16000 rad) each second of 0..16 s. */
    private static TrackerData target(String name, float boxArea) {
        TrackerData target = new TrackerData();
        target.objectName = name;
        target.boxArea = boxArea;
        for (long t = 0; t <= 16000; t += 1000) {
            TrackerData.OrientationState state = new TrackerData.OrientationState();
            state.timestamp = t;
            double half = t / 16000.0 / 2;
            state.position.addAll(Arrays.asList(0.0, Math.sin(half), 0.0, Math.cos(half)));
            target.orientationStates.add(state);
        }
        return target;
    }

    @Test
    public void runningPlanetFollowsTheBiggestPersonAnEarlierIdentifyTracked() throws Exception {
        IWork video = vr360Video(20000);
        TargetTraceResult trace = new TargetTraceResult();
        trace.getVersionStruct().setAlgorithmVersion(new BigBoom().getVersion());
        trace.setTargetList(Arrays.asList(target("car", 900), target("person", 100), target("Person", 400)));
        EditableWork edited = new EditableWork(video, new DefaultResourceEditor());
        edited.getAiModule().setTargetTraceResult(trace);
        edited.getAiModule().saveSingle(false, true, false, false, false);

        TinyProgramType.RUNNING_PLANET.getAction().invoke(mHost, Collections.singletonList(video), new TinyProgramData());
        Activity effect = open(RunningPlanetActivity.class, shadowOf(mHost).getNextStartedActivity());
        await(() -> effect.findViewById(R.id.v_preview).isEnabled());
        // the biggest person track (the name's case aside), its middle 10 s, the view turning with the runner
        PlayerSaveData clip = previewed(effect);
        assertEquals(3000L, clip.getTrimStart());
        assertEquals(13000L, clip.getTrimEnd());
        assertEquals(-3000 / 16000f, clip.getRecordList().get(0).getFirstPoint().getYaw(), 1e-5f);
    }

    /** A screen the system recreates after its process died: launch never ran in the new process, so its static input is gone. */
    private static ActivityController<?> recreatedAfterProcessDeath(Class<? extends Activity> type, String staticField) throws Exception {
        java.lang.reflect.Field input = type.getDeclaredField(staticField);
        input.setAccessible(true);
        input.set(null, null);
        return Robolectric.buildActivity(type).setup(new Bundle());
    }

    @Test
    public void mixScreensRecreatedAfterProcessDeathClose() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(BulletTimeMixActivity.class, JumpPlanetActivity.class, RollingActivity.class)) {
            ActivityController<?> screen = recreatedAfterProcessDeath(type, "sWorkListTmp");
            assertTrue(type.getSimpleName(), ((Activity) screen.get()).isFinishing());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void runningPlanetRecreatedAfterProcessDeathCloses() throws Exception {
        ActivityController<?> screen = recreatedAfterProcessDeath(RunningPlanetActivity.class, "sWorkTmp");
        assertTrue(((Activity) screen.get()).isFinishing());
        screen.pause().stop().destroy();
    }
}
