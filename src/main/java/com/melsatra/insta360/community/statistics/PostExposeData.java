/*
 * Records how long a post was on screen along with the inherited type and user fields; its own
 * fields have no setters, so they are filled only through the nested builder.
 */
package com.melsatra.insta360.community.statistics;

/** A record of a post shown on screen from startTime to endTime in a feed (tag). */
public class PostExposeData extends UserRecordData {

    private long startTime;
    private long endTime;
    private String postID;
    private String tag;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPostID() {
        return postID;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Chained setters write straight into one instance; the inherited uid, type and user_id are
     * reachable because they are package-private in the same package.
     */
    public static class Builder {
        private final PostExposeData mData = new PostExposeData();

        public Builder startTime(long startTime) {
            mData.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            mData.endTime = endTime;
            return this;
        }

        public Builder postID(String postID) {
            mData.postID = postID;
            return this;
        }

        public Builder tag(String tag) {
            mData.tag = tag;
            return this;
        }

        public Builder uid(String uid) {
            mData.uid = uid;
            return this;
        }

        public Builder type(String type) {
            mData.type = type;
            return this;
        }

        public Builder user_id(int userId) {
            mData.user_id = userId;
            return this;
        }

        /**
         * Returns the same instance on every call, so calls on the builder after build still
         * change the returned record.
         */
        public PostExposeData build() {
            return mData;
        }
    }
}
