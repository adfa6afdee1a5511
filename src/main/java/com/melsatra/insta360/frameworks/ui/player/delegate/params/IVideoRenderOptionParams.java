/*
 * Declares video render options: the fit mode, the URLs from getLrvUrlsForPlay and the AAAData
 * list are read-only. The LUT filter, sharpness, contrast and denoise flag each have a getter and
 * setter pair.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.model.aaa.AAAData;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;

import java.util.List;

public interface IVideoRenderOptionParams {

    int getFitMode();

    String[] getLrvUrlsForPlay();

    List<AAAData> getAAADataList();

    LutFilter getLutFilter();

    void setLutFilter(LutFilter lutFilter);

    float getSharpnessIntensity();

    void setSharpnessIntensity(float intensity);

    float getContrastIntensity();

    void setContrastIntensity(float intensity);

    boolean isDenoise();

    void setDenoise(boolean denoise);

}
