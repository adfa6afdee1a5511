/*
 * parseData keeps the raw reply and copies the tags array into a String array.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Reply of share/v1/meta/getRecommendTags: {"tags": ["..."]}. getData gives the reply back so it
 * can be cached and parsed again later.
 */
public class GetRecommendTagsResultData extends BaseApiResultData {

    public String[] tags;
    /**
     * Field initializers run after super(data) returns, so adding one here would overwrite
     * anything parseData stored from inside the base constructor.
     */
    private JSONObject mData;

    public GetRecommendTagsResultData(JSONObject data) {
        super(data);
        // If parsing set no tags, for example because "tags" is absent, an empty array is used so
        // callers never see null.
        if (tags == null) {
            tags = new String[0];
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        mData = data;
        JSONArray array = data.getJSONArray("tags");
        if (array != null) {
            tags = new String[array.size()];
            for (int i = 0; i < tags.length; i++) {
                // getString turns non-string elements into text; a null element stays null.
                tags[i] = array.getString(i);
            }
        }
    }

    public JSONObject getData() {
        // Falls back to an empty object, so callers can cache or re-parse it without a null check.
        return mData == null ? new JSONObject() : mData;
    }
}
