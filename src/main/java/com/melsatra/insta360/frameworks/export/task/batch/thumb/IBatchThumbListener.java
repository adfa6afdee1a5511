package com.melsatra.insta360.frameworks.export.task.batch.thumb;

import com.melsatra.insta360.frameworks.export.IExportListener;

/**
 * onNext is called on the callback handler after a frame's file is renamed and before the next
 * frame is requested.
 */
public interface IBatchThumbListener extends IExportListener {
    /**
     * 每导出一帧回调一次，提供该帧的导出结果。
     *
     * @param exportTime     拉取时间，ms
     * @param frameTimestamp 实际拉取的 frame 时间戳，ms
     * @param fileName       导出的文件名
     */
    void onNext(long exportTime, long frameTimestamp, String fileName);
}
