/*
 * Checks how StatisticsManager uploads saved records. Each saveStatisticsDataToFile call stores a
 * JSON array in a file under the given folder. uploadRecord sends the stored records to the
 * ServerTest server, and FrameworksRoutes.collectedRecords shows what arrived. One test waits for
 * the folder to empty, then counts its two events. The other test saves twenty records back to
 * back and counts how many arrive.
 */
package com.melsatra.insta360.frameworks.statistics;

import com.melsatra.insta360.frameworks.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.server.FrameworksRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Saved statistics records are uploaded to the collect endpoint, and their files dropped once it took them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class StatisticsManagerTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void savedRecordsReachTheServerAndTheirFilesAreDeleted() throws Exception {
        File dir = new File(mFolder.getRoot(), "records");
        StatisticsManager manager = StatisticsManager.getInstance();
        manager.saveStatisticsDataToFile("[{\"event\":\"open\",\"n\":1}]", dir.getPath());
        Thread.sleep(5); // file names are the save time in milliseconds
        manager.saveStatisticsDataToFile("[{\"event\":\"close\",\"n\":2}]", dir.getPath());
        manager.uploadRecord(dir.getPath());

        // A missing folder keeps the loop going, and so does any file left in it; an empty folder
        // means every record file was sent and removed.
        for (int i = 0; i < 12000 && (!dir.exists() || dir.list().length > 0); i++) {
            Thread.sleep(10);
        }
        assertEquals(0, dir.list().length);
        int received = 0;
        // Filtering by event keeps records sent by anyone else out of the count.
        for (Object record : FrameworksRoutes.collectedRecords()) {
            String event = ((JSONObject) record).getString("event");
            if ("open".equals(event) || "close".equals(event)) {
                received++;
            }
        }
        assertEquals(2, received);
    }

    @Test
    public void recordsSavedOneRightAfterAnotherAllReachTheServer() throws Exception {
        File dir = new File(mFolder.getRoot(), "burst");
        StatisticsManager manager = StatisticsManager.getInstance();
        for (int n = 0; n < 20; n++) {
            manager.saveStatisticsDataToFile("[{\"event\":\"burst\",\"n\":" + n + "}]", dir.getPath());
        }
        manager.uploadRecord(dir.getPath());

        int received = 0;
        // The loop waits up to 3000 rounds of 10 ms, about 30 s. The count starts again from zero
        // each round and is taken over the whole collection.
        for (int i = 0; i < 3000 && received < 20; i++) {
            Thread.sleep(10);
            received = 0;
            for (Object record : FrameworksRoutes.collectedRecords()) {
                if ("burst".equals(((JSONObject) record).getString("event"))) {
                    received++;
                }
            }
        }
        // Twenty shows that none of the records saved within the same few milliseconds went
        // missing.
        assertEquals(20, received);
    }
}
