/*
 * Builds a two-tab screen: a ViewPager whose adapter supplies each page's fragment from the editor
 * API, and a TabLayout that mirrors the pager's pages. Tab titles and the page count both come
 * from mTabTitleRes, so the array's length fixes how many pages exist.
 */
package com.melsatra.insta360go.creative;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.ApiFactory;
import com.google.android.material.tabs.TabLayout;

public class CreativeFragment extends FrameworksFragment {

    /**
     * String resources for the tab titles, indexed by pager position; its length of two is the
     * adapter's page count.
     */
    private int[] mTabTitleRes = new int[]{
            R.string.creative_tab_explorer,
            R.string.creative_tab_my};

    private ViewPager mViewPager;

    private TabLayout mTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creative, null, false);
        mViewPager = (ViewPager) view.findViewById(R.id.creative_fragment_container);
        mTabLayout = (TabLayout) view.findViewById(R.id.creative_fragment_tabs);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the smart template list; every other position, which with two
                // titles means only 1, is the project fragment.
                if (position == 0) {
                    return ApiFactory.getInstance().getEditorApi().getSmartTemplateListFragment();
                } else {
                    return ApiFactory.getInstance().getEditorApi().getProjectFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return FrameworksStringUtils.getInstance().getString(mTabTitleRes[position]);
            }

            @Override
            public int getCount() {
                return mTabTitleRes.length;
            }
        });
        // A limit of 2 keeps both pages attached when switching, while the adapter's behavior flag
        // leaves only the visible one resumed.
        mViewPager.setOffscreenPageLimit(2);
        // Must follow setAdapter, because the tabs are built from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.getTabAt(0).select();
        return view;
    }
}
