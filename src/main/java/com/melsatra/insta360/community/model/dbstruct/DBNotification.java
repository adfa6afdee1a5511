/*
 * Converts a server ApiAction into a stored notification. It copies id, action, target and
 * creation time, then reads the payload that goes with the action. The action string decides which
 * Api data class the payload is cast to, and so which of the account, post, cover and comment
 * fields get filled. The account in each handled payload becomes a new nested DBUser. Accessors go
 * through realmGet$/realmSet$, so a Realm proxy instance writes the values to the managed object.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataCommentPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataFollowUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataLikePost;

import io.realm.DBNotificationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBNotification extends RealmObject implements DBNotificationRealmProxyInterface {

    /**
     * Primary key: Realm keeps at most one stored notification per id.
     */
    @PrimaryKey
    public int id;

    /**
     * Account taken from the action's payload; stays null when the action is none of the handled
     * ones.
     */
    public DBUser dbUser;
    public String postId;
    public String cover;
    /**
     * Set only for "comment_post" and "comment_response". It stays 0 for likes and follows, and
     * commentContent stays null for them.
     */
    public int commentId;
    public String commentContent;

    public String action;
    public String target;

    /**
     * Copied unchanged from create_time, in whatever unit the server sends.
     */
    public long createTime;

    /**
     * apiNotification.action must be non-null for the switch. apiNotification.data must be the
     * class that matches the action, or the cast throws ClassCastException. Example: "follow_user"
     * fills only dbUser and leaves postId and cover null, while "like_post" also fills postId and
     * cover from the liked share.
     */
    public DBNotification(ApiAction apiNotification) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$id(apiNotification.id);
        realmSet$action(apiNotification.action);
        realmSet$target(apiNotification.target);
        realmSet$createTime(apiNotification.create_time);

        switch (realmGet$action()) {
            case "like_post":
                ApiDataLikePost apiDataLikePost = (ApiDataLikePost) apiNotification.data;
                realmSet$dbUser(new DBUser(apiDataLikePost.account));
                realmSet$postId(apiDataLikePost.share.id);
                realmSet$cover(apiDataLikePost.share.cover);
                break;

            case "comment_post":
            // Both comment actions use the same payload type and fill the same five fields.
            case "comment_response":
                ApiDataCommentPost apiDataCommentPost = (ApiDataCommentPost) apiNotification.data;
                realmSet$dbUser(new DBUser(apiDataCommentPost.account));
                realmSet$postId(apiDataCommentPost.share.id);
                realmSet$cover(apiDataCommentPost.share.cover);
                realmSet$commentId(apiDataCommentPost.comment.id);
                realmSet$commentContent(apiDataCommentPost.comment.content);
                break;
            case "follow_user":
                ApiDataFollowUser apiDataFollowUser = (ApiDataFollowUser) apiNotification.data;
                realmSet$dbUser(new DBUser(apiDataFollowUser.account));
                break;
        }

    }

    /**
     * No-argument constructor that Realm uses for proxy instances.
     */
    public DBNotification() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public String realmGet$commentContent() {
        return commentContent;
    }

    @Override
    public int realmGet$commentId() {
        return commentId;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$target() {
        return target;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public void realmSet$commentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    @Override
    public void realmSet$commentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$target(String target) {
        this.target = target;
    }

}
