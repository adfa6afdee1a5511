package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * One work of a post, kept as the JSON the server sent.
 */
public class ApiWork {

    public JSONObject data;

    public static ApiWork getApiWork(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiWork result = new ApiWork();
        result.data = obj;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
