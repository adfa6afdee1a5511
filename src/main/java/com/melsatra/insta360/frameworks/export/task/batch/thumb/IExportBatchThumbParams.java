/*
 * Settings for a batch thumbnail export, set by its caller and read by the export task: target
 * folder, time range, sampling interval, render model, output size, callback handler, and decoder
 * and frame options.
 */
package com.melsatra.insta360.frameworks.export.task.batch.thumb;

import android.os.Handler;

public interface IExportBatchThumbParams {
    String getFolder(); // 文件保存的目标文件夹路径，以分隔符结尾，如 /xxx/xxx/

    void setFolder(String folder);

    long getStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    /**
     * 抽帧间隔，单位ms
     */
    long getTimeInterval();

    void setTimeInterval(long timeInterval);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    Handler getHandler();

    void setHandler(Handler handler);

    /**
     * Frame type 1 makes the task request a seek before every frame.
     */
    int getFrameType();

    void setFrameType(int frameType);

    int getFrameInterval();

    void setFrameInterval(int frameInterval);

    boolean isUseLrvUrlsIfAvailable();

    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);

    boolean isUseSoftwareDecoder();

    void setUseSoftwareDecoder(boolean useSoftwareDecoder);

    boolean useOriginalOutput();

    void setUseOriginalOutput(boolean useOriginalOutput);
}
