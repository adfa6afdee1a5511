/*
 * Downloads every file of a camera work one at a time (original URLs first, then LRV, then raw)
 * through DownloadManager2 into cache paths, then renames each into the matching entry of
 * mOutputPath and reports the result through the task callback. start() resets the index and calls
 * downloadNextFile(), which issues one request. Each finished file, whether from the listener or
 * handled at once, goes through updateDownloadComplete(), which advances the index and requests
 * the next file. mCurDownloadId holds the active request id, and listener events for any other id
 * are ignored. mCurDownloadIndex of -1 marks the task as not running, and the callback is cleared
 * after it reports an error or completion.
 */
package com.melsatra.insta360.frameworks.download;

import android.net.Uri;

import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class IWorkFullDownloader implements IDownloadTask {

    private Logger sLogger = Logger.getLogger("IWorkFullDownloader");
    private IDownloadTaskCallback mWorkFullDownloadCallback;
    private ArrayList<String> mOutputPath;
    private IWork mWork;
    /**
     * Written by the download listener threads and read by isDownloadingCameraWork(), so it is
     * volatile; -1 means idle, stopped or finished.
     */
    private volatile int mCurDownloadIndex;
    private int mDownloadProgress;
    private String[] mUrlsForDownload;
    private int mUrlSize, mLrvSize, mRawSize;
    /**
     * One slot per URL in download order, filled as each file finishes; error cleanup and the
     * final rename read it by the same index as mOutputPath.
     */
    private File[] mDownloadCacheFiles;
    /**
     * -1 when no request is active; listener events are matched against it to drop stale
     * callbacks.
     */
    private int mCurDownloadId;

    public IWorkFullDownloader(IWork work, ArrayList<String> outputPath, IDownloadTaskCallback workFullDownloadCallback) {
        mOutputPath = outputPath;
        mWork = work;
        mWorkFullDownloadCallback = workFullDownloadCallback;
        mDownloadProgress = 0;
        setDownloadId(-1);
        mCurDownloadIndex = -1;
        initUrlsForDownload();
    }

    private void initUrlsForDownload() {
        IWork wrappedWork = mWork.getWrappedCameraWork();
        String[] orgUrls = wrappedWork.getUrls();
        String[] lrvUrls = wrappedWork.getLrvUrlsForPlay();
        String[] rawUrls = wrappedWork.getRawUrlsForPlay();
        // These three counts also pick the progress weights in calculateProgress, so they must
        // describe mUrlsForDownload exactly.
        mUrlSize = orgUrls.length;
        mLrvSize = lrvUrls == null ? 0 : lrvUrls.length;
        mRawSize = rawUrls == null ? 0 : rawUrls.length;
        // Only the first original URL is fetched here, so mUrlSize, mLrvSize and mRawSize are set
        // to match that single file.
        if (wrappedWork.isIntervalShooting() && wrappedWork.getCameraType().equals(CameraType.ONEX.name())) {
            mUrlsForDownload = new String[]{orgUrls[0]};
            mUrlSize = 1;
            mLrvSize = 0;
            mRawSize = 0;
        } else {
            // Concatenates originals, LRV and raw URLs in that order; mOutputPath is indexed the
            // same way and must have at least this many entries.
            mUrlsForDownload = new String[mUrlSize + mLrvSize + mRawSize];
            System.arraycopy(orgUrls, 0, mUrlsForDownload, 0, mUrlSize);
            if (mLrvSize != 0 && lrvUrls != null) {
                System.arraycopy(lrvUrls, 0, mUrlsForDownload, mUrlSize, mLrvSize);
            }
            if (mRawSize != 0 && rawUrls != null) {
                System.arraycopy(rawUrls, 0, mUrlsForDownload, mUrlSize + mLrvSize, mRawSize);
            }
        }
    }

    @Override
    public synchronized void start() {
        sLogger.d("CameraWork download start, urls: " + Arrays.toString(mUrlsForDownload));
        mCurDownloadIndex = 0;
        // Cleared on each start so cleanup after an error only sees files from this run.
        mDownloadCacheFiles = new File[getDownloadMaxIndex()];
        downloadNextFile();
    }

    @Override
    public synchronized void stop() {
        if (mCurDownloadId > 0) {
            sLogger.d("CameraWork download stop, urls: " + Arrays.toString(mUrlsForDownload));
            boolean result = false;
            while (!result) {
                result = DownloadManager2.getInstance().stopDownload(mCurDownloadId);
            }
            setDownloadId(-1);
            mCurDownloadIndex = -1;
            mWorkFullDownloadCallback = null;
        }
    }

    @Override
    public IWork getWork() {
        return mWork;
    }

    @Override
    public int getProgress() {
        return mDownloadProgress;
    }

    private void downloadNextFile() {
        sLogger.d("CameraWork download next file");
        // An index of -1 after stop() or an error makes this a no-op.
        if (mCurDownloadIndex < getDownloadMaxIndex() && mCurDownloadIndex >= 0) {
            File file = new File(mOutputPath.get(mCurDownloadIndex));
            // An output file that already exists is not fetched again and is treated as finished.
            if (!file.exists()) {
                DownloadParams downloadParams = new DownloadParams();
                // mCachePath comes from a fresh DownloadParams; e.g. url "a/b/c.mp4" gives
                // mCachePath + "work/b/c.mp4".
                downloadParams.mFilePath = getCachePath(downloadParams.mCachePath, mUrlsForDownload[mCurDownloadIndex]);
                downloadParams.mUri = Uri.parse(mUrlsForDownload[mCurDownloadIndex]);
                downloadParams.mOnlyDownloadWithWifi = false;
                sLogger.d("CameraWork try download file: " + mUrlsForDownload[mCurDownloadIndex] + ", output file: " + mOutputPath.get(mCurDownloadIndex));
                setDownloadId(DownloadManager2.getInstance().startDownload(downloadParams, new DownloadManager2.OnDownloadListener() {
                    @Override
                    public void progress(int downloadId, long soFarBytes, long totalBytes) {
                        sLogger.i("ldh onProgress " + downloadId + "," + mCurDownloadId);
                        if (downloadId == mCurDownloadId) {
                            // Example with one original and two LRV files: index 1 at half done
                            // gives (0.9 + 0.5 * 0.1 / 2) * 100 = 92.
                            mDownloadProgress = calculateProgress(mCurDownloadIndex, soFarBytes / (double) totalBytes);
                            sLogger.d("CameraWork download progress: " + mDownloadProgress + " ,curIndex: " + mCurDownloadIndex
                                    + " ,soFarBytes: " + soFarBytes + " ,totalBytes: " + totalBytes + " ,curDownloadId: " + mCurDownloadId);
                            if (mWorkFullDownloadCallback != null) {
                                mWorkFullDownloadCallback.onProgress(mWork, mOutputPath, mDownloadProgress);
                            }
                        }
                    }

                    @Override
                    public void completed(int downloadId) {
                        if (downloadId == mCurDownloadId) {
                            sLogger.d("CameraWork download completed downloadId: " + downloadId);
                            updateDownloadComplete(downloadParams.mFilePath);
                        }
                    }

                    @Override
                    public void error(int downloadId, int errorCode) {
                        if (downloadId == mCurDownloadId) {
                            sLogger.d("CameraWork download error, errorCode: " + errorCode);
                            updateDownloadError(errorCode);
                        }
                    }
                }));
                // If startDownload itself returns -13002, the cache file is used as the result
                // without waiting for listener events.
                if (mCurDownloadId == -13002) {
                    updateDownloadComplete(downloadParams.mFilePath);
                    return;
                }
            } else {
                setDownloadId(-13002);
            }
            // Any other negative id from startDownload is passed on as the error code.
            if (mCurDownloadId < 0) {
                if (mCurDownloadId == -13002) {
                    sLogger.d("CameraWork download file exist!");
                    updateDownloadComplete(file.getAbsolutePath());
                } else {
                    sLogger.d("CameraWork download meet error: " + mCurDownloadId);
                    updateDownloadError(mCurDownloadId);
                }
            }
        }
    }

    /**
     * Keeps only the last two path segments of the URL under "work/"; a URL without "/" is used
     * whole.
     */
    private String getCachePath(String cachePath, String url) {
        String result;
        String[] parts = url.split("/");

        if (parts.length > 1) {
            result = parts[parts.length - 2] + "/" + parts[parts.length - 1];
        } else {
            result = parts[0];
        }

        return cachePath + "work/" + result;
    }

    /**
     * Weights split the 0–100 range: originals alone take 100, LRV gets 10 when present, raw gets
     * 50 without LRV or 45 with it. Each group's share is spread evenly over its files, and
     * curProgress adds the fraction of the current file; e.g. one original at 0.5 gives 0.5 * 100
     * * 1 = 50.
     */
    private int calculateProgress(int curIndex, double curProgress) {
        float rawWeight = 0f;
        float lrvWeight = 0f;
        float urlWeight = 1f;

        if (mRawSize == 0) {
            if (mLrvSize == 0) {
                urlWeight = 1f;
            } else {
                lrvWeight = 0.1f;
                urlWeight = 1f - lrvWeight;
            }
        } else {
            if (mLrvSize == 0) {
                rawWeight = 0.5f;
                urlWeight = 1f - rawWeight;
            } else {
                rawWeight = 0.45f;
                lrvWeight = 0.1f;
                urlWeight = 0.45f;
            }
        }

        int progress;

        if (curIndex < mUrlSize) {
            progress = (int) ((curIndex + curProgress) * 100 * urlWeight / (float) mUrlSize);
        } else if (curIndex < mUrlSize + mLrvSize) {
            progress = (int) ((urlWeight + (curIndex - mUrlSize + curProgress) * lrvWeight / (float) mLrvSize) * 100);
        } else {
            progress = (int) ((urlWeight + lrvWeight + ((curIndex - mUrlSize - mLrvSize) + curProgress) * rawWeight / (float) mRawSize) * 100);
        }

        return progress;
    }

    /**
     * Deletes fetched files unless the slot already is the output path, so existing outputs are
     * kept; the callback is nulled so onError fires at most once.
     */
    private synchronized void updateDownloadError(int errorCode) {
        for (int i = 0; i < mDownloadCacheFiles.length; i++) {
            File file = mDownloadCacheFiles[i];
            if (file != null && file.exists() && !file.getAbsolutePath().equals(mOutputPath.get(i))) {
                file.delete();
            }
        }
        if (mWorkFullDownloadCallback != null) {
            mWorkFullDownloadCallback.onError(mWork, mOutputPath, errorCode);
            mWorkFullDownloadCallback = null;
        }
        setDownloadId(-1);
        mCurDownloadIndex = -1;
    }

    /**
     * The id is reset first so late listener events for the finished request are ignored. When
     * more files remain, the next one is requested from here, so files that already exist are
     * processed one after another on the same call stack.
     */
    private synchronized void updateDownloadComplete(String downloadPath) {
        setDownloadId(-1);
        // -1 here means the task was stopped or already failed, so the result is dropped.
        if (mCurDownloadIndex == -1) {
            return;
        }
        mDownloadCacheFiles[mCurDownloadIndex] = new File(downloadPath);
        sLogger.d("CameraWork download file success, path: " + mUrlsForDownload[mCurDownloadIndex]);
        mCurDownloadIndex++;
        if (mCurDownloadIndex < getDownloadMaxIndex()) {
            downloadNextFile();
        } else {
            sLogger.d("CameraWork file all download");
            String[] targetPathArr = new String[getDownloadMaxIndex()];
            boolean result;
            for (int i = 0; i < getDownloadMaxIndex(); i++) {
                targetPathArr[i] = mOutputPath.get(i);
                // Skips files whose slot already is the output path. A failed rename reports the
                // task as failed instead of complete.
                if (!targetPathArr[i].equals(mDownloadCacheFiles[i].getAbsolutePath())) {
                    File targetFile = new File(targetPathArr[i]);
                    result = mDownloadCacheFiles[i].renameTo(targetFile);
                    sLogger.d("CameraWork file rename to result: " + result);
                    if (!result) {
                        updateDownloadError(-13005);
                        return;
                    }
                }
            }
            // Marks the task idle before reporting; onComplete gets -1L because no trim start
            // applies to a full download.
            mCurDownloadIndex = -1;
            if (mWorkFullDownloadCallback != null) {
                mWorkFullDownloadCallback.onComplete(mWork, mOutputPath, -1L);
                mWorkFullDownloadCallback = null;
            }
        }
    }

    private int getDownloadMaxIndex() {
        return mUrlsForDownload.length;
    }

    /**
     * True from start() until completion, error or stop().
     */
    public boolean isDownloadingCameraWork() {
        return mCurDownloadIndex >= 0;
    }

    private void setDownloadId(int id) {
        mCurDownloadId = id;
        sLogger.i("ldh setDownloadId " + mCurDownloadId);
    }
}
