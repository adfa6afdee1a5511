/*
 * Counts which Facebook live-stream destination the user picks on the camera page as Umeng events.
 * CameraPage_LiveToFB maps an index to one of three methods, and each of those passes one fixed
 * event constant to UmengAnalytics.count.
 */
package com.melsatra.insta360.frameworks.thirdplatform.analytics;

import com.melsatra.insta360.frameworks.analytics.FrameworksAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

public class UmengThirdPlatformAnalytics {

    /**
     *
     * @param index 0: Timeline, 1: Group, 2: Page
     */
    public static void CameraPage_LiveToFB(int index) {
        // Only indexes 0, 1 and 2 match a case. Any other value, such as 3 or -1, falls through
        // the switch and records nothing.
        switch (index) {
            case 0:
                CameraPage_LiveToFBTimeline();
                break;
            case 1:
                CameraPage_LiveToFBGroup();
                break;
            case 2:
                CameraPage_LiveToFBPage();
                break;
        }
    }

    public static void CameraPage_LiveToFBTimeline() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBTimeline);
    }

    public static void CameraPage_LiveToFBGroup() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBGroup);
    }

    public static void CameraPage_LiveToFBPage() {
        UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBPage);
    }

}
