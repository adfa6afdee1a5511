/*
 * Shows one category's tutorial items in a RecyclerView inside a pull-to-refresh layout, with an
 * empty view for the loading, empty and error states. newInstance stores the category id in the
 * fragment arguments; onCreateByFrameworks reads it back and builds the presenter for that
 * category. onCreateView wires the adapter and the refresh delegate, and onViewCreated either
 * shows data the presenter already holds or asks it to load. Results come back through
 * onLoadDataFinish into displayResult. The container calls scrollToTop and refresh on tab
 * reselection and module refresh requests.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContract;
import com.melsatra.insta360.tutorial.mvp.presenter.TutorialPresenterImpl;

/**
 * 教程列表页面
 */
public class TutorialFragment extends FrameworksFragment implements TutorialContract.ITutorialView {

    private static final Logger sLogger = Logger.getLogger(TutorialFragment.class);

    private static final String KEY_CATEGORY_ID = "category_id";

    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private EmptyView mEmptyView;
    private TutorialItemAdapter mAdapter;
    private RefreshViewHolder mRefreshViewHolder;

    private TutorialContract.ITutorialPresenter mPresenter;

    /**
     * 0 until read from the arguments; setUserVisibleHint treats 0 as "id not known yet".
     */
    private long mCategoryId;

    /**
     * 创建教程列表界面
     *
     * @param categoryId 分类 ID
     * @return TutorialFragment
     */
    public static TutorialFragment newInstance(long categoryId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle arg = new Bundle();
        // Kept in the arguments so the id survives the fragment being recreated by its manager.
        arg.putLong(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreateByFrameworks(@Nullable final Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Without arguments no category is known, so no presenter is built.
        if (getArguments() == null) {
            sLogger.e("argument is null");
            return;
        }
        mCategoryId = getArguments().getLong(KEY_CATEGORY_ID);
        mPresenter = new TutorialPresenterImpl(this, mCategoryId);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        mRecyclerView = view.findViewById(R.id.tutorial_recycler_view);
        mRefreshLayout = view.findViewById(R.id.tutorial_refresh_view);
        mEmptyView = view.findViewById(R.id.tutorial_empty_view);
        mEmptyView.setStatus(EmptyView.Status.LOADING);
        mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry shows the loading state again and reloads the first page of items.
                mEmptyView.setStatus(EmptyView.Status.LOADING);
                mPresenter.loadItemList();
            }
        });

        mAdapter = new TutorialItemAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshViewHolder = new RefreshViewHolder(getContext(), true);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
        mRefreshLayout.setPullDownRefreshEnable(true);
        mRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
                // A pull-down reloads the list from the start; the result arrives in
                // onLoadDataFinish.
                mPresenter.refreshData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
                // Returning true tells the layout that loading more began; false ends the
                // load-more attempt when the presenter has no further items.
                if (mPresenter.hasMore()) {
                    mPresenter.loadMore();
                    return true;
                }
                return false;
            }
        });
        mPresenter.start();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.start();
        // A view recreated over a presenter that still holds items shows them at once instead of
        // reloading; the 0 error code is not used on success.
        if (mPresenter.hasLoadData()) {
            displayResult(true, 0);
        } else {
            mPresenter.loadItemList();
        }
        // 统计记录
        TutorialUmengAnalytics.openSubTab(mCategoryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds existing rows when returning to the page; skipped while the list is empty.
        if (mPresenter.getTutorialItemCount() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can call this before onCreateByFrameworks has read the id, so the open is
        // counted only once the id is set.
        if (isVisibleToUser && mCategoryId != 0) {
            TutorialUmengAnalytics.openSubTab(mCategoryId);
        }
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        mPresenter.destroy();
    }

    /**
     * ============================ Contract.View ============================
     */

    @Override
    public void setPresenter(final TutorialContract.ITutorialPresenter presenter) {

    }

    @Override
    public void onLoadDataFinish(boolean success, int errorCode) {
        displayResult(success, errorCode);
    }

    private void displayResult(boolean success, int errorCode) {
        // Both are ended because either a pull-down refresh or a load-more may have triggered this
        // result.
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
        if (success) {
            if (mPresenter.getTutorialItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.EMPTY);
            } else {
                mEmptyView.setVisibility(View.GONE);
                // The adapter takes the presenter's current item list on each success, so refresh
                // and load-more show the same full list.
                mAdapter.setDataList(mPresenter.getAdapterItemList());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // As in the container, the error state replaces the list only when no items were
            // loaded; a failed refresh or load-more keeps the list and only shows the toast.
            if (mPresenter.getTutorialItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.ERROR);
                if (Tutorial.getInstance().getDependency().isConnectCameraAp()) {
                    mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.ap_network_error_toast));
                } else {
                    mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            InstaToast toast = new InstaToast();
            if (Tutorial.getInstance().getDependency().isConnectCameraAp()) {
                toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.ap_network_error_toast))
                        .setType(InstaToast.Type.Info);
            } else {
                toast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                        .setErrorCode(errorCode);
            }
            ((FrameworksActivity) getActivity()).showToast(toast);
        }
    }

    /**
     * Jumps straight to the first row without animation, before a reselect-triggered refresh.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void refresh() {
        // Skipped while the presenter is already loading; otherwise it starts the layout's
        // refresh, which reaches refreshData through the delegate set in onCreateView, and counts
        // it as a pull-to-refresh.
        if (!mPresenter.isLoading() && mRefreshLayout != null) {
            mRefreshLayout.beginRefreshing();
            TutorialStatisticsUtil.recordPullToRefresh();
        }
    }
}
