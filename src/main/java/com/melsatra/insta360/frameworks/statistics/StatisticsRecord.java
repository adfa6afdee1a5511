package com.melsatra.insta360.frameworks.statistics;

/**
 * One statistics event as saved by StatisticsManager: event name, time and payload (JSON through
 * the getters).
 */
public class StatisticsRecord {

    private String event;
    private long timestamp;
    private IStatisticsData data;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public IStatisticsData getData() {
        return data;
    }

    public void setData(IStatisticsData data) {
        this.data = data;
    }
}
