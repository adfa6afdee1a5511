/*
 * Pairs a user's profile bean with the bean for their first page of posts. Both are stored as
 * passed, and either may be null.
 */
package com.melsatra.insta360.community.ui.community.bean;

/** A user home: the profile and the first page of posts. */
public class UserHomeAllBean {

    private UserHomeInfoBean mUserHomeInfoBean;
    private UserHomePostsBean mUserHomePostsBean;

    public UserHomeAllBean(UserHomeInfoBean userHomeInfoBean, UserHomePostsBean userHomePostsBean) {
        mUserHomeInfoBean = userHomeInfoBean;
        mUserHomePostsBean = userHomePostsBean;
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }
}
