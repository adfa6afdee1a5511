/*
 * parseData is an empty override, so this class adds nothing to what BaseApiResultData holds.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Reply of dev/v1/webPage/recordServiceAgreement; nothing in it is read.
 */
public class RecordServiceAgreementData extends BaseApiResultData {

    public RecordServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
