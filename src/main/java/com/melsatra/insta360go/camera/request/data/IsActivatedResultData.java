/*
 * Reads the top-level "activated" flag into a nullable Boolean, so null means no usable value
 * arrived, which differs from an explicit false.
 */
package com.melsatra.insta360go.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class IsActivatedResultData extends BaseApiResultData {

    public Boolean activated;

    public IsActivatedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("activated")) {
            activated = data.getBoolean("activated");
        }
    }
}
