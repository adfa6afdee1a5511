/*
 * Each task is wrapped in a Job, registered in mJobs under its event id, and handed to a
 * single-thread executor chosen by the task's queue name. Waiting jobs are ordered by
 * Job.compareTo through the executor's priority queue. When a job finishes or throws, it
 * unregisters itself and dispatch turns the ExportResult state into one listener call, posted on
 * the task's handler or run inline. stopExport either pulls a waiting job out of its queue or asks
 * the running task to stop.
 */
package com.melsatra.insta360.frameworks.export;

import android.os.Handler;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs export tasks one at a time per queue (named by the task), higher priority first, then in
 * creation order. Results go to the task's listener on its callback handler.
 */
public class ExportManager {

    private static final Logger sLogger = Logger.getLogger(ExportManager.class);

    private static ExportManager sInstance;

    /**
     * Read and written only inside the synchronized getQueue, so a plain HashMap suffices.
     */
    private final Map<String, ThreadPoolExecutor> mQueues = new HashMap<>();
    /**
     * Concurrent because worker threads remove entries while callers add, look up and remove them
     * from other threads.
     */
    private final Map<Integer, Job> mJobs = new ConcurrentHashMap<>();

    public static synchronized ExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExportManager();
        }
        return sInstance;
    }

    public void startExport(IExportTask task) {
        if (task == null) {
            return;
        }
        sLogger.d("startExport, eventId: " + task.getEventId() + ", " + task.logInfo());
        Job job = new Job(task);
        // A second task with the same event id replaces the entry; the two-argument remove calls
        // then drop only their own Job.
        mJobs.put(task.getEventId(), job);
        getQueue(task.getRunningQueueName()).execute(job);
    }

    /**
     * A queued task is dropped and reported canceled; a running one is asked to stop and reports
     * through its result.
     */
    public void stopExport(int eventId) {
        Job job = mJobs.get(eventId);
        if (job == null) {
            return;
        }
        ThreadPoolExecutor queue = getQueue(job.mTask.getRunningQueueName());
        // remove succeeds only while the job still waits in the executor's queue. Once a worker
        // has taken it, the task itself must be asked to stop.
        if (queue.remove(job)) {
            mJobs.remove(eventId, job);
            // State 1 is the cancel state in dispatch's switch, so the listener gets onCancel.
            dispatch(job.mTask, new IExportTask.ExportResult(1, 0, null));
        } else {
            job.mTask.stopExport();
        }
    }

    public boolean isExporting(int eventId) {
        return mJobs.containsKey(eventId);
    }

    private synchronized ThreadPoolExecutor getQueue(String name) {
        String key = name != null ? name : "queue_foreground";
        ThreadPoolExecutor queue = mQueues.get(key);
        if (queue == null) {
            // One core and one maximum thread run one job at a time per queue. The unbounded
            // PriorityBlockingQueue never rejects a job and needs every entry to be Comparable,
            // which each Job is.
            queue = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
            mQueues.put(key, queue);
        }
        return queue;
    }

    private void dispatch(final IExportTask task, final IExportTask.ExportResult result) {
        final IExportListener listener = task.getExportListener();
        // Without a listener or a result nothing is reported, though the job has already left
        // mJobs.
        if (listener == null || result == null) {
            return;
        }
        final int eventId = task.getEventId();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // State 2 maps to complete and 1 to cancel; every other value, including the 0
                // used for thrown exceptions, maps to error.
                switch (result.getState()) {
                    case 2:
                        listener.onComplete(eventId);
                        break;
                    case 1:
                        listener.onCancel(eventId);
                        break;
                    default:
                        listener.onError(eventId, result.getErrorCode(), result.getErrorMsg());
                        break;
                }
            }
        };
        Handler handler = task.getCallbackHandler();
        if (handler != null) {
            handler.post(runnable);
        } else {
            // Without a handler the listener runs on the worker thread for finished jobs, or on
            // the caller's thread for a job canceled by stopExport.
            runnable.run();
        }
    }

    private class Job implements Runnable, Comparable<Job> {

        private final IExportTask mTask;

        private Job(IExportTask task) {
            mTask = task;
        }

        @Override
        public void run() {
            IExportTask.ExportResult result;
            try {
                result = mTask.startExport();
            } catch (Exception e) {
                sLogger.e("export failed: " + e);
                // A thrown exception becomes state 0 with error -1. String.valueOf turns a null
                // message into the text "null".
                result = new IExportTask.ExportResult(0, -1, String.valueOf(e.getMessage()));
            }
            // Unregistering before dispatch means isExporting already returns false when the
            // listener is called.
            mJobs.remove(mTask.getEventId(), this);
            dispatch(mTask, result);
        }

        @Override
        public int compareTo(Job other) {
            // A higher priority sorts first: priorities 5 and 3 give -1, so 5 runs before 3. Equal
            // priorities fall back to the earlier creation time, and a tie on both compares as 0,
            // which leaves their order unfixed.
            if (mTask.getPriority() != other.mTask.getPriority()) {
                return mTask.getPriority() > other.mTask.getPriority() ? -1 : 1;
            }
            return Long.compare(mTask.getCreationTime(), other.mTask.getCreationTime());
        }
    }
}
