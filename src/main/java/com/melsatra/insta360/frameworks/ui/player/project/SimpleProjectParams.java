package com.melsatra.insta360.frameworks.ui.player.project;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of project params: the clips, the cut scenes between them, the screen ratio, music
 * and watermark.
 */
public class SimpleProjectParams implements IProjectParams {

    private int[] mScreenRatio;
    private List<CutScene> mCutSceneList = new ArrayList<>();
    private List<IVideoParams> mVideoParamsList = new ArrayList<>();
    private String mBgmUrl;
    private float mBgmWeight;
    private long mBgmDuration;
    private long mBgmOffset;
    private boolean mWatermarkEnabled;
    private String mWatermarkResourcesPath;
    private IWatermarkRectCalculator mWatermarkRectCalculator;

    @Override
    public int[] getScreenRatio() {
        return mScreenRatio;
    }

    @Override
    public void setScreenRatio(int[] screenRatio) {
        mScreenRatio = screenRatio;
    }

    @Override
    public List<CutScene> getCutSceneList() {
        return mCutSceneList;
    }

    @Override
    public void setCutSceneList(List<CutScene> cutSceneList) {
        mCutSceneList = cutSceneList;
    }

    @Override
    public List<IVideoParams> getVideoParamsList() {
        return mVideoParamsList;
    }

    @Override
    public void setVideoParamsList(List<IVideoParams> videoParamsList) {
        mVideoParamsList = videoParamsList;
    }

    /** Music counts with a url, non-negative duration and offset, and a weight in 0..1. */
    @Override
    public boolean containsBgmData() {
        return !TextUtils.isEmpty(mBgmUrl) && mBgmDuration >= 0 && mBgmOffset >= 0 && mBgmWeight >= 0 && mBgmWeight <= 1;
    }

    @Override
    public String getBgmUrl() {
        return mBgmUrl;
    }

    @Override
    public void setBgmUrl(String bgmUrl) {
        mBgmUrl = bgmUrl;
    }

    @Override
    public float getBgmWeight() {
        return mBgmWeight;
    }

    @Override
    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    @Override
    public long getBgmDuration() {
        return mBgmDuration;
    }

    @Override
    public void setBgmDuration(long bgmDuration) {
        mBgmDuration = bgmDuration;
    }

    @Override
    public long getBgmOffset() {
        return mBgmOffset;
    }

    @Override
    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }

    @Override
    public boolean isWatermarkEnabled() {
        return mWatermarkEnabled;
    }

    @Override
    public void setWatermarkEnabled(boolean watermarkEnabled) {
        mWatermarkEnabled = watermarkEnabled;
    }

    @Override
    public String getWatermarkResourcesPath() {
        return mWatermarkResourcesPath;
    }

    @Override
    public void setWatermarkResourcesPath(String resourcesPath) {
        mWatermarkResourcesPath = resourcesPath;
    }

    @Override
    public IWatermarkRectCalculator getWatermarkRectCalculator() {
        return mWatermarkRectCalculator;
    }

    @Override
    public void setWatermarkRectCalculator(IWatermarkRectCalculator rectCalculator) {
        mWatermarkRectCalculator = rectCalculator;
    }

    /** A copy with its own lists and a clone of each clip's params. */
    @Override
    public SimpleProjectParams clone() {
        try {
            SimpleProjectParams params = (SimpleProjectParams) super.clone();
            params.mCutSceneList = new ArrayList<>(mCutSceneList);
            params.mVideoParamsList = new ArrayList<>();
            for (IVideoParams videoParams : mVideoParamsList) {
                params.mVideoParamsList.add(videoParams.clone());
            }
            return params;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
