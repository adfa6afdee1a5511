/*
 * Hosts the Facebook share-target picker as three tabbed pages (timeline, groups, pages), each a
 * sub-fragment in a view pager. Every tab selection goes through requestPermission. A page whose
 * permission is already held is loaded via onSelect; otherwise the sub-fragment asks for it, and a
 * refusal or error moves the tabs back to the last page that was allowed. A cached earlier
 * selection is handed to every page as JSON and also decides which tab opens first.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FbParamsSelectFragment extends ThirdPlatformParamsSelectFragment {
    private static Logger sLogger = Logger.getLogger(FbParamsSelectFragment.class);

    private TabLayout mTabLayout;
    private List<FbSubParamsFragment> mFbSubParamsFragments;
    /**
     * Index of the last tab whose page was actually opened. It is set only after permission is
     * confirmed, so it is the fallback when a new tab's permission fails.
     */
    private int mLastTabPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_third_platform_params_select_fb, container, false);
        mTabLayout = view.findViewById(R.id.fragment_third_party_params_select_fb_tab);
        ViewPager viewPager = view.findViewById(R.id.fragment_third_party_params_select_fb_view_pager);

        mLastTabPosition = 0;


        String shareToTimeline = FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline);
        String shareToPage = FrameworksStringUtils.getInstance().getString(R.string.share_to_pages);
        // Titles are looked up by the same position as mFbSubParamsFragments, so both must keep
        // the timeline, groups, pages order.
        String[] titles = {shareToTimeline, FrameworksStringUtils.getInstance().getString(R.string.share_to_groups), shareToPage};

        // The add order fixes tab positions, and the cached group key's ordinal is used as a tab
        // index below, so this order must match the GroupKey constant order.
        mFbSubParamsFragments = new ArrayList<>();
        mFbSubParamsFragments.add(new FbSubParamsTimelineFragment());
        mFbSubParamsFragments.add(new FbSubParamsGroupFragment());
        mFbSubParamsFragments.add(new FbSubParamsPageFragment());
        // Each page gets the cached selection as JSON under "third_platform_param", which it
        // parses back to mark the earlier choice; with no cache, no arguments are set.
        for (FbSubParamsFragment fragment : mFbSubParamsFragments) {
            Bundle bundle = new Bundle();
            if (mCacheSelectParamsItem != null) {
                bundle.putString("third_platform_param", mCacheSelectParamsItem.toJson().toString());
                fragment.setArguments(bundle);
            }
        }

        // There are three pages in total, so a limit of 3 keeps every page alive and a loaded list
        // is not rebuilt when swiping back.
        viewPager.setOffscreenPageLimit(3);
        // With auto-refresh on, the tab layout rebuilds its tabs from getPageTitle when the
        // adapter is set. That is why it can be linked before the adapter exists.
        mTabLayout.setupWithViewPager(viewPager, true);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFbSubParamsFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFbSubParamsFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change ends up here, including the rollback done by requestPermission.
                requestPermission(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (mCacheSelectParamsItem != null) {
            FbParamsItemItem fbParamsItemItem = (FbParamsItemItem) mCacheSelectParamsItem;
            // For example, a cached key with ordinal 1 opens the second tab, and selecting it
            // fires the listener, which checks that tab's permission.
            final TabLayout.Tab tab = mTabLayout.getTabAt(fbParamsItemItem.getGroupKey().ordinal());
            if (tab != null) {
                // Selecting the already selected first tab does not fire onTabSelected, so request it explicitly
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tab.select();
                        if (tab.getPosition() == 0) {
                            requestPermission(tab.getPosition());
                        }
                    }
                }, 100);
            }
        } else {
            // The first tab is already selected before the listener is attached, so request it explicitly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermission(0);
                }
            }, 100);
        }

        return view;
    }

    /**
     * Example: on timeline (0), the user taps groups (1) without permission and cancels. onCancel
     * reselects tab 0, the listener calls requestPermission(0), and the timeline page, needing no
     * permission, opens again.
     */
    private void requestPermission(final int position) {
        final FbSubParamsFragment fbSubParamsFragment = mFbSubParamsFragments.get(position);
        if (fbSubParamsFragment.hasPermission()) {
            mLastTabPosition = position;
            fbSubParamsFragment.onSelect();
        } else {
            fbSubParamsFragment.requirePermission(new FbSubParamsFragment.IRequirePermissionListener() {
                @Override
                public void onSuccess() {
                    // Auth results arrive asynchronously and may come after the screen has closed,
                    // so nothing is touched then.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        mLastTabPosition = position;
                        fbSubParamsFragment.onSelect();
                    }
                }

                @Override
                public void onError(int error) {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        // Reselecting the previous tab re-runs the listener for it, while
                        // mLastTabPosition stays unchanged.
                        mTabLayout.getTabAt(mLastTabPosition).select();
                    }
                }

                @Override
                public void onCancel() {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        mTabLayout.getTabAt(mLastTabPosition).select();
                    }
                }
            });
        }
    }

    @Override
    public IThirdPlatformApi.Platform getPlatform() {
        return IThirdPlatformApi.Platform.FACEBOOK;
    }

    @Override
    public ISelectParamsItem getCurrentSelectParamsItem() {
        // Only the currently shown page's selection is returned; choices on other tabs are
        // ignored.
        return mFbSubParamsFragments.get(mTabLayout.getSelectedTabPosition()).getCurrentSelectParamsItem();
    }
}
