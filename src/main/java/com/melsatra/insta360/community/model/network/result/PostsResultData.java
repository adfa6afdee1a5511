/*
 * parseData collects ApiPost objects from the first list key that is present and copies the paging
 * values. apiPosts ends up as an empty list, never null, when no list is found.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply carrying a list of posts: {"list": [post...], "queue": "...", "total_count": n,
 * "popular_count": n}. Also reads the list from "posts" or "shares".
 */
public class PostsResultData extends BaseApiResultData {

    public List<ApiPost> apiPosts;
    public String queue;
    public int totalCount;
    public int popularCount;

    public PostsResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        apiPosts = new ArrayList<>();
        // Keys are tried in the order list, posts, shares, and only the first non-null array is
        // used, so a reply that has both "list" and "posts" ignores "posts".
        JSONArray list = data.getJSONArray("list");
        if (list == null) {
            list = data.getJSONArray("posts");
        }
        if (list == null) {
            list = data.getJSONArray("shares");
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ApiPost post = ApiPost.getApiPost(list.getJSONObject(i));
                // Entries that getApiPost turns into null are dropped, so apiPosts can be shorter
                // than the JSON array.
                if (post != null) {
                    apiPosts.add(post);
                }
            }
        }
        queue = data.getString("queue");
        // getIntValue gives 0 when a count key is absent.
        totalCount = data.getIntValue("total_count");
        popularCount = data.getIntValue("popular_count");
    }
}
