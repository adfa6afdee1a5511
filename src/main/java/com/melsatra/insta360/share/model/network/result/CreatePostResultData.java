package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiPost;

/**
 * Reply of /share/v1/create: {"share": post}, the created post with its titles and url.
 */
public class CreatePostResultData extends BaseApiResultData {

    public ApiPost share;

    public CreatePostResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        share = ApiPost.getApiPost(data.getJSONObject("share"));
    }
}
