/*
 * Wraps a tag's popular-posts result: each ApiPost is converted to a Post in the same order, and
 * mCurrentId holds the id of the last post, or stays null when the result has no posts.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.GetTagPopularPostsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagPopularPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    private String mCurrentId;

    public TagPopularPostsBean(GetTagPopularPostsResultData resultData) {
        for (ApiPost post : resultData.apiPosts) {
            mPosts.add(new Post(post));
        }
        if (mPosts.size() > 0) {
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
