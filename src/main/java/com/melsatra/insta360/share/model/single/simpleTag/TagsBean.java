/*
 * Converts a tag-search result into a list of Tag objects, one per ApiTag and in the same order,
 * and getTagList hands back that same list object.
 */
package com.melsatra.insta360.share.model.single.simpleTag;

import com.melsatra.insta360.share.model.network.result.GetSearchTagsResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {

    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData data) {
        for (ApiTag tag : data.tagList) {
            tagList.add(new Tag(tag));
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
