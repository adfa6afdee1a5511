package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * The splash page the server offers: a zip of the page (url, md5), its version and what a tap on
 * it does (handle_type "browser_open" or "html").
 */
public class LocaleSplashResultData extends BaseApiResultData {

    public String url;
    public String md5;
    public int version;
    public String handle_type;

    public LocaleSplashResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
        md5 = data.getString("md5");
        version = data.getIntValue("version");
        handle_type = data.getString("handle_type");
    }
}
