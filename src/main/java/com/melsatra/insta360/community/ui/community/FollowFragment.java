/*
 * Fills the follow tab through CommunityController and handles both kinds of page reply in one
 * subscriber. refreshData() and loadMoreData() each store a new id; the reply handler tells them
 * apart by id, replaces or appends feed entries, and keeps the reply's last time as the cursor for
 * the next load-more. Only network replies stop the spinner and pass the Post targets to the
 * delegate, while footer and empty states are recomputed after every matching reply.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowFeedsBeanEvent;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow tab: what the followed users posted and liked (community/v1/feeds), newest first,
 * paged by the time of the last entry. Signed out, it shows an empty list.
 */
public class FollowFragment extends BaseCommunityFragment {

    /**
     * Ids of the latest refresh and load-more requests; keeping two ids lets one handler know
     * which kind a reply answers.
     */
    private int mGetFeedsEventId;
    private int mGetMoreFeedsEventId;
    /**
     * Cursor taken from each successful reply's getLastTime(), refresh or load-more; it is
     * overwritten by the refresh reply, not reset beforehand.
     */
    private long mLastTime;

    {
        // Runs at construction, so mAdapterData is set before any lifecycle callback; here the
        // empty section comes before the posts.
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.FOLLOW));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
    }

    public static FollowFragment newInstance() {
        return new FollowFragment();
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.following);
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayFollow();
    }

    @Override
    String onFragmentStayEventName() {
        return CommunityAnalyticsEvent.Community_StayFollow.getEventId();
    }

    @Override
    void initCommunityData() {
        // Signed out, the post section is given null feed data and the empty state is set with
        // error code 0 without any request; signed in, the refresh layout is put into refreshing.
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            AdapterUtils.setFeedData(mAdapter, "post", null, true);
            onDataChanged(0);
        } else {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    void refreshData() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            // A pull-down while signed out only stops the spinner; no request is sent.
            mDelegate.stopRefreshingOrLoading(true);
            return;
        }
        mGetFeedsEventId = FrameworksApplication.getInstance().getEventId();
        // A refresh passes 0 as the time instead of mLastTime.
        CommunityController.getInstance().getFollowFeedsBean(mGetFeedsEventId, 0);
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        // Uses the cursor from the last successful reply; before any such reply it is 0, the same
        // value a refresh sends.
        mGetMoreFeedsEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getFollowFeedsBean(mGetMoreFeedsEventId, mLastTime);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetFollowFeedsBeanEvent(CommunityGetFollowFeedsBeanEvent se) {
        // A reply matching mGetFeedsEventId is a refresh; one matching neither stored id is
        // ignored.
        boolean refresh = se.getEventId() == mGetFeedsEventId;
        if (!refresh && se.getEventId() != mGetMoreFeedsEventId) {
            return;
        }
        // The count is taken before the error check so the footer gets 0 when the bean is null.
        int count = se.getFeedsBean() != null ? se.getFeedsBean().getFeeds().size() : 0;
        if (se.getErrorCode() == 0) {
            AdapterUtils.setFeedData(mAdapter, "post", se.getFeedsBean().getFeeds(), refresh);
            mLastTime = se.getFeedsBean().getLastTime();
        } else {
            CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), se);
        }
        AdapterUtils.setFooterStatus(mAdapter, count, se, refresh);
        // Replies of any other result type update the list but leave the spinner running and fetch
        // no post extras.
        if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(refresh);
            if (se.getFeedsBean() != null) {
                List<Post> posts = new ArrayList<>();
                for (Feed feed : se.getFeedsBean().getFeeds()) {
                    // Only targets that are Post objects are collected for getPostAccessory();
                    // other feed targets are skipped here.
                    if (feed.getTarget() instanceof Post) {
                        posts.add((Post) feed.getTarget());
                    }
                }
                mDelegate.getPostAccessory(posts);
            }
        }
        onDataChanged(se.getErrorCode());
    }

    @Override
    void onDataChanged(int errorCode) {
        // The footer shows only when there are posts; the empty section gets the same check and
        // the reply's error code.
        boolean isPostDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isPostDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isPostDataEmpty, mAdapter, errorCode);
    }
}
