/*
 * Sends an event's id to Umeng's MobclickAgent through the application object, either alone, with
 * string parameters, or with parameters and an integer value.
 */
package com.melsatra.insta360.frameworks.analytics;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Reports analytics events to Umeng.
 */
public class UmengAnalytics {

    public static void count(IAnalyticsEvent event) {
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId());
    }

    public static void count(IAnalyticsEvent event, Map<String, String> params) {
        MobclickAgent.onEvent(FrameworksApplication.getInstance(), event.getEventId(), params);
    }

    /**
     * An event with a value (e.g. a duration in seconds).
     */
    public static void count(IAnalyticsEvent event, Map<String, String> params, int value) {
        // onEventValue records the integer together with the event, unlike the onEvent calls in
        // the other two overloads.
        MobclickAgent.onEventValue(FrameworksApplication.getInstance(), event.getEventId(), params, value);
    }
}
