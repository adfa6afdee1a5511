/*
 * Lists the analytics events reported from the share screens, each constant carrying the id string
 * that getEventId returns. In every constant here the id is spelled the same as the constant name.
 * The groups cover share-button taps by content kind, upload successes (plain and Facebook),
 * in-progress uploads, hot tags, cover picking, errors, export and share outcomes, album actions
 * and the photo and video share page actions.
 */
package com.melsatra.insta360.share.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum ShareAnalyticsEvent implements IAnalyticsEvent {

    /**
     * Share-button taps, one constant per kind of content being shared.
     */
    SharePage_PanoImageClickShareBtn("SharePage_PanoImageClickShareBtn"),
    SharePage_LittlePlanetPhotoClickShareBtn("SharePage_LittlePlanetPhotoClickShareBtn"),
    SharePage_TemplateAnimationClickShareBtn("SharePage_TemplateAnimationClickShareBtn"),
    SharePage_PhotoShareTypeClickShareBtn("SharePage_PhotoShareTypeClickShareBtn"),
    SharePage_VideoShareTypeClickShareBtn("SharePage_VideoShareTypeClickShareBtn"),
    SharePage_CapturedVideoClickShareBtn("SharePage_CapturedVideoClickShareBtn"),
    SharePage_PanoVideoClickShareBtn("SharePage_PanoVideoClickShareBtn"),

    /**
     * Upload successes with no platform prefix, split into pano photo and pano video.
     */
    SharePage_PanoPhotoUploadSuccess("SharePage_PanoPhotoUploadSuccess"),
    SharePage_PanoVideoUploadSuccess("SharePage_PanoVideoUploadSuccess"),

    /**
     * Upload successes with the Fb prefix, one per content kind.
     */
    SharePage_FbPanoPhotoUploadSuccess("SharePage_FbPanoPhotoUploadSuccess"),
    SharePage_FbPanoVideoUploadSuccess("SharePage_FbPanoVideoUploadSuccess"),
    SharePage_FbLittlePlanetPhotoUploadSuccess("SharePage_FbLittlePlanetPhotoUploadSuccess"),
    SharePage_FbTemplateAnimationUploadSuccess("SharePage_FbTemplateAnimationUploadSuccess"),
    SharePage_FbWideAngleVideoUploadSuccess("SharePage_FbWideAngleVideoUploadSuccess"),

    SharePage_ShareFacebookPanoVideo("SharePage_ShareFacebookPanoVideo"), // 记录Share到FB中的360视频有多少
    SharePage_ClickHotTagButton("SharePage_ClickHotTagButton"), // 点击热门标签按钮
    SharePage_ChooseHotTag("SharePage_ChooseHotTag"), // 选择热门标签
    SharePage_Non360_ShareVideo("SharePage_Non360_ShareVideo"), // 记录分享普通视频类型数量
    SharePage_Non360_SharePhoto("SharePage_Non360_SharePhoto"), // 记录分享普通图片类型的数量
    SharePage_PhotoExport("SharePage_PhotoExport"), //Share photo
    SharePage_VideoExport("SharePage_VideoExport"), //Share video
    SharePage_Cover("SharePage_Cover"),
    SharePage_CoverConfirm("SharePage_CoverConfirm"),



    /**
     * Error events for a failed share and for the Export0 case.
     */
    SharePage_ShareError("SharePage_ShareError"),
    SharePage_Export0Error("SharePage_Export0Error"),

    /**
     * In-progress upload events, named like the matching success events without the final word.
     */
    SharePage_FbPanoVideoUploading("SharePage_FbPanoVideoUploading"),
    SharePage_FbWideAngleVideoUploading("SharePage_FbWideAngleVideoUploading"),
    SharePage_PanoVideoUploading("SharePage_PanoVideoUploading"),

    /**
     * Actions taken from the share album.
     */
    ShareAlbum_Sequence("ShareAlbum_Sequence"),
    ShareAlbum_Share("ShareAlbum_Share"),

    User_EnterLoginPageByStartSharing("User_EnterLoginPageByStartSharing"), //登陸
    Export_StartExporting("Export_StartExporting"), //開始導出
    Export_Success("Export_Success"), //導出成功
    Export_Failed("Export_Failed"), //導出失敗
    Share_Success("Share_Success"), //分享成功
    Share_Failed("Share_Failed"), //分享失敗

    PhotoPlayback_IntoSharePage("PhotoPlayback_IntoSharePage"), // 进入分享页
    PhotoSharePage_PanoImageClickShareBtn("PhotoSharePage_PanoImageClickShareBtn"),
    PhotoSharePage_Cancel("PhotoSharePage_Cancel"), // 在PhotoShare中取消
    PhotoSharePage_ShareFailed("PhotoSharePage_ShareFailed"), // PhotoShare分享失败
    PhotoSharePage_ExportCancel("PhotoSharePage_ExportCancel"), // PhotoShare中Export 取消
    PhotoSharePage_OpenAPP("PhotoSharePage_OpenAPP"), // 分享成功后，在PhotoShare中打开第三方APP
    PhotoSharePage_ExportSuccessCancel("PhotoSharePage_ExportSuccessCancel"), // 点击取消
    VideoSharePage_IntoSharePage("VideoSharePage_IntoSharePage"), // 进入分享页
    VideoSharePage_ShareSuccess("VideoSharePage_ShareSuccess"), // 在VideoShare中分享成功
    VideoSharePage_ShareFailed("VideoSharePage_ShareFailed"), // VideoShare分享失败
    VideoSharePage_ExportCancel("VideoSharePage_ExportCancel"), // VideoShare中Export 取消
    VideoSharePage_ExportSuccessOpenAPP("VideoSharePage_ExportSuccessOpenAPP"), // 分享成功后，在VideoShare中打开第三方APP
    VideoSharePage_ExportSuccessCancel("VideoSharePage_ExportSuccessCancel"), // 点击取消
    /**
     * The lone semicolon below closes the constant list, so new constants go above it.
     */
    ShareExport_Successful("ShareExport_Successful"),
    ;


    /**
     * Assigned once in the constructor. The reported id is this string, so renaming the constant
     * alone does not change what is sent.
     */
    private String mEventId;

    ShareAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
