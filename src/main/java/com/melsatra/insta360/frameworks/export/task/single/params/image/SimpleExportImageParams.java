/*
 * Holds the settings of one image export on top of the width, height, model type and watermark
 * fields it shares with SimpleExportParams. getIdenticalKey condenses the output-shaping fields
 * into one string, and clone gives a copy whose EXIF map and transform can be changed without
 * touching the original.
 */
package com.melsatra.insta360.frameworks.export.task.single.params.image;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.export.task.SimpleExportParams;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleExportImageParams extends SimpleExportParams implements IExportImageParams {

    private boolean mUseTransform;
    private Transform mTransform;
    /**
     * Stabilizer and accurate seek default to on; the other flags default to false.
     */
    private boolean mApplyStabilizer = true;
    /**
     * No method here assigns it, so isUseSoftwareDecoder returns false.
     */
    private boolean mUseSoftwareDecoder;
    private boolean mAccurateSeek = true;
    private boolean mUseOriginalOutput;
    private long mExportTimestamp;
    /**
     * Insertion-ordered; adding an existing key replaces its value but keeps its place.
     */
    private Map<String, String> mExifInfo = new LinkedHashMap<>();

    @Override
    public boolean isUseTransform() {
        return mUseTransform;
    }

    /**
     * For Kotlin property syntax (useTransform = ...).
     */
    public boolean getUseTransform() {
        return mUseTransform;
    }

    @Override
    public void setUseTransform(boolean useTransform) {
        mUseTransform = useTransform;
    }

    @Override
    public Transform getTransform() {
        return mTransform;
    }

    @Override
    public void setTransform(Transform transform) {
        mTransform = transform;
    }

    @Override
    public boolean isApplyStabilizer() {
        return mApplyStabilizer;
    }

    @Override
    public void setApplyStabilizer(boolean applyStabilizer) {
        mApplyStabilizer = applyStabilizer;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        return mUseSoftwareDecoder;
    }

    @Override
    public boolean isAccurateSeek() {
        return mAccurateSeek;
    }

    @Override
    public void setAccurateSeek(boolean accurateSeek) {
        mAccurateSeek = accurateSeek;
    }

    @Override
    public boolean isUseOriginalOutput() {
        return mUseOriginalOutput;
    }

    @Override
    public void setUseOriginalOutput(boolean useOriginalOutput) {
        mUseOriginalOutput = useOriginalOutput;
    }

    @Override
    public long getExportTimestamp() {
        return mExportTimestamp;
    }

    @Override
    public void setExportTimestamp(long exportTimestamp) {
        mExportTimestamp = exportTimestamp;
    }

    @Override
    public Map<String, String> getExifInfo() {
        return mExifInfo;
    }

    @Override
    public void addExifInfo(String key, String value) {
        mExifInfo.put(key, value);
    }

    @Override
    public String getIdenticalKey() {
        // Joins the output-shaping fields with '_', e.g. 1920x1080, model 0, watermark off,
        // stabilizer on, original off and timestamp 5000 give "1920_1080_0_false_true_false_5000".
        // Path, accurate seek and EXIF are left out, and the five transform values are appended
        // only when a transform is both used and set.
        StringBuilder sb = new StringBuilder();
        sb.append(mWidth).append('_').append(mHeight).append('_').append(mRenderModelType)
                .append('_').append(mApplyWatermark).append('_').append(mApplyStabilizer)
                .append('_').append(mUseOriginalOutput).append('_').append(mExportTimestamp);
        if (mUseTransform && mTransform != null) {
            sb.append('_').append(mTransform.getYaw()).append('_').append(mTransform.getPitch())
                    .append('_').append(mTransform.getRoll()).append('_').append(mTransform.getDistance())
                    .append('_').append(mTransform.getFov());
        }
        return sb.toString();
    }

    @Override
    public SimpleExportImageParams clone() {
        try {
            // super.clone copies fields shallowly, so the EXIF map and the transform are rebuilt
            // here to keep the copy's edits off the original; a null transform stays null.
            SimpleExportImageParams params = (SimpleExportImageParams) super.clone();
            params.mExifInfo = new LinkedHashMap<>(mExifInfo);
            if (mTransform != null) {
                params.mTransform = new Transform(mTransform.getYaw(), mTransform.getPitch(), mTransform.getRoll(),
                        mTransform.getDistance(), mTransform.getFov());
            }
            return params;
        } catch (CloneNotSupportedException e) {
            // Cannot be thrown, since IExportImageParams extends Cloneable.
            throw new AssertionError(e);
        }
    }
}
