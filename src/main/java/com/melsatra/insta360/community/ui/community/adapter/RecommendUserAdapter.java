/*
 * Shows recommended users as rows with an avatar, a name and a follow button, and keeps each row's
 * follow state in step with events from the community controller. The constructor registers the
 * adapter on the default EventBus, so the owner must call unregister once the list is no longer
 * used. Tapping a row opens that user's home page. Tapping the follow button asks the controller
 * to follow or unfollow, based on the state held at that moment. A successful user update for a
 * listed user sends a fresh getUser request, and the matching reply copies the new follow state
 * onto the list and redraws it.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendUsersViewHolder;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty. setUsers stores the caller's list object itself, so the adapter and the caller
     * share one list.
     */
    private List<User> mRecommendUsers;


    public RecommendUserAdapter(Context context) {
        mContext = context;
        mRecommendUsers = new ArrayList<>();
        // 注册Eventbus
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        // 反注册Eventbus
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_recommend_users, parent, false);
        return new RecommendUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one view type is ever created, so every holder bound here is a
        // RecommendUsersViewHolder.
        final RecommendUsersViewHolder recommendUserHolder = (RecommendUsersViewHolder) holder;

        final User user = mRecommendUsers.get(position);

        CommunityUtils.setAvatar(FrameworksApplication.getInstance(), user.getAvatarUrl(), recommendUserHolder.mIvUserAvatar, 32);
        recommendUserHolder.mTvNickName.setText(user.getUsername());
        recommendUserHolder.mFollowView.setState(user.getFollowState());
        recommendUserHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "FeedRecommendUsers");
            }
        });

        recommendUserHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read when the button is clicked, not when the row is bound, so a
                // state copied in by onCommunityGetUserEvent after binding is the one acted on. A
                // state outside 0 to 3 does nothing.
                int state = user.getFollowState();
                // 状态 0 和 2 时关注，状态 1 和 3 时取消关注
                switch (state) {
                    case 0:
                    case 2:
                        ProfilePageUmengAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                        CommunityUmengAnalytics.Community_Follow_FollowYouMightLike();
                        // The state is not changed here. The row shows a new state only after
                        // onCommunityGetUserEvent copies one in and redraws.
                        CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                        break;
                    case 1:
                    case 3:
                        CommunityUmengAnalytics.Community_Follow_NotFollowShowYouMightLike();
                        CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendUsers.size();
    }

    public void setUsers(List<User> users) {
        mRecommendUsers = users;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        // An update with any nonzero error code is dropped and no refetch is sent.
        if (event.getErrorCode() != 0) {
            return;
        }
        // The loop stops at the first matching id, so one update sends at most one getUser
        // request, even if the user is listed twice.
        for (User user : mRecommendUsers) {
            if (user.getUserId() == event.getUserId()) {
                CommunityController.getInstance().getUser(FrameworksApplication.getInstance().getEventId(), user.getUserId());
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        if (event.getErrorCode() != 0) {
            return;
        }
        // Unlike the update handler, this loop does not stop at the first match, so every row with
        // that id gets the new state.
        for (User user : mRecommendUsers) {
            if (user.getUserId() == event.getUser().getUserId()) {
                user.setFollowState(event.getUser().getFollowState());
            }
        }
        // Runs after any successful reply, even one for a user not in this list, and redraws every
        // row.
        notifyDataSetChanged();
    }
}
