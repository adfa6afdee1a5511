/*
 * Realm copy of a tag that takes its id, text value and post count straight from ApiTag.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiTag;

import io.realm.RealmObject;

/** Stored tag of a banner. */
public class DBTag extends RealmObject {

    public int id;
    public String value;
    public int postCount;

    /**
     * Realm uses this no-argument constructor when it loads stored rows.
     */
    public DBTag() {
    }

    public DBTag(ApiTag apiTag) {
        id = apiTag.id;
        value = apiTag.value;
        postCount = apiTag.post_count;
    }
}
