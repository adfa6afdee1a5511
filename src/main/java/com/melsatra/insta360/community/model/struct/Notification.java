/*
 * Turns a notification from either the network (ApiAction) or the local store (DBNotification)
 * into one view model holding the acting user, the post and, for comments, the comment. Both
 * constructors copy id, target, action and createTime, then switch on the action string to decide
 * which extra fields to fill. Actions that match no case, including PUBLISH_POST, leave the user,
 * post and comment fields null or 0.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataCommentPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataFollowUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataLikePost;

public class Notification {

    /**
     * These are compared with the action string in both constructors; COMMENT_POST and
     * COMMENT_RESPONSE share one branch and are filled the same way.
     */
    public static final String PUBLISH_POST = "publish_post";
    public static final String FOLLOW_USER = "follow_user";
    public static final String LIKE_POST = "like_post";
    public static final String COMMENT_POST = "comment_post";
    public static final String COMMENT_RESPONSE = "comment_response";

    private int id;
    private String target;
    private String action;
    private User user;
    private String postId;
    private String postCover;
    private long createTime;
    private int commentId;
    private String commentContent;

    /**
     * The class of action.data depends on action.action. For example, a "follow_user" action is
     * read as ApiDataFollowUser, and only its account becomes user.
     */
    public Notification(ApiAction action) {
        this.id = action.id;
        this.target = action.target;
        this.action = action.action;
        this.createTime = action.create_time;
        // A null action throws NullPointerException at this switch.
        switch (this.action) {
            case LIKE_POST:
                ApiDataLikePost likePost = (ApiDataLikePost) action.data;
                this.user = new User(likePost.account);
                // A like may arrive without share; then postId and postCover stay null while user
                // is still set.
                if (likePost.share != null) {
                    this.postId = likePost.share.id;
                    this.postCover = likePost.share.cover;
                }
                break;
            case COMMENT_POST:
            case COMMENT_RESPONSE:
                // Unlike the like branch, share and comment are read with no null check, so both
                // must be present for comment actions.
                ApiDataCommentPost commentPost = (ApiDataCommentPost) action.data;
                this.user = new User(commentPost.account);
                this.postId = commentPost.share.id;
                this.postCover = commentPost.share.cover;
                this.commentId = commentPost.comment.id;
                this.commentContent = commentPost.comment.content;
                break;
            case FOLLOW_USER:
                ApiDataFollowUser followUser = (ApiDataFollowUser) action.data;
                this.user = new User(followUser.account);
                break;
        }
    }

    public Notification(DBNotification notification) {
        this.id = notification.realmGet$id();
        this.action = notification.realmGet$action();
        this.target = notification.realmGet$target();
        this.createTime = notification.realmGet$createTime();
        // The stored record keeps post and comment data in flat columns, so no casting is needed
        // here; the stored cover column becomes postCover.
        switch (this.action) {
            case LIKE_POST:
                this.user = new User(notification.realmGet$dbUser());
                this.postId = notification.realmGet$postId();
                this.postCover = notification.realmGet$cover();
                break;
            case COMMENT_POST:
            case COMMENT_RESPONSE:
                this.user = new User(notification.realmGet$dbUser());
                this.postId = notification.realmGet$postId();
                this.postCover = notification.realmGet$cover();
                this.commentId = notification.realmGet$commentId();
                this.commentContent = notification.realmGet$commentContent();
                break;
            case FOLLOW_USER:
                this.user = new User(notification.realmGet$dbUser());
                break;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostCover() {
        return postCover;
    }

    public void setPostCover(String postCover) {
        this.postCover = postCover;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAction() {
        return action;
    }

    /**
     * Setting the action afterwards does not refill the action-specific fields.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
