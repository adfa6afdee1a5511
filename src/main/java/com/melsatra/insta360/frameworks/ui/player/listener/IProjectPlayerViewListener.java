/*
 * Optional callbacks from a project player view. They cover proxy-file and anti-shake progress,
 * seeking, play state, rebuffering, completion, playback progress, block status, clip and
 * cut-scene changes, and frame rate. Every method has an empty default, so an implementer
 * overrides only the ones it needs.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface IProjectPlayerViewListener {
    /**
     * Unlike the video player listener, the progress callbacks here carry an extra int next to the
     * float progress.
     */
    default void onGenerateProxyFileProgress(int prev, float progress) {
    }

    default void onCalculateAntiShakeDataProgress(int prev, float progress) {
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

    default void onBlockStatusChanged() {

    }

    default void onPlayClip(int clipIndex) {

    }

    default void onPlayCutScene(int clipIndex, int cutSceneIndex) {

    }

    default void onFpsNotify(double fps) {

    }
}
