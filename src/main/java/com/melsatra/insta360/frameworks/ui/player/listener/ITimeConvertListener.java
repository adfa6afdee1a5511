/*
 * Supplies the current video position and converts times in both directions between media time and
 * source time.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface ITimeConvertListener {

    public long getVideoCurrentPosition();

    public long convertMediaTimeToSrcTime(long mediaTime);

    public long convertSrcTimeToMediaTime(long srcTime);
}
