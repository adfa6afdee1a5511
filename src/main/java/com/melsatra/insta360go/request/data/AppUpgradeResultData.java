/*
 * Parses the app-upgrade data object into public fields: it reads the nested appVersion object,
 * copies its version into both version and versionName, and takes the release note for the current
 * language through UpgradeNotes.pick.
 */
package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * The newest app version the server offers (version = its name, e.g. 1.0.33), read from the
 * "appVersion" object of the response.
 */
public class AppUpgradeResultData extends BaseApiResultData {

    public String version;
    public String versionName;
    public String downloadUrl;
    public String file_md5;
    public long file_size;
    public boolean forced;
    public boolean important_tag;
    public String cNNote;

    /**
     * parseData runs inside this super call, so any field initialiser added here would overwrite
     * what it parsed.
     */
    public AppUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject appVersion = data.getJSONObject("appVersion");
        // With no appVersion every field keeps its default: null strings, zero size and both flags
        // false.
        if (appVersion == null) {
            return;
        }
        version = appVersion.getString("version");
        versionName = version;
        downloadUrl = appVersion.getString("download_url");
        file_md5 = appVersion.getString("file_md5");
        // getLongValue and getBooleanValue give 0 and false for a missing key instead of null.
        file_size = appVersion.getLongValue("file_size");
        forced = appVersion.getBooleanValue("forced");
        important_tag = appVersion.getBooleanValue("important_tag");
        cNNote = UpgradeNotes.pick(appVersion.getJSONObject("descriptions"));
    }
}
