/*
 * Static helpers that change the row groups of a community list and then refresh its adapter. Each
 * helper looks up a group by key in adapter.getData() and casts it to the type it expects. It then
 * edits the rows and calls notifyDataChangedSafely. The set and add helpers cast without checking,
 * so a missing key fails with a NullPointerException, and a key holding another group type fails
 * with a ClassCastException. The footer and empty helpers check the group first and do nothing
 * when it is absent.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

/** Changes the groups of a community list and tells its adapter. */
public class AdapterUtils {

    /** Height of an empty list's placeholder: the screen less the bars above and below. */
    public static int getDefaultEmptyHeight() {
        return CommunityUtils.getScreenSize()[1] - FrameworksSystemUtils.dp2px(160);
    }

    /**
     * Every change goes through this one call, so the adapter is told once per helper call.
     */
    private static void changed(BaseCommunityAdapter adapter) {
        adapter.notifyDataChangedSafely();
    }

    /**
     * The group is replaced, not appended to; a null list leaves the group empty.
     */
    public static void setPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostData data = (PostData) adapter.getData().get(key);
        data.clear();
        if (posts != null) {
            data.addPosts(posts);
        }
        changed(adapter);
    }

    /**
     * The adapter is notified even when posts is null and nothing was added.
     */
    public static void addPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        if (posts != null) {
            ((PostData) adapter.getData().get(key)).addPosts(posts);
        }
        changed(adapter);
    }

    /**
     * With refresh the group is cleared first, otherwise feeds are appended. Feeds whose target is
     * not a Post are dropped by PostData.addFeeds.
     */
    public static void setFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds, boolean refresh) {
        PostData data = (PostData) adapter.getData().get(key);
        if (refresh) {
            data.clear();
        }
        if (feeds != null) {
            data.addFeeds(feeds);
        }
        changed(adapter);
    }

    public static void setPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostImageData data = (PostImageData) adapter.getData().get(key);
        data.clear();
        if (posts != null) {
            data.addPosts(posts);
        }
        changed(adapter);
    }

    public static void addPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        if (posts != null) {
            ((PostImageData) adapter.getData().get(key)).addPosts(posts);
        }
        changed(adapter);
    }

    public static void setBannerData(BaseCommunityAdapter adapter, String key, List<Banner> banners) {
        ((BannerData) adapter.getData().get(key)).setBanners(banners);
        changed(adapter);
    }

    /**
     * Writes into the single UserInfo row that the UserData constructor adds, so index 0 always
     * exists.
     */
    public static void setUserData(BaseCommunityAdapter adapter, String key, UserHomeInfoBean bean) {
        ((UserData) adapter.getData().get(key)).get(0).setUserHomeInfoBean(bean);
        changed(adapter);
    }

    /**
     * Index 0 is the one GroupHeaderInfo row that the group's constructor creates.
     */
    public static void setGroupHeaderTitle(BaseCommunityAdapter adapter, String key, String title) {
        ((GroupHeaderData) adapter.getData().get(key)).get(0).setTitle(title);
        changed(adapter);
    }

    public static void setFooterStatus(BaseCommunityAdapter adapter, FooterView.Status status) {
        ICommunityData data = adapter.getData().get("footer");
        if (data instanceof FooterData) {
            ((FooterData) data).get(0).setStatus(status);
            changed(adapter);
        }
    }

    /** After a reply: error, no more (an empty page) or idle. */
    public static void setFooterStatus(BaseCommunityAdapter adapter, int count, BaseEvent event, boolean refresh) {
        FooterView.Status status;
        // An error wins over the count. For example, error code 3 with 10 posts gives ERROR. No
        // error and 0 posts gives NO_MORE, and 5 posts gives the idle EMPTY state.
        if (event.getErrorCode() != 0) {
            status = FooterView.Status.ERROR;
        } else if (count == 0) {
            status = FooterView.Status.NO_MORE;
        } else {
            status = FooterView.Status.EMPTY;
        }
        setFooterStatus(adapter, status);
    }

    /** True when all the named groups have no rows. */
    public static boolean isDataEmpty(BaseCommunityAdapter adapter, String... keys) {
        for (String key : keys) {
            ICommunityData data = adapter.getData().get(key);
            // Missing keys count as empty, and visibility is ignored, so a hidden group with rows
            // still makes this return false.
            if (data != null && data.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public static void setVisible(BaseCommunityAdapter adapter, String key, boolean visible, String payload) {
        ICommunityData data = adapter.getData().get(key);
        // The adapter is notified only when the visibility actually changes.
        if (data != null && data.isVisible() != visible) {
            data.setVisible(visible);
            changed(adapter);
        }
    }

    /** Shows the empty placeholder (with the error code) when the list is empty. */
    public static void setEmptyData(boolean isEmpty, BaseCommunityAdapter adapter, int errorCode) {
        ICommunityData data = adapter.getData().get("empty");
        if (data instanceof EmptyData) {
            // The error code is stored even when isEmpty is false, so the row keeps it for the
            // next time it shows.
            data.setVisible(isEmpty);
            ((EmptyData) data).get(0).setErrorCode(errorCode);
            changed(adapter);
        }
    }

    public static void setEmptySyncData(boolean isEmpty, BaseCommunityAdapter adapter) {
        // Unlike setEmptyData, any group type under "empty_sync" is accepted.
        ICommunityData data = adapter.getData().get("empty_sync");
        if (data != null) {
            data.setVisible(isEmpty);
            changed(adapter);
        }
    }
}
