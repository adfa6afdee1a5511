/*
 * Integer row types that each group reports through getType, so that every group type maps to its
 * own view type. No values from 11 to 17 are defined here.
 */
package com.melsatra.insta360.community.ui.community.data;

/** The row types of the community list (RecommendUserData is 18). */
public final class CommunityDataType {

    public static final int SEARCH = 1;
    public static final int BANNER = 2;
    public static final int EMPTY = 3;
    public static final int POST = 4;
    public static final int FOOTER = 5;
    public static final int USER = 6;
    public static final int GROUP_HEADER = 7;
    public static final int POST_IMAGE = 8;
    public static final int EMPTY_SYNC = 9;
    public static final int CONTENT_PUBLISHED_ENTRY = 10;
    public static final int RECOMMEND_USERS = 18;

    /**
     * The private constructor keeps the class from being instantiated; it holds only constants.
     */
    private CommunityDataType() {
    }
}
