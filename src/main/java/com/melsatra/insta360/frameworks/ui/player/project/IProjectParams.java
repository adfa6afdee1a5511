/*
 * Declares the settings a player project carries beyond the single-media and watermark parameters:
 * a screen ratio as an int array, a list of CutScene entries, one IVideoParams per clip, and BGM
 * fields for URL, weight, duration and offset. The watermark getters are redeclared from
 * IWatermarkParams and paired here with setters. Extending Cloneable and narrowing clone() lets
 * callers copy a project without a cast.
 */
package com.melsatra.insta360.frameworks.ui.player.project;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.List;

public interface IProjectParams extends IMediaParams, IWatermarkParams, Cloneable {

    int[] getScreenRatio();

    void setScreenRatio(int[] screenRatio);

    List<CutScene> getCutSceneList();

    void setCutSceneList(List<CutScene> cutSceneList);

    List<IVideoParams> getVideoParamsList();

    void setVideoParamsList(List<IVideoParams> videoParamsList);

    boolean containsBgmData();

    String getBgmUrl();

    void setBgmUrl(String bgmUrl);

    float getBgmWeight();

    void setBgmWeight(float bgmWeight);

    long getBgmDuration();

    void setBgmDuration(long bgmDuration);

    long getBgmOffset();

    void setBgmOffset(long bgmOffset);

    @Override
    boolean isWatermarkEnabled();

    void setWatermarkEnabled(boolean watermarkEnabled);

    @Override
    String getWatermarkResourcesPath();

    void setWatermarkResourcesPath(String resourcesPath);

    @Override
    IWatermarkRectCalculator getWatermarkRectCalculator();

    void setWatermarkRectCalculator(IWatermarkRectCalculator rectCalculator);

    /**
     * Returns IProjectParams rather than Object, so a copy keeps every accessor above.
     */
    IProjectParams clone();
}
