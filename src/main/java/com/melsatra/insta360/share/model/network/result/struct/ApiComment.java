package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * One comment of a post, kept as the JSON the server sent.
 */
public class ApiComment {

    public JSONObject data;

    public static ApiComment getApiComment(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiComment result = new ApiComment();
        result.data = obj;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
