/*
 * Declares read-only playback source details: name, URLs to play, frame size, trim bounds,
 * duration, speed sections and factor, media kind flags, audio presence and frame rate.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;

import java.util.List;

public interface IProxyParams {

    String getName();

    String[] getUrlsForPlay();

    int getWidth();

    int getHeight();

    long getTrimStart();

    long getTrimEnd();

    long getDurationInMs();

    List<SpeedSection> getSpeedSectionList();

    boolean isVideo();

    boolean isMJpeg();

    boolean hasAudio();

    double getFps();

    float getSpeedFactor();

}
