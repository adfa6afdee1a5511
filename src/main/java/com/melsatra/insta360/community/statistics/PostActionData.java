package com.melsatra.insta360.community.statistics;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/** A record of an action on a post (click, like, comment, watch), written as JSON through its getters. */
public class PostActionData implements IStatisticsData {

    private String post_id;
    private String type;
    private long time_stamp;
    private String uid;
    private int user_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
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

    /** Watching a post from startTime to endTime. */
    public static class WatchData extends PostActionData {
        private long startTime;
        private long endTime;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /** Watching a video, with the share of it played (radio, 0..1). */
    public static class WatchVideo extends WatchData {
        private float radio;

        public float getRadio() {
            return radio;
        }

        public void setRadio(float radio) {
            this.radio = radio;
        }
    }
}
