package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * The newest firmware of the BLE remote control. The whole data object is kept, so it can be
 * stored and read back later (getJSONObject).
 */
public class BleRemoteUpgradeResultData extends BaseApiResultData {

    public String version;
    public String downloadUrl;
    public String fileMd5;
    public String cNNote;
    private JSONObject mJSONObject;

    public BleRemoteUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        mJSONObject = data;
        version = data.getString("version");
        downloadUrl = data.getString("download_url");
        fileMd5 = data.getString("file_md5");
        cNNote = UpgradeNotes.pick(data.getJSONObject("descriptions"));
    }

    public JSONObject getJSONObject() {
        return mJSONObject == null ? new JSONObject() : mJSONObject;
    }
}
