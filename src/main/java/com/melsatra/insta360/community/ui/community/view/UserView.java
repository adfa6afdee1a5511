/*
 * A profile header shown as a full-width RecyclerView item, with the avatar, name, description,
 * following, follower and liking counts, a badge link, a follow button and a chat icon.
 * setUserHomeInfoBean stores the bean and calls updateUI, which fills the views and switches
 * visibility by four things: whether the user is the signed-in user, mainland mode, the official
 * flag and followState. The click listeners are registered once in initView and read
 * mUserHomeInfoBean when clicked, so they act on the latest bean. For another user in followState
 * 1 or 3 with no IM account id yet, updateUI asks the community dependency for it with this view
 * as callback. getIMUserSuccess then stores the id in mAccId and runs updateUI again, which can
 * show the chat icon.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BadgeActivity;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.FavouritePostActivity;
import com.melsatra.insta360.community.ui.user.FollowListActivity;
import com.melsatra.insta360.community.ui.user.ProfileActivity;
import com.melsatra.insta360.community.ui.user.UserAvatarDialog;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.bumptech.glide.Glide;

public class UserView extends FrameLayout implements ICommunityDependency.IGetIMUserInfoCallBack {

    /**
     * Fragment tag passed when the avatar dialog is shown.
     */
    private static final String AVATAR_DIALOG = "AVATAR_DIALOG";
    
    /**
     * View fields bound in initView. They are package-private and are never null after
     * construction, as long as the layout has these ids.
     */
    TextView mTvFollowerCount;
    TextView mTvUserName;
    TextView mTvDescribe;
    LinearLayout mLayoutFollower;
    LinearLayout mLlCount;
    TextView mTvFollowingCount;
    LinearLayout mLayoutFollowing;
    TextView mTvLikedCount;
    TextView mTvLikingCount;
    TextView mTvLikedCountUnit;
    LinearLayout mLayoutLikingCount;
    ImageView mIvChat;
    TextView mTvBadge;
    ImageView mIvAvatar;
    FollowView mFollowView;

    /**
     * The user currently shown. Null puts the view into its empty state, and every listener except
     * chat then does nothing.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * The context passed to the constructor. The follow button casts it to Activity, so the view
     * must be created with an Activity context.
     */
    private Context mContext;
    /**
     * Set by getIMUserSuccess and cleared when a bean for a different user is set.
     */
    private String mAccId;

    public UserView(Context context) {
        super(context);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called by every constructor. It inflates the layout into this view, sets three label texts,
     * binds the fields and installs the click listeners. None of this depends on a bean, so it
     * runs once, before any data arrives.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_user, this);

        TextView textView = findViewById(R.id.recyclerview_item_community_user_tv3);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));

        textView = findViewById(R.id.recyclerview_item_community_user_tv1);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.following));

        textView = findViewById(R.id.recyclerview_item_community_user_tv2);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.follower));

        // Full width and content height, typed as RecyclerView params so the view can be added
        // directly as a list item.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFollowView = findViewById(R.id.community_user_follow);
        mIvAvatar = findViewById(R.id.community_user_avatar);
        mTvFollowerCount = findViewById(R.id.community_user_follower_count);
        mLayoutLikingCount = findViewById(R.id.community_user_layout_liking_count);
        mLayoutFollower = findViewById(R.id.community_user_layout_follower_count);
        mTvFollowingCount = findViewById(R.id.community_user_following_count);
        mLayoutFollowing = findViewById(R.id.community_user_layout_following_count);
        mTvUserName = findViewById(R.id.community_user_name);
        mTvDescribe = findViewById(R.id.community_user_description);
        mTvLikedCount = findViewById(R.id.community_user_liked_count);
        mLlCount = findViewById(R.id.community_user_layout_count_view);
        mTvLikingCount = findViewById(R.id.community_user_liking_count);
        mTvLikedCountUnit = findViewById(R.id.community_user_liked_unit);
        mIvChat = findViewById(R.id.community_user_chat);
        mTvBadge = findViewById(R.id.community_user_tv_badge);

        // The follow button is put in this mode before any state is applied through setState in
        // updateUI.
        mFollowView.setMode(FollowView.Mode.CustomUser);

        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that come before the first bean, or after null was set, are ignored.
                if (mUserHomeInfoBean != null) {
                    UserAvatarDialog dialog = new UserAvatarDialog();
                    dialog.setAvatarUrl(mUserHomeInfoBean.mAvatarUrl);
                    // This uses the platform fragment manager of the hosting Activity.
                    dialog.show(((Activity) getContext()).getFragmentManager(), AVATAR_DIALOG);
                }
            }
        });

        //  跳转到编辑页面
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the signed-in user's own name opens the editor. The string tells
                // ProfileActivity which field to edit.
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_USER_NAME");
                }
            }
        });
        //  跳转到编辑页面
        mTvDescribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_DESCRIPTION");
                }
            }
        });
        mLayoutFollower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    // Official accounts do not open a follower list. This matches updateUI, which
                    // shows "---" as their follower count.
                    if (!mUserHomeInfoBean.mIsOfficial) {
                        // Umeng analytics
                        ProfilePageUmengAnalytics.ProfilePage_ClickFollowerList();

                        Intent intent = new Intent(mContext, FollowListActivity.class);
                        intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                        // True asks FollowListActivity for followers. The following listener below
                        // passes false.
                        intent.putExtra("follow_or_following", true);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        mLayoutFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    // Umeng analytics
                    ProfilePageUmengAnalytics.ProfilePage_ClickFollowingList();

                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    intent.putExtra("follow_or_following", false);
                    mContext.startActivity(intent);
                }
            }
        });
        mLayoutLikingCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    // Umeng analytics
                    ProfilePageUmengAnalytics.ProfilePage_ClickMyFavoriteList();

                    Intent intent = new Intent(mContext, FavouritePostActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    mContext.startActivity(intent);
                }
            }
        });
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    // States 0 and 2 send a follow request and states 1 and 3 send an unfollow
                    // request. Any other value does nothing. The bean is not changed here, so the
                    // button only changes when a new bean is set.
                    switch (mUserHomeInfoBean.followState) {
                        case 0:
                        case 2:
                            // Umeng analytics
                            ProfilePageUmengAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();

                            // The request goes out only when checkLogin returns true.
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                        case 1:
                        case 3:
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                    }
                }
            }
        });
        mIvChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat icon is made visible only when mAccId is non-empty, so a visible icon
                // passes a fetched account id.
                Community.getInstance().getCommunityDependency().performToChat(getContext(), mAccId, mUserHomeInfoBean.mNickName);
            }
        });
        mTvBadge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    // The constructor's context parameter is the same object stored in mContext.
                    BadgeActivity.launch(context, mUserHomeInfoBean.mUserId, mUserHomeInfoBean.mNickName, mUserHomeInfoBean.mAvatarUrl);
                }
            }
        });
    }

    /**
     * Replaces the shown user and redraws. The IM id survives only when the old and new beans have
     * equal user ids. For example, refreshing user A's bean keeps A's mAccId, so chat shows again
     * without a new request. Switching to user B, setting null, or the first call with no previous
     * bean clears it.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfo) {
        if (userHomeInfo == null || mUserHomeInfoBean == null || !Objects.equals(userHomeInfo.mUserId, mUserHomeInfoBean.mUserId)) {
            mAccId = null;
        }
        mUserHomeInfoBean = userHomeInfo;
        updateUI();
    }

    private void updateUI() {
        // The empty state hides the follow button, the chat icon and the liked-count block, and
        // shows the default avatar. The name and description keep their last text.
        if (mUserHomeInfoBean == null) {
            mFollowView.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mIvChat.setVisibility(GONE);
            mLlCount.setVisibility(GONE);
        } else {
            CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            mTvUserName.setText(mUserHomeInfoBean.mNickName);
            // An empty or null description hides the field and clears its text. Otherwise the text
            // is shown trimmed.
            if (TextUtils.isEmpty(mUserHomeInfoBean.mDescription)) {
                mTvDescribe.setVisibility(View.GONE);
                mTvDescribe.setText("");
            } else {
                mTvDescribe.setVisibility(View.VISIBLE);
                mTvDescribe.setText(mUserHomeInfoBean.mDescription.trim());
            }

            // In mainland mode the liked-count block is blanked and hidden. Elsewhere it shows the
            // formatted liked count and its label.
            if (Community.getInstance().getCommunityDependency().isMainLand()) {
                mTvLikedCount.setText("");
                mTvLikedCountUnit.setText("");
                mLlCount.setVisibility(GONE);
            } else {
                mTvLikedCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikedCount));
                mTvLikedCountUnit.setText(FrameworksStringUtils.getInstance().getString(R.string.like_posts));
                mLlCount.setVisibility(VISIBLE);
            }
            mTvBadge.setText(FrameworksStringUtils.getInstance().getString(R.string.tv_badge));
            mTvFollowingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowingCount));
            // Own profile: the liking count is shown, and the follow button and chat icon are
            // always hidden.
            if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                //  自己主页显示关注数
                mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                mTvLikingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikingCount));
                mLayoutLikingCount.setVisibility(View.VISIBLE);
                mFollowView.setVisibility(View.GONE);
                mIvChat.setVisibility(GONE);
            } else {
                // Another user's profile: the follow button is shown only outside mainland mode,
                // but its state is set either way.
                if (Community.getInstance().getCommunityDependency().isMainLand()) {
                    mFollowView.setVisibility(View.GONE);
                } else {
                    mFollowView.setVisibility(View.VISIBLE);
                }
                //  其他人主页显示关注数
                if (mUserHomeInfoBean.mIsOfficial) {
                    // An official account shows "---" in place of its follower count.
                    mTvFollowerCount.setText("---");
                } else {
                    mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                }
                mLayoutLikingCount.setVisibility(View.GONE);
                mFollowView.setState(mUserHomeInfoBean.followState);
                // With no IM id, chat stays hidden. The id is requested only in followState 1 or
                // 3, so users in other states never cause a lookup.
                if (TextUtils.isEmpty(mAccId)) {
                    mIvChat.setVisibility(GONE);
                    if (mUserHomeInfoBean.followState == 1 || mUserHomeInfoBean.followState == 3) {
                        // 获取云信Id
                        Community.getInstance().getCommunityDependency().getIMUserInfo(mUserHomeInfoBean.mUserId, this);
                    }
                } else {
                    // With an id, chat shows only outside mainland mode and only in followState 1
                    // or 3. The early return just skips the GONE below.
                    if (Community.getInstance().getCommunityDependency().isMainLand()) {
                        mIvChat.setVisibility(View.GONE);
                    } else {
                        if (mUserHomeInfoBean.followState == 1 || mUserHomeInfoBean.followState == 3) {
                            mIvChat.setVisibility(VISIBLE);
                            return;
                        }
                        mIvChat.setVisibility(GONE);
                    }
                }
            }
        }
    }

    @Override
    public void getIMUserSuccess(String accId) {
        // A result that arrives after the view is detached is dropped. mAccId stays empty, so the
        // next updateUI for a matching state asks again.
        if (isAttachedToWindow()) {
            mAccId = accId;
            updateUI();
        }
    }

    @Override
    public void getIMUserFailed(String uid) {
        // ignore
    }
}
