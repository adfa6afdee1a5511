package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Location of a post, kept as the JSON the server sent.
 */
public class ApiLocation {

    public JSONObject data;

    public static ApiLocation getApiLocation(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiLocation result = new ApiLocation();
        result.data = obj;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
