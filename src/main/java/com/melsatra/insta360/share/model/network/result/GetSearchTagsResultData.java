/*
 * Parses a tag-search response by turning each element of its "tags" array into an ApiTag, kept in
 * array order.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class GetSearchTagsResultData extends BaseApiResultData {
    public List<ApiTag> tagList;

    public GetSearchTagsResultData(JSONObject obj) {
        super(obj);
    }

    @Override
    protected void parseData(JSONObject obj) {
        // Without a "tags" key tagList stays null rather than empty. A null element in the array
        // becomes a null entry, since getApiTag returns null for null.
        if (obj.containsKey("tags")) {
            tagList = new ArrayList<>();
            JSONArray jsonArray = obj.getJSONArray("tags");
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiTag apiTag = ApiTag.getApiTag(jsonArray.getJSONObject(i));
                tagList.add(apiTag);
            }
        }
    }

}
