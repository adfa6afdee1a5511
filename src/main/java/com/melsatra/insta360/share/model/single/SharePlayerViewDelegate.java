/*
 * Wraps one player held as a plain Object and routes each call to VideoPlayerView or
 * ImagePlayerView by an instanceof check on the current object. setPlayer must run first. Apart
 * from asView, setPlayer, isPlaying and playWithAnimation, the public methods first check
 * isPlayerEmpty and, with no player set, return a default without touching a view (nothing, false,
 * -1, or true from isSourceNull). Pausing, resuming, seeking, position and duration queries and
 * the video listener apply only to VideoPlayerView, so on an image player they log an error and do
 * nothing or return -1.
 */
package com.melsatra.insta360.share.model.single;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.template.TemplateAnimation;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;

public class SharePlayerViewDelegate {

    private static Logger sLogger = Logger.getLogger(SharePlayerViewDelegate.class);
    /**
     * Typed as Object so one field can carry either view type; setPlayer accepts a value of any
     * other class, but such a value matches none of the forwarding branches.
     */
    private Object mPlayer;

    /**
     * Casts the held player directly, so the object passed to setPlayer must be a View subclass or
     * this throws ClassCastException.
     */
    public @NonNull
    View asView() {
        return (View) mPlayer;
    }

    /**
     * Replaces the reference without releasing the previous player; call destroyResources first if
     * the old view's resources should be freed.
     */
    public void setPlayer(Object player) {
        mPlayer = player;
    }

