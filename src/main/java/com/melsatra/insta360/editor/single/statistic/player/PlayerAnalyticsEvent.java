/*
 * Defines the fixed set of playback-page analytics events. Each constant stores an id string that
 * getEventId hands to the analytics layer through IAnalyticsEvent.
 */
package com.melsatra.insta360.editor.single.statistic.player;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum PlayerAnalyticsEvent implements IAnalyticsEvent {

    /**
     * Every id string is spelled exactly like its constant, so the reported id and the Java name
     * match. Editing only one of them makes them diverge, and only the string is what gets
     * reported.
     */
    PlaybackPage_Enter("PlaybackPage_Enter"),   //查看照片
    PlaybackPage_ViewPhoto("PlaybackPage_ViewPhoto"),
    PlaybackPage_ClickScreenshoot("PlaybackPage_ClickScreenshoot"),
    PlaybackPage_SavePhotoBeauty("PlaybackPage_SavePhotoBeauty"),
    PlaybackPage_ClickBeauty("PlaybackPage_ClickBeauty"),
    PlaybackPage_SavePhotoFilter("PlaybackPage_SavePhotoFilter"),
    PlaybackPage_ClickFilter("PlaybackPage_ClickFilter"),
    PlaybackPage_ViewPhotoChangeMode("PlaybackPage_ViewPhotoChangeMode"),
    PlaybackPage_ViewVideo("PlaybackPage_ViewVideo"),
    PlaybackPage_ViewVideoDone("PlaybackPage_ViewVideoDone"),
    PlaybackPage_SaveVideoBeauty("PlaybackPage_SaveVideoBeauty"),
    PlaybackPage_SaveVideoFilter("PlaybackPage_SaveVideoFilter"),
    PlaybackPage_ViewVideoChangeMode("PlaybackPage_ViewVideoChangeMode"),
    PlaybackPage_SwitchToVRMode("PlaybackPage_SwitchToVRMode"),
    PlaybackPage_SwitchToNormalMode("PlaybackPage_SwitchToNormalMode"),
    PlaybackPage_SwitchToGyroController("PlaybackPage_SwitchToGyroController"),
    PlaybackPage_EnterFromCameraPageClickShareImage("PlaybackPage_EnterFromCameraPageClickShareImage"),
    PlaybackPage_EnterFromAlbumPageClickShareImage("PlaybackPage_EnterFromAlbumPageClickShareImage"),
    PlaybackPage_EnterFromCameraPageClickShareVideo("PlaybackPage_EnterFromCameraPageClickShareVideo"),
    PlaybackPage_EnterFromAlbumPageClickShareVideo("PlaybackPage_EnterFromAlbumPageClickShareVideo"),
    PlaybackPage_PhotoPageClickShare("PlaybackPage_PhotoPageClickShare"),
    PlaybackPage_VideoPageClickShare("PlaybackPage_VideoPageClickShare"),
    PlaybackPage_ViewPhotoSelectPlatform("PlaybackPage_ViewPhotoSelectPlatform"),
    PlaybackPage_ViewVideoSelectPlatform("PlaybackPage_ViewVideoSelectPlatform"),
    PlaybackPage_OpenAutoImageCalibration("PlaybackPage_OpenAutoImageCalibration"),
    PlaybackPage_CloseAutoImageCalibration("PlaybackPage_CloseAutoImageCalibration"),
    PlaybackPage_ClickEnterStickerMode("PlaybackPage_ClickEnterStickerMode"),
    PlaybackPage_ClickExitStickerMode("PlaybackPage_ClickExitStickerMode"),
    PlaybackPage_ClickFinishSticker("PlaybackPage_ClickFinishSticker"),
    PlaybackPage_ClickAutoSticker("PlaybackPage_ClickAutoSticker"),
    PlaybackPage_ClickWaterproof0("PlaybackPage_ClickWaterproof0"),
    PlaybackPage_ClickWaterproof1("PlaybackPage_ClickWaterproof1"),
    PlaybackPage_360PhotoExport("PlaybackPage_360PhotoExport"),
    PlaybackPage_360VideoExport("PlaybackPage_360VideoExport"),
    PlaybackPage_PlayerError("PlaybackPage_PlayerError"),
    /**
     * Unlike the others this id has no PlaybackPage_ prefix; PlayerUmengAnalytics.enterPlayback is
     * the method that sends it.
     */
    Enter_Playback("Enter_Playback"),
    /**
     * The lone semicolon ends the constant list; the trailing comma before it is legal Java and
     * lets a new constant be appended as one line.
     */
    ;

    /**
     * Set once by the constructor and never reassigned in this enum, so each constant's id stays
     * fixed for the life of the process.
     */
    private String mEventId;

    PlayerAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

}
