/*
 * Parses one tag object from a share-service response, copying each known key only when it is
 * present.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiTag {

    /**
     * Filled from the key "create_time"; the other fields match their JSON key names.
     */
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int id;
    public int post_count;
    public String value;
    /**
     * group is an Integer, so it stays null when the key is absent or holds null. The primitive
     * fields fall back to 0, and a present null value for those would fail unboxing.
     */
    public Integer group;
    public String initiator_type;

    /**
     * Returns null for a null object, and an all-default tag when no known key is present.
     */
    public static ApiTag getApiTag(JSONObject obj) {
        if (obj != null) {
            ApiTag apiTag = new ApiTag();
            if (obj.containsKey("create_time")) {
                apiTag.createTime = obj.getLong("create_time");
            }
            if (obj.containsKey("user_count")) {
                apiTag.user_count = obj.getInteger("user_count");
            }
            if (obj.containsKey("initiator")) {
                apiTag.initiator = obj.getInteger("initiator");
            }
            if (obj.containsKey("location")) {
                apiTag.location = obj.getString("location");
            }
            if (obj.containsKey("id")) {
                apiTag.id = obj.getInteger("id");
            }
            if (obj.containsKey("post_count")) {
                apiTag.post_count = obj.getInteger("post_count");
            }
            if (obj.containsKey("value")) {
                apiTag.value = obj.getString("value");
            }
            if (obj.containsKey("group")) {
                apiTag.group = obj.getInteger("group");
            }
            if (obj.containsKey("initiator_type")) {
                apiTag.initiator_type = obj.getString("initiator_type");
            }
            return apiTag;
        } else {
            return null;
        }
    }
}
