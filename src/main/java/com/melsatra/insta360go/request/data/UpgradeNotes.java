package com.melsatra.insta360go.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

/**
 * Picks the release note of the app language from a "descriptions" object: zh_cn for Chinese,
 * en_us otherwise.
 */
class UpgradeNotes {

    static String pick(JSONObject descriptions) {
        if (descriptions == null) {
            return null;
        }
        String key = LanguageManager.getInstance().getCurrentLanguage().getLocale().getLanguage().contains("zh") ? "zh_cn" : "en_us";
        JSONObject description = descriptions.getJSONObject(key);
        return description == null ? null : description.getString("note");
    }
}
