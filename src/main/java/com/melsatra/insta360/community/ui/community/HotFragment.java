/*
 * Shows the hot-posts tab of the community feed as a list of search, banner, empty, post and
 * footer sections, filled from server responses that arrive as EventBus events. refreshData and
 * loadMoreData each take a fresh event id from FrameworksApplication and send a request through
 * CommunityController. The @Subscribe handlers act only on events whose id equals the one stored
 * last, so answers to requests that have since been replaced are dropped. A refresh replaces the
 * post section and restarts paging from the last id the server returns, while load-more appends
 * posts and advances that cursor. onDataChanged runs after each post response to set the footer
 * and the empty placeholder.
 */
package com.melsatra.insta360.community.ui.community;

import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityAnalyticsEvent;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.model.struct.WebView;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.SearchData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hot Fragment
 *
 */
public class HotFragment extends BaseCommunityFragment {

    /**
     * Ids of the latest refresh, banner and load-more requests; each is overwritten when its
     * request is sent, and an incoming event is handled only when its id equals the stored value.
     */
    private int mGetHotPostsBeanEventId;
    private int mGetBannersBeanEventId;
    private int mGetMoreHotPostsBeanEventId;
    /**
     * Counts the network refresh results handled; scrollToHead reads it to pick its target, so it
     * stays 0 until the first network refresh response arrives.
     */
    private int mRefreshCount = 0;

