package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** The campaign a post belongs to: what the "how to make" line shows and where it leads. */
public class ApiCampaignTag {

    public String title;
    public String text;
    public String tag_value;
    public String handle_type;
    public String link;

    public static ApiCampaignTag getApiCampaignTag(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiCampaignTag tag = new ApiCampaignTag();
        tag.title = data.getString("title");
        tag.text = data.getString("text");
        tag.tag_value = data.getString("tag_value");
        tag.handle_type = data.getString("handle_type");
        tag.link = data.getString("link");
        return tag;
    }
}
