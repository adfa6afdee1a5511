package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiComment;

import io.realm.RealmObject;

/** Stored comment of a post; toUser is null for a comment that replies to nobody. */
public class DBComment extends RealmObject {

    public int id;
    public String content;
    public long createTime;
    public DBUser user;
    public DBUser toUser;

    public DBComment() {
    }

    public DBComment(ApiComment apiComment) {
        id = apiComment.id;
        content = apiComment.content;
        createTime = apiComment.create_time;
        user = new DBUser(apiComment.account);
        if (apiComment.to_account != null) {
            toUser = new DBUser(apiComment.to_account);
        }
    }
}
