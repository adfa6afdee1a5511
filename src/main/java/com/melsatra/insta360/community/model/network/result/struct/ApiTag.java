package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** A tag: its id, text and how many posts carry it. */
public class ApiTag {

    public int id;
    public String value;
    public int post_count;

    public static ApiTag getApiTag(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiTag tag = new ApiTag();
        tag.id = data.getIntValue("id");
        tag.value = data.getString("value");
        tag.post_count = data.getIntValue("post_count");
        return tag;
    }
}
