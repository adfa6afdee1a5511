/*
 * Optional callbacks from a video player view. They cover proxy-file and anti-shake progress as a
 * single percent, seek completion, play state, rebuffering, completion, playback progress against
 * a total, and frame rate. Each method has an empty default body.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface IVideoPlayerViewListener {
    default void onGenerateProxyFileProgress(float percent) {
    }

    default void onCalculateAntiShakeDataProgress(float percent) {
    }

    default void onSeekComplete() {
    }

    default void onPlayStateChanged() {
    }

    default void onReBuffer(int rebufferTime, int reopenTime) {

    }

    default void onCompletion() {

    }

    default void onProgressChanged(long progress, long total) {

    }

    default void onFpsNotify(double fps) {

    }
}
