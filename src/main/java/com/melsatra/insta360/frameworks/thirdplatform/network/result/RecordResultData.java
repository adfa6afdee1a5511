package com.melsatra.insta360.frameworks.thirdplatform.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Answer to recording a post made on a platform; callers only need to know it succeeded.
 */
public class RecordResultData extends BaseApiResultData {

    public RecordResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
