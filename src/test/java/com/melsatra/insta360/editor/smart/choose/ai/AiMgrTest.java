package com.melsatra.insta360.editor.smart.choose.ai;

import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.smart.EditorTestDependency;
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.TestAlbums;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AI identification of the phone album, as the main screen starts it, then its results cleared from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class AiMgrTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final IEditorApi mApi = new EditorApiImpl(EditorTestDependency.create());

    /** A video and a photo in the phone album; returns what identification takes: the video. */
    private List<IWork> album() throws Exception {
        File phone = mFolder.newFolder("DCIM");
        Files.write(new File(phone, "VID_20240102_030405_00_001.mp4").toPath(), new byte[256]);
        TestAlbums.photo(phone, "IMG_20240102_030406_00_002.jpg");
        TestAlbums.usePhoneFolder(phone);
        TestAlbums.refresh();
        List<IWork> videos = AiMgr.INSTANCE.getCurGalleryList();
        assertEquals(1, videos.size());
        return videos;
    }

    @Test
    public void identifiesTheAlbumVideosThenClearsTheResults() throws Exception {
        List<IWork> videos = album();
        IdentifyResultRepository results = new IdentifyResultRepository();

        mApi.identifyIfNeed(videos, "phone");
        assertTrue(AiMgr.INSTANCE.getIdentifyTask() != null);
        TestAlbums.runUntil("identified", () -> AiMgr.INSTANCE.getIdentifyTask() == null && AiMgr.INSTANCE.getExplodeTask() == null);
        assertEquals("[Normal]", String.valueOf(results.getIdentifyResultKeysNormal(videos.get(0))));
        assertEquals(1, results.getIdentifyResult(videos.get(0)).size()); // the frames' summary, stored under the key

        mApi.clearIdentifyResult();
        List<String> keys = results.getIdentifyResultKeysNormal(videos.get(0));
        assertTrue(keys == null || keys.isEmpty());
    }

    /** Leaving the main screen stops identifying and keeps it off until the host unlocks it; the same videos are then taken again. */
    @Test
    public void stoppedIdentifyingStaysOffUntilUnlocked() throws Exception {
        List<IWork> videos = album();
        mApi.identifyIfNeed(videos, "phone");
        mApi.stopIdentifyIfNeed("phone");
        assertNull(AiMgr.INSTANCE.getIdentifyTask());
        mApi.identifyIfNeed(videos, "phone");
        assertNull(AiMgr.INSTANCE.getIdentifyTask());
        AiMgr.INSTANCE.unLock(); // IEditorDependency.unLockAiIdentify
        mApi.identifyIfNeed(videos, "phone");
        assertNotNull(AiMgr.INSTANCE.getIdentifyTask());
        mApi.stopIdentifyIfNeed("phone");
    }
}
