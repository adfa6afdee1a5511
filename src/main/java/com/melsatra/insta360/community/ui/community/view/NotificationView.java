/*
 * Binds one Notification into an inflated row layout. setNotification fills in the sender's
 * avatar, clickable name and time, then maps the notification's action string to a scene. The
 * scene decides the content text, whether the cover image or the follow button shows, and where a
 * tap on the row background leads. Each click handler captures the notification passed in, so a
 * later call replaces handlers only on the views it sets them on. The follow button sends follow
 * and unfollow requests to the community controller, and row taps record an analytics event before
 * opening the post or user home screen.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NotificationView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(NotificationView.class);

    ImageView mIvCover;
    TextView mTvUserName;
    TextView mTvContent;
    FollowView mFollowView;

    ImageView mIvAvatar;
    TextView mTvTime;

    RelativeLayout mBackground;


    /**
     * Used for launching screens and reading resources in click handlers. The follow handler casts
     * it to Activity, so this view must be created with an Activity context.
     */
    private Context mContext;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Passes a default style attribute of 0 explicitly. All three constructors end in initView, so
     * the child views exist before setNotification is called.
     */
    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout with this view as its parent, so the row's children become children of
     * this RelativeLayout and findViewById below can reach them.
     */
    private void initView(Context context) {
        mContext = context;
        // 渲染View
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_notification, this);
        mIvCover = (ImageView) findViewById(R.id.notification_cover);
        mTvUserName = (TextView) findViewById(R.id.notification_username);
        mTvContent = (TextView) findViewById(R.id.notification_content);
        mFollowView = (FollowView) findViewById(R.id.notification_follow);
        mIvAvatar = (ImageView) findViewById(R.id.notification_avatar);
        mTvTime = (TextView) findViewById(R.id.notification_time);
        mBackground = (RelativeLayout) findViewById(R.id.notification_background);
    }


    /**
     * Expects a notification with a non-null user, because the avatar, name and listeners read it
     * before any scene check. Avatar, username span and name tap all open the same user home
     * screen with the source tag "Notification".
     */
    public void setNotification(final Notification notification) {
        // 头像
        CommunityUtils.setAvatar(mContext, notification.getUser().getAvatarUrl(), mIvAvatar, 32);

        // One clickable span covers the whole username, from 0 to its length. The exclusive flags
        // keep the span from growing if text is later inserted at either end.
        SpannableString spannableString = new SpannableString(notification.getUser().getUsername());
        spannableString.setSpan(new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        }, mContext.getResources().getColor(R.color.community_black_dark)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(spannableString);
        // A plain click listener on the TextView as well, so a tap anywhere on the name opens the
        // user home screen.
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        });

        mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(notification.getCreateTime()));
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
            }
        });

        // Action strings are mapped to a scene number first. An action not listed here leaves
        // scene at -1, so no branch below runs, and the content text, cover and follow visibility,
        // and background listener keep whatever earlier calls set.
        int scene = -1;
        switch (notification.getAction()) {
            case "like_post":
                scene = 0;
                break;
            case "follow_user":
                scene = 1;
                break;
            case "comment_post":
                scene = 2;
                break;
            case "comment_response":
                scene = 3;
                break;
        }
        switch (scene) {
            case 0: // 点赞
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_like));
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // 封面图
                Glide.with(mContext).load(notification.getPostCover())
                        .apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate()).into(mIvCover);
                //背景
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            // Follow notifications show the follow button instead of a cover, seeded with the
            // sender's current follow state. A background tap opens the sender's home page rather
            // than a post.
            case 1: // 关注
                mTvContent.setText(FrameworksStringUtils.getInstance().getString(R.string.community_notification_follow));
                mFollowView.setVisibility(VISIBLE);
                mFollowView.setState(notification.getUser().getFollowState());
                mIvCover.setVisibility(GONE);
                mFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (notification.getUser() == null) {
                            return;
                        }
                        // States 0 and 2 send a follow request, and 1 and 3 send an unfollow. The
                        // request goes out only if the login check passes, while the analytics
                        // event is recorded either way, and any other state does nothing. The
                        // state is read at tap time, not when the row was bound.
                        switch (notification.getUser().getFollowState()) {
                            case 0:
                            case 2:
                                if (CommunityUtils.checkLogin((Activity) mContext)) {
                                    CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                }
                                CommunityUmengAnalytics.Notification_Follow();
                                break;
                            case 1:
                            case 3:
                                if (CommunityUtils.checkLogin((Activity) mContext)) {
                                    CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), notification.getUser().getUserId());
                                }
                                CommunityUmengAnalytics.Notification_Unfollow();
                                break;
                        }
                    }
                });
                //背景
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        UserHomeActivity.launch(mContext, notification.getUser().getUserId(), notification.getUser().getUsername(), "Notification");
                    }
                });
                break;
            // Both comment actions show the comment text itself in place of a fixed string. They
            // also load the post cover and open the post on a background tap, the same way a like
            // does.
            case 2: // 评论
            case 3: // 评论回复
                mTvContent.setText(notification.getCommentContent());
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // 封面图
                Glide.with(mContext).load(notification.getPostCover())
                        .apply(new RequestOptions().placeholder(R.color.spiner_press_color).dontAnimate()).into(mIvCover);
                //背景
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityUmengAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
        }

    }
}
