package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Campaign tag of a post, kept as the JSON the server sent.
 */
public class ApiCampaignTag {

    public JSONObject data;

    public static ApiCampaignTag getApiCampaignTag(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiCampaignTag result = new ApiCampaignTag();
        result.data = obj;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
