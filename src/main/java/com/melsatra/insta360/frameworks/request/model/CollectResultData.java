package com.melsatra.insta360.frameworks.request.model;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Answer of the data collection endpoint; callers only need to know it succeeded.
 */
public class CollectResultData extends BaseApiResultData {

    public CollectResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
