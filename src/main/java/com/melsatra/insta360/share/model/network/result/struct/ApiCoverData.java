package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Cover details of a post; kept as the JSON the server sent and sent back as is.
 */
public class ApiCoverData {

    public JSONObject data;

    public static ApiCoverData getApiCoverData(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiCoverData result = new ApiCoverData();
        result.data = obj;
        return result;
    }

    public static JSONObject toJson(ApiCoverData coverData) {
        return coverData == null ? null : coverData.data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
