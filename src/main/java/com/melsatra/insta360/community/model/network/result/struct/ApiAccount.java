/*
 * Holds one user account read from a JSON response, built by the static factory getApiAccount,
 * which copies each known key into the public field of the same name. ApiPost and ApiBanner call
 * this factory for their nested "account" objects. Every key is optional: a missing key leaves the
 * Java default of 0, false or null. The follower, post and public_post counters come from a nested
 * "counts" object, not from the top level.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ApiAccount implements Serializable {
    public boolean is_official;
    public long create_time;
    /**
     * Set to -1 when the key is present but holds JSON null, and left at 0 when the key is absent,
     * so 0 and -1 mean different things to a reader of this field.
     */
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
    public String password_tag;
    public boolean followed;
    public String fb_page;
    public String email;
    public int follow_state;
    /**
     * These three counters are filled only from the nested "counts" object, never from top-level
     * keys of the same names.
     */
    public int follower;
    public int post;
    public int public_post;

    @Override
    public String toString() {
        // Prints only part of the fields for logging; is_official, fb_page, follow_state and the
        // three counters do not appear in the output.
        return "ApiAccount{" +
                "create_time=" + create_time +
                ", gender=" + gender +
                ", nickname='" + nickname + '\'' +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", username='" + username + '\'' +
                ", password_tag='" + password_tag + '\'' +
                ", followed=" + followed +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Returns null for null input. Otherwise it returns a new account whose fields are set key by
     * key; since no key is required, an empty object yields an account holding only defaults.
     */
    public static ApiAccount getApiAccount(JSONObject data) {
        if(data != null) {
            ApiAccount apiAccount = new ApiAccount();

            if (data.containsKey("is_official")) {
                apiAccount.is_official = data.getBoolean("is_official");
            }
            if (data.containsKey("create_time")) {
                apiAccount.create_time = data.getLong("create_time");
            }
            if (data.containsKey("gender")) {
                // getInteger yields null when the key exists with a JSON null value, and mapping
                // that to -1 keeps null from being unboxed into the int field. For example,
                // {"gender":null} gives -1, {} leaves 0 and {"gender":2} gives 2.
                if (data.getInteger("gender") == null) {
                    apiAccount.gender = -1;
                } else {
                    apiAccount.gender = data.getInteger("gender");
                }
            }
            if(data.containsKey("nickname")){
                apiAccount.nickname = data.getString("nickname");
            }
            if(data.containsKey("description")){
                apiAccount.description = data.getString("description");
            }
            if(data.containsKey("id")){
                apiAccount.id = data.getInteger("id");
            }
            if(data.containsKey("avatar")){
                apiAccount.avatar = data.getString("avatar");
            }
            if(data.containsKey("source")){
                apiAccount.source = data.getString("source");
            }
            if(data.containsKey("username")){
                apiAccount.username = data.getString("username");
            }
            if(data.containsKey("password_tag")){
                apiAccount.password_tag = data.getString("password_tag");
            }
            if(data.containsKey("followed")){
                apiAccount.followed = data.getBoolean("followed");
            }
            if(data.containsKey("email")){
                apiAccount.email = data.getString("email");
            }
            if (data.containsKey("follow_state")) {
                apiAccount.follow_state = data.getInteger("follow_state");
            }
            // The three count keys are each optional inside counts, so {"counts":{"post":5}} sets
            // post to 5 and leaves follower and public_post at 0.
            if(data.containsKey("counts")){
                JSONObject counts = data.getJSONObject("counts");
                if(counts.containsKey("follower")){
                    apiAccount.follower = counts.getInteger("follower");
                }
                if(counts.containsKey("post")){
                    apiAccount.post = counts.getInteger("post");
                }
                if(counts.containsKey("public_post")){
                    apiAccount.public_post = counts.getInteger("public_post");
                }
            }
            if(data.containsKey("fb_page")){
                apiAccount.fb_page = data.getString("fb_page");
            }
            return apiAccount;
        }

        return null;
    }

}
