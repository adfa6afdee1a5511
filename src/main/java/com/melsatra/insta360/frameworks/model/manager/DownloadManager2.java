/*
 * Starts downloads through FileDownloader and reports to an OnDownloadListener instead of posting
 * events. startDownload returns a negative code at once if the target exists, if Wi-Fi is required
 * but absent, or if the URI or path is missing. Otherwise it takes a fresh event id from
 * FrameworksApplication, downloads into the cache directory, renames the file into place on
 * completion, and returns that id. The id is mapped to the library task id in mIdHashMap, which
 * stopDownload uses to pause the task. Nothing here is synchronized, so the map is shared without
 * a lock.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import java.io.File;
import java.util.HashMap;

public class DownloadManager2 {

    private static DownloadManager2 mInstance;
    private static final Logger sLogger = Logger.getLogger(DownloadManager2.class);

    /**
     * Maps the event id returned to the caller to the FileDownloader task id.
     */
    private HashMap<Integer, Integer> mIdHashMap;

    private DownloadManager2() {
        mIdHashMap = new HashMap<>();
    }

    public static DownloadManager2 getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager2();
        }
        return mInstance;
    }

    /**
     * A return of -13002, -13003 or -13001 means nothing was started and no listener call will
     * follow. Any other value is the event id that every later listener call carries.
     */
    public int startDownload(final DownloadParams downloadParams, final OnDownloadListener listener) {
        final File file = new File(downloadParams.mFilePath);
        if (file.exists()) {
            sLogger.d("exist");
            return -13002;
        } else {
            sLogger.d("not exist");
        }

        // This check is made before the argument check and, unlike the others, is not logged.
        if (downloadParams.mOnlyDownloadWithWifi && !FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            return -13003;
        }

        if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
            sLogger.d("invalid args");
            return -13001;
        }

        // The event id is taken only after every check has passed, so rejected calls do not use
        // one up.
        final int downloadEventId = FrameworksApplication.getInstance().getEventId();

        // Download into the cache directory first, then move to the target path on completion
        final File tempFile = new File(downloadParams.mCachePath, file.getName());
        // setForceReDownload(true) makes the library fetch again even if a file is already present
        // at the temp path. The path is built the same way as the target name placed under
        // mCachePath.
        int id = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                .setPath(tempFile.getAbsolutePath())
                .setForceReDownload(true)
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        sLogger.i("pending:" + soFarBytes + ", " + totalBytes);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                        sLogger.i("connected:" + etag + ", " + soFarBytes + ", " + totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The listener is optional for progress and errors; with null, those
                        // updates are simply dropped.
                        if (listener != null) {
                            listener.progress(downloadEventId, soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        sLogger.i("blockComplete:");
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
                        sLogger.d("retry, soFarBytes: " + soFarBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLogger.d("completed");

                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        boolean success = tempFile.renameTo(file);

                        // Completion, unlike progress and error, requires a listener. With null,
                        // the rename has already taken place, and then a RuntimeException is
                        // thrown from inside the callback.
                        if (null == listener) {
                            throw new RuntimeException("listener is null !!!!!");
                        }
                        if (success) {
                            listener.completed(downloadEventId);
                        } else {
                            listener.error(downloadEventId, -13005);
                        }

                        sLogger.e("download rename result: " + success);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        sLogger.d("paused, soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        sLogger.d("error");

                        e.printStackTrace();

                        if (null != listener) {
                            // Out-of-space failures get their own code, -13017; any other
                            // throwable maps to -13000.
                            if (e instanceof FileDownloadOutOfSpaceException) {
                                listener.error(downloadEventId, -13017);
                            } else {
                                listener.error(downloadEventId, -13000);
                            }
                        }

                        // Deleting the partial file ensures a later attempt does not find
                        // leftovers in the cache.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();

        // The event id is captured by the listener before this put, so the callbacks never depend
        // on the map entry.
        mIdHashMap.put(downloadEventId, id);

        return downloadEventId;
    }

    /**
     * Returns true when there was nothing to stop or the pause took effect. A pause result of 0
     * returns false and keeps the mapping, so the caller can retry the stop.
     */
    public boolean stopDownload(final int eventId) {
        Integer id = mIdHashMap.get(eventId);
        if (id != null) {
            int result = FileDownloader.getImpl().pause(id);
            if (result == 0) {
                return false;
            } else {
                mIdHashMap.remove(eventId);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * eventId in every method equals the value startDownload returned. Error codes come from the
     * shown paths: -13005 when the rename fails, -13017 when space runs out, and -13000 for other
     * failures.
     */
    public interface OnDownloadListener {
        void progress(int eventId, long soFarBytes, long totalBytes);

        void completed(int eventId);

        void error(int eventId, int errorCode);
    }

}
