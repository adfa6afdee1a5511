/*
 * Holds a user profile for display, built from one of three sources: a stored DBUser, a network
 * ApiAccount or a UserHomeInfoBean. Each constructor copies a different subset of fields, so
 * counts and follow state read 0 when the source did not supply them. The no-argument constructor
 * leaves every field at its default so the object can be filled through setters.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class User {

    private String username;
    private String avatarUrl;
    private int userId;
    private int followState;

    private boolean isOfficial;
    private String description;

    private int postCount;
    private int publicPostCount;
    private int followerCount;

    private String fbPage;

    public User() {
    }

    /**
     * Post and follower counts are not read from the store, so they stay 0 for users built here.
     */
    public User(DBUser dbUser) {
        this.userId = dbUser.realmGet$userId();
        this.avatarUrl = dbUser.realmGet$avatarUrl();
        this.username = dbUser.realmGet$userName();
        this.followState = dbUser.realmGet$followState();
        this.isOfficial = dbUser.realmGet$isOfficial();
        this.description = dbUser.realmGet$description();
        this.fbPage = dbUser.realmGet$fbPage();
    }

    public User(ApiAccount account) {
        this.userId = account.id;
        this.avatarUrl = account.avatar;
        this.username = account.nickname;
        this.followState = account.follow_state;
        this.followerCount = account.follower;
        // postCount and publicPostCount both come from public_post, so they are equal for users
        // built from the network.
        this.postCount = account.public_post;
        this.isOfficial = account.is_official;
        this.description = account.description;
        this.publicPostCount = account.public_post;
        this.fbPage = account.fb_page;
    }

    /**
     * followState, followerCount and publicPostCount are not filled from this bean and remain 0.
     */
    public User(UserHomeInfoBean userHomeInfoBean) {
        this.username = userHomeInfoBean.mNickName;
        this.userId = userHomeInfoBean.mUserId;
        this.avatarUrl = userHomeInfoBean.mAvatarUrl;
        this.isOfficial = userHomeInfoBean.mIsOfficial;
        this.description = userHomeInfoBean.mDescription;
        this.postCount = userHomeInfoBean.postCount;
        this.fbPage = userHomeInfoBean.fbPage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    /**
     * Only the ApiAccount constructor sets this; the other sources leave it at 0.
     */
    public int getPublicPostCount() {
        return publicPostCount;
    }

    public void setPublicPostCount(int publicPostCount) {
        this.publicPostCount = publicPostCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getFbPage() {
        return fbPage;
    }

    public void setFbPage(String fbPage) {
        this.fbPage = fbPage;
    }
}
