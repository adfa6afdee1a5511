/*
 * Shows user search results in a RecyclerView: one row per User, or a single placeholder row while
 * the list is empty. The placeholder shows loading, error or no-result status. The constructor
 * registers the adapter with the default EventBus and the login-status listener, so unregister
 * must be called when the owner is done with it. Tapping a follow button sends a follow or
 * unfollow request through CommunityController. A later successful CommunityUserUpdateEvent for a
 * listed user triggers a getUser request, and its CommunityGetUserEvent reply refreshes that row.
 * The code casts mContext to Activity, so the adapter needs an Activity context.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types from getItemViewType: TYPE_EMPTY for the lone placeholder row, TYPE_USER for
     * every row once the list holds at least one user.
     */
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_USER = 2;

    /**
     * Picks the placeholder's EmptyView status: LOADING maps to LOADING, ERROR to ERROR, NO_RESULT
     * to EMPTY; the adapter starts in LOADING.
     */
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    private Context mContext;
    private List<User> mUserList;
    private EmptyState mEmptyState = EmptyState.LOADING;
    private IOnClickRefreshListener mListener;
    /**
     * Event ids of getUser requests sent by this adapter; replies with ids not listed here are
     * ignored, and each id is removed when its reply arrives.
     */
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    public SearchUserAdapter(Context context) {
        mContext = context;
        mUserList = new ArrayList<>();
        // unregister undoes these registrations; until it runs, the EventBus and the login
        // dependency keep a reference to this adapter.
        EventBus.getDefault().register(this);
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    public void unregister(){
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds every row when the login user changes, so follow buttons drop to state 0 when there
     * is no login user or take each user's follow state otherwise.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            notifyDataSetChanged();
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY: {
                return new EmptyViewHolder(new EmptyView(mContext));
            }
            case TYPE_USER: {
                return new SearchUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_user, parent, false));
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_EMPTY: {
                EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
                // mListener is read at click time, so a listener set after binding still gets the
                // tap.
                emptyHolder.mEmptyView.mErrorView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClickRefresh();
                    }
                });
                emptyHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                switch (mEmptyState) {
                    case LOADING: {
                        emptyHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    }
                    case ERROR: {
                        emptyHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    }
                    case NO_RESULT: {
                        emptyHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                    }
                }
                break;
            }
            case TYPE_USER: {
                SearchUserViewHolder searchUserHolder = (SearchUserViewHolder) holder;
                // Position indexes mUserList directly; user rows exist only when the list is
                // non-empty, and getItemCount then equals its size.
                User user = mUserList.get(position);
                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), searchUserHolder.mIvAvatar, 32);
                searchUserHolder.mTvName.setText(user.getUsername());
                // Example: a regular user gets the post-count text, a space, then the
                // follower-count text; an official user gets the post-count text, the space and an
                // empty string.
                searchUserHolder.mTvExtra.setText(new StringBuilder()
                        .append(FrameworksStringUtils.getInstance().getString(R.string.user_post_count, new Object[]{CommunityUtils.getCommunityCountFormat(user.getPublicPostCount())}))
                        .append(" ")
                        .append(user.isOfficial() ? "" : FrameworksStringUtils.getInstance().getString(R.string.user_follower_count, new Object[]{CommunityUtils.getCommunityCountFormat(user.getFollowerCount())}))
                        .toString());
                if (CommunityUtils.isMySelf(user.getUserId())){
                    searchUserHolder.mFollowView.setVisibility(View.GONE);
                } else {
                    searchUserHolder.mFollowView.setVisibility(View.VISIBLE);
                }
                // With no login user the button is drawn in state 0 whatever follow state the User
                // holds.
                searchUserHolder.mFollowView.setState(Community.getInstance().getCommunityDependency().isLoginUserNull() ? 0 : user.getFollowState());
                searchUserHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // States 0 and 2 send a follow and states 1 and 3 an unfollow; other
                        // values do nothing. The state is read when the button is clicked, so an
                        // update from onCommunityGetUserEvent changes what the next click does.
                        if (CommunityUtils.checkLogin((Activity) mContext)) {
                            switch (user.getFollowState()) {
                                case 0:
                                case 2:
                                    follow(user);
                                    break;
                                case 1:
                                case 3:
                                    unFollow(user);
                                    break;
                            }
                        }
                    }
                });
                searchUserHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "SearchUserAdapter");
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position.
        if (mUserList.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_USER;
        }
    }

    /**
     * Second entry of the screen size array minus 92 dp converted to pixels; mContext must be an
     * Activity.
     */
    private int getDefaultEmptyViewHeight() {
        return FrameworksSystemUtils.getScreenSize((Activity) mContext)[1]
                - FrameworksSystemUtils.dp2px(92.0F);
    }

    /**
     * follow and unFollow check login again and use a fresh event id each; these ids aren't stored
     * in mGetUserEventIdList.
     */
    private void follow(User user) {
        if(CommunityUtils.checkLogin((Activity) mContext)){
            CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    private void unFollow(User user) {
        if(CommunityUtils.checkLogin((Activity) mContext)){
            CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
        }
    }

    /**
     * Example: 0 users give 1 row, the placeholder; 3 users give 3 rows and no placeholder.
     */
    @Override
    public int getItemCount() {
        if (mUserList.size() == 0) {
            return 1;
        } else {
            return mUserList.size();
        }
    }

    public void setUsers(List<User> userList) {
        // Stores the given list itself, so clear later empties that same list; userList must not
        // be null because getItemCount calls size on it.
        mUserList = userList;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so the placeholder shows the new status; there is no visible change while
     * users are listed.
     */
    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        mUserList.clear();
        notifyDataSetChanged();
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        mListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        // Only a successful update for a listed user causes a refresh; the loop returns at the
        // first match, so each event sends at most one getUser request.
        if (event.getErrorCode() == 0) {
            for (User user : mUserList) {
                if (user != null && user.getUserId() == event.getUserId()) {
                    int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(eventId);
                    CommunityController.getInstance().getUser(eventId, user.getUserId());
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        // The id is removed before the error code is checked, so a failed reply is consumed too.
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // The Integer cast makes remove delete by value rather than by index.
            mGetUserEventIdList.remove((Integer) event.getEventId());
            if (event.getErrorCode() == 0) {
                // Every row with the matching id is updated in place and redrawn, so duplicate
                // entries stay in step.
                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
                    if (user.getUserId() == event.getUser().getUserId()) {
                        user.setUserId(event.getUser().getUserId());
                        user.setUsername(event.getUser().getUsername());
                        user.setAvatarUrl(event.getUser().getAvatarUrl());
                        user.setFollowState(event.getUser().getFollowState());
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Called when the placeholder's error view is tapped.
     */
    public interface IOnClickRefreshListener {

        void onClickRefresh();

    }

}
