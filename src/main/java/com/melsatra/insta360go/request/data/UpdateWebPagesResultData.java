package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the app's web pages (terms, privacy, ...) by key, from the "pages" object.
 */
public class UpdateWebPagesResultData extends BaseApiResultData {

    /** Set in parseData, which the super constructor calls before any field initialiser would run. */
    public Map<String, String> pages;

    public UpdateWebPagesResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        pages = new HashMap<>();
        JSONObject json = data.getJSONObject("pages");
        if (json != null) {
            for (String key : json.keySet()) {
                pages.put(key, json.getString(key));
            }
        }
    }
}
