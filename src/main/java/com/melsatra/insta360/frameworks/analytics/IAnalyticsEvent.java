package com.melsatra.insta360.frameworks.analytics;

/**
 * An analytics event; the id is what gets reported.
 */
public interface IAnalyticsEvent {

    String getEventId();
}
