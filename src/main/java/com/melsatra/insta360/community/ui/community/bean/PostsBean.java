package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

/** One page of a post list; lastId is the id of its last post (null when empty), the next page's cursor. */
public class PostsBean {

    private List<Post> mPosts;
    private String mLastId;

    public PostsBean(List<Post> posts) {
        mPosts = posts != null ? posts : new ArrayList<>();
        if (!mPosts.isEmpty()) {
            mLastId = mPosts.get(mPosts.size() - 1).getId();
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getLastId() {
        return mLastId;
    }
}
