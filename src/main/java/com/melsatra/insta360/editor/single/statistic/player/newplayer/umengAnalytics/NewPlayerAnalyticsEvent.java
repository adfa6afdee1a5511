/*
 * Lists the player edit-screen events as IAnalyticsEvent values, which NewPlayerUmengAnalytics
 * hands to UmengAnalytics.count.
 */
package com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * Events of the player's edit screens; the reported id is the constant's name.
 */
public enum NewPlayerAnalyticsEvent implements IAnalyticsEvent {
    PlaybackVideo_BackEditHome,
    PlaybackVideo_ClickClearAllFC,
    PlaybackVideo_ClickCrop,
    PlaybackVideo_ClickEdit,
    PlaybackVideo_ClickFilter,
    PlaybackVideo_ClickLogo,
    PlaybackVideo_ClickMore,
    PlaybackVideo_ClickMusic,
    PlaybackVideo_ClickOptimizeStiching,
    PlaybackVideo_ClickPlay,
    PlaybackVideo_ClickSpeed,
    PlaybackVideo_ClickStabilization,
    PlaybackVideo_ClickTrim,
    PlaybackVideo_DeleteVideo,
    PlaybackVideo_DownloadFromCamera,
    PlaybackVideo_OutEdit,
    PlaybackVideo_OutViewFinder,
    PlaybackVideo_SkipTutorial,
    PlaybackVideo_StopTrack;

    @Override
    public String getEventId() {
        // Because name() is used, renaming a constant changes the event id sent out, while
        // reordering constants changes nothing.
        return name();
    }
}
