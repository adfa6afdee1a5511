/*
 * A stateless static facade over UmengAnalytics for the player's edit-screen events. Each public
 * method forwards to one of two private count overloads: events without detail go straight to
 * UmengAnalytics.count(event), and events with one detail wrap it in a single-entry map. Boolean
 * details are turned into strings first, so the map values are always strings.
 */
package com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;

/**
 * Counts the player's edit-screen actions; one static method per event, with its one parameter
 * sent under a fixed key.
 */
public class NewPlayerUmengAnalytics {

    /**
     * Forwards the event alone, with no attribute map.
     */
    private static void count(NewPlayerAnalyticsEvent event) {
        UmengAnalytics.count(event);
    }

    /**
     * A new one-entry map is built per call, so calls never share attributes; for example
     * PlaybackVideo_ClickLogo(true) sends {"On": "true"}.
     */
    private static void count(NewPlayerAnalyticsEvent event, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        UmengAnalytics.count(event, map);
    }

    /** @param from "speed" or "trim" */
    public static void PlaybackVideo_BackEditHome(String from) {
        // The caller's string is sent as given under "From"; nothing checks it against the
        // documented values.
        count(NewPlayerAnalyticsEvent.PlaybackVideo_BackEditHome, "From", from);
    }

    /** @param action "confirm" or "cancel" */
    public static void PlaybackVideo_ClickClearAllFC(String action) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickClearAllFC, "Action", action);
    }

    public static void PlaybackVideo_ClickCrop() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickCrop);
    }

    public static void PlaybackVideo_ClickEdit() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickEdit);
    }

    public static void PlaybackVideo_ClickFilter() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickFilter);
    }

    /**
     * String.valueOf turns the flag into "true" or "false"; the same "On" key is used by the
     * stitching and stabilization events.
     */
    public static void PlaybackVideo_ClickLogo(boolean on) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickLogo, "On", String.valueOf(on));
    }

    public static void PlaybackVideo_ClickMore() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickMore);
    }

    public static void PlaybackVideo_ClickMusic() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickMusic);
    }

    public static void PlaybackVideo_ClickOptimizeStiching(boolean on) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickOptimizeStiching, "On", String.valueOf(on));
    }

    public static void PlaybackVideo_ClickPlay() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickPlay);
    }

    public static void PlaybackVideo_ClickSpeed() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickSpeed);
    }

    public static void PlaybackVideo_ClickStabilization(boolean on) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickStabilization, "On", String.valueOf(on));
    }

    public static void PlaybackVideo_ClickTrim() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_ClickTrim);
    }

    /** @param action "confirm" or "cancel" */
    public static void PlaybackVideo_DeleteVideo(String action) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_DeleteVideo, "Action", action);
    }

    public static void PlaybackVideo_DownloadFromCamera() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_DownloadFromCamera);
    }

    /**
     * Shares the "Save" key and "true"/"false" values with PlaybackVideo_OutViewFinder, so the two
     * differ only by event id.
     */
    public static void PlaybackVideo_OutEdit(boolean save) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_OutEdit, "Save", String.valueOf(save));
    }

    public static void PlaybackVideo_OutViewFinder(boolean save) {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_OutViewFinder, "Save", String.valueOf(save));
    }

    public static void PlaybackVideo_SkipTutorial() {
        count(NewPlayerAnalyticsEvent.PlaybackVideo_SkipTutorial);
    }

    /** @param reason "closeStop" or "loseTarget" */
    public static void PlaybackVideo_StopTrack(String reason) {
        // The reason string goes out unchecked under "Reason".
        count(NewPlayerAnalyticsEvent.PlaybackVideo_StopTrack, "Reason", reason);
    }
}
