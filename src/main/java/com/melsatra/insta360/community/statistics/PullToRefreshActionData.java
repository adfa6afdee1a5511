package com.melsatra.insta360.community.statistics;

/** A record of one pull-to-refresh of a feed. */
public class PullToRefreshActionData extends UserRecordData {

    private long time_stamp;

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }
}
