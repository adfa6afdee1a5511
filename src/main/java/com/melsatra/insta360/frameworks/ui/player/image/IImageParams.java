/*
 * Joins the media, camera and watermark contracts with the rest of what a photo carries: identity
 * and urls, view mode and constraint, offsets, stabilizer handling, filters, stitching flags, logo
 * and watermark settings. It is both read and written: ImagePlayerView copies many of these values
 * in setParams and writes screen ratio, view mode and stab type back through the setters.
 * RenderOptionDelegate reads file type, offset, logo, style filter and beauty level from it once,
 * when built.
 */
package com.melsatra.insta360.frameworks.ui.player.image;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.util.List;

/**
 * Everything an image player or exporter reads and writes about one photo.
 */
public interface IImageParams extends IMediaParams, ICameraParams, IWatermarkParams, Cloneable {

    /**
     * The covariant return lets callers get an IImageParams from clone without a cast.
     */
    IImageParams clone();

    boolean isValid();

    String getName();

    String getIdenticalKey();

    String getSerial();

    String getCameraType();

    long getCreationTime();

    String getUrlForParse();

    /**
     * ImagePlayerView treats this as one file path, checks that the file exists and decodes it.
     */
    String getUrlsForPlay();

    void setUrlsForPlay(String url);

    void setFileType(FileType fileType);

    AssetInfo getAssetInfo();

    int getCount();

    void setIndex(int index);

    boolean isInstaMedia();

    boolean isWideAngle();

    boolean isHDRPhoto();

    boolean isIntervalShooting();

    boolean hasThumbnail();

    boolean hasGyroList();

    boolean loadExtraData();

    byte[] loadThumbnail();

    void addReference(IWorkReferenceReleasable releasable);

    void removeReference(IWorkReferenceReleasable releasable);

    void setViewMode(ViewMode viewMode);

    List<ViewMode> getSupportViewModeList();

    void setSupportViewModeList(List<ViewMode> viewModeList);

    /**
     * ImagePlayerView.setScreenRatio writes here so the params stay in step with the view.
     */
    void setScreenRatio(int[] screenRatio);

    void setConstraint(Constraint constraint);

    void setTransform(Transform transform);

    String getMediaOffset();

    /**
     * Read once by ImagePlayerView.setParams and by RenderOptionDelegate's image constructor, so a
     * later setOffsetForPlay does not reach either of them.
     */
    String getOffsetForPlay();

    void setOffsetForPlay(String offset);

    AntiShakeMode getAntiShakeMode();

    int getStabType();

    int getStabType(AntiShakeMode antiShakeMode);

    void setStabType(int stabType);

    ClipRenderInfo.StabilizingType getStabilizingType();

    BMGStabilizer getStabilizer();

    BMGSingleGyroStabilizer getSingleStabilizer();

    void createStabilizer(boolean bySegment);

    boolean loadStabilizer(ILoadStabilizerListener listener);

    void cancelStabilizer();

    void updateStabilizer(int stabType);

    void updateStabilizerByFovAndDistanceIfNeeded();

    IOptimizationRunnable getOptimizationRunnable();

    void setOptimizationRunnable(IOptimizationRunnable optimizationRunnable);

    /**
     * ImagePlayerView holds -1 for this until setParams copies the real value.
     */
    float getBlendAngleRad();

    void setBlendAngleRad(float blendAngleRad);

    boolean isLogoEnabled();

    /**
     * May return null; RenderOptionDelegate puts a default LogoInfo in its place.
     */
    ClipRenderInfo.LogoInfo getLogoInfo();

    void setLogoInfo(ClipRenderInfo.LogoInfo logoInfo);

    boolean isWaterProofOn();

    StyleFilter getStyleFilter();

    int getBeautyFilterLevel();

    void setStyleFilter(StyleFilter styleFilter);

    /**
     * RenderOptionDelegate reports 0 for this whenever getStyleFilter returns null.
     */
    float getStyleFilterIntensity();

    void setStyleFilterIntensity(float intensity);

    void setBeautyFilterLevel(int level);

    boolean isColorAdjustEnabled();

    void setColorAdjustEnabled(boolean enabled);

    boolean isDynamicStitch();

    void setDynamicStitch(boolean dynamicStitch);

    boolean isImageFusion();

    void setImageFusion(boolean imageFusion);

    void setWatermarkEnabled(boolean enabled);

    void setWatermarkResourcesPath(String path);

    void setWatermarkRectCalculator(IWatermarkRectCalculator calculator);
}
