/*
 * Adds nothing to PostsResultData; the inherited parseData fills the posts, the queue and both
 * counts.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;

/** Reply of share/v1/tag/posts/recent. */
public class GetTagRecentPostsResultData extends PostsResultData {

    public GetTagRecentPostsResultData(JSONObject data) {
        super(data);
    }
}