    {
        // 初始化适配器数据
        final AdapterData adapterData = new AdapterData();
        // Sections are added in display order; the footer is the only one created with false, and
        // onDataChanged later sets its visibility from whether posts exist.
        adapterData.addAtLast("search", new SearchData(true));
        adapterData.addAtLast("banner", new BannerData(true));
        // The empty placeholder's height is the default empty height minus 56dp converted to
        // pixels by dp2px.
        adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - FrameworksSystemUtils.dp2px(56.0F)));
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.DEFAULT));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
    }

    public static HotFragment newInstance() {
        return new HotFragment();
    }

    @Override
    void initCommunityData() {
        // Routes a banner tap by its type string; unknown types do nothing, but every tap, handled
        // or not, still records the click analytics with the position and banner id afterwards.
        mAdapter.setOnClickBannerListener(new BaseCommunityAdapter.IOnClickBannerListener() {
            @Override
            public void onBannerClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                switch (model.getType()) {
                    case "browser_open":
                        String url = model.detailBrowserOpen.getUrl();
                        FrameworksSystemUtils.openBrowser(getActivity(), false, url);
                        break;
                    case "signin":
                        CommunityUtils.checkLogin(getActivity());
                        break;
                    case "webview":
                        WebView info = model.getDetailWebView();
                        Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) getActivity(), model.getTitle(), info.getUrl());
                        break;
                    case "account":
                        UserHomeActivity.launch(getActivity(), model.detailUserId, model.detailUserName, mAdapter.getAdapterName());
                        break;
                    case "share_tag":
                        Tag tag = model.getDetailTag();
                        // A banner without a tag skips both the tag-entry report and the tag
                        // screen instead of failing.
                        if (null != tag) {
                            CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag.value, "banner", String.valueOf(model.getId()));
                            TagActivity.launch(getActivity(), tag.getValue(), tag.getValue());
                        }
                        break;
                    case "share_post":
                        String postId = model.detailPostId;
                        SinglePostListActivity.launch(getActivity(), postId, false, true, mAdapter.getAdapterName());
                        break;
                    default:
                        break;
                }
                CommunityUmengAnalytics.Community_ClickBanner(position, model.getId());
            }
        });
        // 加载服务器的数据
        mRefreshLayout.beginRefreshing();
    }

    @Override
    void refreshData() {
        // Clearing the paging cursor makes this a first-page load; the request passes null as the
        // cursor and true, where loadMoreData passes the stored cursor and false.
        mAdapterData.setCurrentId(null);
        // 获取热帖和轮播元素
        mGetHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        mGetBannersBeanEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getHotPostsBean(mGetHotPostsBeanEventId, null, true);
        CommunityController.getInstance().getBanners(mGetBannersBeanEventId);
        // 关注官方
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            CommunityController.getInstance().doFollowOfficial(FrameworksApplication.getInstance().getEventId());
        }
        CommunityUmengAnalytics.Community_ExploreLoadNew(mAdapter.getAdapterName());
    }

    @Override
    void loadMoreData() {
        // 加载更多数据
        mGetMoreHotPostsBeanEventId = FrameworksApplication.getInstance().getEventId();
        // Pages from the cursor saved by the last successful response; if a refresh has just
        // cleared it and not yet been answered, null is sent.
        CommunityController.getInstance().getHotPostsBean(mGetMoreHotPostsBeanEventId, mAdapterData.getCurrentId(), false);
        CommunityUmengAnalytics.Community_ExploreLoad(mAdapter.getAdapterName());
    }

    @Override
    String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.top_posts);
    }

    @Override
    void stayAnalytics() {
        CommunityUmengAnalytics.Community_StayFeatured();
    }

    @Override
    String onFragmentStayEventName() {
        return CommunityAnalyticsEvent.Community_StayFeatured.getEventId();
    }

    @Override
    public void scrollToHead() {
        // The first network refresh result reaches here with mRefreshCount still 0, because the
        // count is raised after scrollToHead, so it calls scrollTo(1); every later call uses
        // scrollTo(0).
        if (mRefreshCount == 0) {
            scrollTo(1);
        } else {
            scrollTo(0);
        }
    }

    /**
     * The two branches compare against different fields, so a response is handled as a refresh, as
     * a loaded page, or ignored when its id matches neither current request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetHotPostsBeanEvent(CommunityGetHotPostsBeanEvent se) {
        // 获取社区热帖数据
        if (se.getEventId() == mGetHotPostsBeanEventId) {
            if (se.getErrorCode() == 0) { // 成功
                // On success the post section is replaced, the footer status is set from the
                // number of posts returned, with true marking a refresh, and the cursor moves to
                // the server's last id for the next loadMoreData.
                AdapterUtils.setPostData(mAdapter, "post", se.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, (se.getHotPostsBeans() != null ? se.getHotPostsBeans().getPosts().size() : 0), se, true);
                mAdapterData.setCurrentId(se.getHotPostsBeans().getLastId());
            } else {
                // 失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), se);
                AdapterUtils.setFooterStatus(mAdapter, (se.getHotPostsBeans() != null ? se.getHotPostsBeans().getPosts().size() : 0), se, true);
            }
            // 真实数据
            if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
                scrollToHead();
                mRefreshCount++;
                if (se.getHotPostsBeans() != null) {
                    mDelegate.getPostAccessory(se.getHotPostsBeans().getPosts());
                }
            }
            // Runs after success and failure alike, so the empty placeholder always reflects the
            // current post section and error code.
            onDataChanged(se.getErrorCode());
        }
        // 加载更多网络请求
        if (se.getEventId() == mGetMoreHotPostsBeanEventId) {
            if (se.getErrorCode() == 0) { // 成功
                // A loaded page is appended rather than replacing the list, and false tells
                // setFooterStatus this is not a refresh.
                AdapterUtils.addPostData(mAdapter, "post", se.getHotPostsBeans().getPosts());
                AdapterUtils.setFooterStatus(mAdapter, (se.getHotPostsBeans() != null ? se.getHotPostsBeans().getPosts().size() : 0), se, false);
                mAdapterData.setCurrentId(se.getHotPostsBeans().getLastId());
            } else {
                // 失败
                CommunityUtils.showErrorToast((FrameworksActivity) getActivity(), se);
                AdapterUtils.setFooterStatus(mAdapter, (se.getHotPostsBeans() != null ? se.getHotPostsBeans().getPosts().size() : 0), se, false);
            }
            // 真实数据
            if (se.getResultType() == CommunityEvent.ResultType.NETWORK) {
                // Neither the scroll position nor mRefreshCount changes here, so loading more
                // keeps the user where they are.
                mDelegate.stopRefreshingOrLoading(false);
                if (se.getHotPostsBeans() != null) {
                    mDelegate.getPostAccessory(se.getHotPostsBeans().getPosts());
                }
            }
            onDataChanged(se.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetBannersBeanEvent(CommunityGetBannersBeanEvent se) {
        // Banners change only on a successful response to the current banner request; on error the
        // banner section keeps its earlier contents.
        if (se.getEventId() == mGetBannersBeanEventId) {
            if (se.getErrorCode() == 0) {
                // 加载请求数据成功
                AdapterUtils.setBannerData(mAdapter, "banner", se.getBannersBean().getBanners());
            }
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
