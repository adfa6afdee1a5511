/*
 * Realm row holding a user home profile, filled from UserHomeInfoBean and read back through the
 * realmGet$ accessors, each of which returns its own field. Because userId is the primary key, the
 * store can hold at most one profile per user, and writing a profile again for the same user
 * concerns that same row. Counts are kept as long values, so large follower or like totals fit.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** Stored profile of a user home (own or other), keyed by user id. */
public class DBUserInfo extends RealmObject {

    /**
     * Realm allows only one object for each primary key value, so userId alone identifies the
     * stored profile.
     */
    @PrimaryKey
    public int userId;
    public boolean isOfficial;
    public String userName;
    public String nickName;
    public String description;
    public String avatarUrl;
    public int sex;
    public String email;
    public long likes;
    public long follow;
    public long follower;
    public long postCount;
    public long favoritePost;
    public String bindName;
    public String platform;
    public int follow_state;
    public String fbPage;

    /**
     * Realm needs this public no-argument constructor to build instances when it reads rows.
     */
    public DBUserInfo() {
    }

    /**
     * Several columns take bean fields under other names: likes comes from mLikedCount, follow
     * from mFollowingCount, follower from mFollowerCount and favoritePost from mLikingCount. Keep
     * these pairs matched when adding or renaming fields, or the stored counts will swap meanings.
     */
    public DBUserInfo(UserHomeInfoBean bean) {
        userId = bean.mUserId;
        isOfficial = bean.mIsOfficial;
        userName = bean.mUserName;
        nickName = bean.mNickName;
        description = bean.mDescription;
        avatarUrl = bean.mAvatarUrl;
        sex = bean.mSex;
        email = bean.email;
        likes = bean.mLikedCount;
        follow = bean.mFollowingCount;
        follower = bean.mFollowerCount;
        postCount = bean.mPostsCount;
        favoritePost = bean.mLikingCount;
        bindName = bean.mBindName;
        platform = bean.mPlatform;
        follow_state = bean.followState;
        fbPage = bean.fbPage;
    }

    public int realmGet$userId() {
        return userId;
    }

    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    public String realmGet$userName() {
        return userName;
    }

    public String realmGet$nickName() {
        return nickName;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    public int realmGet$sex() {
        return sex;
    }

    public String realmGet$email() {
        return email;
    }

    public long realmGet$likes() {
        return likes;
    }

    public long realmGet$follow() {
        return follow;
    }

    public long realmGet$follower() {
        return follower;
    }

    public long realmGet$postCount() {
        return postCount;
    }

    public long realmGet$favoritePost() {
        return favoritePost;
    }

    public String realmGet$bindName() {
        return bindName;
    }

    public String realmGet$platform() {
        return platform;
    }

    public int realmGet$follow_state() {
        return follow_state;
    }

    public String realmGet$fbPage() {
        return fbPage;
    }
}
