/*
 * Trims a camera work to a time range with OneTrimExport, in up to two passes: the original URLs
 * first, then the LRV URLs if the work has any. Each pass exports into cache paths under the
 * download folder, then runs ExtraInfoDownloadTask on a background thread against the first cache
 * file, moves the cache files onto the output paths, and either starts the LRV pass or calls
 * afterTrim and posts onComplete. Export callbacks are delivered through the main-thread handler.
 * Progress is mapped into bands: 0–90 for export and 90–100 for extra info without LRV; with LRV,
 * 0–81 and 81–90 for the main pass, then 90–99 and 99–100 for the LRV pass. stop() cancels the
 * work and nulls the callback and handler, which later steps check before reporting.
 */
package com.melsatra.insta360.frameworks.download;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.arvbmg.exporter.OneTrimExport;
import com.melsatra.insta360.frameworks.download.extraInfo.ExtraInfoDownloadTask;
import com.melsatra.insta360.frameworks.download.extraInfo.IExtraInfoDownloadProgressListener;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class IWorkTrimDownloader implements IDownloadTask {

    public interface ITrimCallback {
        void afterTrim(IWork work, String[] outputPaths, long startMs);
    }

    private static Logger sLogger = Logger.getLogger(IWorkTrimDownloader.class);
    private ITrimCallback mTrimCallback;
    /**
     * Set to null by stop(); every report checks it first, so nothing is reported after a stop.
     */
    IDownloadTaskCallback mWorkTrimDownloadCallback;
    ArrayList<String> mOutputPath;
    IWork mWork;
    private OneTrimExport mTrimExport;
    /**
     * Posted to from the executor thread; set to null by stop(), which the extra-info steps check
     * before posting.
     */
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    int mProgress;
    private long mTrimStart;
    private long mTrimEnd;
    private ExtraInfoDownloadTask mExtraInfoDownloadTask;
    // 线程1 下载
    private String[] mDownloadUrls;
    private String[] mDownloadCacheUrls;
    private String[] mOutputUrls;
    // 线程2 下载
    String[] mLrvOutputUrls;
    private String[] mLrvDownloadUrls;
    private String[] mLrvDownloadCacheUrls;

    public IWorkTrimDownloader(IWork work, ArrayList<String> outputPath, long start, long end, ITrimCallback callback, IDownloadTaskCallback workTrimDownloadCallback) {
        mOutputPath = outputPath;
        mWork = work;
        mWorkTrimDownloadCallback = workTrimDownloadCallback;
        mTrimCallback = callback;

        // The end time falls back to getDurationInMs(), which is read only after loadExtraData().
        work.loadExtraData();
        start = start < 0 ? 0 : start; // 单位ms， 没有手动剪裁则从头开始
        end = end < 0 ? work.getDurationInMs() : end; // 单位ms
        mTrimStart = start;
        mTrimEnd = end;

        initUrlsForDownload();
    }

    /**
     * The first getUrls().length entries of mOutputPath go to the main pass and the rest to the
     * LRV pass; e.g. two originals and three outputs put outputs 0 and 1 in mOutputUrls and output
     * 2 in mLrvOutputUrls[0].
     */
    private void initUrlsForDownload() {
        IWork wrappedWork = mWork.getWrappedCameraWork();
        String[] url = wrappedWork.getUrls();
        int length = url.length;
        String[] lrvUrlsForPlay = wrappedWork.getLrvUrlsForPlay();
        int lrvLength = lrvUrlsForPlay == null || lrvUrlsForPlay.length == 0 ? 0 : lrvUrlsForPlay.length;

        mDownloadCacheUrls = new String[length];
        mOutputUrls = new String[length];
        if (lrvLength != 0) {
            mLrvDownloadCacheUrls = new String[lrvLength];
            mLrvOutputUrls = new String[lrvLength];
        }
        mDownloadUrls = url;
        mLrvDownloadUrls = wrappedWork.getLrvUrlsForPlay();
        for (int i = 0; i < mOutputPath.size(); i++) {
            if (i >= length) {
                int index = i - length;
                // Cache paths are built from output paths, not URLs, so each cache file mirrors
                // its output name under the download folder.
                mLrvDownloadCacheUrls[index] = getCachePath(FrameworksPathUtils.getDownloadFolderPath(), mOutputPath.get(i));
                mLrvOutputUrls[index] = mOutputPath.get(i);
            } else {
                mDownloadCacheUrls[i] = getCachePath(FrameworksPathUtils.getDownloadFolderPath(), mOutputPath.get(i));
                mOutputUrls[i] = mOutputPath.get(i);
            }
        }
    }

    @Override
    public void start() {
        sLogger.d("CameraWork trim download start, urls: " + Arrays.toString(mDownloadUrls) + ",lrvUrls: " + (mLrvDownloadUrls == null ? "null" : Arrays.toString(mLrvDownloadUrls)));
        // Starts only the main pass; the LRV pass is started later from downloadExtraFrame after
        // the main files are moved.
        downloadFile(true, mDownloadUrls, mDownloadCacheUrls, mOutputUrls);
    }

    @Override
    public void stop() {
        if (mTrimExport != null) {
            mTrimExport.cancel();
        }
        if (mExtraInfoDownloadTask != null) {
            mExtraInfoDownloadTask.stop();
            mExtraInfoDownloadTask = null;
        }
        mWorkTrimDownloadCallback = null;
        // With the handler gone, pending extra-info progress and final reports are dropped.
        mUIHandler = null;
    }

    @Override
    public IWork getWork() {
        return mWork;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    private void downloadFile(final boolean isMain, final String[] urls, final String[] cacheUrls, final String[] outputUrls) {
        sLogger.i("trim:" + Arrays.toString(urls) + "," + Arrays.toString(cacheUrls) + Arrays.toString(outputUrls));
        // The exporter writes into these paths, so every parent folder is created first.
        for (String url : cacheUrls) {
            File file = new File(url).getParentFile();
            FileUtils.createDirectoryIfNeeded(file.getAbsolutePath());
        }
        mTrimExport = new OneTrimExport(
                urls,
                cacheUrls,                                                          // 缓存文件存放的地址
                mTrimStart,                                                         // 裁剪开始的毫秒数
                mTrimEnd,                                                           // 裁剪结束的毫秒数
                false);
        // Captured so the finished export is released even after mTrimExport has been set to a
        // newer LRV-pass export.
        final OneTrimExport trimExport = mTrimExport;
        // 设置导出结果回调
        mTrimExport.setStateCallback(new OneExportCallback() {
            @Override
            public void onExportStateNotify(int state, ExportError error) {
                switch (state) {
                    case 0: {
                        sLogger.i("trim export error");
                        // Partial cache files are removed on failure so no half-written trim is
                        // left behind.
                        FileUtils.fullDeleteAllFiles(cacheUrls);
                        if (mWorkTrimDownloadCallback != null) {
                            mWorkTrimDownloadCallback.onError(mWork, mOutputPath, error.getErrorCode());
                        }
                        break;
                    }
                    case 1: {
                        sLogger.i("trim export cancel");
                        FileUtils.fullDeleteAllFiles(cacheUrls);
                        if (mWorkTrimDownloadCallback != null) {
                            // Cancellation is reported as error -9999.
                            mWorkTrimDownloadCallback.onError(mWork, mOutputPath, -9999);
                        }
                        break;
                    }
                    case 2: {
                        sLogger.i("trim export success");
                        // Passes the export's first timestamp rather than mTrimStart, and this
                        // value is what afterTrim and onComplete receive as the start.
                        downloadExtraFrame(isMain, cacheUrls, outputUrls,
                                mTrimExport.getFirstTimestampsMs(),
                                mTrimEnd);
                        break;
                    }
                }
                trimExport.release();
                // Only clears the field if no newer export has replaced it.
                if (mTrimExport == trimExport) {
                    mTrimExport = null;
                }
            }

            @Override
            public void onExportProgressNotify(double v) {
                if (mWorkTrimDownloadCallback != null) {
                    int progress;
                    if (isMain) {
                        // Example: v = 0.5 gives 45 without LRV or 40 with LRV; the LRV pass at
                        // 0.5 gives 4 + 90 = 94.
                        progress = (int) (v * (mLrvOutputUrls == null ? 90 : 81)); // ［0,90）or[0, 81)
                    } else {
                        progress = (int) (v * 9) + 90; // [90,99)
                    }
                    mProgress = progress;
                    mWorkTrimDownloadCallback.onProgress(mWork, mOutputPath, progress);
                }
            }
        }, mUIHandler);
        mTrimExport.start();
    }

    private void downloadExtraFrame(boolean isMain, String[] cacheUrls, String[] outputUrls, long trimShouldStartMs, long trimEnd) {
        final ExtraInfoDownloadTask extraInfoDownloadTask = new ExtraInfoDownloadTask();
        mExtraInfoDownloadTask = extraInfoDownloadTask;
        // A new single-thread executor runs each call, so the blocking extra-info step and the
        // file move stay off the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            int errorCode = extraInfoDownloadTask.start(new File(cacheUrls[0]),
                    mWork.getWrappedCameraWork(), trimShouldStartMs, trimEnd,
                    new IExtraInfoDownloadProgressListener() {
                        @Override
                        public void onProgress(float progress) {
                            if (mUIHandler == null) {
                                return;
                            }
                            mUIHandler.post(() -> {
                                if (mWorkTrimDownloadCallback != null) {
                                    float base; // 基础值
                                    float scale; // 因子
                                    if (isMain) {
                                        if (mLrvOutputUrls == null) {
                                            base = 90f; // (90,100]
                                            scale = 10f;
                                        } else {
                                            base = 81f;// (81,90]
                                            scale = 9f;
                                        }
                                    } else {
                                        base = 99f;//  (99,100]
                                        scale = 1f;
                                    }
                                    // Example for the main pass without LRV: progress 0.5 gives
                                    // 0.5 * 10 + 90 = 95.
                                    int progressFinal = (int) (progress * scale + base);
                                    mProgress = progressFinal;
                                    mWorkTrimDownloadCallback.onProgress(mWork, mOutputPath, progressFinal);
                                }
                            });
                        }
                    }
            );
            // 完成之后，把剪裁出来的缓存文件转移到 output 目录
            if (errorCode == 0) {
                boolean resultMove = FileUtils.cutFilesTo(cacheUrls, outputUrls);
                sLogger.i("trim export cut file result = " + resultMove);
                if (!resultMove) {
                    // A failed move is reported as -13005.
                    errorCode = -13005;
                }
            }
            mExtraInfoDownloadTask = null;
            // A local copy keeps the null check and the later post consistent even if stop()
            // clears the field in between.
            Handler handler = mUIHandler;
            if (mWorkTrimDownloadCallback != null && handler != null) {
                if (errorCode != 0) {
                    int finalErrorCode = errorCode;
                    handler.post(() -> {
                        if (mWorkTrimDownloadCallback != null) {
                            mWorkTrimDownloadCallback.onError(mWork, mOutputPath, finalErrorCode);
                        }
                    });
                } else {
                    if (isMain && mLrvDownloadUrls != null && mLrvDownloadUrls.length > 0) {
                        // The LRV pass starts from this executor thread, and its export results
                        // come back through mUIHandler.
                        downloadFile(false, mLrvDownloadUrls, mLrvDownloadCacheUrls, mLrvOutputUrls);
                    } else {
                        // afterTrim runs on the executor thread with a copy of the output paths,
                        // before onComplete is posted to the main thread.
                        if (mTrimCallback != null) {
                            String[] outputs = new String[mOutputPath.size()];
                            for (int i = 0; i < mOutputPath.size(); i++) {
                                outputs[i] = mOutputPath.get(i);
                            }
                            mTrimCallback.afterTrim(mWork, outputs, trimShouldStartMs);
                        }
                        handler.post(() -> {
                            if (mWorkTrimDownloadCallback != null) {
                                mWorkTrimDownloadCallback.onComplete(mWork, mOutputPath, trimShouldStartMs);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Example: output ".../DCIM/x.mp4" gives download folder + "work/DCIM/x.mp4"; a path without
     * "/" is used whole.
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
}
