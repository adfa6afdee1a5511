/*
 * Parses a like notice into the liking account and the liked post, each through its own parser.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** Payload of a "like_post" notification: who liked which post. */
public class ApiDataLikePost {

    public ApiAccount account;
    public ApiPost share;

    /**
     * Null input gives null; a missing key passes null to that part's parser.
     */
    public static ApiDataLikePost getApiDataLikePost(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiDataLikePost likePost = new ApiDataLikePost();
        likePost.account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        likePost.share = ApiPost.getApiPost(data.getJSONObject("share"));
        return likePost;
    }
}
