package com.melsatra.insta360.community.ui.community.data;

/** One row's content in a group of the community list. */
public interface ICommunityDataInfo {
}
