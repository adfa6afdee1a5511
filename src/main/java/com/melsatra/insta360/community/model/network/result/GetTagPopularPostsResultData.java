/*
 * Adds nothing to PostsResultData; the inherited parseData fills the posts, the queue and both
 * counts.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;

/** Reply of share/v1/tag/posts/popular. */
public class GetTagPopularPostsResultData extends PostsResultData {

    public GetTagPopularPostsResultData(JSONObject data) {
        super(data);
    }
}
