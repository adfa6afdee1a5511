/*
 * Turns the getProfile reply into three parts: the account, the five counts and the optional bind.
 * After parseData, account and counts are never null, while bind stays null when the reply has no
 * bind object.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

/**
 * Reply of account/v1/getProfile: {"account": {...}, "counts": {"got_like", "like", "follows",
 * "follower", "post"}, "bind": {"bind_name", "platform"} (optional)}.
 */
public class GetProfileResultData extends BaseApiResultData {

    public ApiAccount account;
    public Counts counts;
    public Bind bind;

    public static class Counts {
        public long got_like;
        public long like;
        public long follows;
        public long follower;
        public long post;
    }

    public static class Bind {
        public String bind_name;
        public String platform;
    }

    public GetProfileResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // If getApiAccount returns null, an empty ApiAccount takes its place, so callers can read
        // account without a null check.
        account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        if (account == null) {
            account = new ApiAccount();
        }
        // counts is created before anything is read, so a reply without "counts" leaves all five
        // values at 0, and getLongValue also gives 0 for a single missing key, for example "post".
        counts = new Counts();
        JSONObject c = data.getJSONObject("counts");
        if (c != null) {
            counts.got_like = c.getLongValue("got_like");
            counts.like = c.getLongValue("like");
            counts.follows = c.getLongValue("follows");
            counts.follower = c.getLongValue("follower");
            counts.post = c.getLongValue("post");
        }
        // bind is only created when the object is present, so a null bind means the reply carried
        // no binding data.
        JSONObject b = data.getJSONObject("bind");
        if (b != null) {
            bind = new Bind();
            bind.bind_name = b.getString("bind_name");
            bind.platform = b.getString("platform");
        }
    }
}
