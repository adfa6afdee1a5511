/*
 * Gives a tag one shape from the network reply or its stored row, copying id, text and post count.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;

/** A tag as the screens show it. */
public class Tag {

    public int id;
    public String value;
    public int post_count;

    public Tag(ApiTag apiTag) {
        id = apiTag.id;
        value = apiTag.value;
        post_count = apiTag.post_count;
    }

    /**
     * The stored row names the count postCount; the public fields hold the same values the getters
     * return.
     */
    public Tag(DBTag dbTag) {
        id = dbTag.id;
        value = dbTag.value;
        post_count = dbTag.postCount;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getPost_count() {
        return post_count;
    }
}
