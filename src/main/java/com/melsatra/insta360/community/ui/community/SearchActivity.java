/*
 * Hosts the community search screen: a text field above tabbed pages. The tags page is always
 * present, and a users page is added only when the dependency's isMainLand check is false. Each
 * text change and each tab switch runs the search again on the selected page with the current
 * text, and the hint follows the selected page. Pressing the keyboard's search action on the tags
 * tab records the term in that page's history and opens the tag screen for it.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.google.android.material.tabs.TabLayout;

public class SearchActivity extends FrameworksActivity {

    ViewPager mViewPager;
    EditText mEdSearch;
    TabLayout mTabLayout;

    /**
     * Pages in tab order; index 0 is always the tags page, which the editor-action handler relies
     * on when it checks for position 0.
     */
    private BaseSearchFragment[] mFragments;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_search_index);
        TextView cancelTextView = findViewById(R.id.search_cancel);
        cancelTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mViewPager = (ViewPager) findViewById(R.id.community_search_container);
        mEdSearch = (EditText) findViewById(R.id.search_edit);
        mTabLayout = (TabLayout) findViewById(R.id.community_search_tabs);
        CommunityUmengAnalytics.Community_EnterSearch();

        // Pages the fragment manager restored with the activity (e.g. after a rotation) are reused,
        // since the pager adapter shows those and not new instances.
        SearchTagsFragment restoredTags = CommunityUtils.findFragment(getSupportFragmentManager(), SearchTagsFragment.class);
        SearchTagsFragment searchTagsFragment = restoredTags != null ? restoredTags : SearchTagsFragment.newInstance();
        // When isMainLand is true, only the tags page exists, so the tab bar has a single tab.
        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            mFragments = new BaseSearchFragment[]{searchTagsFragment};
        } else {
            SearchUsersFragment restoredUsers = CommunityUtils.findFragment(getSupportFragmentManager(), SearchUsersFragment.class);
            mFragments = new BaseSearchFragment[]{searchTagsFragment, restoredUsers != null ? restoredUsers : SearchUsersFragment.newInstance()};
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages come straight from mFragments, so the tab count and titles follow that
                // array.
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each tab title is the name reported by its page.
                return ((BaseSearchFragment) getItem(position)).getTabName();
            }
        });
        // A limit of 2 keeps every page alive, since there are at most two, so switching tabs
        // never destroys the page that is about to be searched.
        mViewPager.setOffscreenPageLimit(2);
        // Tabs are built from the adapter here; the listener added next runs the search on a newly
        // selected page with whatever text is already typed.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mFragments[tab.getPosition()].startSearch(mEdSearch.getText().toString());
                mEdSearch.setHint(mFragments[tab.getPosition()].getHintName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches only on the selected page; the other page catches up when its
                // tab is selected.
                mFragments[mTabLayout.getSelectedTabPosition()].startSearch(mEdSearch.getText().toString());
            }
        });
        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text on the first tab does anything;
                // returning false leaves the event unconsumed, so the system's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mEdSearch.getText().toString()) && mTabLayout.getSelectedTabPosition() == 0) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), mEdSearch.getText().toString(), "search", null);
                        // History goes to the tags page held in this method, which is the restored
                        // instance when one was found.
                        searchTagsFragment.addHistory(mEdSearch.getText().toString());
                        TagActivity.launch(SearchActivity.this, mEdSearch.getText().toString(), null);
                    }
                }
                return false;
            }
        });
        // Sets the starting hint from the tab selected after setup.
        mEdSearch.setHint(mFragments[mTabLayout.getSelectedTabPosition()].getHintName());
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving logs the text currently in the field.
                CommunityUmengAnalytics.Community_QuitSearch(mEdSearch.getText().toString());
                finish();
            }
        });
    }
}
