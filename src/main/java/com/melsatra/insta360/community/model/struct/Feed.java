/*
 * Builds one follow-feed entry straight from its JSON, turning each subject into a User and the
 * target into a Post.
 */
package com.melsatra.insta360.community.model.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the follow feed: who (subjects, users) did what (action, e.g. "publish_post" or
 * "like_post") to which post (target), and when.
 */
public class Feed {

    private String action;
    private long createTime;
    private List<Object> subjects = new ArrayList<>();
    private Object target;

    /**
     * data must not be null; a missing create_time reads as 0 and a missing action as null.
     */
    public Feed(JSONObject data) {
        action = data.getString("action");
        createTime = data.getLongValue("create_time");
        JSONArray users = data.getJSONArray("subjects");
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                // Subjects hold User objects in reply order, though the list is typed as Object;
                // an absent array leaves it empty.
                subjects.add(new User(ApiAccount.getApiAccount(users.getJSONObject(i))));
            }
        }
        JSONObject post = data.getJSONObject("target");
        // Without a target object the target stays null; otherwise it is a Post.
        if (post != null) {
            target = new Post(ApiPost.getApiPost(post));
        }
    }

    public String getAction() {
        return action;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<Object> getSubjects() {
        return subjects;
    }

    public Object getTarget() {
        return target;
    }
}
