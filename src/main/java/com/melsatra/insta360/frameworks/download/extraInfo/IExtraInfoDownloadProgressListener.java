package com.melsatra.insta360.frameworks.download.extraInfo;

/**
 * Receives download progress as a float; this interface fixes neither its range nor the calling
 * thread.
 */
public interface IExtraInfoDownloadProgressListener {
    /**
     * 下载进度回调
     * @param progress 下载进度
     */
    void onProgress(float progress);
}
