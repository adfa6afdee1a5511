/*
 * Parses a follow notice, which carries only the following account.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** Payload of a "follow_user" notification: who followed. */
public class ApiDataFollowUser {

    public ApiAccount account;

    /**
     * Null input gives null; otherwise the account object goes to its own parser.
     */
    public static ApiDataFollowUser getApiDataFollowUser(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiDataFollowUser followUser = new ApiDataFollowUser();
        followUser.account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        return followUser;
    }
}
