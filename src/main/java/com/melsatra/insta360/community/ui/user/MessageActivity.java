/*
 * Shows two tabs on one screen: a notification list that this class pages itself, and a container
 * for the message fragment supplied by the community dependency. Choosing a tab swaps which of the
 * two is visible and stores the choice in shared preferences, which is read back at the next
 * creation. Notifications load by timestamp through CommunityController. The reply with the
 * current event id is appended to both mNotifications and mUnread. readIfShown marks mUnread read
 * and zeroes the BackgroundTaskController count, but only while the list is visible. Scrolling to
 * the end asks for the page older than the last item.
 */
package com.melsatra.insta360.community.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetNotificationsEvent;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.NotificationView;
import com.melsatra.insta360.community.ui.community.viewholder.NotificationViewHolder;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The message screen: a notification tab with the signed-in user's notices (likes, follows, comments of their
 * posts; older ones load as the list reaches its end), read once listed in the shown tab, and a message tab with the fragment the
 * app gives (ICommunityDependency.getMessageFragment). The last tab shown is kept for the next time.
 */
public class MessageActivity extends FrameworksActivity {

    /** entry: the caller's name for analytics. */
    public static void launch(Activity activity, String entry) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("entry", entry);
        activity.startActivity(intent);
    }

    /**
     * Every notification loaded so far, in adapter order, newest page first; it only grows.
     */
    private final List<Notification> mNotifications = new ArrayList<>();
    /**
     * Notifications loaded but not yet sent as read; emptied once they are sent.
     */
    private final List<Notification> mUnread = new ArrayList<>();
    private RecyclerView mNotificationList;
    private View mMessageContainer;
    private int mEventId;
    /**
     * True from a request until its reply arrives, so scrolling cannot start a second load
     * meanwhile.
     */
    private boolean mLoading;
    /**
     * Cleared when a page comes back empty, which stops further end-of-list loads.
     */
    private boolean mHasMore = true;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        ((HeaderBar) findViewById(R.id.community_message_header_bar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.message));
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores the one added before, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Community.getInstance().getCommunityDependency().getMessageFragment();
            // When the dependency gives null, the message tab shows an empty container.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.community_message_container, fragment).commit();
            }
        }
        mMessageContainer = findViewById(R.id.community_message_container);
        mNotificationList = (RecyclerView) findViewById(R.id.community_message_notification_list);
        mNotificationList.setLayoutManager(new LinearLayoutManager(this));
        mNotificationList.setAdapter(new RecyclerView.Adapter<NotificationViewHolder>() {
            @NonNull
            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                NotificationView view = new NotificationView(MessageActivity.this);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new NotificationViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
                holder.mNotificationView.setNotification(mNotifications.get(position));
            }

            @Override
            public int getItemCount() {
                return mNotifications.size();
            }
        });
        mNotificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads more only when the user scrolled down and hit the bottom, no request is
                // running, the last page was not empty, and there is a last item to take a
                // timestamp from.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && mHasMore && !mNotifications.isEmpty()) {
                    // The oldest item's create time is the cursor, so the reply is the page older
                    // than it.
                    load(mNotifications.get(mNotifications.size() - 1).getCreateTime());
                }
            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.community_message_tabs);
        tabs.addTab(tabs.newTab().setText(FrameworksStringUtils.getInstance().getString(R.string.notification)));
        tabs.addTab(tabs.newTab().setText(FrameworksStringUtils.getInstance().getString(R.string.message)));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the notification tab, 1 the message tab.
                showNotificationTab(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Opens on the notification tab the first time.
        boolean inNotificationTab = SharedPreferenceUtils.getBoolean(CommunityAppConstants.SharePreferenceKey.COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB, true);
        tabs.getTabAt(inNotificationTab ? 0 : 1).select();
        // Called directly because the first tab added is already selected, so selecting tab 0
        // again reaches only onTabReselected, which does nothing. For tab 1 this call repeats what
        // onTabSelected already did.
        showNotificationTab(inNotificationTab);
        // Timestamp 0 asks for the newest page.
        load(0);
    }

    private void showNotificationTab(boolean notification) {
        mNotificationList.setVisibility(notification ? View.VISIBLE : View.GONE);
        mMessageContainer.setVisibility(notification ? View.GONE : View.VISIBLE);
        SharedPreferenceUtils.setBoolean(CommunityAppConstants.SharePreferenceKey.COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB, notification);
        readIfShown();
    }

    /** Notices listed in the shown notification tab are read, at the server and in the Explore tab's count. */
    private void readIfShown() {
        // While the message tab is shown, loaded notices wait in mUnread and are marked read when
        // the user switches back.
        if (mNotificationList.getVisibility() == View.VISIBLE && !mUnread.isEmpty()) {
            CommunityController.getInstance().setNotificationsRead(mUnread);
            mUnread.clear();
            // Set to 0 however many notices were sent; this posts a change event only if the count
            // was not already 0.
            BackgroundTaskController.getInstance().setUnReadNotificationCount(0);
        }
    }

    /** timestamp 0: the newest page, else the page older than it. */
    private void load(long timestamp) {
        mLoading = true;
        // A fresh id for each request; replies to older requests are dropped while mLoading waits
        // for this one.
        mEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getNotifications(mEventId, timestamp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetNotificationsEvent(CommunityGetNotificationsEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        // Cleared on error too, so a later scroll can try again.
        mLoading = false;
        if (event.getErrorCode() != 0) {
            return;
        }
        List<Notification> notifications = event.getNotifications();
        // An empty page means the end, e.g. the newest page returns 20 and the next returns 0,
        // which stops further loads.
        mHasMore = !notifications.isEmpty();
        mNotifications.addAll(notifications);
        mNotificationList.getAdapter().notifyDataSetChanged();
        // Every notice of the page is queued to be marked read, not only those still unread.
        mUnread.addAll(notifications);
        readIfShown();
    }
}
