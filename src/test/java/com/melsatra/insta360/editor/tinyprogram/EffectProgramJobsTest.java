package com.melsatra.insta360.editor.tinyprogram;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.ProjectTest;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.GoPlayerJobsTest;
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramItemData;
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramMultiAdapter;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData;
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The several-clip effect programs, each started with the intent its TinyProgramType action builds, on two videos of the
 * phone album. Phone videos are flat and not bullet time (no camera metadata), so each clip's detection finds nothing to
 * build the effect from: both clips are marked, and there is nothing to preview or export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class EffectProgramJobsTest extends ProjectTest {

    /** Two 5 s videos in the phone album. */
    private List<IWork> videos() throws Exception {
        for (int i = 1; i <= 2; i++) {
            File video = new File(mPhone, "VID_20240102_0405" + (10 + sRun) + "_00_00" + i + ".mp4");
            Files.write(video.toPath(), new byte[4096]);
            GoPlayerJobsTest.video(video.getPath());
        }
        TestAlbums.refresh();
        return IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL).stream().filter(IWork::isVideo).collect(Collectors.toList());
    }

    private static boolean detected(TinyProgramItemData clip) {
        return clip.getResult() != null || clip.getDetectFailed();
    }

    /** The effect's screen on the two videos, once both clips' detection has ended. */
    private void nothingToMake(TinyProgramType type) throws Exception {
        type.getAction().invoke(mHost, videos(), new TinyProgramData());
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        Activity effect = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TinyProgramMultiAdapter clips = (TinyProgramMultiAdapter) ((RecyclerView) effect.findViewById(R.id.v_recyclerView)).getAdapter();
        await(() -> detected(clips.get(0)) && detected(clips.get(1)));
        assertTrue(clips.get(0).getDetectFailed() && clips.get(1).getDetectFailed());
        assertFalse(effect.findViewById(R.id.v_preview).isEnabled());
        assertFalse(effect.findViewById(R.id.v_export).isEnabled());
    }

    @Test
    public void bulletTimeMix() throws Exception {
        nothingToMake(TinyProgramType.BULLET_TIME);
    }

    @Test
    public void jumpPlanet() throws Exception {
        nothingToMake(TinyProgramType.JUMP_PLANET);
    }

    @Test
    public void rolling() throws Exception {
        nothingToMake(TinyProgramType.ROLLING);
    }
}
