/*
 * Hosts the tutorial categories as tabs over a ViewPager of per-category TutorialFragments, with
 * an empty view for the loading, empty and error states. The presenter is created in
 * onCreateByFrameworks and started in onViewCreated after initView has built the pager adapter.
 * Its result arrives in onLoadCategoryListFinish, which attaches or refreshes the adapter and
 * updates the tab strip. The adapter reads counts, ids and names from the presenter, tracks the
 * current page for reselect and refresh requests, and turns unread categories into red dots.
 * Showing and hiding the fragment toggles the module-wide new-item flag and records usage
 * statistics.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.ui.widget.PagerSlidingTabStrip;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContainerContract;
import com.melsatra.insta360.tutorial.mvp.presenter.TutorialContainerPresenterImpl;

/**
 * 教程列表容器页面，包含 tab 、tab 切换 Fragment 、无结果提示
 */
public class TutorialContainerFragment extends FrameworksFragment implements
        TutorialContainerContract.ITutorialContainerView {

    private static final Logger sLogger = Logger.getLogger(TutorialContainerFragment.class);

    private PagerSlidingTabStrip mTab;
    private View mTabMoreCover;
    private EmptyView mEmptyView;
    private ViewPager mViewPager;
    /**
     * Created in initView; load results arriving before that are dropped by the null check in
     * onLoadCategoryListFinish.
     */
    private PagerAdapter mPagerAdapter;

    private TutorialContainerContract.ITutorialContainerPresenter mPresenter;

    @Override
    public void onCreateByFrameworks(@Nullable final Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Built before any view exists, so onHiddenChanged and onDestroyByFrameworks can rely on
        // it even if the view is gone.
        mPresenter = new TutorialContainerPresenterImpl(this);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_container, container, false);
        mTab = view.findViewById(R.id.tutorial_tab);
        mViewPager = view.findViewById(R.id.tutorial_view_pager);
        mTabMoreCover = view.findViewById(R.id.tutorial_tab_more_cover);
        mEmptyView = view.findViewById(R.id.tutorial_empty_view);
        // Opening the page clears the module's new-item flag; onHiddenChanged raises it again when
        // leaving with unread items.
        Tutorial.getInstance().notifyNewItem(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // initView must run first so mPagerAdapter is non-null when the presenter reports back.
        mPresenter.start();
        // 统计记录
        TutorialUmengAnalytics.enterTutorial();
        TutorialStatisticsUtil.uploadRecords();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 统计记录
            TutorialUmengAnalytics.enterTutorial();
            // Items are marked read on reshow only once data exists; otherwise
            // onLoadCategoryListFinish marks them when the load finishes while visible.
            if (mPresenter.hasLoadData()) {
                mPresenter.read();
            }
            Tutorial.getInstance().notifyNewItem(false);
        } else if (hidden) {
            // When hidden, the flag is raised for unread loaded items, or, if nothing has loaded
            // yet, when the module already knew of new items before loading.
            if (mPresenter.hasNew() || (!mPresenter.hasLoadData() && Tutorial.getInstance().hasNewBeforeLoad())) {
                Tutorial.getInstance().notifyNewItem(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the refresh listener set in initView, since its lambda calls into this fragment's
        // pager adapter.
        Tutorial.getInstance().setRefreshTutorialListener(null);
        // 保存用户使用记录
        TutorialStatisticsUtil.saveRecord();
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Destroyed with the fragment, not the view, matching where the presenter was created.
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(final TutorialContainerContract.ITutorialContainerPresenter presenter) {

    }

    @Override
    public void onLoadCategoryListFinish(final boolean success, final int errorCode, final boolean diffChange) {
        if (mPagerAdapter == null) {
            sLogger.d("onLoadDataSuccess mPagerAdapter is null ");
            return;
        }
        if (success) {
            if (mPresenter.getCategoryCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setStatus(EmptyView.Status.EMPTY);
            } else {
                // With TAB_MAX 3, four categories show the cover over the tab strip's overflow;
                // three or fewer hide it.
                if (mPresenter.getCategoryCount() > PagerAdapter.TAB_MAX) {
                    mTabMoreCover.setVisibility(View.VISIBLE);
                } else {
                    mTabMoreCover.setVisibility(View.GONE);
                }
                mEmptyView.setVisibility(View.GONE);
                // The first successful load attaches the adapter and binds the strip; later loads
                // only notify, and the strip rebuilds its tabs only when diffChange reports a
                // changed category set.
                if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(mPagerAdapter);
                    mTab.setViewPager(mViewPager);
                } else {
                    mPagerAdapter.notifyDataSetChanged();
                    if (diffChange) {
                        mTab.notifyDataSetChanged();
                    }
                }
                // Hidden with unread items raises the module flag; visible marks them read at
                // once; hidden with nothing new does nothing.
                if (isHidden() && mPresenter.hasNew()) {
                    Tutorial.getInstance().notifyNewItem(true);
                } else if (!isHidden()) {
                    mPresenter.read();
                }
            }
        } else {
            // On failure the error state appears only if no categories were ever loaded, so
            // earlier tabs stay usable; the toast always shows, with an info message when on the
            // camera's access point and the error code otherwise.
            if (mPresenter.getCategoryCount() == 0) {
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

    private void initView() {
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mEmptyView.setStatus(EmptyView.Status.LOADING);
        // Retry returns to the loading state and reloads the category list through the presenter.
        mEmptyView.setOnErrorClickListener((view) -> {
            mEmptyView.setStatus(EmptyView.Status.LOADING);
            mPresenter.loadCategoryList();
        });
        // A module-level refresh request scrolls the visible page to the top and pull-refreshes
        // it, and is ignored until the pager has a primary page.
        Tutorial.getInstance().setRefreshTutorialListener(() -> {
            if (mPagerAdapter != null && mPagerAdapter.getCurrentFragment() != null) {
                mPagerAdapter.getCurrentFragment().scrollToTop();
                mPagerAdapter.getCurrentFragment().refresh();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Records the selected page's category id for the usage statistics.
                TutorialStatisticsUtil.recordTabSwitch(mPresenter.getCategoryId(position));
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    /**
     * Adapts the presenter's category list to pages, tab titles, red dots and tab reselection.
     */
    private class PagerAdapter extends FragmentPagerAdapter implements
            PagerSlidingTabStrip.RedDotProvider, PagerSlidingTabStrip.ReselectListener {

        /**
         * Tab count above which the "more" cover is shown over the strip.
         */
        private static final int TAB_MAX = 3;

        /**
         * Set by setPrimaryItem each time the pager settles on a page; null until the first one.
         */
        private TutorialFragment mCurrentFragment;

        public PagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        public TutorialFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return mPresenter.getCategoryCount();
        }

        @Override
        public Fragment getItem(final int position) {
            // FragmentPagerAdapter only asks for a page it has not created yet, building it from
            // that position's category id.
            return TutorialFragment.newInstance(mPresenter.getCategoryId(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            return mPresenter.getCategoryName(position);
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only ever returns TutorialFragment instances.
            mCurrentFragment = (TutorialFragment) object;
        }

        @Override
        public boolean hasRedDot(final int position) {
            // The current page never shows a dot and is marked read instead; other unread pages
            // do. With page 1 current and pages 1 and 2 unread, page 1 is marked read without a
            // dot and page 2 shows one.
            if (mPresenter.categoryHasNew(position)) {
                if (mViewPager.getCurrentItem() == position) {
                    mPresenter.readCategory(position);
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onReselect(final int position) {
            // Reselecting the current tab acts like a refresh request: back to the top, then
            // pull-to-refresh.
            mCurrentFragment.scrollToTop();
            mCurrentFragment.refresh();
        }
    }
}
