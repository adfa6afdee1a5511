package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Thumbnail of a post, kept as the JSON the server sent.
 */
public class ApiThumb {

    public JSONObject data;

    public static ApiThumb getApiThumb(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiThumb result = new ApiThumb();
        result.data = obj;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
