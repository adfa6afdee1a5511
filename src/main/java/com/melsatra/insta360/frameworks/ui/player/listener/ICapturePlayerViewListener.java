/*
 * Callbacks for a capture player view. Histogram and rotate-degree updates must be implemented,
 * while the rebuffer and frame-rate notices default to doing nothing.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface ICapturePlayerViewListener {
    default void onReBuffer(int rebufferTime, int reopenTime) {}

    void onUpdateHistogram(int[] histogram);

    void onUpdateRotateDegree(int rotateDegree);

    default void onFpsNotify(double fps) {}
}
