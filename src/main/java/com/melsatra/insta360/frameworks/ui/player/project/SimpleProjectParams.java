package com.melsatra.insta360.frameworks.ui.player.project;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.ui.player.SimpleBgmWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of project params: the clips, the cut scenes between them, the screen ratio, music
 * and watermark.
 */
public class SimpleProjectParams extends SimpleBgmWatermarkParams implements IProjectParams {

    private int[] mScreenRatio;
    private List<CutScene> mCutSceneList = new ArrayList<>();
    private List<IVideoParams> mVideoParamsList = new ArrayList<>();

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

    /** A copy with its own lists and a clone of each clip's params. */
    @Override
    public SimpleProjectParams clone() {
        try {
            SimpleProjectParams params = (SimpleProjectParams) super.clone();
            params.mCutSceneList = new ArrayList<>(mCutSceneList);
            params.mVideoParamsList = cloneEach(mVideoParamsList);
            return params;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A new list holding a clone of each clip's params. */
    public static List<IVideoParams> cloneEach(List<IVideoParams> videoParamsList) {
        List<IVideoParams> copy = new ArrayList<>();
        for (IVideoParams videoParams : videoParamsList) {
            copy.add(videoParams.clone());
        }
        return copy;
    }
}
