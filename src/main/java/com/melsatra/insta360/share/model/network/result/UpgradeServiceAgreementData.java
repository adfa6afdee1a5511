/*
 * Copies four fields of the agreement reply and also keeps the whole reply as text.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Reply of dev/v1/webPage/getLatestServiceAgreement: {"refresh_code", "service_agreement",
 * "service_agreement_url", "timestamp"}. dataStr is the reply as JSON text, kept to cache it.
 */
public class UpgradeServiceAgreementData extends BaseApiResultData {

    public int refresh_code;
    public String service_agreement;
    public String serviceAgreement_url;
    public long timestamp;
    public String dataStr;

    public UpgradeServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getIntValue and getLongValue give 0 for a missing key, while getString gives null.
        refresh_code = data.getIntValue("refresh_code");
        service_agreement = data.getString("service_agreement");
        serviceAgreement_url = data.getString("service_agreement_url");
        timestamp = data.getLongValue("timestamp");
        // Serialises the whole reply, not just the four fields, so the cached text also holds any
        // other keys.
        dataStr = data.toJSONString();
    }
}
