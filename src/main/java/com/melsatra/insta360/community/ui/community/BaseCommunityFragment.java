/*
 * Base for community post-list tabs: it inflates the list layout, wraps a shared adapter in a
 * PostCommunityDelegate, and passes the delegate's refresh, load-more and delete events to
 * abstract methods that subclasses implement. The instance is retained, and after the fragment
 * detaches, getAdapter builds a new adapter for the next activity. A change in login status
 * reloads the data. Lifecycle resume and pause reach the delegate only when the host listener
 * reports this fragment as the current one.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

public abstract class BaseCommunityFragment extends FrameworksFragment {

    private static final Logger sLogger = Logger.getLogger(BaseCommunityFragment.class);

    protected BGARefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    BaseCommunityAdapter mAdapter;
    PostCommunityDelegate mDelegate;
    private IBaseCommunityFragmentListener mBaseCommunityFragmentListener;

    abstract String getTabName();

    abstract void stayAnalytics();

    /**
     * Called through the delegate's listener when a refresh or a load-more begins.
     */
    abstract void refreshData();

    abstract void loadMoreData();

    abstract void initCommunityData();

    /**
     * Receives 0 when the adapter reports a deleted item.
     */
    abstract void onDataChanged(int data);

    abstract String onFragmentStayEventName();

    /**
     * Handed to each newly built adapter in getAdapter.
     */
    AdapterData mAdapterData;

    /**
     * Kept in a field so the same instance can be unregistered in onDestroyByFrameworks.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            initCommunityData();
        }
    };

    @Override
    public void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // A retained instance keeps mAdapterData across configuration changes. The views are
        // rebuilt, and onViewCreated then makes a new delegate around an adapter for the new activity.
        setRetainInstance(true);
        // 监听登录状态变化，切换登录状态时重新初始化列表数据
        Community.getInstance().getCommunityDependency()
                .registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_hot_follow, container, false);
        TextView tv1 = view.findViewById(R.id.fragment_new_hot_follow_tv1);
        tv1.setText(FrameworksStringUtils.getInstance().getString(R.string.login_des_follow));
        TextView tv3 = view.findViewById(R.id.follow_fragment_signup_btn);
        tv3.setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        TextView tv4 = view.findViewById(R.id.follow_fragment_login_btn);
        tv4.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
        mRefreshLayout = view.findViewById(R.id.layout_refresh_home);
        mRecyclerView = view.findViewById(R.id.community_hot_post_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new delegate is built every time the view is created; the cast requires the host
        // activity to be a FrameworksActivity.
        mDelegate = new PostCommunityDelegate((FrameworksActivity) getActivity(), mRecyclerView, mRefreshLayout, getAdapter(), new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                BaseCommunityFragment.this.onDataChanged(0);
            }
        });
        // 获取数据，更新前端列表
        initCommunityData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a listener the delegate is never resumed from the lifecycle; a host can still
        // call resume() directly.
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            resume();
        }
    }

    @Override
    public void onPause() {
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            // The delegate is paused before the fragment's own onPause runs.
            pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        // 解绑注册的登录状态变化监听
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        // The delegate is missing when the view was never created.
        if (mDelegate != null) {
            mDelegate.destroy();
        }
        // Clearing the delegate turns the scroll, resume and pause methods into no-ops after
        // destroy.
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    public void scrollToHead() {
        if (mDelegate != null) {
            // Goes through scrollTo, so position 0 ends up aligned with the top of the list.
            scrollTo(0);
        }
    }

    public void scrollTo(int offset) {
        if (mDelegate != null) {
            mDelegate.scrollTo(offset);
        }
    }

    public void scrollToHeadAndRefresh() {
        if (mDelegate != null) {
            mDelegate.scrollToHeadAndRefresh();
        }
    }

    public void resume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    public void pause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    /**
     * No toast is shown when the fragment has no activity, for example after it has detached.
     */
    public void toast(Integer errorCode, String str) {
        if (getActivity() != null) {
            ((FrameworksActivity)getActivity()).showToast(new InstaToast().setInfoText(str).setErrorCode(errorCode));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The old adapter was built for the departing activity; this flag makes the next
        // getAdapter call build a replacement.
        mAdapterStale = true;
    }

    /**
     * Creates the adapter once per host activity. It takes mAdapterData as it stands at that call,
     * so later reassignments of mAdapterData are not passed on until then.
     */
    private BaseCommunityAdapter getAdapter() {
        if (mAdapter == null || mAdapterStale) {
            if (mAdapter != null) {
                // The old adapter's post views stay registered on the event bus until unregistered.
                mAdapter.unregister();
            }
            mAdapter = new BaseCommunityAdapter(getActivity(), getTabName());
            mAdapter.setData(mAdapterData);
            mAdapterStale = false;
        }
        return mAdapter;
    }

    /**
     * True between onDetach and the next getAdapter call.
     */
    private boolean mAdapterStale;

    public void setBaseCommunityFragmentListener(IBaseCommunityFragmentListener listener) {
        mBaseCommunityFragmentListener = listener;
    }

    /**
     * Lets the host decide which tab is current, so only that tab's delegate is resumed and
     * paused.
     */
    public interface IBaseCommunityFragmentListener {
        boolean isCurrentBaseCommunityFragment(BaseCommunityFragment fragment);
    }
}
