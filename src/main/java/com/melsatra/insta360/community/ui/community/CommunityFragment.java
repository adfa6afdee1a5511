/*
 * Hosts the community screen: a three-page pager of follow, hot and new feeds under a tab bar,
 * plus avatar, message and post buttons. Child pages are reused from the child fragment manager
 * when present and wired to a shared listener. They are kept in mFragments, which the adapter, the
 * tab listener and every refresh path index by pager position. Login changes, event-bus events and
 * a local message-count broadcast all lead to updateUI, which redraws the avatar, unread badge and
 * post button for the current page. Registrations made in onCreateByFrameworks and onViewCreated
 * are undone in onDestroyByFrameworks and onDestroyView respectively.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.CommunityUnReadActionEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.MessageActivity;
import com.melsatra.insta360.community.ui.user.MessageMainLandActivity;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.util.RedCircleSpan;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子的Fragment
 */
public class CommunityFragment extends FrameworksFragment implements Community.ICommunityFragmentScrollToTopAndRefresh {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ImageView mIvAvatar;
    private ImageView mIvMessage;
    private TextView mTvMessageCount;
    private FloatingActionButton mFabPost;

    // 是否跳到消息列表
    private boolean mEntryMessageFlag;

    /**
     * Pages in tab order: index 0 follow, 1 hot, 2 new. The array is built in onViewCreated and is
     * null before that.
     */
    private BaseCommunityFragment[] mFragments;

