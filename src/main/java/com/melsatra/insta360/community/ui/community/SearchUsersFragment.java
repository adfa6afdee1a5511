/*
 * Runs user searches for the search screen and shows the reply to the latest one in a
 * SearchUserAdapter. search() sets the loading state and stores a fresh id; the matching
 * CommunityGetUsersEvent sets the error state, or the no-result state plus the returned users. The
 * adapter's refresh click repeats the current query.
 */
package com.melsatra.insta360.community.ui.community;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUsersEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** User search: recommended accounts for an empty query, matching accounts otherwise. */
public class SearchUsersFragment extends BaseSearchFragment {

    private SearchUserAdapter mAdapter;
    private int mEventId;

    public static SearchUsersFragment newInstance() {
        return new SearchUsersFragment();
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_tab_users);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_hint);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        mAdapter = new SearchUserAdapter(getContext());
        mAdapter.setOnClickRefreshListener(() -> search(mKeyword));
        return mAdapter;
    }

    @Override
    protected void search(String keyword) {
        mAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
        mEventId = FrameworksApplication.getInstance().getEventId();
        // Any search still in flight is superseded: its reply no longer matches mEventId and is
        // dropped.
        CommunityController.getInstance().searchUsers(mEventId, keyword);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUsersEvent(CommunityGetUsersEvent event) {
        if (event.getEventId() != mEventId || mAdapter == null) {
            return;
        }
        if (event.getErrorCode() != 0) {
            mAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
        } else {
            mAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
            mAdapter.setUsers(event.getUsers());
        }
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created, because createAdapter() runs only from
        // onCreateView().
        if (mAdapter != null) {
            mAdapter.unregister();
        }
        super.onDestroy();
    }
}
