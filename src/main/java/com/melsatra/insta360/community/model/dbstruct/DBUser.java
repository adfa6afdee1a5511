/*
 * Stores one account as a Realm object keyed by the account id. It copies nickname, avatar, follow
 * state, official flag, description and fb_page from an ApiAccount. DBPost and DBNotification
 * embed it by building a new DBUser from their account payloads. Values pass through
 * realmSet$/realmGet$ so that proxy instances write them to the managed object.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;

import io.realm.DBUserRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBUser extends RealmObject implements RealmModel, DBUserRealmProxyInterface {

    /**
     * Primary key from ApiAccount.id; Realm keeps at most one stored user per id.
     */
    @PrimaryKey
    public int userId;
    /**
     * Filled from ApiAccount.nickname, not username, unlike DBBanner's detailUserName.
     */
    public String userName;
    public String avatarUrl;

    /**
     * Copied as the raw int from follow_state, with no mapping applied.
     */
    public int followState;

    public boolean isOfficial;

    public String description;
    public String fbPage;

    /**
     * apiAccount must be non-null. Each field is copied directly with no defaulting, so null
     * strings stay null. The object context is injected first so that a proxy's setters can write.
     */
    public DBUser(ApiAccount apiAccount) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(apiAccount.id);
        realmSet$userName(apiAccount.nickname);
        realmSet$avatarUrl(apiAccount.avatar);
        realmSet$followState(apiAccount.follow_state);
        realmSet$isOfficial(apiAccount.is_official);
        realmSet$description(apiAccount.description);
        realmSet$fbPage(apiAccount.fb_page);
    }

    /**
     * No-argument constructor that Realm uses for proxy instances; it leaves every field at its
     * default.
     */
    public DBUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$fbPage() {
        return fbPage;
    }

    @Override
    public int realmGet$followState() {
        return followState;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$fbPage(String fbPage) {
        this.fbPage = fbPage;
    }

    @Override
    public void realmSet$followState(int followState) {
        this.followState = followState;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }


}
