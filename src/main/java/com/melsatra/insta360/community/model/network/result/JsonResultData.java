package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/** A reply whose data object is read by the caller as it is. */
public class JsonResultData extends BaseApiResultData {

    public JSONObject data;

    public JsonResultData(JSONObject data) {
        super(data);
        if (this.data == null) {
            this.data = new JSONObject();
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }
}
