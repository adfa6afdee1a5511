/*
 * Adds pause and resume to the base player contract for video playback.
 */
package com.melsatra.insta360.frameworks.ui.player;

public interface IVideoPlayer extends IPlayer {

    void pause();

    void resume();

}
