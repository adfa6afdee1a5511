/*
 * getApiComment builds a comment from its JSON object and returns null for a null object; numeric
 * fields are 0 when their keys are absent.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** A comment on a post; to_account is the user it replies to, if any. */
public class ApiComment {

    public int id;
    public String content;
    public long create_time;
    public ApiAccount account;
    public ApiAccount to_account;

    public static ApiComment getApiComment(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiComment comment = new ApiComment();
        comment.id = data.getIntValue("id");
        comment.content = data.getString("content");
        comment.create_time = data.getLongValue("create_time");
        comment.account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        // to_account is whatever getApiAccount returns for the "to_account" object, and DBComment
        // builds its toUser only when this value is non-null.
        comment.to_account = ApiAccount.getApiAccount(data.getJSONObject("to_account"));
        return comment;
    }
}
