package com.melsatra.insta360.frameworks.export.task.single.params.video;

import java.util.List;

/**
 * What a video export writes: size, path, encoding and container settings.
 */
public interface IExportVideoParams {

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getPath();

    void setPath(String path);

    int getFps();

    void setFps(int fps);

    int getBitrate();

    void setBitrate(int bitrate);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);

    boolean isApplyWatermark();

    void setApplyWatermark(boolean applyWatermark);

    int getMp4Type();

    String getMetaDataMake();

    void setMetaDataMake(String make);

    String getMetaDataModel();

    void setMetaDataModel(String model);

    int getPriorityFpsNum();

    void setPriorityFpsNum(int num);

    int getPriorityFpsDen();

    void setPriorityFpsDen(int den);

    boolean isUseSoftwareDecoder();

    boolean isUseSoftwareEncoder();

    void setUseSoftwareEncoder(boolean useSoftwareEncoder);

    boolean isTurnBack();

    void setTurnBack(boolean turnBack);

    boolean isStarrySkyEnabled();

    void setStarrySkyEnabled(boolean starrySkyEnabled);

    float getStarrySkyK();

    void setStarrySkyK(float starrySkyK);

    boolean isTimeScaleCopySameFrame();

    /**
     * Source times (ms) of the frames of a frame-to-video export, in output order.
     */
    List<Long> getFrameTimestampList();

    void setFrameTimestampList(List<Long> frameTimestampList);

    IFrameInput getFrameInput();

    /**
     * Set when the algorithm needs local copies of remote images; null otherwise.
     */
    IImageDownloader getImageDownloader();

    interface IImageDownloader {
        /**
         * @return the local path of the image at url
         */
        String getImage(String url);
    }
}
