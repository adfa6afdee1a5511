/*
 * Holds watermark and background music settings as plain fields with getters and setters. Nothing
 * is checked or derived: each value reads back exactly as it was set, and starts at the Java
 * default (false, null or 0) until set. Subclasses read and write the protected fields directly.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;

/**
 * What the simple media and project params share: the watermark and the background music settings.
 */
public abstract class SimpleBgmWatermarkParams {

    protected boolean mIsWatermarkEnabled;
    protected String mWatermarkResourcesPath;
    /**
     * Stored by reference and returned as is; this class never calls it.
     */
    protected IWatermarkRectCalculator mWatermarkRectCalculator;
    /**
     * The url, duration, weight and offset are stored independently, so clearing the url leaves
     * the other three unchanged.
     */
    protected String mBgmUrl;
    protected long mBgmDuration;
    protected float mBgmWeight;
    protected long mBgmOffset;

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    public void setWatermarkEnabled(boolean enabled) {
        mIsWatermarkEnabled = enabled;
    }

    public String getWatermarkResourcesPath() {
        return mWatermarkResourcesPath;
    }

    public void setWatermarkResourcesPath(String path) {
        mWatermarkResourcesPath = path;
    }

    public IWatermarkRectCalculator getWatermarkRectCalculator() {
        return mWatermarkRectCalculator;
    }

    public void setWatermarkRectCalculator(IWatermarkRectCalculator calculator) {
        mWatermarkRectCalculator = calculator;
    }

    public String getBgmUrl() {
        return mBgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        mBgmUrl = bgmUrl;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    public long getBgmDuration() {
        return mBgmDuration;
    }

    public void setBgmDuration(long bgmDuration) {
        mBgmDuration = bgmDuration;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }
}
