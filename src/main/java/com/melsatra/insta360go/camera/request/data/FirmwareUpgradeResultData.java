/*
 * Reads firmware upgrade details from the "appVersion" object of a response into public fields,
 * skipping any key that is absent so its field keeps its Java default. The release note is taken
 * from a language-specific entry under "descriptions", picked by the application's current locale.
 * toString prints every field for logging or debugging.
 */
package com.melsatra.insta360go.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FirmwareUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    public String cNNote;
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag;
    public String version;

    public FirmwareUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

        // A null response or a missing or null "appVersion" object leaves every field at its
        // default.
        if (data == null) {
            return;
        }

        JSONObject appVersion = null;
        if (data.containsKey("appVersion")) {
            appVersion = data.getJSONObject("appVersion");
        }

        if (appVersion == null) {
            return;
        }

        if (appVersion.containsKey("app")) {
            app = appVersion.getString("app");
        }

        if (appVersion.containsKey("id")) {
            id = appVersion.getIntValue("id");
        }

        if (appVersion.containsKey("temp")) {
            temp = appVersion.getIntValue("temp");
        }

        if (appVersion.containsKey("version_code")) {
            version_code = appVersion.getIntValue("version_code");
        }

        // The "version" key fills both versionName here and version further down, so the two
        // always hold the same string.
        if (appVersion.containsKey("version")) {
            versionName = appVersion.getString("version");
        }

        if (appVersion.containsKey("create_time")) {
            create_time = appVersion.getString("create_time");
        }

        // Response keys are snake_case while some fields are camelCase, e.g. "download_url" maps
        // to downloadUrl and "file_md5" to fileMd5.
        if (appVersion.containsKey("download_url")) {
            downloadUrl = appVersion.getString("download_url");
        }

        if (appVersion.containsKey("forced")) {
            forced = appVersion.getBooleanValue("forced");
        }

        if (appVersion.containsKey("file_size")) {
            // The value is read as a double and narrowed to float, so very precise sizes lose
            // digits.
            fileSize = (float) appVersion.getDoubleValue("file_size");
        }

        if (appVersion.containsKey("file_md5")) {
            fileMd5 = appVersion.getString("file_md5");
        }

        if (appVersion.containsKey("important_tag")) {
            important_tag = appVersion.getBooleanValue("important_tag");
        }

        if (appVersion.containsKey("version")) {
            version = appVersion.getString("version");
        }

        if (appVersion.containsKey("descriptions")) {
            JSONObject descriptions = appVersion.getJSONObject("descriptions");

            JSONObject description;

            // Any language code containing "zh" selects the "zh_cn" note; every other language,
            // e.g. "en" or "fr", selects "en_us". Both branches write to cNNote, so the field
            // holds whichever note matches the locale.
            if(FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage().contains("zh")) {
                if(descriptions.containsKey("zh_cn")) {
                    description = descriptions.getJSONObject("zh_cn");
                    if (description.containsKey("note")) {
                        cNNote = description.getString("note");
                    }
                }
            }else {
                if (descriptions.containsKey("en_us")) {
                    description = descriptions.getJSONObject("en_us");
                    if (description.containsKey("note")) {
                        cNNote = description.getString("note");
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", fileSize=" + fileSize +
                ", fileMd5='" + fileMd5 + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                '}';
    }
}
