package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** A banner that opens a page in the browser. */
public class ApiBrowserOpen {

    public String url;

    public static ApiBrowserOpen getApiBrowserOpen(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiBrowserOpen browserOpen = new ApiBrowserOpen();
        browserOpen.url = data.getString("url");
        return browserOpen;
    }
}
