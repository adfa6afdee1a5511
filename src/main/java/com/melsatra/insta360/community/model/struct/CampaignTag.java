/*
 * Gives a post's campaign one shape whether it comes from the network reply or the stored row;
 * both constructors copy the same five fields, which the getters return unchanged.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiCampaignTag;

/**
 * The campaign of a post. handle_type "share_tag" opens the tag page of tagValue; otherwise the
 * link opens in a web page.
 */
public class CampaignTag {

    private String title;
    private String text;
    private String tagValue;
    private String handle_type;
    private String link;

    public CampaignTag(ApiCampaignTag tag) {
        title = tag.title;
        text = tag.text;
        tagValue = tag.tag_value;
        handle_type = tag.handle_type;
        link = tag.link;
    }

    /**
     * The stored form uses camel-case names (tagValue, handleType) for the reply's tag_value and
     * handle_type.
     */
    public CampaignTag(DBCampaignTag tag) {
        title = tag.title;
        text = tag.text;
        tagValue = tag.tagValue;
        handle_type = tag.handleType;
        link = tag.link;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTagValue() {
        return tagValue;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public String getLink() {
        return link;
    }
}
