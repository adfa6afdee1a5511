package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Feed;

import java.util.ArrayList;
import java.util.List;

/** One page of the follow feed; lastTime is the time of its last entry, the next page's cursor. */
public class FeedsBean {

    private List<Feed> mFeeds;
    private long mLastTime;

    public FeedsBean(List<Feed> feeds) {
        mFeeds = feeds != null ? feeds : new ArrayList<>();
        if (!mFeeds.isEmpty()) {
            mLastTime = mFeeds.get(mFeeds.size() - 1).getCreateTime();
        }
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }

    public long getLastTime() {
        return mLastTime;
    }
}
