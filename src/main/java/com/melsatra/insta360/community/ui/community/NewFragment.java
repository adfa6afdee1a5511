/*
 * Shows the newest-posts tab as a list of search, empty, post and footer sections, fed by
 * CommunityController requests whose responses arrive as EventBus events matched by event id.
 * Besides the paging cursor kept in mAdapterData, each request carries a queue string and a queue
 * index that the fragment keeps between calls and updates from network responses. A refresh
 * replaces the post section and load-more appends to it. onDataChanged then sets the footer and
 * the empty placeholder.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * New Fragment
 *
 */
public class NewFragment extends BaseCommunityFragment {

    /**
     * Ids of the latest refresh and load-more requests; a response is handled only when its id
     * equals one of them.
     */
    private int mGetNewPostsBeanEventId;
    private int mGetMoreNewPostsBeanEventId;
    /**
     * Number of network refresh results handled; scrollToHead scrolls to 1 while it is 0 and to 0
     * after that.
     */
    private int mRefreshCount = 0;
    /**
     * Queue index and queue string sent with every request; for example, the first refresh sends
     * "" and 0, then after a successful network refresh the index becomes 1 and the queue takes
     * the response's value, and both are sent on the next call.
     */
    private int mQueueIndex = 0;
    private String mQueue = "";

    {
        // 初始化适配器数据
        final AdapterData adapterData = new AdapterData();
        // Same layout as the hot tab without the banner section; the empty placeholder is the
        // default height minus 56dp.
        adapterData.addAtLast("search", new SearchData(true));
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56.0F)));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
    }

    public static NewFragment newInstance() {
        return new NewFragment();
    }

    @Override
    void refreshData() {
        // Resets the cursor so the refresh asks for the first page, with a null cursor and true,
        // together with the current queue state.
        mAdapterData.setCurrentId(null);
        // 获取最新帖子
        mGetNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getNewPostsBean(mGetNewPostsBeanEventId, null, mQueue, mQueueIndex, true);
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        // 加载更多数据
        mGetMoreNewPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Load-more sends the stored cursor with false and the same queue state, and never
        // advances mQueueIndex.
        CommunityController.getInstance().getNewPostsBean(mGetMoreNewPostsBeanEventId, mAdapterData.getCurrentId(), mQueue, mQueueIndex, false);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.new_str);
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayNew();
    }

    @Override
    void initCommunityData() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    String onFragmentStayEventName() {
        return CommunityAnalyticsEvent.Community_StayNew.getEventId();
    }

    @Override
    public void scrollToHead() {
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetNewPostsBeanEvent(CommunityGetNewPostsBeanEvent se) {
        // 获取社区最新帖子数据
        if (se.getEventId() == mGetNewPostsBeanEventId) {
            if (se.getErrorCode() == 0) { // 成功
                AdapterUtils.setPostData(mAdapter, "post", se.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, (se.getNewPostsBean() != null ? se.getNewPostsBean().getPosts().size() : 0), se, true);
                mAdapterData.setCurrentId(se.getNewPostsBean().getLastId());
                // The queue state changes only for successful network results; a refresh raises
                // the index by one, while failures and other result types leave both values as
                // they were.
                if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                    mQueueIndex++;
                    mQueue = se.getQueue();
                }
            } else {
                // 失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), se);
                AdapterUtils.setFooterStatus(mAdapter, (se.getNewPostsBean() != null ? se.getNewPostsBean().getPosts().size() : 0), se, true);
            }
            // 真实数据
            if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
                if (se.getNewPostsBean() != null) {
                    mDelegate.getPostAccessory(se.getNewPostsBean().getPosts());
                }
            }
            onDataChanged(se.getErrorCode());
        }
        // 加载更多网络请求
        if (se.getEventId() == mGetMoreNewPostsBeanEventId) {
            if (se.getErrorCode() == 0) { // 成功
                AdapterUtils.addPostData(mAdapter, "post", se.getNewPostsBean().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, (se.getNewPostsBean() != null ? se.getNewPostsBean().getPosts().size() : 0), se, false);
                mAdapterData.setCurrentId(se.getNewPostsBean().getLastId());
                // A loaded page takes the response's queue but keeps the index, so only refreshes
                // move mQueueIndex.
                if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                    mQueue = se.getQueue();
                }
            } else {
                // 失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), se);
                AdapterUtils.setFooterStatus(mAdapter, (se.getNewPostsBean() != null ? se.getNewPostsBean().getPosts().size() : 0), se, false);
            }
            // 真实数据
            if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
                if (se.getNewPostsBean() != null) {
                    mDelegate.getPostAccessory(se.getNewPostsBean().getPosts());
                }
            }
            // Called after success and failure alike, so the footer and empty state follow the
            // post section.
            onDataChanged(se.getErrorCode());
        }
    }


    @Override
    void onDataChanged(int errorCode) {
        // 判断Post数据是否为空
        boolean isPostDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        // 更改Footer数据可见
        AdapterUtils.setVisible(mAdapter, "footer", !isPostDataEmpty, "PAYLOAD_FOOTER");
        // 更改空数据
        AdapterUtils.setEmptyData(isPostDataEmpty, mAdapter, errorCode);
    }

}
