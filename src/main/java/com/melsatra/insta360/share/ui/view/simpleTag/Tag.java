package com.melsatra.insta360.share.ui.view.simpleTag;

import com.melsatra.insta360.share.model.network.result.struct.ApiTag;

/**
 * One tag row of the tag picker, shown by its value.
 */
public class Tag {

    private final ApiTag mApiTag;

    public Tag(ApiTag apiTag) {
        mApiTag = apiTag;
    }

    public String getValue() {
        return mApiTag.value;
    }
}
