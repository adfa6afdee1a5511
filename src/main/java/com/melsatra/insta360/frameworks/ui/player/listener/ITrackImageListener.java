/*
 * Callbacks for image tracking: the start result with a message, status updates with rectangle and
 * center arrays, and the stop event with a long value.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface ITrackImageListener {
    void onTrackStatusNotify(int status, float value, float[] rect, float[] center);

    void onTrackStart(String message, boolean success);

    void onStopTrack(long value);
}
