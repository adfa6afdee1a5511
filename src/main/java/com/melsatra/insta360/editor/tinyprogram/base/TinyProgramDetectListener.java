package com.melsatra.insta360.editor.tinyprogram.base;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * Callbacks for one detection task: onSuccess or onFailed per work, onProgress while a work runs,
 * and onComplete once with the success count.
 */
public interface TinyProgramDetectListener {

    /**
     * 小程序侦测成功
     *
     * @param result 侦测结果
     */
    void onSuccess(IWork work, TinyProgramDetectResult result);

    /**
     * 小程序侦测失败
     *
     * @param work 侦测失败的资源
     */
    void onFailed(IWork work);

    /**
     * 当前任务所有小程序全部侦测完成
     *
     * @param count 侦测成功的小程序数量
     */
    void onComplete(int count);

    /**
     * 当前资源的侦测进度发生变化
     *
     * @param progress 侦测进度
     */
    void onProgress(IWork work, float progress);

}