    // 登陆用户状态改变监听
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // Re-renders for whichever page the pager currently shows, since the avatar, badge and
            // post button depend on the login state.
            updateUI(mFragments[mViewPager.getCurrentItem()]);
        }
    };

    @Override
    public void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mEntryMessageFlag = false;
        // Registers for scroll-to-top-and-refresh requests; undone in onDestroyByFrameworks.
        Community.getInstance().registerCommunityFragmentScrollToTopAndRefresh(this);
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        // Uploads statistics records, such as those saved when this fragment is hidden in
        // onHiddenChanged.
        CommunityStatisticsUtil.uploadRecords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuinty, null, false);
        mViewPager = view.findViewById(R.id.community_fragment_container);
        mTabLayout = view.findViewById(R.id.community_fragment_tabs);
        mIvAvatar = view.findViewById(R.id.community_fragment_tab_avatar);
        mIvMessage = view.findViewById(R.id.community_fragment_tab_iv_message);
        mTvMessageCount = view.findViewById(R.id.community_fragment_tab_message);
        mFabPost = view.findViewById(R.id.community_fragment_post);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册接收消息数量改变的广播
        registerMessageBroadcast();

        // Lets each child ask whether it is the visible page: true only when this fragment is not
        // hidden and the child is the adapter item at the pager's current position.
        BaseCommunityFragment.IBaseCommunityFragmentListener listener = new BaseCommunityFragment.IBaseCommunityFragmentListener() {
            @Override
            public boolean isCurrentBaseCommunityFragment(BaseCommunityFragment baseCommunityFragment) {
                return !CommunityFragment.this.isHidden() && mViewPager.getAdapter() != null && baseCommunityFragment == ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            }
        };

        // 关注
        FollowFragment followFragment = CommunityUtils.findFragment(getChildFragmentManager(), FollowFragment.class);
        // Reuses a page the child fragment manager already holds, as after recreation, so the
        // adapter and the manager refer to the same instance rather than a fresh copy.
        if (followFragment == null) {
            followFragment = FollowFragment.newInstance();
        }
        followFragment.setBaseCommunityFragmentListener(listener);
        // 热门
        HotFragment hotFragment = CommunityUtils.findFragment(getChildFragmentManager(), HotFragment.class);
        if (hotFragment == null) {
            hotFragment = HotFragment.newInstance();
        }
        hotFragment.setBaseCommunityFragmentListener(listener);
        // 新作
        NewFragment newFragment = CommunityUtils.findFragment(getChildFragmentManager(), NewFragment.class);
        if (newFragment == null) {
            newFragment = NewFragment.newInstance();
        }
        newFragment.setBaseCommunityFragmentListener(listener);

        // The array order fixes both the tab order and the positions that AnalyticsTabSelect maps
        // to events.
        mFragments = new BaseCommunityFragment[]{followFragment, hotFragment, newFragment};

        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseCommunityFragment) getItem(position)).getTabName();
            }
        });
        // With three pages, a limit of 2 on each side keeps every page alive whichever one is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        // Selected before the listener below is added, so this default choice does not trigger the
        // resume/pause and analytics in onTabSelected; setupWithViewPager makes the pager follow
        // the tab.
        mTabLayout.getTabAt(1).select(); // 默认进入热门页
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Exactly one page is resumed and the others are paused, so only the selected page
                // is left resumed.
                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                    if (i == tab.getPosition()) { // 选中的Fragment
                        mFragments[i].resume();
                    } else {
                        mFragments[i].pause();
                    }
                }
                AnalyticsTabSelect(tab.getPosition(), false);
                mFragments[tab.getPosition()].stayAnalytics();
                updateUI(mFragments[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again scrolls that page to its head and logs a reselect.
                mFragments[tab.getPosition()].scrollToHead();
                AnalyticsTabSelect(tab.getPosition(), true);
            }
        });

        // 个人头像
        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin gates the launch; the user page opens with the login user's id and
                // account.
                if (CommunityUtils.checkLogin(getActivity())) {
                    UserHomeActivity.launch(getActivity(), Community.getInstance().getCommunityDependency().getLoginUserId(), Community.getInstance().getCommunityDependency().getLoginUserAccount(), "HomePage");
                }
            }
        });

        // 消息
        mIvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged with the sum of messages and unread notifications, whether
                // or not the user is logged in.
                CommunityUmengAnalytics.Message_ClickMessage(Community.getInstance().getCommunityDependency().getMessageCount()
                        + BackgroundTaskController.getInstance().getUnReadNotificationCount());
                if (CommunityUtils.checkLogin(getActivity())) {
                    if (Community.getInstance().getCommunityDependency().isMainLand()) {
                        MessageMainLandActivity.launch(getActivity(), ANALYTICS_ENTRY);
                    } else {
                        MessageActivity.launch(getActivity(), ANALYTICS_ENTRY);
                    }
                } else {
                    // Not logged in: remember the tap so onResume opens the message screen once a
                    // login user exists.
                    mEntryMessageFlag = true;
                }
            }
        });

        // 发帖
        mFabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostShareActivity.launch(getActivity(), null, ANALYTICS_ENTRY);
                CommunityUmengAnalytics.Community_ClickUploadFAB(ANALYTICS_ENTRY);
                CommunityUmengAnalytics.Community_ExploreSubmmit();
            }
        });

        // Initial render for the page the pager shows after the default selection.
        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a message tap made while logged out, choosing the mainland or the other
        // message screen just as the click handler does.
        if (mEntryMessageFlag && !Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            if (Community.getInstance().getCommunityDependency().isMainLand()) {
                MessageMainLandActivity.launch(getActivity(), ANALYTICS_ENTRY);
            } else {
                MessageActivity.launch(getActivity(), ANALYTICS_ENTRY);
            }
        }
        // Cleared on every resume, so a pending tap is honoured at most once, even if the user is
        // still logged out.
        mEntryMessageFlag = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerMessageBroadcast in onViewCreated, so the receiver is registered only
        // while the view exists.
        unRegisterMessageBroadcast();
    }

    @Override
    public void onDestroyByFrameworks() {
        // Undoes both registrations from onCreateByFrameworks before the base teardown.
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        Community.getInstance().unregisterCommunityFragmentScrollToTopAndRefresh(this);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This can be called before onViewCreated has built the pager and pages, hence the null
        // checks.
        if (mViewPager != null && mFragments != null) {
            if (hidden) {
                mFragments[mViewPager.getCurrentItem()].pause();
                // Leaving the screen pauses the current page and saves a statistics record;
                // showing it again resumes that page and calls its stay analytics.
                CommunityStatisticsUtil.saveRecord();
            } else {
                mFragments[mViewPager.getCurrentItem()].resume();
                mFragments[mViewPager.getCurrentItem()].stayAnalytics();
            }
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        // Tab positions match the array order because the tabs were created from the adapter.
        mFragments[mTabLayout.getSelectedTabPosition()].scrollToHeadAndRefresh();
    }


    private static final String ANALYTICS_ENTRY = "Explore";

    /**
     * Maps a tab position to its analytics event, and positions outside 0..2 log nothing. reSelect
     * is true when an already selected tab is tapped again.
     */
    private void AnalyticsTabSelect(int position, boolean reSelect) {
        switch (position) {
            case 0:
                CommunityUmengAnalytics.Community_ClickFollowTab(reSelect);
                break;
            case 1:
                CommunityUmengAnalytics.Community_ClickHotTab(reSelect);
                break;
            case 2:
                CommunityUmengAnalytics.Community_ClickNewTab(reSelect);
                break;
        }
    }

    private void updateUI(BaseCommunityFragment baseCommunityFragment) {
        // A null URL is passed when nobody is logged in; 24 is the size argument given to
        // setAvatar.
        CommunityUtils.setAvatar(getActivity(), Community.getInstance().getCommunityDependency().isLoginUserNull() ?
                null : Community.getInstance().getCommunityDependency().getLoginUserAvatarUrl(), mIvAvatar, 24);

        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mTvMessageCount.setText("");
        } else {
            // Badge count is unread notifications plus messages: 3 notifications and 2 messages
            // give 5. On mainland it is forced to 0, and 0 clears the badge.
            int messageCount = BackgroundTaskController.getInstance().getUnReadNotificationCount() + Community.getInstance().getCommunityDependency().getMessageCount();
            if (Community.getInstance().getCommunityDependency().isMainLand()) { // 大陆隐藏消息数量
                messageCount = 0;
            }
            if (messageCount == 0) {
                mTvMessageCount.setText("");
            } else {
                // A single placeholder character carries a RedCircleSpan built from the formatted
                // count, covering the range [0,1).
                SpannableString spannableString = new SpannableString(",");
                spannableString.setSpan(new RedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(messageCount), 0), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvMessageCount.setText(spannableString);
            }
        }

        // Post button: hidden when the dependency disables it; on the follow page shown only to a
        // logged-in user; on any other page, or with a null page, shown.
        if (Community.getInstance().getCommunityDependency().isShowPostShareFab()) {
            if (baseCommunityFragment != null && baseCommunityFragment instanceof FollowFragment) {
                if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                    mFabPost.setVisibility(View.GONE);
                } else {
                    mFabPost.setVisibility(View.VISIBLE);
                }
            } else {
                mFabPost.setVisibility(View.VISIBLE);
            }
        } else {
            mFabPost.setVisibility(View.GONE);
        }
    }

    /**
     * Each event handler runs on the main thread and re-renders for the current page; the user
     * update does so only when the event's user is the logged-in one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUnReadActionEvent(CommunityUnReadActionEvent event) {
        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (CommunityUtils.isMySelf(event.getUserId())) {
            updateUI(mFragments[mViewPager.getCurrentItem()]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityNotificationUnReadCountChangeEvent(CommunityNotificationUnReadCountChangeEvent event) {
        updateUI(mFragments[mViewPager.getCurrentItem()]);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks the action against the dependency's message-count action before
            // re-rendering; a broadcast with a null action is ignored.
            if (intent.getAction() != null && intent.getAction().equals(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateUI(mFragments[mViewPager.getCurrentItem()]);
            }
        }
    };

    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter(Community.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        // Registered with the application-wide LocalBroadcastManager, so only in-process
        // broadcasts reach it.
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(FrameworksApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

}
