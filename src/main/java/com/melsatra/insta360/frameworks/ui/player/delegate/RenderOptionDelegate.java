/*
 * Turns a media's settings into the pieces a clip render info takes: a render model type, a fit
 * mode, image layouts, a stitch type, logo info and an ordered filter list. The video constructor
 * keeps the player's live params, and the getters for offset, logo flag, style filter, its
 * intensity and beauty level read from them when they are present. The image constructor copies
 * everything once, so later changes to the image params are not seen. Option params supply fit
 * mode, LUT, contrast and sharpness, and each of these getters falls back to 0 or null when option
 * params are absent.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IVideoRenderOptionParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a media's render settings (offset, fit mode, logo, filters) into what a clip render info takes.
 * Model types: 1 = plane (flat media), 2 = sphere (panoramic media); 0 asks for the media's own one.
 */
public class RenderOptionDelegate {

    /**
     * These numbers go straight into RenderModelType; getRenderModelType only picks one itself
     * when the caller passes 0 or less.
     */
    public static final int MODEL_TYPE_PLANE = 1;
    public static final int MODEL_TYPE_SPHERE = 2;

    /** Image layouts: one picture, or the main and sub streams side by side. */
    public static final int IMAGE_LAYOUT_SINGLE = 0;
    public static final int IMAGE_LAYOUT_DUAL = 1;

    /**
     * Copied at construction; where mVideoParams is set, the matching getters read it instead, so
     * these copies serve the image case.
     */
    private final FileType mFileType;
    private final String mOffset;
    private final boolean mDualStream;
    private final boolean mLogoEnabled;
    /**
     * Returned as is by getLogoInfo(true); the video constructor always gives a fresh default
     * instance, the image one prefers the params' own.
     */
    private final ClipRenderInfo.LogoInfo mLogoInfo;
    private final StyleFilter mStyleFilter;
    private final float mStyleFilterIntensity;
    private final int mBeautyFilterLevel;
    /**
     * May be null; every getter that reads it has a default for that case.
     */
    private final IVideoRenderOptionParams mOptionParams;
    // A player's video params, read anew on each call, since the player changes them while it plays.
    private final IVideoParams mVideoParams;

    /**
     * videoParams is dereferenced at once, so it must not be null; optionParams may be.
     */
    public RenderOptionDelegate(IVideoParams videoParams, IVideoRenderOptionParams optionParams) {
        mFileType = videoParams.getFileType();
        mOffset = videoParams.getOffsetForPlay();
        mDualStream = videoParams.isDualStream();
        mLogoEnabled = videoParams.isLogoEnabled();
        // Video params give no logo info here, so a default one is built.
        mLogoInfo = new ClipRenderInfo.LogoInfo();
        mStyleFilter = videoParams.getStyleFilter();
        mStyleFilterIntensity = videoParams.getStyleFilterIntensity();
        mBeautyFilterLevel = videoParams.getBeautyFilterLevel();
        mOptionParams = optionParams;
        mVideoParams = videoParams;
    }

    /**
     * mVideoParams stays null, so every later getter answers from the copies taken here.
     */
    public RenderOptionDelegate(IImageParams imageParams, IVideoRenderOptionParams optionParams) {
        mFileType = imageParams.getFileType();
        mOffset = imageParams.getOffsetForPlay();
        // Images never use the dual layout.
        mDualStream = false;
        mLogoEnabled = imageParams.isLogoEnabled();
        // The fallback keeps getLogoInfo(true) from returning null for an image.
        mLogoInfo = imageParams.getLogoInfo() != null ? imageParams.getLogoInfo() : new ClipRenderInfo.LogoInfo();
        mStyleFilter = imageParams.getStyleFilter();
        mStyleFilterIntensity = imageParams.getStyleFilterIntensity();
        mBeautyFilterLevel = imageParams.getBeautyFilterLevel();
        mOptionParams = optionParams;
        mVideoParams = null;
    }

    /**
     * A positive value is kept as given; 0 or less picks by file type, null or UNPANORAMA giving
     * plane and anything else sphere. Example: getRenderModelType(0) on a VR360 file gives 2,
     * while getRenderModelType(1) on the same file stays 1. The offset comes from the live video
     * params when present.
     */
    public RenderModelType getRenderModelType(int renderModelType) {
        int type = renderModelType;
        if (type <= 0) {
            type = mFileType == null || mFileType == FileType.UNPANORAMA ? MODEL_TYPE_PLANE : MODEL_TYPE_SPHERE;
        }
        return new RenderModelType(type, mVideoParams != null ? mVideoParams.getOffsetForPlay() : mOffset);
    }

    /** Only a full sphere stitched from two lenses has a seam to blend. */
    public boolean needBlend(FileType fileType, int modelType) {
        // Reads its arguments only, not the delegate's own file type.
        return fileType == FileType.VR360 && modelType == MODEL_TYPE_SPHERE;
    }

    public int getFitMode() {
        return mOptionParams != null ? mOptionParams.getFitMode() : 0;
    }

    public int getImageLayout() {
        return getImageLayout(false);
    }

