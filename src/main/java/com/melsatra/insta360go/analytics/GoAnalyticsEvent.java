/*
 * Lists the analytics events the Go app reports. Each constant carries the event id string that
 * getEventId hands to the analytics framework.
 */
package com.melsatra.insta360go.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum GoAnalyticsEvent implements IAnalyticsEvent {

    Activate_NotYet("Activate_NotYet"),
    Activate_Success("Activate_Success"),
    Activate_Failed("Activate_Failed"),

    RemoteTrimPage_Enter("RemoteTrimPage_Enter"),
    RemoteTrimPage_Download("RemoteTrimPage_Download"),
    RemoteTrimPage_Delete("RemoteTrimPage_Delete"),
    RemoteTrimPage_Close("RemoteTrimPage_Close"),

    Click_Launch("Click_Launch"), // 点击启动页

    // 设置与关于
    SettingPage_Enter("SettingPage_Enter"),
    ClickAboutPage("ClickAboutPage"),
    AboutPage_AppUpdate("AboutPage_AppUpdate"),
    AboutPage_FirmwareUpdate("AboutPage_FirmwareUpdate"),
    FirmwareUpdateSuccess("FirmwareUpdateSuccess"),

    Sever_Echat("Sever_Echat"),

    // 设置页
    Setings_AutoDownload("Setings_AutoDownload"), // 开关，自动下载视频到APP
    Setings_AutoDownload_Delete("Setings_AutoDownload_Delete"), // 开关，下载完视频后，自动删除相机里的视频

    Setings_BottonSettings_QuickCapture_Back("Setings_BottonSettings_QuickCapture_Back"),
    ;

    /**
     * The id is stored apart from the constant's name, so renaming a constant leaves the reported
     * id unchanged. Here every id happens to equal its constant's name.
     */
    private String mEventId;

    GoAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
