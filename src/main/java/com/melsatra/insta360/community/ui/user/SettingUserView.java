/*
 * Shows the signed-in user's card in a settings screen, with name, avatar, likes, bonus points and
 * a badge entry, plus rows for a points store and a forum. User info and the point total are
 * requested through CommunityController, each under a fresh event id. The results come back as
 * EventBus events that are matched against those ids, cached in fields, and redrawn by updateUI. A
 * login-status listener clears both caches and requests them again, and the Community singleton
 * can trigger refreshData through the registered interface. Everything registered in
 * onAttachedToWindow is unregistered in onDetachedFromWindow.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BadgeActivity;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout implements Community.ISettingUserViewRefreshData {

    private static final Logger sLogger = Logger.getLogger(SettingUserView.class);
    /**
     * Page opened by the bonus points row when a user is logged in; it is passed as is to
     * openWebLink.
     */
    private static final String WEB_LINK_USER_TOTAL_BONUS_POINT = "https://www.vendor.example/account/gold";
    private static final String WEB_LINK_USER_TOTAL_OFFICIAL_FORUM = "https://community.vendor.example/";
    private LinearLayout mLlUser;
    private TextView mTvUserName;
    private ImageView mIvAvatar;
    private TextView mTvLikesCount;
    private TextView mTvBonusPoints;
    private TextView mTvBadge;

    // like & badge
    private LinearLayout mLlLikeBadge;

    // bonus points & official forum
    private LinearLayout mIvBonusPointsLayout;
    private LinearLayout mIvOfficialForumLayout;

    // DO NOT FORGET TO USE mContext INSTEAD OF APP CONTEXT!!!
    private Context mContext;

    // event ids
    private int mGetUserInfoEventId;
    /**
     * Holds the id of the latest bonus points request. Responses carrying any other id are
     * dropped, so a newer request supersedes older pending ones.
     */
    private int mGetUserTotalBonusPointsEventId;

    // data
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * Holds the last total as text. It is null until the first successful response and again after
     * a login change; null is shown as a blank label.
     */
    private String mUserTotalBonusPoints;

    //监听登录用户状态发生改变
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            // Clearing the bean is required because refreshUserInfo skips the request while a bean
            // is cached, so the previous user's info would otherwise stay on screen.
            mUserHomeInfoBean = null;
            mUserTotalBonusPoints = null;
            refreshData();
            // Redraws at once so the logged-out or blank state shows before any response arrives.
            updateUI();
        }
    };

    public SettingUserView(@NonNull Context context, ICommunityApi.Theme theme) {
        super(context);
        // initView inflates the layout for the chosen theme, binds the views, issues the first
        // data requests and draws the initial state.
        initView(context, theme);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // event bus register
        EventBus.getDefault().register(this);
        // interface register
        Community.getInstance().registerSettingUserViewRefreshData(this);
        // Each registration here has a matching unregister in onDetachedFromWindow, so a detached
        // view no longer receives events or callbacks.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        // data
        refreshData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the same three hooks that onAttachedToWindow registered, before calling
        // super.
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        // interface register
        Community.getInstance().unregisterSettingUserViewRefreshData(this);
        // event bus unregister
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView(Context context, ICommunityApi.Theme theme) {
        this.mContext = context;
        // Either layout must contain every id looked up below; a missing id leaves a null field
        // that later calls would dereference.
        if (theme == ICommunityApi.Theme.Go) {
            LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout_go, this);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);
        }

        // TEXT INIT
        ((TextView) findViewById(R.id.tv_user_name))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.login));

        // VIEW INIT
        mLlUser = (LinearLayout) findViewById(R.id.ll_user);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mTvLikesCount = (TextView) findViewById(R.id.tv_user_likes);
        mTvBonusPoints = (TextView) findViewById(R.id.setting_bonus_points_counts);
        mTvBadge = (TextView) findViewById(R.id.community_user_tv_badge);
        mLlLikeBadge = (LinearLayout) findViewById(R.id.community_user_like_badge);
        mIvBonusPointsLayout = (LinearLayout) findViewById(R.id.setting_bonus_points_layout);
        mIvOfficialForumLayout = (LinearLayout) findViewById(R.id.setting_official_forum_layout);
        ((TextView) findViewById(R.id.setting_bonus_points_store)).setText(FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_store));
        ((TextView) findViewById(R.id.setting_official_forum_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.community_setting_official_forum));
        mTvBadge.setText(FrameworksStringUtils.getInstance().getString(R.string.tv_badge));


        // data init
        refreshData();

        // ui
        updateUI();
    }

    /**
     * Redraws everything from the cached fields and the current login state. It also reassigns
     * every click listener, so each row's action always matches whether someone is logged in.
     */
    public void updateUI() {

        // bonus points & official forum display
        mIvOfficialForumLayout.setVisibility(LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE) ? View.VISIBLE : View.GONE);

        // Logged out: like and badge are hidden, the default avatar and login text are shown, and
        // all three rows start the login flow.
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mLlLikeBadge.setVisibility(GONE);
            Glide.with(mContext).load(R.drawable.ic_avatar_default_64).into(mIvAvatar);
            mTvUserName.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
            mTvBonusPoints.setText("");
            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityUmengAnalytics.CommunityPlay_SettingLogin();
                    Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) mContext);
                }
            });
            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) mContext);
                }
            });
            mIvOfficialForumLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Community.getInstance().getCommunityDependency().startUserLogin((FrameworksActivity) mContext);
                }
            });
        } else {
            mLlLikeBadge.setVisibility(VISIBLE);

            // Without a cached bean, the name and likes are blanked and the avatar falls back to
            // the dependency's login avatar URL, so a picture appears before the info response.
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                // When isMainLand is true, the likes count is left blank.
                if (Community.getInstance().getCommunityDependency().isMainLand()) {
                    mTvLikesCount.setText("");
                } else {
                    // The liked count is narrowed to int and formatted by getCommunityCountFormat,
                    // then a space and the like_posts string are appended.
                    mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + FrameworksStringUtils.getInstance().getString(R.string.like_posts));
                }
                CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            } else {
                mTvUserName.setText("");
                mTvLikesCount.setText("");
                CommunityUtils.setAvatar(mContext, Community.getInstance().getCommunityDependency().getLoginUserAvatarUrl(), mIvAvatar, 64);
            }
            if (mUserTotalBonusPoints != null) {
                // The total is followed directly by the unit string, for example "120" plus the
                // unit text.
                mTvBonusPoints.setText(mUserTotalBonusPoints + FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_unit));
            } else {
                mTvBonusPoints.setText("");
            }

            // The bean is read when the badge is clicked, not when the listener is set, so a bean
            // that arrives later is still used.
            mTvBadge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user info may not have been loaded yet
                    if (mUserHomeInfoBean == null) {
                        return;
                    }
                    BadgeActivity.launch(mContext, mUserHomeInfoBean.mUserId,
                            mUserHomeInfoBean.mNickName,
                            mUserHomeInfoBean.mAvatarUrl);
                }
            });

            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the logged-in user's own home page, passing "SettingUserView" as the
                    // last argument.
                    UserHomeActivity.launch(mContext, Community.getInstance().getCommunityDependency().getLoginUserId(), null, "SettingUserView");
                }
            });
            mIvBonusPointsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openWebLink needs a FrameworksActivity; with any other context the click
                    // only logs an error.
                    if (mContext instanceof FrameworksActivity) {
                        Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, FrameworksStringUtils.getInstance().getString(R.string.community_setting_bonus_points_store), WEB_LINK_USER_TOTAL_BONUS_POINT);
                    } else {
                        sLogger.e("bonus points clicked, but no FrameworksActivity reference");
                    }
                }
            });
            mIvOfficialForumLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof FrameworksActivity) {
                        Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, FrameworksStringUtils.getInstance().getString(R.string.community_setting_official_forum), WEB_LINK_USER_TOTAL_OFFICIAL_FORUM);
                    } else {
                        sLogger.e("official forum clicked, but no FrameworksActivity reference");
                    }
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // Requests user info first, then bonus points; each does nothing when no user is logged
        // in.
        refreshUserInfo();
        refreshUserBonusPoints();
    }

    private void refreshUserInfo() {
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            // Requests info only when none is cached. The login listener clears the cache to force
            // a reload, and onCommunityUserUpdateEvent requests again without this check.
            if (mUserHomeInfoBean == null) {
                // A fresh id per request lets the event handler ignore replies to older requests
                // or to requests made by other views.
                mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserInfo(mGetUserInfoEventId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, true);
            }
        }
    }

    private void refreshUserBonusPoints() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            return;
        }
        // Unlike user info, the total is requested on every call while logged in, so each attach
        // refreshes it.
        mGetUserTotalBonusPointsEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getUserTotalBonusPoints(mGetUserTotalBonusPointsEventId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserInfoEvent(CommunityGetUserInfoEvent event) {
        // Events with another id are ignored. A non-zero error code leaves the cached data and the
        // UI unchanged.
        if (event.getEventId() == mGetUserInfoEventId) {
            if (event.getErrorCode() == 0) {
                mUserHomeInfoBean = event.getUserHomeInfoBean();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserTotalBonusPointsEvent(CommunityGetUserTotalBonusPointsEvent event) {
        if (event.getEventId() == mGetUserTotalBonusPointsEventId) {
            if (event.getErrorCode() == 0) {
                // The numeric total is stored as a string by concatenation.
                mUserTotalBonusPoints = event.getTotalBonusPoints() + "";
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            // Any successful update to the current user triggers a refetch. Replacing the id means
            // an earlier pending info reply is then ignored.
            if (CommunityUtils.isMySelf(event.getUserId())) {
                mGetUserInfoEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().getUserInfo(mGetUserInfoEventId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, false);
            }
        }
    }

}
