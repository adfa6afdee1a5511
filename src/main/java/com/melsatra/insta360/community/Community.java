/*
 * Holds the community module's shared state in one lazily created singleton: the dependency set by
 * init, two listener lists and a sound flag. Screens register themselves in a list and unregister
 * when they go away. The host's refresh calls then walk a copy of that list. Registration skips a
 * listener already present, so each registered one is called once per refresh.
 */
package com.melsatra.insta360.community;

import java.util.ArrayList;
import java.util.List;

/**
 * The community module's state: the host's dependency, the explore tabs and settings headers to
 * refresh when the host asks, and whether 360 videos play with sound.
 */
public class Community {

    private static Community sInstance;

    /**
     * Null until init; getCommunityDependency returns null before that.
     */
    private ICommunityDependency mCommunityDependency;
    private final List<ICommunityFragmentScrollToTopAndRefresh> mScrollToTopListeners = new ArrayList<>();
    private final List<ISettingUserViewRefreshData> mSettingUserViews = new ArrayList<>();
    /**
     * Starts true: 360 videos play with sound until a screen turns it off.
     */
    private boolean mPanoVideoVoiceAvailable = true;

    public static synchronized Community getInstance() {
        if (sInstance == null) {
            sInstance = new Community();
        }
        return sInstance;
    }

    public void init(ICommunityDependency communityDependency) {
        mCommunityDependency = communityDependency;
    }

    public ICommunityDependency getCommunityDependency() {
        return mCommunityDependency;
    }

    public void registerCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added twice.
        if (!mScrollToTopListeners.contains(listener)) {
            mScrollToTopListeners.add(listener);
        }
    }

    public void unregisterCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh listener) {
        // Removing a listener that isn't registered does nothing.
        mScrollToTopListeners.remove(listener);
    }

    public void communityFragmentScrollToTopAndRefresh() {
        // Iterates over a copy, so a listener may unregister itself inside scrollToTopAndRefresh
        // without breaking the loop.
        for (ICommunityFragmentScrollToTopAndRefresh listener : new ArrayList<>(mScrollToTopListeners)) {
            listener.scrollToTopAndRefresh();
        }
    }

    public void registerSettingUserViewRefreshData(ISettingUserViewRefreshData view) {
        if (!mSettingUserViews.contains(view)) {
            mSettingUserViews.add(view);
        }
    }

    public void unregisterSettingUserViewRefreshData(ISettingUserViewRefreshData view) {
        mSettingUserViews.remove(view);
    }

    public void settingUserViewRefreshData() {
        // Same copy-then-iterate rule as the scroll listeners: a view may unregister while being
        // refreshed.
        for (ISettingUserViewRefreshData view : new ArrayList<>(mSettingUserViews)) {
            view.refreshData();
        }
    }

    public boolean isCommunityPanoVideoVoiceAvailable() {
        return mPanoVideoVoiceAvailable;
    }

    public void setCommunityPanoVideoVoiceAvailable(boolean available) {
        mPanoVideoVoiceAvailable = available;
    }

    public interface ICommunityFragmentScrollToTopAndRefresh {
        void scrollToTopAndRefresh();
    }

    public interface ISettingUserViewRefreshData {
        void refreshData();
    }
}
