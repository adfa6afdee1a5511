package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Upload key of a post's cover and the url it is served from once uploaded.
 */
public class ApiCover {

    public String key;
    public String url;

    public static ApiCover getApiCover(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiCover cover = new ApiCover();
        cover.key = obj.getString("key");
        cover.url = obj.getString("url");
        return cover;
    }
}
