/*
 * Records settings-screen events by count alone: each static method sends one fixed enum event to
 * UmengAnalytics.count with no attributes, and the event id is the enum constant's name. Card
 * formatting has two pairs of events, a confirm or start step and a success step, with separate
 * ids for the camera's card.
 */
package com.melsatra.insta360go.statistic.setting;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

/**
 * Analytics of the settings screens: microSD format, BLE remote pairing, app upgrade and store link.
 */
public class SettingUmengAnalystic {

    private enum Event implements IAnalyticsEvent {
        Setting_SDCardConfirmFormat,
        Setting_SDCardFormatSuccess,
        Setting_DoCameraSDCardFormat,
        Setting_CameraSDCardFormatSuccess,
        Setting_BleRemoteEntered,
        Setting_BleRemoteConnected,
        Setting_DoAppUpgrade,
        Setting_Purchase;

        @Override
        public String getEventId() {
            return name();
        }
    }

    /**
     * Each call counts one occurrence; calling twice counts twice, with no de-duplication.
     */
    public static void sdCardConfirmFormat() {
        UmengAnalytics.count(Event.Setting_SDCardConfirmFormat);
    }

    public static void sdCardFormatSuccess() {
        UmengAnalytics.count(Event.Setting_SDCardFormatSuccess);
    }

    public static void settingDoCameraSDCardFormat() {
        UmengAnalytics.count(Event.Setting_DoCameraSDCardFormat);
    }

    public static void settingCameraSDCardFormatSuccess() {
        UmengAnalytics.count(Event.Setting_CameraSDCardFormatSuccess);
    }

    public static void settingBleRemoteEntered() {
        UmengAnalytics.count(Event.Setting_BleRemoteEntered);
    }

    public static void settingBleRemoteConnected() {
        UmengAnalytics.count(Event.Setting_BleRemoteConnected);
    }

    public static void settingDoAppUpgrade() {
        UmengAnalytics.count(Event.Setting_DoAppUpgrade);
    }

    public static void settingPurchase() {
        UmengAnalytics.count(Event.Setting_Purchase);
    }
}
