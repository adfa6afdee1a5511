package com.melsatra.insta360.editor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.activity.ProjectEditorActivity;
import com.melsatra.insta360.editor.fragment.factory.EditItemContentFactory;
import com.melsatra.insta360.editor.fragment.part.EditEntry;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.single.GoPlayerJobsTest;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A project of two photos and a video, made before each test; its clips and the edit panel's editors. */
public abstract class ClipProjectTest extends ProjectTest {

    protected static final EditItemContentFactory.Companion ENTRIES = EditItemContentFactory.Companion;
    protected long mId;
    protected Intent mIntent;
    protected ActivityController<ProjectEditorActivity> mEditor;
    private ShadowActivity.IntentForResult mAsked;

    @Before
    public void makeProject() throws Exception {
        File video = new File(mPhone, "VID_20240102_0405" + (10 + sRun) + "_00_002.mp4");
        Files.write(video.toPath(), new byte[4096]);
        GoPlayerJobsTest.video(video.getPath());
        moreWorks();
        TestAlbums.refresh();
        mIntent = newProject(projectList());
        mId = projectId(mIntent);
    }

    /** The user leaves the project editor: its player stops calling back. */
    @After
    public void leaveEditor() {
        if (mEditor == null) return;
        if (mEditor.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) mEditor.pause();
        mEditor.stop().destroy();
    }

    /** Further works put in the phone album folder before the project is made of them all. */
    protected void moreWorks() throws Exception {
    }

    /** The project's first flat video or photo clip. */
    protected ProjectNodeData clip(boolean video) throws Exception {
        for (ProjectNodeData node : stored(mId).getProjectNodeDataList()) {
            if (node.getIWork().isVideo() == video && !node.getIWork().isInstaMedia()) return node;
        }
        throw new AssertionError("no clip");
    }

    /** Lets the editor's animations and posted work run for a while. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The project opened in the editor as the project list opens it (once); returns its timeline once the row at position is laid out. */
    protected RecyclerView timeline(int position) {
        if (mEditor == null) mEditor = Robolectric.buildActivity(ProjectEditorActivity.class, mIntent).setup();
        RecyclerView timeline = mEditor.get().findViewById(R.id.recycler_view);
        await(() -> timeline.findViewHolderForAdapterPosition(position) != null);
        return timeline;
    }

    /** The project opened in the editor (once), then the clip tapped in its timeline; returns the timeline. */
    protected RecyclerView tapClip(ProjectNodeData clip) throws Exception {
        int index = 0;
        while (!stored(mId).getProjectNodeDataList().get(index).getId().equals(clip.getId())) index++;
        int position = index + 1; // after the timeline's header
        RecyclerView timeline = timeline(position);
        timeline.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_iv).performClick();
        settle();
        return timeline;
    }

    /** The clip tapped in the timeline, then its panel's entry named text, on the panel's tab that holds it. */
    protected void tapEntry(ProjectNodeData clip, int text) throws Exception {
        tapClip(clip);
        String name = FrameworksStringUtils.getInstance().getString(text);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mEditor.get().findViewById(R.id.edit_tab)).getChildAt(0);
        RecyclerView grid = mEditor.get().findViewById(R.id.content_rv);
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            if (tabs.getChildAt(tab).getVisibility() != View.VISIBLE) continue;
            tabs.getChildAt(tab).performClick();
            settle();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View row = grid.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.text_tv)).getText().toString())) {
                    row.findViewById(R.id.item_container).performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Taps the clip in the timeline, then its panel's entry named text; returns the editor the entry starts, created. */
    protected <T extends FrameworksActivity> T open(ProjectNodeData clip, int text, Class<T> type) throws Exception {
        tapEntry(clip, text);
        mAsked = shadowOf(mEditor.get()).getNextStartedActivityForResult();
        assertEquals(type.getName(), mAsked.intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, mAsked.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The clip editor closed: its result back in the project editor, which the user then leaves (it saves the project). */
    protected void closed(FrameworksActivity editor) {
        shadowOf(mEditor.get()).receiveResult(mAsked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
        mEditor.pause();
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
