/*
 * Plain mutable holder for the size, output path, render model type and watermark flag that the
 * simple export params classes extend; every field keeps Java's default (0, null, false) until its
 * setter is called, and no setter checks its value.
 */
package com.melsatra.insta360.frameworks.export.task;

/**
 * What the simple export params share: output size, path, render model and watermark.
 */
public class SimpleExportParams {

    /**
     * Protected, so subclasses can read and write the fields directly; nothing here keeps width
     * and height positive or the path non-null.
     */
    protected int mWidth;
    protected int mHeight;
    protected String mPath;
    protected int mRenderModelType;
    protected boolean mApplyWatermark;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getRenderModelType() {
        return mRenderModelType;
    }

    public void setRenderModelType(int renderModelType) {
        mRenderModelType = renderModelType;
    }

    public boolean isApplyWatermark() {
        return mApplyWatermark;
    }

    /**
     * For Kotlin property syntax (applyWatermark = ...).
     */
    public boolean getApplyWatermark() {
        return mApplyWatermark;
    }

    public void setApplyWatermark(boolean applyWatermark) {
        mApplyWatermark = applyWatermark;
    }
}
