/*
 * Relays the player's object-tracking callbacks to a VideoPlayerFragment; only the stop callback
 * acts, while the status and start callbacks do nothing.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener;

class TrackImageListener implements ITrackImageListener {

    final VideoPlayerFragment fragment;

    TrackImageListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTrackStatusNotify(int status, float value, float[] rect, float[] center) {
    }

    @Override
    public void onTrackStart(String message, boolean success) {
    }

    /** The player stopped tracking: the target was lost. */
    @Override
    public void onStopTrack(long value) {
        VideoPlayerFragment.sLogger.e("onTrackFailed");

        // The presenter's stopSmartTrack runs through the fragment's runOnUiThread, not on the
        // callback's thread; an analytics event then records the stop with reason loseTarget.
        fragment.runOnUiThread(() -> fragment.mPresenter.stopSmartTrack());

        // 友盟
        NewPlayerUmengAnalytics.PlaybackVideo_StopTrack(
            "loseTarget");
    }
}
