/*
 * Realm copy of a post's campaign, built field for field from ApiCampaignTag, with the snake_case
 * API names stored as camelCase fields.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;

import io.realm.RealmObject;

/** Stored campaign of a post. */
public class DBCampaignTag extends RealmObject {

    public String title;
    public String text;
    public String tagValue;
    public String handleType;
    public String link;

    /**
     * Realm needs this public no-argument constructor to create objects when it reads them back.
     */
    public DBCampaignTag() {
    }

    public DBCampaignTag(ApiCampaignTag apiCampaignTag) {
        title = apiCampaignTag.title;
        text = apiCampaignTag.text;
        tagValue = apiCampaignTag.tag_value;
        handleType = apiCampaignTag.handle_type;
        link = apiCampaignTag.link;
    }
}