    /**
     * Releases the held view's resources through its own no-argument destroyResources, and does
     * nothing when no player is set.
     */
    public void destroyResources() {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            VideoPlayerView videoPlayerView = (VideoPlayerView) mPlayer;
            videoPlayerView.destroyResources();
        } else if (mPlayer instanceof ImagePlayerView) {
            ImagePlayerView imagePlayerView = (ImagePlayerView) mPlayer;
            imagePlayerView.destroyResources();
        } else {
            sLogger.e("Finish error : mPlayer is null, don't need to destroy!!!");
        }
    }

    /**
     * Same dispatch as destroyResources(), passing reset through to the view; a player of neither
     * type is skipped without a log entry.
     */
    public void destroyResources(boolean reset) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            VideoPlayerView videoPlayerView = (VideoPlayerView) mPlayer;
            videoPlayerView.destroyResources(reset);
        } else if (mPlayer instanceof ImagePlayerView) {
            ImagePlayerView imagePlayerView = (ImagePlayerView) mPlayer;
            imagePlayerView.destroyResources(reset);
        }
    }

    /**
     * Returns true only when no player has been set; any set player, of whatever class, yields
     * false.
     */
    public boolean isSourceNull() {
        if (isPlayerEmpty()) {
            return true;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return false;
        } else if (mPlayer instanceof ImagePlayerView) {
            return false;
        }
        return false;
    }

    /**
     * Forwards to the view's own isLoading; false comes back both when no player is set and for a
     * player of neither type, so false does not prove a player exists.
     */
    public boolean isLoading() {
        if (isPlayerEmpty()) {
            return false;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return ((VideoPlayerView) mPlayer).isLoading();
        } else if (mPlayer instanceof ImagePlayerView) {
            return ((ImagePlayerView) mPlayer).isLoading();
        }
        return false;
    }

    public double getFov() {
        if (isPlayerEmpty()) {
            return -1;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return -1;
        } else if (mPlayer instanceof ImagePlayerView) {
            return -1;
        }
        return -1;
    }

    public double getDistance() {
        if (isPlayerEmpty()) {
            return -1;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return -1;
        } else if (mPlayer instanceof ImagePlayerView) {
            return -1;
        }
        return -1;
    }

    public void export(String localExportPath) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
        } else if (mPlayer instanceof ImagePlayerView) {
        }
    }

    /**
     * Shared by both view types; with no player set the listener is dropped, so register it after
     * setPlayer.
     */
    public void setBasePlayerViewListener(IBasePlayerViewListener basePlayerViewListener) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).setBasePlayerViewListener(basePlayerViewListener);
        } else if (mPlayer instanceof ImagePlayerView) {
            ((ImagePlayerView) mPlayer).setBasePlayerViewListener(basePlayerViewListener);
        }
    }

    /**
     * Forwards the mode through each view's setViewMode.
     */
    public void editMode(ViewMode viewMode) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).setViewMode(viewMode);
        } else if (mPlayer instanceof ImagePlayerView) {
            ((ImagePlayerView) mPlayer).setViewMode(viewMode);
        }
    }

    /**
     * Binds the view to the given Lifecycle; like the listener setters, it has no effect if called
     * before setPlayer.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).setLifecycle(lifecycle);
        } else if (mPlayer instanceof ImagePlayerView) {
            ((ImagePlayerView) mPlayer).setLifecycle(lifecycle);
        }
    }

    public void play(IMediaParams params) {
        if (isPlayerEmpty()) {
            return;
        }
    }

    public void play(IImageParams imageParams) {
        if (isPlayerEmpty()) {
            return;
        }
        if (!(mPlayer instanceof ImagePlayerView)) {
            sLogger.e("Player is not ImagePlayerView");
        }
    }

    public void play(IVideoParams videoParams, int startMs) {
        if (isPlayerEmpty()) {
            return;
        }
        if (!(mPlayer instanceof VideoPlayerView)) {
            sLogger.e("Player is not VideoPlayerView");
        }
    }

    public void playWithAnimation(IMediaParams mediaParams, TemplateAnimation templateAnimation) {
    }

    /**
     * A null player fails the instanceof test, so a missing player also reaches the false return,
     * as does an image player.
     */
    public boolean isPlaying() {
        if (mPlayer == null) {
            sLogger.e("Player is null!");
        }
        if (mPlayer instanceof VideoPlayerView) {
            return ((VideoPlayerView) mPlayer).isPlaying();
        }
        sLogger.e("Player is not VideoPlayerView");
        return false;
    }

    /**
     * Video-only; an image player gets an error log and its state is left as it is.
     */
    public void pause() {
        if (isPlayerEmpty()) {
            return;
        }
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).pause();
        } else {
            sLogger.e("Player is not VideoPlayerView");
        }
    }

    public void resume() {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).resume();
        } else {
            sLogger.e("Player is not VideoPlayerView");
        }
    }

    /**
     * Passes position unchanged to the video view; for an image player this only logs.
     */
    public void seekTo(long position) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).seekTo(position);
        } else {
            sLogger.e("Player is not VideoPlayerView");
        }
    }

    /**
     * Returns -1 as a sentinel when no player is set or the player is not a video view, so callers
     * must treat a negative value as unavailable rather than as a position.
     */
    public long getVideoCurrentPosition() {
        if (isPlayerEmpty()) {
            return -1;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return ((VideoPlayerView) mPlayer).getVideoCurrentPosition();
        }
        sLogger.e("Player is not VideoPlayerView");
        return -1;
    }

    /**
     * Uses the same -1 sentinel as getVideoCurrentPosition; a caller computing progress as
     * position divided by duration must check both first, since with no video player -1 / -1 gives
     * 1 and would look like finished playback.
     */
    public long getVideoTotalDuration() {
        if (isPlayerEmpty()) {
            return -1;
        }
        if (mPlayer instanceof VideoPlayerView) {
            return ((VideoPlayerView) mPlayer).getVideoTotalDuration();
        }
        sLogger.e("Player is not VideoPlayerView");
        return -1;
    }

    /**
     * Registers video-specific callbacks; unlike setBasePlayerViewListener, it logs an error when
     * the player is an image view.
     */
    public void setVideoPlayerViewListener(IVideoPlayerViewListener videoPlayerViewListener) {
        if (isPlayerEmpty()) {
            return;
        }
        if (mPlayer instanceof VideoPlayerView) {
            ((VideoPlayerView) mPlayer).setVideoPlayerViewListener(videoPlayerViewListener);
        } else {
            sLogger.e("Player is not VideoPlayerView");
        }
    }

    public void setDisplayRatio(int[] displayRatio) {
        if (isPlayerEmpty()) {
            return;
        }
    }

    /**
     * Each null check logs an error, so every delegate call made before setPlayer leaves an error
     * entry in the log.
     */
    private boolean isPlayerEmpty() {
        if (mPlayer == null) {
            sLogger.e("Player is null!");
            return true;
        }
        return false;
    }
}
