/*
 * Lists the frameworks module's analytics events. Each one carries the id string that getEventId
 * hands to the reporting code, and each id here matches the constant's name.
 */
package com.melsatra.insta360.frameworks.analytics;

/**
 * Analytics events of the frameworks module.
 */
public enum FrameworksAnalyticsEvent implements IAnalyticsEvent {

    CameraPage_LiveToFBTimeline("CameraPage_LiveToFBTimeline"),
    CameraPage_LiveToFBGroup("CameraPage_LiveToFBGroup"),
    CameraPage_LiveToFBPage("CameraPage_LiveToFBPage");

    private final String mEventId;

    FrameworksAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
