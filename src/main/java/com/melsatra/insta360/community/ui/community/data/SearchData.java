/*
 * One fixed SearchInfo row with no content, added in the constructor; only the visibility changes.
 */
package com.melsatra.insta360.community.ui.community.data;

/** The search box row. */
public class SearchData extends BaseData<SearchData.SearchInfo> {

    public static class SearchInfo implements ICommunityDataInfo {
    }

    public SearchData(boolean visible) {
        super(visible, -1);
        add(new SearchInfo());
    }

    @Override
    public int getType() {
        return CommunityDataType.SEARCH;
    }
}
