package com.melsatra.insta360.editor.utils.ultradownloader;

/**
 * Every callback carries the url, so one listener can tell several downloads apart.
 */
public interface DownloadListener {
    /**
     * @param url 出错的链接
     * @param errorCode 错误码
     */
    void onError(String url, int errorCode);

    /**
     * @param url  当前下载url
     * @param progress 进度
     */

    void onProgress(String url, float progress);

    /**
     * 完成下载
     *
     * @param url
     */
    void onComplete(String url);

}
