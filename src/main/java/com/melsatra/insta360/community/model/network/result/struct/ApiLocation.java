package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** A post's place name in Chinese (zh) and English (en). */
public class ApiLocation {

    public String zh;
    public String en;

    public static ApiLocation getApiLocation(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiLocation apiLocation = new ApiLocation();
        apiLocation.zh = data.getString("zh");
        apiLocation.en = data.getString("en");
        return apiLocation;
    }
}
