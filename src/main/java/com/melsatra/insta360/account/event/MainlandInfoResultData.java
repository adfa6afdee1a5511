package com.melsatra.insta360.account.event;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Reply of user/v1/checkLocation: {"is_mainland": true|false}. A missing key reads as false.
 */
public class MainlandInfoResultData extends BaseApiResultData {

    public boolean isMainland;

    public MainlandInfoResultData(JSONObject object) {
        super(object);
    }

    @Override
    protected void parseData(JSONObject data) {
        isMainland = data.getBooleanValue("is_mainland");
    }
}
