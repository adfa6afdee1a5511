package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A response's "data" object, read into the fields of a subclass by parseData.
 */
public abstract class BaseApiResultData {

    public BaseApiResultData(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    protected abstract void parseData(JSONObject data);
}
