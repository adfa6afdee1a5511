/*
 * Wraps a tag search result by turning each ApiTag into a Tag, keeping the original order.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import com.melsatra.insta360.share.model.network.result.GetSearchTagsResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {
    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData tagsResultData) {
        for (ApiTag apiTag:tagsResultData.tagList){
            tagList.add(new Tag(apiTag));
        }
    }
    /**
     * Returns the internal list itself, so changes a caller makes also change this bean.
     */
    public List<Tag> getTagList() {
        return tagList;
    }
}
