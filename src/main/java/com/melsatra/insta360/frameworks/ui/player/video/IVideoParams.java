/*
 * Declares every property that playback, export and editing code reads or writes for one video
 * clip. Some are read-only facts about the source work, some load side data such as thumbnails and
 * AAA or exposure blocks, and the rest are settable edit state: trim, speed sections, records,
 * background music, view, stabilizer and render options. It also takes in the camera, dashboard,
 * extra view, float text, pivot point, proxy, render option and watermark parameter interfaces. It
 * redeclares clone as public so callers can copy through the interface. SimpleVideoParams is one
 * implementation, and its getters fall back to the work's values when no override is set.
 */
package com.melsatra.insta360.frameworks.ui.player.video;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IDashBoardParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IExtraViewParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IFloatTextParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IPivotPointParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IProxyParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IVideoRenderOptionParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.util.List;

/**
 * Everything a video player, exporter or editor reads and writes about one video clip: the
 * work's facts, the trim, speed, music, stabilizer and render options.
 */
public interface IVideoParams extends IMediaParams, ICameraParams, IDashBoardParams, IExtraViewParams, IFloatTextParams,
        IPivotPointParams, IProxyParams, IVideoRenderOptionParams, IWatermarkParams, Cloneable {

    /**
     * Redeclared as public with a covariant return so a copy can be taken without a cast;
     * SimpleVideoParams gives the copy its own record list, with each record cloned.
     */
    IVideoParams clone();

    boolean isValid();

    boolean isLocal();

    String getIdenticalKey();

    String getSerial();

    String getCameraType();

    long getCreationTime();

    String getUrlForParse();

    void setFileType(FileType fileType);

    AssetInfo getAssetInfo();

    Gps getGps();

    int getBitrate();

    int getFrameCount();

    void setFrameCount(int frameCount);

    /**
     * In SimpleVideoParams a value of zero or below is ignored, and getFps then returns the work's
     * fps.
     */
    void setFps(double fps);

    /**
     * In SimpleVideoParams any value of zero or more overrides the work's duration, and a negative
     * value falls back to it.
     */
    void setDurationInMs(long durationInMs);

    long getDurationWhenTrim();

    void setDurationWhenTrim(long durationWhenTrim);

    /**
     * SimpleVideoParams returns a new one-element array built from the work's single position.
     */
    long[] getExtraInfoPos();

    long getFirstFrameTimeStamp();

    double getGyroDelayTime();

    boolean isInstaMedia();

    boolean isWideAngle();

    boolean isBulletTime();

    boolean isDualStream();

    boolean isSuperNight();

    /**
     * In SimpleVideoParams isSuperNight ORs this flag with the work's own, so false here does not
     * turn it off for a work that reports super night.
     */
    void setSuperNight(boolean superNight);

    float getSuperNightDenoiseLevel();

    void setSuperNightDenoiseLevel(float level);

    boolean isHDRVideo();

    boolean isSlowMo();

    boolean isTimeLapse();

    boolean isStaticTimeLapse();

    boolean isStabilizedInCamera();

    boolean hasThumbnail();

    boolean hasThumbnailExt();

    boolean hasGyroList();

    boolean hasAAAList();

    boolean hasExposureList();

    boolean inputGyroBySegment();

    boolean loadExtraData();

    byte[] loadThumbnail();

    byte[] loadThumbnailExt();

    byte[] loadAAA();

    byte[] loadExposure();

    void addReference(IWorkReferenceReleasable releasable);

    void removeReference(IWorkReferenceReleasable releasable);

    // trim, speed, records

    boolean containsTrimStartData();

    /**
     * In SimpleVideoParams a trim value of -1 means unset, and any value of zero or more counts as
     * set, 0 included.
     */
    boolean containsTrimEndData();

    /**
     * Passing -1 marks the start unset again in SimpleVideoParams, where getTrimStart then reads
     * 0.
     */
    void setTrimStart(long trimStart);

    /**
     * Likewise, -1 unsets the end, and getTrimEnd then reads the current duration.
     */
    void setTrimEnd(long trimEnd);

    /**
     * False in SimpleVideoParams for a null list as well as an empty one.
     */
    boolean containsSpeedSectionListData();

    void setSpeedSectionList(List<SpeedSection> speedSectionList);

    void setSpeedFactor(float speedFactor);

    /**
     * SimpleVideoParams stores this list as given and, with a record converter set, may return
     * converted copies from getRecordList instead.
     */
    void setRecordList(List<Record> recordList);

    // music and sound

    boolean containsBgmData();

    /**
     * SimpleVideoParams treats a null url and an empty url alike as no music.
     */
    String getBgmUrl();

    void setBgmUrl(String bgmUrl);

    float getBgmWeight();

    void setBgmWeight(float bgmWeight);

    long getBgmDuration();

    void setBgmDuration(long bgmDuration);

    long getBgmOffset();

    void setBgmOffset(long bgmOffset);

    float getSourceVolume();

    void setSourceVolume(float sourceVolume);

    // view

    void setViewMode(ViewMode viewMode);

    List<ViewMode> getSupportViewModeList();

    void setSupportViewModeList(List<ViewMode> viewModeList);

    /**
     * SimpleVideoParams compares record ratios against this value when converting records, and its
     * constraint ratio falls back to it.
     */
    void setScreenRatio(int[] screenRatio);

    void setFitMode(int fitMode);

    void setRotateScreenRatioEnabled(boolean enabled);

    void setConstraint(Constraint constraint);

    /**
     * SimpleVideoParams returns the ratio set through setConstraintRatio or, when none is set, the
     * screen ratio.
     */
    int[] getConstraintRatio();

    void setConstraintRatio(int[] constraintRatio);

    int getCameraFacing();

    void setCameraFacing(int cameraFacing);

    /**
     * SimpleVideoParams always returns false.
     */
    boolean getVRMode();

    // offsets and stabilizer

    String getMediaOffset();

    String getOffsetForPlay();

    void setOffsetForPlay(String offset);

    AntiShakeMode getAntiShakeMode();

    int getStabType();

    int getStabType(AntiShakeMode antiShakeMode);

    void setStabType(int stabType);

    ClipRenderInfo.StabilizingType getStabilizingType();

    BMGStabilizer getStabilizer();

    BMGSingleGyroStabilizer getSingleStabilizer();

    boolean isStabilizerLoaded();

    void createStabilizer(boolean bySegment);

    boolean loadStabilizer(ILoadStabilizerListener listener);

    void cancelStabilizer();

    void updateStabilizer(int stabType);

    void updateStabilizerByFovAndDistanceIfNeeded();

    /**
     * In SimpleVideoParams both this and the preview variant only call
     * updateStabilizerByFovAndDistanceIfNeeded.
     */
    void updateStabilizerByFrameTimestampInMsForExport();

    void updateStabilizerByFrameTimestampInMsForPreview(BMGPreviewerSource source, int clipIndex);

    IOptimizationRunnable getOptimizationRunnable();

    void setOptimizationRunnable(IOptimizationRunnable optimizationRunnable);

    // render options

    float getBlendAngleRad();

    void setBlendAngleRad(float blendAngleRad);

    boolean isLogoEnabled();

    void setLogoEnabled(boolean logoEnabled);

    boolean isWaterProofOn();

    StyleFilter getStyleFilter();

    void setStyleFilter(StyleFilter styleFilter);

    void setStyleFilterIntensity(float intensity);

    float getStyleFilterIntensity();

    int getBeautyFilterLevel();

    void setBeautyFilterLevel(int level);

    boolean isColorAdjustEnabled();

    void setColorAdjustEnabled(boolean enabled);

    boolean isDynamicStitch();

    void setDynamicStitch(boolean dynamicStitch);

    boolean isImageFusion();

    void setImageFusion(boolean imageFusion);

    boolean isMotionBlur();

    void setMotionBlur(boolean motionBlur);

    boolean isDrifterOptimize();

    void setDrifterOptimize(boolean drifterOptimize);

    int getDenoiseLevel();

    void setDenoiseLevel(int level);

    boolean isHDREnabled();

    void setHDREnabled(boolean enabled);

    float getHDRStrength();

    void setHDRStrength(float strength);

    int getHDREffectLevel();

    void setHDREffectLevel(int level);

    void setWatermarkEnabled(boolean enabled);

    void setWatermarkResourcesPath(String path);

    void setWatermarkRectCalculator(IWatermarkRectCalculator calculator);
}
