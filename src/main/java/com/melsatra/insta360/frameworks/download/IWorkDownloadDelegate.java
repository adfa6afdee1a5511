/*
 * Holds one process-wide download queue, created and started on first access, and lets callers
 * add, remove, reorder, pause, resume and stop its works. Every queue event is fanned out by
 * posting one message per registered listener to the main looper, so listeners run on the UI
 * thread whichever thread the queue reports from. Two flags steer adding: the queue policy decides
 * whether a batch is added with the queue paused, and the user-pause flag keeps additions from
 * resuming a queue the caller paused on purpose. Query methods pass straight through to the queue.
 */
package com.melsatra.insta360.frameworks.download;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that feeds works into an {@link IWorkDownloadQueue} and forwards the queue's callbacks
 * to the registered listeners on the main thread.
 * Use {@link #setQueuePolicy(boolean)} to change the queue policy.
 */
public class IWorkDownloadDelegate {

    private static final Logger sLogger = Logger.getLogger(IWorkDownloadDelegate.class);

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor's writes are visible.
     */
    private static volatile IWorkDownloadDelegate sInstance;

    /**
     * Copy-on-write so the queue callbacks can iterate over a snapshot while listeners are
     * registered or removed from other threads without a ConcurrentModificationException.
     */
    private List<IDownloadWorksListener> mDownloadWorksListeners;

    private Handler mUIHandler;

    private IWorkDownloadQueue mDownloadQueue;

    private IWorkDownloadQueue.IWorkDownloadQueueListener mQueueListener;

    /**
     * Always the inverse of the policy last passed to setQueuePolicy; by default each batch is
     * added with the queue paused.
     */
    private boolean mPauseBeforeDownload = true;

    /**
     * True once a caller paused deliberately; while set, startDownloadWorks adds works without
     * resuming. Cleared by resumeDownload, stopDownload and addDownloadWork.
     */
    private boolean mIsPauseByCustom;

    public interface IDownloadWorksListener {

        void onComplete(List<IWork> successWorks, List<IWork> failedWorks);

        void onProgress(IWork work, int index, int count, long downloadSpeed, int progress);

        void onNext(IWork work, int index, int count, long costTime, int errorCode, String[] savePaths,
                                long fileLength);

        /**
         * Called when the queue's work list has changed
         */
        default void onWorkListUpdate() {
        }

        default void onStart(IWork work, int index, int count, long downloadSpeed) {
        }

        /**
         * Cancel
         */
        default void onCancel() {
        }
    }

    public static IWorkDownloadDelegate getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two instances and two queues.
        if (sInstance == null) {
            synchronized (IWorkDownloadDelegate.class) {
                if (sInstance == null) {
                    sInstance = new IWorkDownloadDelegate();
                }
            }
        }
        return sInstance;
    }

    private IWorkDownloadDelegate() {
        mDownloadWorksListeners = new CopyOnWriteArrayList<>();
        // Bound to the main looper so every listener call below runs on the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        mQueueListener = new IWorkDownloadQueue.IWorkDownloadQueueListener() {

            @Override
            public void onStart(final IWork work, final int index, final int count, final long downloadSpeed) {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    // One message is posted per listener, in registration order; the event values
                    // are captured as final arguments when posted, not when the listener runs.
                    mUIHandler.post(() -> listener.onStart(work, index, count, downloadSpeed));
                }
            }

            @Override
            public void onDataUpdate() {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    mUIHandler.post(listener::onWorkListUpdate);
                }
            }

            @Override
            public void onComplete(final List<IWork> completedItems, final List<IWork> failedItems) {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    mUIHandler.post(() -> listener.onComplete(completedItems, failedItems));
                }
            }

            @Override
            public void onProgress(final IWork work, final int index, final int count, final long downloadSpeed,
                                   final int progress) {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    mUIHandler.post(() -> listener.onProgress(work, index, count, downloadSpeed, progress));
                }
            }

            @Override
            public void onNext(final IWork work, final int index, final int count, final long costTime,
                               final int errorCode, final String[] savePaths, final long fileLength) {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    mUIHandler.post(() -> listener.onNext(work, index, count, costTime,
                            errorCode, savePaths, fileLength));
                }
            }

            @Override
            public void onCancel() {
                for (IDownloadWorksListener listener : mDownloadWorksListeners) {
                    mUIHandler.post(listener::onCancel);
                }
            }

        };
        // The queue starts as soon as the singleton is built, so the first getInstance call brings
        // it up.
        mDownloadQueue = new IWorkDownloadQueue("IWorkNormalDownloader", mQueueListener);
        mDownloadQueue.start();
    }

    /**
     * Sets the queue policy; when enabled, the queue is no longer paused before new tasks are added
     */
    public void setQueuePolicy(boolean pauseQueueWhenAdding) {
        mDownloadQueue.setQueuePolicy(pauseQueueWhenAdding);
        // Example: setQueuePolicy(true) makes mPauseBeforeDownload false, so startDownloadWorks
        // takes the add-only branch.
        mPauseBeforeDownload = !pauseQueueWhenAdding;
    }

    public void registerListener(IDownloadWorksListener listener) {
        // Skips a listener already present so it is not called twice for each event.
        if (!mDownloadWorksListeners.contains(listener)) {
            mDownloadWorksListeners.add(listener);
        }
    }

    public void unregisterListener(IDownloadWorksListener listener) {
        mDownloadWorksListeners.remove(listener);
    }

    public void startDownloadWorks(List<IWork> selectedItems, List<IWorkDownloadQueue.DownloadConfig> downConfig) {
        sLogger.i("startDownloadWorks:" + selectedItems.size());
        // Pausing first keeps the queue from moving on while the batch is inserted; it is resumed
        // afterwards unless the caller had paused it deliberately.
        if (mPauseBeforeDownload) {
            mDownloadQueue.pauseDownload();
            mDownloadQueue.addDownloadTasks(selectedItems, downConfig);
            if (!mIsPauseByCustom) {
                sLogger.i("resumeDownload From startDownloadWorks postDelayed");
                mDownloadQueue.resumeDownload();
            }

        } else {
            mDownloadQueue.addDownloadTasks(selectedItems, downConfig);
            // Without a pause, the queue is resumed only when it is idle and not paused by the
            // caller, so a running download is not disturbed.
            if (!mIsPauseByCustom && !mDownloadQueue.isDownloading()) {
                mIsPauseByCustom = false;
                mDownloadQueue.resumeDownload();
            }
        }
    }

    public void addDownloadWork(IWork work, IWorkDownloadQueue.DownloadConfig downConfig) {
        List<IWork> selectedItems = new ArrayList<>();
        selectedItems.add(work);
        List<IWorkDownloadQueue.DownloadConfig> downConfigList = new ArrayList<>();
        downConfigList.add(downConfig);
        mDownloadQueue.addDownloadTasks(selectedItems, downConfigList);
        // Adds a single work without pausing or resuming, but clears the user-pause flag so the
        // next startDownloadWorks call may resume the queue.
        mIsPauseByCustom = false;
    }

    public void removeDownloadWork(IWork work) {
        List<IWork> selectedItems = new ArrayList<>();
        selectedItems.add(work);
        mDownloadQueue.removeDownloadTasks(selectedItems);
    }

    /**
     * Pause task queue
     *
     * @param pauseByCustom Whether it is actively paused
     */
    public void pauseDownload(boolean pauseByCustom) {
        if (mDownloadQueue != null) {
            mDownloadQueue.pauseDownload();
        }
        // The flag only moves from false to true here: after pauseDownload(true), a later
        // pauseDownload(false) still leaves it true until resumeDownload, stopDownload or
        // addDownloadWork clears it.
        if (!mIsPauseByCustom) {
            mIsPauseByCustom = pauseByCustom;
        }
    }

    public void resumeDownload() {
        if (mDownloadQueue != null) {
            sLogger.i("resumeDownload From resumeDownload");
            mDownloadQueue.resumeDownload();
        }
        mIsPauseByCustom = false;
    }

    public boolean isPauseByCustom() {
        return mIsPauseByCustom;
    }

    public void removeDownloadWorks(List<IWork> selectedItems) {
        if (mDownloadQueue != null) {
            mDownloadQueue.removeDownloadTasks(selectedItems);
        }
    }

    /**
     * Stops the download queue
     */
    public void stopDownload() {
        if (mDownloadQueue != null) {
            mDownloadQueue.stopDownload();
        }
        mIsPauseByCustom = false;
    }

    /**
     * Download tasks immediately
     */
    public void downloadWorkImmediately(IWork work) {
        if (mDownloadQueue != null) {
            // Pauses around the reorder and resumes unconditionally, even if the caller had
            // paused; mIsPauseByCustom is left as it was.
            mDownloadQueue.pauseDownload();
            mDownloadQueue.downloadWorkImmediately(work);
            sLogger.i("resumeDownload From downloadWorkImmediately postDelayed");
            mDownloadQueue.resumeDownload();
        }
    }

    /**
     * These getters forward to the queue and return whatever it returns.
     */
    public List<IWork> getDownloadWorksList() {
        return mDownloadQueue.getDownloadWorksList();
    }

    public List<IWork> getDownloadSuccessWorksList() {
        return mDownloadQueue.getDownloadSuccessWorksList();
    }

    public IWork getDownloadingWork() {
        return mDownloadQueue.getDownloadingWork();
    }

    public boolean isDownloading() {
        return mDownloadQueue.isDownloading();
    }
}
