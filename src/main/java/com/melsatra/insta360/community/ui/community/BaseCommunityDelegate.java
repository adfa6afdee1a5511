/*
 * Connects a pull-to-refresh layout, a grid RecyclerView and a community adapter, and turns their
 * events into refresh and load-more requests to an IOnDataChangeListener. Pulling down or tapping
 * the empty view starts a refresh. Scrolling down near the end of the list starts a load-more,
 * unless the adapter's footer reports no more data. The mIsRefreshing and mIsLoading flags stop
 * requests from overlapping. The owner must clear them by calling stopRefreshingOrLoading once the
 * requested data has been handled.
 */
package com.melsatra.insta360.community.ui.community;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.util.CommunityGridLayoutManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;

public class BaseCommunityDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Number of items from the end that starts a load-more: with 20 items, loading starts once
     * position 18 or 19 is the last completely visible one.
     */
    private static final int DEFAULT_LOAD_MORE_DISTANCE = 3;

    protected FrameworksActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected BaseCommunityAdapter mAdapter;
    GridLayoutManager mLayoutManager;

    /**
     * Set by startLoad and cleared only by stopRefreshingOrLoading(false), so a load-more that
     * never reports back blocks all further loads.
     */
    boolean mIsLoading;
    boolean mIsRefreshing;
    /**
     * Tracks onResume and onPause calls; it starts out false.
     */
    boolean mIsResumed;
    private IOnDataChangeListener mOnDataChangeListener;
    private IOnScrollListener mOnScrollListener;

    public BaseCommunityDelegate(final FrameworksActivity activity, final RecyclerView recyclerView, BGARefreshLayout refreshLayout, BaseCommunityAdapter adapter, IOnDataChangeListener listener) {
        mActivity = activity;
        mRecyclerView = recyclerView;
        mRefreshLayout = refreshLayout;
        mAdapter = adapter;
        mIsResumed = false;
        mOnDataChangeListener = listener;

        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RefreshViewHolder(mRecyclerView.getContext(), true));
        mRefreshLayout.setPullDownRefreshEnable(true);

        mLayoutManager = new CommunityGridLayoutManager(mRecyclerView.getContext(), adapter.getSpanCount());
        // Each position's width in grid columns comes from the adapter, so rows can mix item
        // widths.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanByPosition(position);
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A zero change duration keeps DefaultItemAnimator from cross-fading items that are
        // updated in place.
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onRecyclerViewScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onRecyclerViewScrolled(dx, dy);

                // 使用GridLayoutManager的findLastCompletelyVisibleItemPosition
                int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();

                // Load-more needs all three: no refresh in progress, the list near its end, and
                // downward scrolling (positive dy), so upward scrolls near the bottom never start
                // a load.
                if (!mIsRefreshing
                        && lastVisibleItemPosition > (mLayoutManager.getItemCount() - DEFAULT_LOAD_MORE_DISTANCE)
                        && dy > 0) {
                    // Assumes the adapter data holds a FooterData entry under "footer" with at
                    // least one item; its status NO_MORE stops further load-more requests.
                    FooterData data = (FooterData) adapter.getData().get("footer");
                    if (data.get(0).getStatus() != FooterView.Status.NO_MORE) {
                        startLoad();
                    }
                }
            }
        });
        // Adapter callbacks are routed back into this delegate's overridable hooks and into the
        // data-change listener.
        adapter.setBaseCommunityAdapterListener(new BaseCommunityAdapter.IBaseCommunityAdapterListener() {
            @Override
            public void onEmptyViewClickListener() {
                // 刷新网络
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onBeforeDataSetChanged() {
                BaseCommunityDelegate.this.onBeforeDataSetChanged();
            }

            @Override
            public void onAfterDataSetChanged() {
                BaseCommunityDelegate.this.onAfterDataSetChanged();
            }

            @Override
            public void onItemDeleted() {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onItemDeleted();
                }
            }
        });
    }

    public void onResume() {
        mIsResumed = true;
    }

    public void onPause() {
        mIsResumed = false;
    }

    // 按position滚动
    public void scrollTo(int position) {
        // An offset of 0 aligns the item's top with the top edge of the list.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Empty hooks that subclasses override to act around adapter data changes.
     */
    protected void onBeforeDataSetChanged() {
    }

    protected void onAfterDataSetChanged() {
    }

    protected void onRecyclerViewScrollStateChanged(int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrollStateChanged(newState);
        }
    }

    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrolled(dx, dy);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only refreshes started through the layout are recorded here; a direct call to
        // startRefresh is not counted.
        CommunityStatisticsUtil.recordPullToRefresh();
        startRefresh();
    }

    protected void startRefresh() {
        // A second refresh is ignored until stopRefreshingOrLoading(true) clears the flag.
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        // The footer is set to EMPTY at the start of a refresh, so an earlier NO_MORE no longer
        // blocks load-more afterwards.
        AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.EMPTY);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onRefreshData();
        }
    }

    private void stopRefresh() {
        mRefreshLayout.endRefreshing();
        mIsRefreshing = false;
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves the layout's own load-more unused; loading more is driven by the
        // scroll listener above.
        return false;
    }

    protected void startLoad() {
        // A load is not started while a refresh runs, but a refresh can begin during a load.
        if (mIsLoading || mIsRefreshing) {
            return;
        }
        mIsLoading = true;
        AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.LOADING);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onLoadMoreData();
        }
    }

    private void stopLoading() {
        mIsLoading = false;
    }

    /**
     * The argument must match the kind of request that was started, or the other flag stays set
     * and keeps blocking.
     */
    public void stopRefreshingOrLoading(boolean isRefresh) {
        if (isRefresh) {
            stopRefresh();
        } else {
            stopLoading();
        }
    }

    public void setOnScrollListener(IOnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public interface IOnDataChangeListener {
        void onRefreshData();

        void onLoadMoreData();

        void onItemDeleted();
    }

    public interface IOnScrollListener {
        void onRecyclerViewScrollStateChanged(int newState);

        void onRecyclerViewScrolled(int dx, int dy);
    }

    /**
     * Empty in this base class; subclasses may release resources here.
     */
    public void destroy() {
    }
}