    /**
     * Only the main stream of dual-stream media gets the dual layout. Example: for a dual-stream
     * video getImageLayout() gives 1 and getSubStreamImageLayout() gives 0; for a single stream
     * both give 0.
     */
    public int getImageLayout(boolean subStream) {
        return mDualStream && !subStream ? IMAGE_LAYOUT_DUAL : IMAGE_LAYOUT_SINGLE;
    }

    public int getSubStreamImageLayout() {
        return getImageLayout(true);
    }

    /** How the two lens images are joined. */
    public enum DynamicStitchType {
        NONE, COLOR_ADJUST, DYNAMIC, DYNAMIC_FUSION
    }

    /** Dynamic stitching needs the sphere model and, in preview, a stabilizer. */
    public DynamicStitchType getDynamicStitchType(boolean dynamicStitch, boolean colorAdjust, boolean imageFusion, int modelType,
                                    BMGStabilizer stabilizer, boolean preview) {
        // Any non-sphere model stops here, whatever the stitch flags say.
        if (modelType != MODEL_TYPE_SPHERE) {
            return DynamicStitchType.NONE;
        }
        // Outside preview no stabilizer is needed. Example: sphere, dynamicStitch and colorAdjust
        // true, preview with a null stabilizer gives COLOR_ADJUST; the same call with preview
        // false gives DYNAMIC.
        if (dynamicStitch && (stabilizer != null || !preview)) {
            return imageFusion ? DynamicStitchType.DYNAMIC_FUSION : DynamicStitchType.DYNAMIC;
        }
        return colorAdjust ? DynamicStitchType.COLOR_ADJUST : DynamicStitchType.NONE;
    }

    /**
     * Does not consult isLogoEnabled; the caller decides through the flag.
     */
    public ClipRenderInfo.LogoInfo getLogoInfo(boolean enabled) {
        return enabled ? mLogoInfo : null;
    }

    public boolean isLogoEnabled() {
        return mVideoParams != null ? mVideoParams.isLogoEnabled() : mLogoEnabled;
    }

    public LutFilter getLutFilter() {
        return mOptionParams != null ? mOptionParams.getLutFilter() : null;
    }

    public StyleFilter getStyleFilter() {
        return mVideoParams != null ? mVideoParams.getStyleFilter() : mStyleFilter;
    }

    public float getStyleFilterIntensity() {
        // Reports 0 whenever there is no style filter, even if the params hold an intensity.
        return getStyleFilter() == null ? 0f : mVideoParams != null ? mVideoParams.getStyleFilterIntensity() : mStyleFilterIntensity;
    }

    public int getBeautyFilterLevel() {
        return mVideoParams != null ? mVideoParams.getBeautyFilterLevel() : mBeautyFilterLevel;
    }

    public float getColorControlFilterContrastIntensity() {
        return mOptionParams != null ? mOptionParams.getContrastIntensity() : 0f;
    }

    public float getSharpnessFilterIntensity() {
        return mOptionParams != null ? mOptionParams.getSharpnessIntensity() : 0f;
    }

    /**
     * Keeps the beauty filter, unlike the export form.
     */
    public ClipRenderInfo.FilterInfo[] getFilterInfoArray() {
        return getFilterInfoArray(false);
    }

    /** The filters in the order they apply; with forExport the beauty filter is left to the exporter's own pass. */
    public ClipRenderInfo.FilterInfo[] getFilterInfoArray(boolean forExport) {
        // Each filter is added only when set: LUT and style filter when non-null, beauty when its
        // level is above 0, contrast and sharpness when non-zero. Example: a style filter with
        // beauty level 3 and forExport true gives a single entry; with nothing set the array has
        // length 0.
        List<ClipRenderInfo.FilterInfo> list = new ArrayList<>();
        LutFilter lutFilter = getLutFilter();
        if (lutFilter != null) {
            list.add(filter(lutFilter.getFilterName(), "data", lutFilter.getData(), "dimensions", lutFilter.getDimensions()));
        }
        StyleFilter styleFilter = getStyleFilter();
        if (styleFilter != null) {
            list.add(filter(styleFilter.getFilterName(), "data", styleFilter.getData(), "dimensions", styleFilter.getDimensions(),
                    "intensity", getStyleFilterIntensity()));
        }
        if (getBeautyFilterLevel() > 0 && !forExport) {
            // The level goes into the map as a boxed Integer, the intensities as boxed Float.
            list.add(filter("beauty", "level", getBeautyFilterLevel()));
        }
        if (getColorControlFilterContrastIntensity() != 0f) {
            list.add(filter("colorControl", "contrast", getColorControlFilterContrastIntensity()));
        }
        if (getSharpnessFilterIntensity() != 0f) {
            list.add(filter("sharpness", "intensity", getSharpnessFilterIntensity()));
        }
        // A new array is built on every call.
        return list.toArray(new ClipRenderInfo.FilterInfo[0]);
    }

    /**
     * keyValues alternate key and value, and each key must be a String or the cast throws. A
     * trailing key with no value is dropped by the i + 1 bound, and a repeated key keeps its last
     * value.
     */
    private static ClipRenderInfo.FilterInfo filter(String name, Object... keyValues) {
        ClipRenderInfo.FilterInfo info = new ClipRenderInfo.FilterInfo();
        info.setFilterName(name);
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        info.setFilterParams(params);
        return info;
    }
}
