package com.melsatra.insta360.community.statistics;

/** A record of an action on a post (click, like, comment, watch), written as JSON through its getters. */
public class PostActionData extends UserRecordData {

    private String post_id;
    private long time_stamp;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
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
