/*
 * Exercises the WorkManager singleton with works made by createByUrl from paths in a temporary
 * folder. The tests take their serialized keys, rebuild works with createByKey, and list works by
 * LOCAL_TYPE. The files are never written; only the path strings take part. release runs after
 * every test and also mid-test before each createByKey, so a rebuilt work has to come from its key
 * string.
 */
package com.melsatra.insta360.frameworks.model.work;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.model.IWork;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shared work cache: works made from file urls, found again by their keys and listed by side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class WorkManagerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        WorkManager.getInstance().release();
    }

    @Test
    public void aWorkRebuiltFromItsKeyKeepsItsLrvFiles() throws Exception {
        String video = new File(mFolder.getRoot(), "VID_20240104_010203_00_006.mp4").getPath();
        String lrv = new File(mFolder.getRoot(), "LRV_20240104_010203_01_006.mp4").getPath();
        // The LRV path travels in its own array beside the video, and after the rebuild it must
        // come back from getLrvUrlsForPlay, so the key has to carry both lists.
        IWork work = WorkManager.getInstance().createByUrl("", new String[]{video}, new String[]{lrv}, false, null);
        String key = work.getSerializedKey();

        WorkManager.getInstance().release();
        IWork rebuilt = WorkManager.getInstance().createByKey(key);

        assertArrayEquals(new String[]{video}, rebuilt.getUrls());
        assertArrayEquals(new String[]{lrv}, rebuilt.getLrvUrlsForPlay());
    }

    @Test
    public void aPhoneWorkIsListedOnceAfterItsCameraCopyIsGone() throws Exception {
        String name = "IMG_20240104_020304_00_007.jpg";
        String[] local = {new File(mFolder.getRoot(), name).getPath()};
        // The camera path reuses the local file name, so the two works describe the same photo on
        // both sides.
        String[] camera = {"/DCIM/Camera01/" + name};
        WorkManager.getInstance().createByUrl("", local, true);
        IWork pair = WorkManager.getInstance().createByUrl("http://127.0.0.1:1", camera, true);

        // The camera-side work is deleted, then the local one is made again; the count of 1 below
        // catches a duplicate local entry.
        WorkManager.getInstance().deleteWork(pair, false, true);
        WorkManager.getInstance().createByUrl("", local, true);

        assertEquals(1, WorkManager.getInstance().getWorks(WorkManager.LOCAL_TYPE, null).size());
    }

    @Test
    public void aWorkRebuiltFromItsKeyIsFoundInASetOfTheFirst() throws Exception {
        String photo = new File(mFolder.getRoot(), "IMG_20240104_030405_00_008.jpg").getPath();
        IWork work = WorkManager.getInstance().createByUrl("", new String[]{photo}, false);

        WorkManager.getInstance().release();
        IWork rebuilt = WorkManager.getInstance().createByKey(work.getSerializedKey());

        // The work is checked both with equals and through a HashSet, which also relies on
        // hashCode; a rebuilt work must match the first on both.
        assertEquals(work, rebuilt);
        assertTrue(new HashSet<>(Collections.singletonList(work)).contains(rebuilt));
    }
}
