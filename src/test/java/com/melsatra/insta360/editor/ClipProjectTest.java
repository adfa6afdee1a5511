package com.melsatra.insta360.editor;

import android.content.Intent;
import android.os.Looper;

import com.melsatra.insta360.editor.fragment.factory.EditItemContentFactory;
import com.melsatra.insta360.editor.fragment.part.EditEntry;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.single.GoPlayerJobsTest;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A project of two photos and a video, made before each test; its clips and the edit panel's editors. */
public abstract class ClipProjectTest extends ProjectTest {

    protected static final EditItemContentFactory.Companion ENTRIES = EditItemContentFactory.Companion;
    protected long mId;

    @Before
    public void makeProject() throws Exception {
        File video = new File(mPhone, "VID_20240102_0405" + (10 + sRun) + "_00_002.mp4");
        Files.write(video.toPath(), new byte[4096]);
        GoPlayerJobsTest.video(video.getPath());
        TestAlbums.refresh();
        mId = projectId(newProject(projectList()));
    }

    protected ProjectNodeData clip(boolean video) throws Exception {
        for (ProjectNodeData node : stored(mId).getProjectNodeDataList()) {
            if (node.getIWork().isVideo() == video) return node;
        }
        throw new AssertionError("no clip");
    }

    /** Taps the edit panel's entry; returns the editor it starts, created. */
    protected <T extends FrameworksActivity> T open(EditEntry entry, Class<T> type) {
        entry.getClickAction().invoke();
        Intent intent = shadowOf(mHost).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }
}
