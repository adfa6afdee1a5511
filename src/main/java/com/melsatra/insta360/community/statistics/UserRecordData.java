package com.melsatra.insta360.community.statistics;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/** The fields every community record carries: its type and who made it (device uid, user id). */
public abstract class UserRecordData implements IStatisticsData {

    String type;
    String uid;
    int user_id;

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
