/*
 * Builds the screen form of a comment from a network reply or a stored row, turning each account
 * into a User.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;

/** A comment: its author, the user it replies to (null if none) and its text. */
public class Comment {

    private int id;
    private String content;
    private long createTime;
    private User user;
    private User toUser;

    public Comment(ApiComment apiComment) {
        id = apiComment.id;
        content = apiComment.content;
        createTime = apiComment.create_time;
        user = new User(apiComment.account);
        // toUser is null when the comment replies to nobody; the author is wrapped without a
        // check, and Post skips comments lacking an account before calling this.
        toUser = apiComment.to_account != null ? new User(apiComment.to_account) : null;
    }

    public Comment(DBComment dbComment) {
        id = dbComment.id;
        content = dbComment.content;
        createTime = dbComment.createTime;
        // The stored row keeps the same split between author and optional reply target.
        user = new User(dbComment.user);
        toUser = dbComment.toUser != null ? new User(dbComment.toUser) : null;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public User getUser() {
        return user;
    }

    public User getToUser() {
        return toUser;
    }
}
