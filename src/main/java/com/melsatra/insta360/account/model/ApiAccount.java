package com.melsatra.insta360.account.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * An account as the web server describes it (the "account" object of the sign-in replies and of
 * posts). A key missing from the JSON leaves its field at the Java default.
 */
public class ApiAccount implements Serializable {

    public boolean is_official;
    public long create_time;
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
    public String password_tag;
    public boolean followed;
    public String email;
    public int follow_state;
    public int follower;
    public int post;
    public int public_post;

    /**
     * Null for null input. follower, post and public_post are read from the nested "counts" object.
     */
    public static ApiAccount getApiAccount(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiAccount account = new ApiAccount();
        account.is_official = data.getBooleanValue("is_official");
        account.create_time = data.getLongValue("create_time");
        account.gender = data.getIntValue("gender");
        account.nickname = data.getString("nickname");
        account.description = data.getString("description");
        account.id = data.getIntValue("id");
        account.avatar = data.getString("avatar");
        account.source = data.getString("source");
        account.username = data.getString("username");
        account.password_tag = data.getString("password_tag");
        account.followed = data.getBooleanValue("followed");
        account.email = data.getString("email");
        account.follow_state = data.getIntValue("follow_state");
        JSONObject counts = data.getJSONObject("counts");
        if (counts != null) {
            account.follower = counts.getIntValue("follower");
            account.post = counts.getIntValue("post");
            account.public_post = counts.getIntValue("public_post");
        }
        return account;
    }
}
