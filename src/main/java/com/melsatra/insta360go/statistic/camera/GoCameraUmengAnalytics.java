/*
 * Counts camera connection outcomes as analytics events: each static method packs its arguments
 * into a string map and passes it with the matching enum event to UmengAnalytics.count.
 */
package com.melsatra.insta360go.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360go.camera.GoCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the camera connection: success (with activation state) and failure (with error code).
 */
public class GoCameraUmengAnalytics {

    private enum Event implements IAnalyticsEvent {
        Connection_Success,
        Connection_Failed;

        /**
         * The event id is the constant's name, so renaming a constant changes the id sent.
         */
        @Override
        public String getEventId() {
            return name();
        }
    }

    public static void Connection_Success(GoCamera.ConnectMethod connectMethod, boolean isActivated) {
        Map<String, String> map = new HashMap<>();
        // String.valueOf turns a null connectMethod into the text "null" instead of throwing;
        // otherwise it gives the enum's toString.
        map.put("connect_method", String.valueOf(connectMethod));
        map.put("is_activated", String.valueOf(isActivated));
        UmengAnalytics.count(Event.Connection_Success, map);
    }

    public static void Connection_Failed(GoCamera.ConnectMethod connectMethod, int errorCode) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", String.valueOf(connectMethod));
        // The code goes out as decimal text, e.g. -1 becomes "-1".
        map.put("error_code", String.valueOf(errorCode));
        UmengAnalytics.count(Event.Connection_Failed, map);
    }
}
