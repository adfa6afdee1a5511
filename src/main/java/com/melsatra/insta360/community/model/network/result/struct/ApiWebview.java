package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** A banner that opens a page inside the app. */
public class ApiWebview {

    public String url;

    public static ApiWebview getApiWebview(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiWebview webview = new ApiWebview();
        webview.url = data.getString("url");
        return webview;
    }
}
