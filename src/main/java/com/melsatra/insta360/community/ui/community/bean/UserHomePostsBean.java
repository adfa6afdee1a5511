package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;

import java.util.List;

/**
 * One page of a user's posts: the page number, the user's total post count and, for another
 * user's home, how many of the first posts are the popular ones.
 */
public class UserHomePostsBean {

    private List<Post> mPosts;
    private int mPage;
    private int mTotalCount;
    private int mPopularSize;

    public UserHomePostsBean(List<Post> posts, int page, int totalCount, int popularSize) {
        mPosts = posts;
        mPage = page;
        mTotalCount = totalCount;
        mPopularSize = popularSize;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getPopularSize() {
        return mPopularSize;
    }
}
