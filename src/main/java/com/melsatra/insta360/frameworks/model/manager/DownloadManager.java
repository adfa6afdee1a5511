/*
 * Runs downloads keyed by a caller-chosen event id and reports the outcome through the default
 * EventBus rather than through callbacks. startDownload records an entry for the id. It then posts
 * a DownloadResultEvent with an error code and returns early if the target already exists, if
 * Wi-Fi is required but unavailable, or if the URI or path is missing. Otherwise it has
 * FileDownloader write into the cache directory, posts DownloadProgressEvent updates, and renames
 * the file into place when the download completes. stopDownload looks up the library task id
 * stored for the event id and pauses that task; both public methods are synchronized on the shared
 * instance guarding the map.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class DownloadManager {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static DownloadManager mInstance;
    private static final Logger sLogger = Logger.getLogger(DownloadManager.class);

    /**
     * Maps each event id to its FileDownloader task; a second startDownload with the same event id
     * replaces the earlier entry.
     */
    private LinkedHashMap<Integer, DownloadInfo> mDownloadInfoMap;

    private DownloadManager() {
        mDownloadInfoMap = new LinkedHashMap<>();
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * Results arrive only as events tagged with eventId, so subscribers must be registered before
     * the call. The entry is stored before any check, so an early return leaves an entry whose mId
     * is still 0.
     */
    public synchronized void startDownload(final int eventId, final DownloadParams downloadParams) {
        final DownloadInfo downloadInfo = new DownloadInfo();
        mDownloadInfoMap.put(eventId, downloadInfo);

        // A null path gives a null file, which skips the existence check; the null is then
        // reported by the argument check below.
        final File file = downloadParams.mFilePath != null ? new File(downloadParams.mFilePath) : null;
        if (file != null && file.exists()) {
            sLogger.d("exist");
            DownloadResultEvent resultEvent = new DownloadResultEvent(eventId);
            resultEvent.setErrorCode(-13002);
            resultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(resultEvent);
            return;
        } else {
            sLogger.d("not exist");
        }

        // Reports -13003 only when the caller asked for Wi-Fi-only and no Wi-Fi network is
        // available.
        if (downloadParams.mOnlyDownloadWithWifi && !FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            sLogger.d("wifi limit");
            DownloadResultEvent resultEvent = new DownloadResultEvent(eventId);
            resultEvent.setErrorCode(-13003);
            resultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(resultEvent);
            return;
        }

        // This check runs after the two gates above, so a missing URI combined with an existing
        // file reports -13002, not -13001.
        if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
            sLogger.d("invalid args");
            DownloadResultEvent resultEvent = new DownloadResultEvent(eventId);
            resultEvent.setErrorCode(-13001);
            resultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(resultEvent);
            return;
        }

        // Download into the cache directory first, then move to the target path on completion
        final File tempFile = new File(downloadParams.mCachePath, file.getName());
        // The temp file takes the target's name inside mCachePath; for example, target /a/b/v.mp4
        // with cache /c gives /c/v.mp4. start() returns the library task id that stopDownload
        // later pauses, and up to 3 automatic retries happen before error() is called.
        downloadInfo.mId = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                .setPath(tempFile.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // One event is posted per library progress callback, carrying the byte
                        // counts exactly as the library reports them.
                        DownloadProgressEvent progressEvent = new DownloadProgressEvent(eventId);
                        progressEvent.setDownloadParams(downloadParams);
                        progressEvent.setSoFarBytes(soFarBytes);
                        progressEvent.setTotalBytes(totalBytes);
                        EventBus.getDefault().post(progressEvent);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
                        sLogger.d("retry, soFarBytes: " + soFarBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLogger.d("completed");

                        // The target directory is created only here, so it need not exist when the
                        // download starts.
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        // renameTo reports failure by returning false rather than throwing, for
                        // example when the cache and the target are on different file systems;
                        // false maps to -13005 and true maps to 0.
                        boolean success = tempFile.renameTo(file);

                        final DownloadResultEvent resultEvent = new DownloadResultEvent(eventId);
                        resultEvent.setErrorCode(success ? 0 : -13005);
                        resultEvent.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(resultEvent);
                        sLogger.e("download rename result: " + success);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        sLogger.d("paused, soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        sLogger.d("error");

                        // -13000 covers any failure that remains after the retries; the partial
                        // temp file is deleted so nothing is left behind in the cache.
                        DownloadResultEvent resultEvent = new DownloadResultEvent(eventId);
                        resultEvent.setErrorCode(-13000);
                        resultEvent.setDownloadParams(downloadParams);
                        EventBus.getDefault().post(resultEvent);

                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Ids that are unknown, or already stopped, are ignored. The entry is removed after the pause,
     * so a second call does nothing.
     */
    public synchronized void stopDownload(final int eventId) {
        if (!mDownloadInfoMap.containsKey(eventId)) {
            return;
        }

        DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
        FileDownloader.getImpl().pause(downloadInfo.mId);
        mDownloadInfoMap.remove(eventId);
    }

    /**
     * Holds the library task id for one event; mId stays 0 until the task has been created.
     */
    private class DownloadInfo {
        public int mId;
    }

}
