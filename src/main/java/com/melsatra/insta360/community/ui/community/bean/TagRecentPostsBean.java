/*
 * Builds a tag's recent-posts list by converting every ApiPost in the result to a Post in order;
 * mCurrentId is the final post's id and remains null if the result is empty.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetTagRecentPostsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagRecentPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    private String mCurrentId;

    public TagRecentPostsBean(GetTagRecentPostsResultData resultData) {
        for (ApiPost post : resultData.apiPosts) {
            mPosts.add(new Post(post));
        }
        if (mPosts.size() != 0) {
            mCurrentId = mPosts.get(mPosts.size() - 1).getId();
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

}
