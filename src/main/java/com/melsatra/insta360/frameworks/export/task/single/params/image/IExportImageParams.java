package com.melsatra.insta360.frameworks.export.task.single.params.image;

import com.melsatra.graphicpath.render.engine.Transform;

import java.util.Map;

/**
 * What an image export writes: size, path, render model, camera transform and extras.
 */
public interface IExportImageParams extends Cloneable {

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getPath();

    void setPath(String path);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);

    boolean isUseTransform();

    void setUseTransform(boolean useTransform);

    Transform getTransform();

    void setTransform(Transform transform);

    boolean isApplyWatermark();

    void setApplyWatermark(boolean applyWatermark);

    boolean isApplyStabilizer();

    void setApplyStabilizer(boolean applyStabilizer);

    boolean isUseSoftwareDecoder();

    boolean isAccurateSeek();

    void setAccurateSeek(boolean accurateSeek);

    boolean isUseOriginalOutput();

    void setUseOriginalOutput(boolean useOriginalOutput);

    /**
     * Media time (ms) of the exported frame; 0 for images.
     */
    long getExportTimestamp();

    void setExportTimestamp(long exportTimestamp);

    /**
     * EXIF tags written to the output, e.g. "ImageMake" -> maker.
     */
    Map<String, String> getExifInfo();

    void addExifInfo(String key, String value);

    /**
     * Same value for params that give the same output.
     */
    String getIdenticalKey();

    IExportImageParams clone();
}
