/*
 * Enumerates the album page's analytics events, each carrying the string id that is reported for
 * it. AlbumUmengAnalytics passes these constants to UmengAnalytics.count, which reads the id
 * through getEventId.
 */
package com.melsatra.insta360.album.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum AlbumAnalyticsEvent implements IAnalyticsEvent {
    /**
     * 相册页面入口
     */
    AlbumPage_Enter("AlbumPage_Enter"),
    /**
     * Tab：本地相册
     */
    AlbumPage_Local("AlbumPage_Local"),
    /**
     * Tab：相机相册
     */
    AlbumPage_Camera("AlbumPage_Camera"),
    /**
     * 图库页面-分段按钮-照片分段
     */
    AlbumPage_ClickPhotoSegment("AlbumPage_ClickPhotoSegment"),
    /**
     * 图库页面-分段按钮-视频分段
     */
    AlbumPage_ClickVideoSegment("AlbumPage_ClickVideoSegment"),
    /**
     * 图库页面-分段按钮-子弹时间分段
     */
    AlbumPage_ClickBuletTimeSegment("AlbumPage_ClickBuletTimeSegment"),
    /**
     * 进入相册编辑页面
     */
    AlbumPage_Select("AlbumPage_Select"),
    /**
     * 导出页面点击全选
     */
    SelectPage_All("SelectPage_All"),
    /**
     * 删除相册（相机或本地）文件
     */
    AlbumPage_Delete("AlbumPage_Delete"),
    /**
     * 导出至手机
     */
    AlbumPage_SaveToLocal("AlbumPage_SaveToLocal"),
    /**
     * 相机图库：下载类型统计
     */
    AlbumPage_FromCameraDownSuccess("AlbumPage_FromCameraDownSuccess"),
    /**
     * 相机图库-点击Buy按钮
     */
    AlbumPage_Buy("AlbumPage_Buy"),
    /**
     * 分享文件
     */
    AlbumPage_Share("AlbumPage_Share"),
    /**
     * 统计导出成功的文件
     */
    ShareExport_Successful("ShareExport_Successful"),

    /**
     * The lone semicolon ends the constant list, so a new event goes above it with a trailing
     * comma.
     */
    ;

    /**
     * Set once by the constructor. Each constant's id is the same text as the constant's own name.
     */
    private String mEventId;

    private AlbumAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    /**
     * Implements IAnalyticsEvent, and the returned string is the id that gets counted.
     */
    @Override
    public String getEventId() {
        return mEventId;
    }

}
