/*
 * Parses a comment notice by passing its account, share and comment objects to their own parsers.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** Payload of a comment notification: who commented on which post, and the comment. */
public class ApiDataCommentPost {

    public ApiAccount account;
    public ApiPost share;
    public ApiComment comment;

    /**
     * Null input gives null; a missing key hands a null object to that part's parser, which then
     * decides the field.
     */
    public static ApiDataCommentPost getApiDataCommentPost(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiDataCommentPost commentPost = new ApiDataCommentPost();
        commentPost.account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        commentPost.share = ApiPost.getApiPost(data.getJSONObject("share"));
        commentPost.comment = ApiComment.getApiComment(data.getJSONObject("comment"));
        return commentPost;
    }
}
