/*
 * Reads the country string from the location data object; it stays null when the key is absent.
 */
package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * The country the server locates the phone in.
 */
public class FetchLocationResultData extends BaseApiResultData {

    public String country;

    public FetchLocationResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        country = data.getString("country");
    }
}
