/*
 * Holds the profile data for a user home screen. It is filled either from a stored DBUserInfo
 * record or from a GetProfileResultData network result. The two constructors fill overlapping but
 * different sets of fields, so which fields hold values depends on the source.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.network.result.GetProfileResultData;

public class UserHomeInfoBean {

    public int mUserId;
    public boolean mIsOfficial;
    public String mUserName;
    public String mNickName;
    public String mDescription;
    public String mAvatarUrl;
    public int mSex;
    public String email;
    public String fbPage;
    public int followState;
    public long mLikedCount;
    public long mFollowingCount;
    public long mFollowerCount;
    public long mPostsCount;
    public long mLikingCount;
    public String mBindName;
    public String mPlatform;
    public int followerCount;
    public int postCount;

    /**
     * Copies from the stored record into the long count fields such as mFollowerCount and
     * mPostsCount; the int fields followerCount and postCount are not set here and keep their
     * default of 0.
     */
    public UserHomeInfoBean(DBUserInfo dbUserInfo) {
        this.mUserId = dbUserInfo.realmGet$userId();
        this.mIsOfficial = dbUserInfo.realmGet$isOfficial();
        this.mUserName = dbUserInfo.realmGet$userName();
        this.mNickName = dbUserInfo.realmGet$nickName();
        this.mDescription = dbUserInfo.realmGet$description();
        this.mAvatarUrl = dbUserInfo.realmGet$avatarUrl();
        this.mSex = dbUserInfo.realmGet$sex();
        this.email = dbUserInfo.realmGet$email();
        this.mLikedCount = dbUserInfo.realmGet$likes();
        this.mFollowingCount = dbUserInfo.realmGet$follow();
        this.mFollowerCount = dbUserInfo.realmGet$follower();
        this.mPostsCount = dbUserInfo.realmGet$postCount();
        this.mLikingCount = dbUserInfo.realmGet$favoritePost();
        this.mBindName = dbUserInfo.realmGet$bindName();
        this.mPlatform = dbUserInfo.realmGet$platform();
        this.followState = dbUserInfo.realmGet$follow_state();
        this.fbPage = dbUserInfo.realmGet$fbPage();
    }

    /**
     * Identity and follow state come from account and the totals from counts. The int fields
     * followerCount and postCount are filled from account, apart from mFollowerCount and
     * mPostsCount.
     */
    public UserHomeInfoBean(GetProfileResultData resultData) {
        mUserId = resultData.account.id;
        mIsOfficial = resultData.account.is_official;
        mUserName = resultData.account.username;
        mNickName = resultData.account.nickname;
        mDescription = resultData.account.description;
        mAvatarUrl = resultData.account.avatar;
        mSex = resultData.account.gender;
        mLikedCount = resultData.counts.got_like;
        mLikingCount = resultData.counts.like;
        mFollowingCount = resultData.counts.follows;
        mFollowerCount = resultData.counts.follower;
        mPostsCount = resultData.counts.post;
        // email is filled from account.username, so it holds the same value as mUserName.
        email = resultData.account.username;
        followState = resultData.account.follow_state;
        followerCount = resultData.account.follower;
        postCount = resultData.account.public_post;
        fbPage = resultData.account.fb_page;
        // Without bind data, mBindName and mPlatform stay null.
        if (resultData.bind != null) {
            mBindName = resultData.bind.bind_name;
            mPlatform = resultData.bind.platform;
        }
    }

}
