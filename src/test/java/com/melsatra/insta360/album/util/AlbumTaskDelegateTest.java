/*
 * Tests of the album thumbnail handler, run on the paused main looper. load posts a LOAD_THUMBNAIL
 * message carrying a work and idles the looper so the handler takes it at once. Listener records
 * start, success and fail calls as words plus the file name in mEvents. HoldingTask blocks the
 * export queue so that a thumbnail export waits behind it. The tests cover the ten-second timeout
 * of a stuck export, a listener removing itself mid-callback, and the order the queue sorts tasks
 * into.
 */
package com.melsatra.insta360.album.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.AlbumTestDependency;
import com.melsatra.insta360.album.util.AlbumTaskDelegate.AlbumTaskHandler;
import com.melsatra.insta360.album.util.AlbumTaskDelegate.AlbumTaskHandler.AlbumLoadTask;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.repository.TestAlbums;

import org.jetbrains.annotations.NotNull;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.melsatra.insta360.frameworks.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The album's thumbnail queue, its handler run on the main looper: photos of a folder exported one at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class AlbumTaskDelegateTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A new handler per test, bound to the main looper, so its messages run only when that looper
     * is idled.
     */
    private AlbumTaskHandler mHandler;
    /** What the listeners heard, e.g. "start IMG_1.jpg", "success IMG_1.jpg". */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // The Album singleton is given the test dependency before the handler is built.
        Album.getInstance().init(new AlbumTestDependency());
        mHandler = new AlbumTaskHandler(Looper.getMainLooper());
    }

    private IWork photo(String name) throws Exception {
        // Writes the photo into the temporary folder and wraps its path as a work.
        return WorkManager.getInstance().createByUrl("", TestAlbums.photo(mFolder.getRoot(), name).getPath());
    }

    private void load(IWork work) {
        Message message = new Message();
        message.obj = work;
        // arg1 picks the kind of request; obj carries the work to load.
        message.arg1 = AlbumTaskDelegate.LOAD_THUMBNAIL;
        mHandler.sendMessage(message);
        // The idle makes the handler take the message before load returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records each call in mEvents with the work's file name. */
    private class Listener implements AlbumTaskHandler.AlbumTaskCallBack {
        private void add(String what, AlbumLoadTask task) {
            // Keeps what follows the last '/', so a path ending in "/IMG_1.jpg" is logged as
            // "IMG_1.jpg".
            mEvents.add(what + " " + task.getWork().getUrlForParse().substring(task.getWork().getUrlForParse().lastIndexOf('/') + 1));
        }

        public void onTaskRunStart(@NotNull AlbumLoadTask task) { add("start", task); }
        public void onTaskProgress(@NotNull AlbumLoadTask task, float progress) { }
        public void onSuccess(@NotNull AlbumLoadTask task, @NotNull String targetPath) { add("success", task); }
        public void onFail(@NotNull AlbumLoadTask task) { add("fail", task); }
    }

    /** An export that holds the export queue until released. */
    private static class HoldingTask implements IExportTask {
        /**
         * Count of one: startExport blocks until stopExport counts it down once.
         */
        final CountDownLatch mRelease = new CountDownLatch(1);

        public int getEventId() { return -72; }
        public long getCreationTime() { return 0; }
        public int getExportWidth() { return 0; }
        public int getExportHeight() { return 0; }
        public IExportListener getExportListener() { return null; }
        public ExportResult startExport() {
            try {
                mRelease.await();
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so the queue thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
            return null;
        }
        public void stopExport() { mRelease.countDown(); }
        public String logInfo() { return "holds the queue"; }
        public int getPriority() { return 0; }
        /**
         * Same queue the thumbnail exports use, so they wait behind this task.
         */
        public String getRunningQueueName() { return "queue_foreground"; }
        public Handler getCallbackHandler() { return null; }
    }

    @Test
    public void aStuckExportIsStoppedAfterTenSecondsThoughAnotherThumbnailWasAskedForMeanwhile() throws Exception {
        IWork first = photo("IMG_20240102_030405_00_001.jpg");
        IWork second = photo("IMG_20240102_030406_00_002.jpg");
        // the first thumbnail's export waits behind this one and never ends by itself
        HoldingTask holding = new HoldingTask();
        // The holding export is started first and occupies the queue before any thumbnail is asked
        // for.
        ExportManager.getInstance().startExport(holding);
        try {
            mHandler.getCallbacks().add(new Listener());
            load(first);
            // Waits until the first thumbnail's export is registered with ExportManager under its
            // thumb id, stuck behind the holder.
            await(() -> ExportManager.getInstance().isExporting(mHandler.getMWorkingLoadThumbTask().getThumbId()));
            // The second request arrives while the first is still working.
            load(second);

            // Advances the looper clock by ten seconds so the handler's timeout for the stuck task
            // fires. The second task then starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            await(() -> mEvents.size() == 2);
            // Two starts and neither success nor fail: the first task was stopped, and the second
            // is stuck behind the holder too.
            assertEquals(Arrays.asList("start IMG_20240102_030405_00_001.jpg", "start IMG_20240102_030406_00_002.jpg"), mEvents);
        } finally {
            // Releases the queue even on failure, so later tests are not blocked behind it.
            holding.stopExport();
        }
    }

    @Test
    public void aListenerThatUnregistersOnSuccessLeavesTheNextOneHeard() throws Exception {
        IWork work = photo("IMG_20240102_030407_00_003.jpg");
        // This listener removes itself from the list during onSuccess, while the handler may be
        // going through that list.
        mHandler.getCallbacks().add(new Listener() {
            public void onSuccess(@NotNull AlbumLoadTask task, @NotNull String targetPath) {
                mHandler.getCallbacks().remove(this); // what unRegisterCallback does
            }
        });
        // The second listener is the one that must still be heard.
        mHandler.getCallbacks().add(new Listener());
        load(work);
        // The working task is cleared once the load has finished.
        await(() -> mHandler.getMWorkingLoadThumbTask() == null);
        // Both listeners record a start. Only the second records success, since the first's
        // onSuccess records nothing.
        assertEquals(Arrays.asList("start IMG_20240102_030407_00_003.jpg", "start IMG_20240102_030407_00_003.jpg",
                "success IMG_20240102_030407_00_003.jpg"), mEvents);
    }

    @Test
    public void thirtyTwoThumbnailsAskedForWithinTwoMillisecondsSortNewestFirst() throws Exception {
        IWork work = photo("IMG_20240102_030408_00_004.jpg");
        List<AlbumLoadTask> tasks = new ArrayList<>();
        // 32 tasks on the same work, all made at the same looper time except the last.
        for (int i = 0; i < 32; i++) {
            if (i == 31) {
                // Before the 32nd task the clock moves on 1 ms, so the newest task carries a later
                // time than the other 31.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
            tasks.add(new AlbumLoadTask(work, false, new AlbumTaskHandler.TaskRunnable() {
                public void run() { }
            }));
        }
        AlbumLoadTask newest = tasks.get(31);
        // the eighth asked for again within the newest one's millisecond
        AlbumLoadTask repeated = tasks.get(7);
        // updateTime gives the eighth task the current time, the same millisecond as the newest.
        repeated.updateTime();
        Collections.sort(tasks); // as the queue does before it picks the next task
        // The two tasks carrying the latest time lead the sorted list, the repeated one ahead of
        // the newest.
        assertEquals(Arrays.asList(repeated, newest), tasks.subList(0, 2));
    }
}
