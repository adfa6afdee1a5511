package com.melsatra.insta360.community.ui.community.data;

/**
 * A group of rows of one type in the community list (search box, banner, posts, footer...). A
 * group that is not visible shows no rows.
 */
public interface ICommunityData {

    int getType();

    /** Sticky header group of the rows, or -1. */
    int getHeaderId();

    int size();

    ICommunityDataInfo get(int pos);

    void remove(int pos);

    boolean isVisible();

    void setVisible(boolean visible);
}
