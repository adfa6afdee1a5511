package com.melsatra.insta360.community.statistics;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/** A record of one pull-to-refresh of a feed. */
public class PullToRefreshActionData implements IStatisticsData {

    private long time_stamp;
    private String type;
    private String uid;
    private int user_id;

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
