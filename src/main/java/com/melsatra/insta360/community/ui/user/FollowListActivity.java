/*
 * Lists the followers or the followed accounts of one user on the shared user home layout, with
 * pull-down refresh turned off. load puts the adapter in its loading state, takes a fresh event id
 * and asks CommunityController for page 1. Only the CommunityGetUsersEvent carrying that id fills
 * the list or shows the error state. The adapter's retry click runs load again.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUsersEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The followers (follow_or_following true) or the followed accounts of user_id. */
public class FollowListActivity extends FrameworksActivity {

    /**
     * From the user_id extra; 0 when it is absent.
     */
    private int mUserId;
    /**
     * true lists followers, false the followed accounts; followers when the extra is absent.
     */
    private boolean mFollower;
    /**
     * Id of the newest request; replies with any other id are ignored.
     */
    private int mEventId;
    private SearchUserAdapter mAdapter;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        mUserId = getIntent().getIntExtra("user_id", 0);
        mFollower = getIntent().getBooleanExtra("follow_or_following", true);
        ((HeaderBar) findViewById(R.id.user_home_headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(mFollower ? R.string.follower : R.string.following));
        ((BGARefreshLayout) findViewById(R.id.user_home_refresh)).setPullDownRefreshEnable(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchUserAdapter(this);
        // A retry goes through load, so it gets a new event id and a late reply to the failed
        // request is dropped.
        mAdapter.setOnClickRefreshListener(this::load);
        recyclerView.setAdapter(mAdapter);
        load();
    }

    private void load() {
        mAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
        // A new id for each load, so a reply to an earlier load no longer matches.
        mEventId = FrameworksApplication.getInstance().getEventId();
        // Only page 1 is ever asked for here.
        CommunityController.getInstance().getFollowUsers(mEventId, mUserId, mFollower, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUsersEvent(CommunityGetUsersEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // The no-result state is set before the users, so an empty reply shows "no result"
            // instead of staying in the loading state.
            mAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
            mAdapter.setUsers(event.getUsers());
        } else {
            mAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        mAdapter.unregister();
        super.onDestroyByFrameworks();
    }
}
