/*
 * Renders one community post as a list row that the host adapter binds and recycles. Callers pass
 * data in through setPost, setFeed or setMode. Each of these goes to updateUI, whose payload
 * string picks which refresh steps run: the cover image and its size, the text and buttons, or the
 * media badge and spinner. The constructor registers the view on the default EventBus. Download
 * results and delete results then come back on the main thread and set the cache flags that the
 * badge step reads. The host must call unregister when it discards the row. The view also adds an
 * inline player for some videos and reports how much of itself is on screen, for autoplay.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.CommentActivity;
import com.melsatra.insta360.community.ui.community.CommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.community.ui.community.listener.SpannableClickListener;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.community.util.CommunitySystemUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works as a reusable row. Click handlers read mPost when they fire, not when they are installed,
 * so a handler installed once in initView follows whichever post is bound at the time of the tap.
 */
public class PostView extends RelativeLayout {

    /**
     * Fragment tags for the delete, report and un-submit dialogs, passed to show() on the host
     * activity's support fragment manager.
     */
    private static final Logger sLogger = Logger.getLogger(PostView.class);
    private static final String DIALOG_TAG_COMMUNITY_DELETE = "community_delete";
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    private static final String DIALOG_TAG_COMMUNITY_UNSUBMIT = "community_unsubmit";

    /**
     * Payloads understood by updateUI. PAYLOAD_ALL runs every step. PAYLOAD_DATA only rebinds text
     * and buttons. PAYLOAD_RELOAD_RESOURCES restarts the cache download and refreshes the badge.
     * PAYLOAD_MEDIATYPE_AND_LOADING only refreshes the badge and spinner. Any other string matches
     * no case and does nothing.
     */
    public static final String PAYLOAD_ALL = "all";
    public static final String PAYLOAD_DATA = "data";
    public static final String PAYLOAD_MEDIATYPE_AND_LOADING = "mediatype_and_loading";
    public static final String PAYLOAD_RELOAD_RESOURCES = "reload_resources";

    /**
     * Callbacks to the host list. The host is told when the title expands or shrinks, so it can
     * remember the state per row and restore it through setTitleExpanded. It is also told about
     * taps on the media area, and it supplies the row's adapter position.
     */
    public interface IOnPostViewListener {

        void onTitleExpandChanged(boolean expand);

        void onMediaClick(PostView postView);

        /**
         * Read only through getPosition, which returns -1 when no listener is set.
         */
        int getPosition();

    }

    /**
     * Controls which parts of the row are shown. FOLLOW takes the author and timestamp from mFeed,
     * not mPost. All modes except DEFAULT hide the follow button and show the timestamp. Only
     * USER_MINE shows the lock, the visitor count and the owner menu entries, and it hides the
     * device icon. USER_MINE and FAVOURITE hide the accessory row.
     */
    public enum Mode {

        DEFAULT,
        FOLLOW,
        FAVOURITE,
        USER_MINE,
        USER_CUSTOM,

    }

    /**
     * Label of the hosting list. It is passed to every activity launch and every analytics call.
     * It stays null until setAdapterName is called.
     */
    private String mAdapterName;

    /**
     * Event id of the current cache download. onDownloadResultEvent compares against it only for
     * posts whose getUrl is null. stopDownload sets it to -2 after cancelling.
     */
    private int mDownloadCacheEventId;
    /**
     * downloadCache resets this flag and mIsCacheDownloading, and onDownloadResultEvent sets them.
     * updateMediaTypeAndLoading reads both to choose between the _n and _d badge drawables and to
     * show or hide the spinner. isLoadCompleted returns this flag.
     */
    private boolean mIsCacheExist;
    private boolean mIsCacheDownloading;

    /**
     * Set only when a delete is confirmed. Delete results whose event id differs from it are
     * ignored by onCommunityPostDeleteEvent. It defaults to 0 before any delete.
     */
    private int mPostDeleteEventId;

    /**
     * Width of the title view, measured once after its first layout and then kept for this
     * instance. It is 0 until the posted runnable in updateTitle has run. The same width is passed
     * to the comment views.
     */
    private int mExpandableTextViewWidth;

    /**
     * Pixel size of the media frame, set in updateImages from the screen width and the cover
     * shape. play2DVideo uses it as the fallback video size, and the autoplay visibility checks
     * use half of mCoverHeight.
     */
    private int mCoverWidth;
    private int mCoverHeight;

    /**
     * Glide target of the current cover load. setPost clears it so that the request for the
     * previous post is cancelled. It is null when the shape placeholder was set as a background
     * without any load.
     */
    private Target mCoverTarget;

    /**
     * The inflating context. Click handlers cast it to Activity or FrameworksActivity, so the row
     * must be inflated with such an activity, or those taps throw ClassCastException.
     */
    private Context mContext;

    /**
     * Set only by setFeed and read in FOLLOW mode. mPost is always the shown post; for feeds it is
     * the feed's target.
     */
    private Feed mFeed;
    private Post mPost;
    private Mode mMode;
    /**
     * Expanded state of the title, applied on the next updateTitle. Only setTitleExpanded changes
     * it.
     */
    private boolean mIsTitleExpanded;
    private IOnPostViewListener mOnPostViewListener;

    /**
     * Child views found in initView. They are public so the host adapter can reach them. mIvMedia
     * is replaced by a new ImageView on every updateImages, so references to it taken before a
     * rebind go stale.
     */
    public FrameLayout mMedia;
    public ImageView mIvMedia;
    public CircularProgress mCpMediaProgress;
    public CircularProgress mCpMediaProgressCenter;
    public ImageView mIvMediaType;
    public ImageView mIvMediaTypeCenter;
    public TextView mTvAccessory;
    public ImageView mIvAccessory;
    public ImageView mIvFlag;
    public ImageView mIvLock;
    public ImageView mIvAvatar;
    public TextView mTvUsername;
    public TextView mTvLocation;
    public FollowView mFollowView;
    public ImageView mIvMore;
    public TextView mTvTimestamp;
    public TextView mTvVisitor;
    public ImageView mIvDevice;
    public ExpandableTextView mTvTitle;
    public TextView mTvLike;
    public TextView mTvComment;
    public LinearLayout mLlAccessory;
    public LinearLayout mLlBottom;
    public LinearLayout mBtnComment;
    public LinearLayout mBtnLike;
    public View mCommentDivider;
    public ExpandableTextView mTvCommentTwo;
    public ExpandableTextView mTvCommentOne;
    public TextView mTvCommentMore;
    public ImageView mIvBadge;
    public LinearLayout mLlHowToMakeTag;
    public TextView mTvTagTitle;


    /**
     * Each constructor runs initView, so every instance inflates its layout and registers on
     * EventBus.
     */
    public PostView(Context context) {
        super(context);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs once per instance: registers on EventBus, inflates the row into this view, finds the
     * children and installs the handlers that do not depend on the mode. The isRegistered check is
     * needed because EventBus throws when the same subscriber registers twice.
     */
    private void initView(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sLogger.i("register");

        this.setBackgroundColor(Color.WHITE);
        mContext = context;
        mMode = Mode.DEFAULT;
        mIsTitleExpanded = false;

        // Attaches the inflated layout directly to this RelativeLayout, so the findViewById calls
        // below search that layout.
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_post, this);

        ((TextView) findViewById(R.id.community_post_view_tv_comment_more)).setText(FrameworksStringUtils.getInstance().getString(R.string.comment_more));
        ((TextView) findViewById(R.id.community_post_view_tv_tag)).setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));

        mIvAvatar = findViewById(R.id.community_post_view_iv_avatar);
        mFollowView = findViewById(R.id.community_post_view_follow);
        mTvTagTitle = findViewById(R.id.community_post_view_tv_tag);

        mLlBottom = findViewById(R.id.community_post_view_bottom);
        // The field numbers and id numbers are crossed. mTvCommentOne holds the view with id
        // ..._tv_comment_two, and mTvCommentTwo, set further down, holds ..._tv_comment_one.
        // setCommentList goes by the field names.
        mTvCommentOne = findViewById(R.id.community_post_view_tv_comment_two);
        mLlHowToMakeTag = findViewById(R.id.community_post_view_ll_how_to_make_tag);

        mIvDevice = findViewById(R.id.community_post_view_iv_device);
        mIvMore = findViewById(R.id.community_post_view_iv_more);
        mTvTimestamp = findViewById(R.id.community_post_view_tv_timestamp);
        mTvLike = findViewById(R.id.community_post_view_tv_like);
        mCommentDivider = findViewById(R.id.community_post_view_divider);
        mIvBadge = findViewById(R.id.community_post_view_iv_badge);
        mTvCommentMore = findViewById(R.id.community_post_view_tv_comment_more);
        mTvVisitor = findViewById(R.id.community_post_view_tv_visitor);
        mTvUsername = findViewById(R.id.community_post_view_tv_username);
        mTvComment = findViewById(R.id.community_post_view_tv_comment);
        mCpMediaProgress = findViewById(R.id.community_post_view_cp_media_progress);
        mCpMediaProgressCenter = findViewById(R.id.community_post_view_cp_media_progress_center);
        mTvCommentTwo = findViewById(R.id.community_post_view_tv_comment_one);
        mTvTitle = findViewById(R.id.community_post_view_tv_title);
        mIvMediaType = findViewById(R.id.community_post_view_iv_media_type);
        mIvMediaTypeCenter = findViewById(R.id.community_post_view_iv_media_type_center);
        mIvMedia = findViewById(R.id.community_post_view_iv_media);
        mMedia = findViewById(R.id.community_post_view_media);
        mBtnLike = findViewById(R.id.community_post_view_btn_like);
        mIvLock = findViewById(R.id.community_post_view_iv_lock);
        mTvLocation = findViewById(R.id.community_post_view_tv_location);
        mBtnComment = findViewById(R.id.community_post_view_btn_comment);
        mIvFlag = findViewById(R.id.community_post_view_iv_flag);
        mLlAccessory = findViewById(R.id.community_post_view_ll_accessory);
        mTvAccessory = findViewById(R.id.community_post_view_tv_accessory);
        mIvAccessory = findViewById(R.id.community_post_view_iv_accessory);

        // Opens the author's page from mPost. updateAvatar replaces this listener whenever an
        // avatar is shown. When no avatar is shown the avatar is GONE, so this listener takes no
        // taps.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                }
            }
        });

        // Only sends a request. The button's look changes only when the host rebinds the row with
        // a new follow state. States other than 0 to 3 match no case and do nothing.
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    // follow states 1 and 3 are already followed, 0 and 2 are not
                    switch (mPost.getUser().getFollowState()) {
                        case 1:
                        case 3:
                            unFollow();
                            break;
                        case 0:
                        case 2:
                            follow();
                            break;
                    }
                }
            }
        });

        // Forwards the new state to the host. The host is expected to store it and call
        // setTitleExpanded on the next bind, because mIsTitleExpanded itself is not changed here.
        mTvTitle.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(true);
                }
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(false);
                }
            }
        });

        // The choice is made from the model's isLiking. like and unLike change the model and the
        // labels at once, before the server answers.
        mBtnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.isLiking()) {
                    unLike();
                } else {
                    like();
                }
            }
        });

        // The only launch that passes true as its last argument; the other CommentActivity
        // launches pass false. Analytics and statistics are recorded whether or not the launch
        // succeeded. The "more comments" handler below records only on success.
        mBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, true);
                CommunityUmengAnalytics.Community_ClickCommentButton(mAdapterName, getUserId());
                CommunityStatisticsUtil.comment(mPost.getId());
            }
        });

        mTvCommentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean openSuccess = CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                if(openSuccess) {
                    CommunityUmengAnalytics.Community_ClickViewMoreCommentButton(mAdapterName, getUserId());
                }
            }
        });

        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // The tag row is visible only for a non-null campaign tag, which updateGeneral checks. A
        // handle type of "share_tag" records a tag entry with source "post_campaign_button" and
        // opens TagActivity. Any other handle type, including null, opens the tag link through
        // openWebLink with the extra parameters added by appendParamsForTagUrl.
        mLlHowToMakeTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPost.getCampaignTag().getHandle_type() != null && mPost.getCampaignTag().getHandle_type().equals("share_tag")) {
                    CommunityController.getInstance().tagEntry(
                            FrameworksApplication.getInstance().getEventId(),
                            mPost.getCampaignTag().getTagValue(),
                            "post_campaign_button",
                            mPost.getId());

                    TagActivity.launch(mContext, mPost.getCampaignTag().getTagValue(), mPost.getCampaignTag().getTitle());
                } else {
                    Community.getInstance()
                            .getCommunityDependency()
                            .openWebLink((FrameworksActivity) mContext, mPost.getCampaignTag().getTitle(), CommunityUtils.appendParamsForTagUrl(mPost.getCampaignTag().getLink()));

                }
                CommunityUmengAnalytics.Community_ClickHowtomake(mPost.getCampaignTag().getTitle(), mPost.getCampaignTag().getTagValue());
            }
        });

        // The media frame and both badge icons forward to the same callback, so a tap on a badge
        // counts as a tap on the media.
        mMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaTypeCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });

    }

    /**
     * Cancels the download for the current id and then sets the id to -2. After that, results that
     * still carry the old id no longer match in onDownloadResultEvent.
     */
    public void stopDownload() {
        DownloadManager.getInstance().stopDownload(mDownloadCacheEventId);
        mDownloadCacheEventId = -2;
    }

    /**
     * The host must call this when it discards the row. Nothing in this class unregisters by
     * itself, not even onDetachedFromWindow, and a registered view keeps receiving every download
     * event.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * First checks that there is data to show: mFeed in FOLLOW mode, mPost in the other modes.
     * Without it the call returns, so setMode before any setPost is harmless. The payload must be
     * non-null, because a switch on a null String throws NullPointerException.
     */
    public void updateUI(String payload) {
        switch (mMode) {
            case FOLLOW:
                if (mFeed == null) return;
                break;
            default:
                if (mPost == null) return;
                break;
        }
        // In PAYLOAD_ALL, downloadCache runs first, so updateMediaTypeAndLoading then sees the
        // reset state: downloading, not cached.
        switch (payload) {
            case PAYLOAD_ALL:
                downloadCache();
                updateImages();
                updateDatas();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_DATA:
                updateDatas();
                break;
            case PAYLOAD_RELOAD_RESOURCES:
                downloadCache();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_MEDIATYPE_AND_LOADING:
                updateMediaTypeAndLoading();
                break;
        }
    }

    /**
     * Resets the flags to "downloading, not cached" and takes a fresh event id. Types 1 and 2
     * queue a download of getUrl into the community resources path. Types 3 to 5 have nothing to
     * fetch and report success at once. Any other type starts nothing, sends no event, and leaves
     * mIsCacheDownloading true.
     */
    private void downloadCache() {
        mIsCacheDownloading = true;
        mIsCacheExist = false;
        mDownloadCacheEventId = FrameworksApplication.getInstance().getEventId();
        switch (mPost.getType()) {
            case 1:
            case 2:
                String url = getUrl();
                sLogger.d("download url is " + url);
                sLogger.d("ldh downloadCache:" + getPost().getId());
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(url);
                downloadParams.mFilePath = CommunityPathUtils.getCommunityResourcesDownloadPath(url);
                // The download runs only on Wi-Fi, so on other networks the spinner keeps showing
                // until a result event arrives.
                downloadParams.mOnlyDownloadWithWifi = true;
                DownloadManager.getInstance().startDownload(mDownloadCacheEventId, downloadParams);
                break;
            case 3:
            case 4:
            case 5:
                // nothing to cache, report completion right away
                DownloadResultEvent event = new DownloadResultEvent(mDownloadCacheEventId);
                event.setDownloadParams(DownloadParams.getNullDownloadParams());
                event.setErrorCode(0);
                // The event goes to every registered row. This row matches it in the null-URL
                // branch of onDownloadResultEvent by event id and marks itself cached. If the post
                // is made on the main thread, EventBus calls MAIN subscribers right away, before
                // updateImages runs.
                EventBus.getDefault().post(event);
                break;
        }
    }

    /**
     * Type 1 uses the origin URL, type 2 the video preview URL, and all other types null. A null
     * URL makes onDownloadResultEvent match by event id. A non-null URL makes it match by URI
     * string.
     */
    private String getUrl() {
        String url;
        switch (mPost.getType()) {
            case 1:
                url = mPost.getOriginUrl();
                break;
            case 2:
                url = mPost.getVideoPreviewUrl();
                break;
            default:
                url = null;
                break;
        }
        return url;
    }

    /**
     * Sets the media frame to the full screen width and to a height derived from the cover shape.
     * It then puts a new ImageView at index 0 and loads the cover with a placeholder for that
     * shape. For a screen 1080 wide: SHAPE_16_9 gives 1080*9/16 = 607, SHAPE_47_20 gives 21600/47
     * = 459, and SHAPE_3_4 gives 1440.
     */
    private void updateImages() {
        @DrawableRes int id;

        // 修改mMedia大小

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMedia.getLayoutParams();
        // The layout params are cast to LinearLayout.LayoutParams, which requires the parent of
        // mMedia in the inflated layout to be a LinearLayout.
        mCoverWidth = CommunityUtils.getScreenSize()[0];
        // A missing shape is written back into the Post as SHAPE_1_1. Every later bind of the same
        // object then sees that value.
        if (mPost.getCover_shape() == null) {
            mPost.setCover_shape("SHAPE_1_1");
        }

        switch (mPost.getCover_shape()) {
            case "SHAPE_1_1":
                id = R.drawable.daily_recommend_shape_1_1;
                // Each height multiplies before it divides, so integer division loses only the
                // final fraction. For example, SHAPE_4_3 at width 1080 gives 3240/4 = 810, not
                // 1080*(3/4) = 0.
                mCoverHeight = mCoverWidth * 1;
                break;
            case "SHAPE_3_1":
                id = R.drawable.daily_recommend_shape_3_1;
                mCoverHeight = mCoverWidth / 3;
                break;
            case "SHAPE_4_3":
                id = R.drawable.daily_recommend_shape_4_3;
                mCoverHeight = mCoverWidth * 3 / 4;
                break;
            case "SHAPE_16_9":
                id = R.drawable.daily_recommend_shape_16_9;
                mCoverHeight = mCoverWidth * 9 / 16;
                break;
            case "SHAPE_9_16":
                id = R.drawable.daily_recommend_shape_3_4;
                mCoverHeight = mCoverWidth * 16 / 9;
                break;
            case "SHAPE_47_20":
                id = R.drawable.daily_recommend_shape_47_20;
                mCoverHeight = mCoverWidth * 20 / 47;
                break;
            case "SHAPE_2_3":
                id = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 3 / 2;
                break;
            case "SHAPE_3_2":
                id = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 2 / 3;
                break;
            case "SHAPE_3_4":
                id = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 4 / 3;
                break;
            default:
                sLogger.e("post cover shape is invalid!!!");
                id = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1;
                break;
        }

        // Fixes the frame to the computed size. Children that match the parent's height, such as
        // the new cover image, then take mCoverHeight.
        lp.width = mCoverWidth;
        lp.height = mCoverHeight;
        mMedia.setLayoutParams(lp);

        // A new view carries no image and no background from the previous bind. This matters
        // because the empty-cover path sets a background, not an image, and clearing mCoverTarget
        // does not remove that background.
        mMedia.removeView(mIvMedia);

        ImageView image = new ImageView(mContext);
        // Index 0 draws the cover beneath the badges and spinners from the layout, since a
        // FrameLayout draws its children in index order.
        image.setLayoutParams(new ViewGroup.LayoutParams(CommunityUtils.getScreenSize()[0], ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMedia.addView(image, 0);
        mIvMedia = image;
        // 使用占位图填充
        if (!TextUtils.isEmpty(mPost.getCover())) {
            // The shape drawable serves as both placeholder and error image, so a failed load
            // still shows a frame of the right proportions.
            mCoverTarget = Glide.with(mContext)
                    .load(mPost.getCover())
                    .apply(new RequestOptions()
                            .placeholder(id)
                            .error(id)
                    )
                    .into(image); //显示图片
        } else {
            // 加载本地的占位图
            mCoverTarget = null;
            image.setBackgroundResource(id);
        }

        // Loads the location flag image when there is one. Otherwise the flag shows
        // community_ic_add.
        if (!TextUtils.isEmpty(mPost.getLocation_flag())) {
            Glide.with(mContext).load(mPost.getLocation_flag()).apply(new RequestOptions().placeholder(R.color.white).error(R.color.white).dontAnimate()).into(mIvFlag);
        } else {
            mIvFlag.setImageResource(R.drawable.community_ic_add);
        }
    }

    /**
     * Each step reads mPost, and in FOLLOW mode also mFeed. updateUI only checks mFeed in FOLLOW
     * mode, so these steps rely on setFeed having set mPost from the feed's target.
     */
    private void updateDatas() {
        updateGeneral();
        updateAvatar();
        updateUserName();
        updateFollow();
        updateTimestamp();
        updateLock();
        updateDevice();
        updateVisit();
        updateTitle();
    }


    /**
     * Sets the general parts: like and comment buttons, counts, bottom area, location, badge,
     * comments, campaign tag row and accessory row. When isMainLand() is true, the like and
     * comment buttons are hidden, but their counts are still set.
     */
    private void updateGeneral() {
        if (Community.getInstance()
                .getCommunityDependency()
                .isMainLand()){
            mBtnComment.setVisibility(GONE);
            mBtnLike.setVisibility(GONE);
        }
        else {
            mBtnComment.setVisibility(VISIBLE);
            mBtnLike.setVisibility(VISIBLE);
        }

        mTvComment.setText(CommunityUtils.getCommunityCommentsCountFormat(mPost.getCommentCount()));

        // Hides the bottom area only for a post that uses the default title and has a non-null,
        // empty comment list. A null list keeps it visible.
        if (mPost.isUsingDefaultTitle() && mPost.getComments() != null && mPost.getComments().size() == 0) {
            mLlBottom.setVisibility(GONE);
        } else {
            mLlBottom.setVisibility(VISIBLE);
        }

        // The location text follows the current language. Simplified Chinese uses getLocation;
        // every other language uses getLocationEn. Only getLocation is checked for emptiness, and
        // an empty one blanks the field in every language.
        if (TextUtils.isEmpty(mPost.getLocation())) {
            mTvLocation.setText("");
        } else {
            if (LanguageManager.getInstance()
                    .getCurrentLanguage()
                    .equals(Language.SIMPLIFIED_CHINESE)) {
                mTvLocation.setText(mPost.getLocation());
            } else {
                mTvLocation.setText(mPost.getLocationEn());
            }
        }

        // A liked post with a count of 0 is raised to 1 in the model, so the label does not show 0
        // next to a liked button. A later unLike then brings it back to 0.
        if (mPost.isLiking() && mPost.getLikeCount() == 0) {
            mPost.setLikeCount(1);
        }
        mTvLike.setText(CommunityUtils.getCommunityLikesCountFormat(mPost.getLikeCount()));

        if (mPost.isHasBadge()) {
            mIvBadge.setVisibility(View.VISIBLE);
        } else {
            mIvBadge.setVisibility(View.GONE);
        }

        // 评论
        setCommentList();

        // 点赞
        if (mPost.isLiking()) {
            mBtnLike.setBackgroundResource(R.drawable.btn_community_yellow);
        } else {
            mBtnLike.setBackgroundResource(R.drawable.btn_communtiy_background);
        }

        // The row shows for any non-null tag. Its label is the default string when the tag's
        // getText is empty, and the tag's getTitle otherwise.
        if (mPost.getCampaignTag() != null) {
            mLlHowToMakeTag.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(mPost.getCampaignTag().getText())) {
                mTvTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));
            } else {
                mTvTagTitle.setText(mPost.getCampaignTag().getTitle());
            }
        } else {
            mLlHowToMakeTag.setVisibility(GONE);
        }

        // The accessory row is shown only when the post has an accessory and the mode is neither
        // USER_MINE nor FAVOURITE.
        if (mPost.getAccessory() != null && mMode != Mode.USER_MINE && mMode != Mode.FAVOURITE) {
            mLlAccessory.setVisibility(VISIBLE);
            mTvAccessory.setText(mPost.getAccessory().getName());
            Glide.with(mContext).load(mPost.getAccessory().getIcon()).apply(new RequestOptions().placeholder(R.color.white)).into(mIvAccessory);

            // The listener is installed again on every bind. It reads mPost when tapped and opens
            // the accessory's data link titled with its name.
            mLlAccessory.setOnClickListener(v -> {
                Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, mPost.getAccessory().getName(), mPost.getAccessory().getData());
            });
        } else {
            mLlAccessory.setVisibility(GONE);
        }
    }

    /**
     * In FOLLOW mode the avatar belongs to the first feed subject, cast to User, not to the post
     * author. The avatar is hidden when there is no user or the avatar URL is empty.
     */
    private void updateAvatar() {
        User user = null;
        switch (mMode) {
            case FOLLOW:
                if (mFeed.getSubjects() != null && mFeed.getSubjects().size() > 0) {
                    user = (User) mFeed.getSubjects().get(0);
                }
                break;
            default:
                user = mPost.getUser();
                break;
        }
        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            mIvAvatar.setVisibility(View.VISIBLE);
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), mIvAvatar, 24);
            // Captures the user from this bind, so taps open the shown person's page even in
            // FOLLOW mode, where that person is not mPost's author.
            final User finalUser = user;
            mIvAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, finalUser.getUserId(), finalUser.getUsername(), mAdapterName);
                }
            });
        } else {
            mIvAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * In FOLLOW mode the name line becomes a sentence built by getFeedSpannable. Its clickable
     * names are handled by the SpannableClickListener touch listener, and the plain click listener
     * is removed. Other modes show the author's name, or a fallback string when there is no
     * author.
     */
    private void updateUserName() {
        switch (mMode) {
            case FOLLOW:
                SpannableString spannable = getFeedSpannable(mFeed);
                mTvUsername.setOnClickListener(null);
                mTvUsername.setText(spannable);
                mTvUsername.setTextColor(getResources().getColor(R.color.replay_text_gray));
                mTvUsername.setOnTouchListener(new SpannableClickListener(spannable));
                break;
            default:
                mTvUsername.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPost.getUser() != null) {
                            UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                        }
                    }
                });
                if (mPost.getUser() == null) {
                    mTvUsername.setText(FrameworksStringUtils.getInstance().getString(R.string.unknown_people));
                } else {
                    mTvUsername.setText(mPost.getUser().getUsername());
                }
                mTvUsername.setTextColor(getResources().getColor(R.color.community_black_dark));
                // Clears a touch listener left from an earlier FOLLOW bind of this recycled row,
                // so old spans cannot catch taps on the plain name.
                mTvUsername.setOnTouchListener(null);
                break;
        }
    }

    /**
     * The follow button is hidden when isMainLand() is true and in every mode except DEFAULT. In
     * DEFAULT it shows the author's follow state, unless the author is missing or is the current
     * user.
     */
    private void updateFollow() {
        if (Community.getInstance()
                .getCommunityDependency()
                .isMainLand()){
            mFollowView.setVisibility(GONE);
        }
        else{
            switch (mMode) {
                case FOLLOW:
                case FAVOURITE:
                case USER_MINE:
                case USER_CUSTOM:
                    mFollowView.setVisibility(GONE);
                    break;
                default:
                    if (mPost.getUser() != null && !CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                        mFollowView.setVisibility(View.VISIBLE);
                        mFollowView.setState(mPost.getUser().getFollowState());
                    } else {
                        mFollowView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Modes other than DEFAULT show a timestamp. FOLLOW shows the feed's creation time, and the
     * rest show the post's timestamp. DEFAULT hides it and clears the text.
     */
    private void updateTimestamp() {
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mTvTimestamp.setVisibility(View.VISIBLE);
                if (mMode == Mode.FOLLOW) {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mFeed.getCreateTime()));
                } else {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mPost.getTimestamp()));
                }

                break;
            default:
                mTvTimestamp.setVisibility(View.GONE);
                mTvTimestamp.setText("");
                break;
        }
    }

    /**
     * The lock icon appears only in USER_MINE, and only for posts that are not public.
     */
    private void updateLock() {
        switch (mMode) {
            case USER_MINE:
                if (mPost.isPublic()) {
                    mIvLock.setVisibility(View.GONE);
                } else {
                    mIvLock.setVisibility(View.VISIBLE);
                    mIvLock.setImageResource(R.drawable.ic_public_lock);
                }
                break;
            default:
                mIvLock.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * In modes other than USER_MINE, a share-source icon URL is loaded when present. Otherwise a
     * bundled drawable is looked up from the share source, and the icon is hidden when that lookup
     * returns 0.
     */
    private void updateDevice() {
        switch (mMode) {
            case USER_MINE:
                mIvDevice.setVisibility(View.GONE);
                break;
            default:
                if (!TextUtils.isEmpty(mPost.getShareSourceIcon())) {
                    mIvDevice.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mPost.getShareSourceIcon()).apply(new RequestOptions().placeholder(R.color.white).error(R.color.white).dontAnimate()).into(mIvDevice);
                } else {
                    int dRes = CommunityUtils.getDeviceMipmap(mPost.getShareSource());
                    if (dRes == 0) {
                        mIvDevice.setVisibility(View.GONE);
                    } else {
                        mIvDevice.setVisibility(View.VISIBLE);
                        mIvDevice.setImageResource(dRes);
                    }
                }
                break;
        }
    }

    /**
     * Only USER_MINE fills in the visitor count. Other modes set empty text and leave the view's
     * visibility as it is.
     */
    private void updateVisit() {
        switch (mMode) {
            case USER_MINE:
                mTvVisitor.setText(FrameworksStringUtils.getInstance().getString(R.string.view_accounts, CommunityUtils.getCommunityCountFormat(mPost.getVisit_count())));
                break;
            default:
                mTvVisitor.setText("");
                break;
        }
    }

    /**
     * Hides the title for posts that use the default title. Otherwise it builds the hashtag spans
     * from the title for the current language and passes the expanded state to the view as 1 or 0.
     */
    private void updateTitle() {
        if (mPost.isUsingDefaultTitle()) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            SpannableString spannable;
            if (LanguageManager.getInstance()
                    .getCurrentLanguage()
                    .equals(Language.SIMPLIFIED_CHINESE)) {
                spannable = getTitleSpan(mPost.getTitle());
            } else {
                spannable = getTitleSpan(mPost.getTitle_en());
            }
            // The runnable runs after layout. So on the first bind of an instance, 0 is passed as
            // the width below, and later binds use the measured width.
            if (mExpandableTextViewWidth == 0) {
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableTextViewWidth = mTvTitle.getWidth();
                    }
                });
            }
            mTvTitle.updateForRecyclerView(spannable, mExpandableTextViewWidth, mIsTitleExpanded ? 1 : 0);
        }
    }

    /**
     * Types 1 and 5 use the corner badge, and types 2 and 4 the centre badge. Only types 1 and 2
     * show a spinner while downloading, in the corner for type 1 and in the centre for type 2, and
     * only they switch between the _n and _d drawables by cache state. Type 3 hides everything.
     * Any other type changes nothing.
     */
    private void updateMediaTypeAndLoading() {
        switch (mPost.getType()) {
            case 1:
                mIvMediaType.setImageResource(mIsCacheExist ? R.drawable.community_ic_360photo_n : R.drawable.community_ic_360photo_d);
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 2:
                mIvMediaTypeCenter.setImageResource(mIsCacheExist ? R.drawable.community_ic_panovideo_n : R.drawable.community_ic_panovideo_d);
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                break;
            case 4:
                mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_videoplay_n);
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 3:
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows at most two comments. When isMainLand() is true, all comment views are hidden.
     * Otherwise the choice follows the list size and the total count.
     */
    private void setCommentList() {
        if (Community.getInstance()
                .getCommunityDependency()
                .isMainLand()){
            mCommentDivider.setVisibility(View.GONE);
            mTvCommentTwo.setVisibility(View.GONE);
            mTvCommentOne.setVisibility(View.GONE);
            mTvCommentMore.setVisibility(GONE);
        }
        else{
            List<Comment> comments = mPost.getComments();
            // The total from the server can be larger than the list that was sent, and only the
            // total decides whether the "more" link appears.
            int commentCount = mPost.getCommentCount();
            // A null comment list counts as empty.
            int size = comments == null ? 0 : comments.size();

            // 评论数量等于大于3
            if (commentCount >= 3 && size == 2) {
                // Case: total 3 or more and two comments sent. Both comments, the divider and the
                // "more" link are shown. For example, a total of 10 with two comments sent reaches
                // this case.
                mCommentDivider.setVisibility(View.VISIBLE);
                mTvCommentTwo.setVisibility(View.VISIBLE);
                mTvCommentOne.setVisibility(View.VISIBLE);
                mTvCommentMore.setVisibility(View.VISIBLE);
                updateCommentUI(mTvCommentTwo, comments.get(1));
                updateCommentUI(mTvCommentOne, comments.get(0));
                return;
            }

            // From here on the "more" link stays hidden. For example, a total of 5 with only one
            // comment sent shows that one comment and no link.
            mCommentDivider.setVisibility(View.VISIBLE);
            mTvCommentMore.setVisibility(View.GONE);

            // 评论数量为2
            if (size == 2) {
                // Two comments sent with a total below 3. Both are shown, the later one in
                // mTvCommentTwo and the first one in mTvCommentOne.
                mTvCommentTwo.setVisibility(View.VISIBLE);
                mTvCommentOne.setVisibility(View.VISIBLE);
                updateCommentUI(mTvCommentTwo, comments.get(1));
                updateCommentUI(mTvCommentOne, comments.get(0));
                return;
            } else {
                mTvCommentTwo.setVisibility(View.GONE);
            }

            // 评论数量为1
            if (size == 1) {
                // One comment sent, shown in mTvCommentOne. mTvCommentTwo was already hidden
                // above.
                mTvCommentOne.setVisibility(View.VISIBLE);
                updateCommentUI(mTvCommentOne, comments.get(0));
                return;
            }

            // 评论数量为0
            mCommentDivider.setVisibility(View.GONE);
            // Reached for an empty list, and also for any list of more than two entries, since
            // only sizes 1 and 2 are handled. The divider and both comment views end hidden.
            mTvCommentOne.setVisibility(View.GONE);
        }
    }

    /**
     * A null comment hides only its own view. Otherwise the view gets the comment's spans, a
     * tap-at-end handler that opens CommentActivity, and the same cached width as the title.
     */
    private void updateCommentUI(ExpandableTextView commentTextView, Comment comment) {
        if (comment != null) {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setOnClickEndListener(new ExpandableTextView.IOnClickEndListener() {
                @Override
                public void onClickEnd(int level) {
                    CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                }
            });
            commentTextView.updateForRecyclerView(getCommentSpan(comment), mExpandableTextViewWidth, 0);
        } else {
            commentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "user content", or "user reply toUser content" when the comment is a reply. Each name
     * opens that user's page, and the content opens CommentActivity. The comment's user and
     * content must be non-null, since their lengths are read directly.
     */
    private SpannableString getCommentSpan(Comment comment) {
        // 评论content
        View.OnClickListener contentClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean openSuccess = CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                if(openSuccess){
                    CommunityUmengAnalytics.Community_ClickCommetText(mAdapterName,getUserId());
                }
            }
        };
        // 评论user
        View.OnClickListener commentUserClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), mAdapterName);
            }
        };
        // 被评论user
        View.OnClickListener repliedUserClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(), comment.getToUser().getUsername(), mAdapterName);
                }
            }
        };
        // Each part is joined by one space. The span offsets below count those spaces one at a
        // time.
        SpannableString spannable;
        if (comment.getToUser() == null) {
            spannable = new SpannableString(comment.getUser().getUsername() + " " + comment.getContent());
        } else {
            spannable = new SpannableString(comment.getUser().getUsername() + " " + FrameworksStringUtils.getInstance().getString(R.string.reply) + " " + comment.getToUser().getUsername() + " " + comment.getContent());
        }
        // The offsets assume this second lookup returns the same string as the one placed into the
        // text.
        String replyString = FrameworksStringUtils.getInstance().getString(R.string.reply);
        // Trace with user "amy", the reply word "reply", toUser "bob" and content "hi" in "amy
        // reply bob hi". The first name spans 0..3. Then index becomes 4, then 10 and then 13, so
        // "bob" spans 10..13. The content starts at 14 and spans 14..16.
        int index = comment.getUser().getUsername().length();
        spannable.setSpan(new TextClickableSpan(commentUserClick, mContext.getResources().getColor(R.color.username_text_dark)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span set on the reply word covers it but has no click handler.
        if (comment.getToUser() != null) {
            index++;
            spannable.setSpan(null, index, index + replyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += replyString.length() + 1;
            index += comment.getToUser().getUsername().length();
            spannable.setSpan(new TextClickableSpan(repliedUserClick, mContext.getResources().getColor(R.color.username_text_dark)), index - comment.getToUser().getUsername().length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Skips the space before the content. It runs in both layouts.
        index++;
        int start = index;
        spannable.setSpan(new TextClickableSpan(contentClick, mContext.getResources().getColor(R.color.replay_text_gray)), start, start + comment.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Makes each #tag in the title a clickable span that records a tag entry with source
     * "post_title" and opens TagActivity. A null or empty title gives an empty spannable.
     */
    private SpannableString getTitleSpan(final String title) {
        if (TextUtils.isEmpty(title)) {
            return new SpannableString("");
        }
        // The pattern needs a terminator character after each tag. Appending a comma to the copy
        // that is searched lets a tag at the very end match, while the spans go on the original
        // title. For example, "Trip #beach" is searched as "Trip #beach," and matches 5..12.
        String titles = title + ",";
        SpannableString spString = new SpannableString(title);
        // '#', then the shortest run of characters that are not '#', '|' or whitespace, ending at
        // the first whitespace or listed punctuation character. Since the run is lazy, "#a-b c"
        // stops at '-' and gives the tag "a".
        Pattern pattern = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
        Matcher matcher = pattern.matcher(titles);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // The span ends one before the match end, so it leaves out the terminator and never
            // reaches the appended comma. Each tag gets its own listener, which captures that
            // tag's start and end.
            spString.setSpan(new TextClickableSpan(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag goes without its leading '#'. For example, "Trip #beach day" matches
                    // at 5..12, so the span is "#beach" at 5..11 and the tag is "beach".
                    String tag = title.substring(start + 1, end - 1);
                    CommunityController.getInstance().tagEntry(
                            FrameworksApplication.getInstance().getEventId(),
                            tag,
                            "post_title",
                            mPost.getId());
                    TagActivity.launch(mContext, tag, null);
                }
            }, mContext.getResources().getColor(R.color.follow)), start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spString;
    }

    /**
     * Returns the id of the post's author when available. Otherwise it returns the author of the
     * feed's target when that target is a Post with a user, and -1 if neither exists. The result
     * is passed to analytics and to CommentActivity.
     */
    public int getUserId() {
        if (mPost != null && mPost.getUser() != null) {
            return mPost.getUser().getUserId();
        } else if (mFeed != null && mFeed.getTarget() != null && mFeed.getTarget() instanceof Post && ((Post) mFeed.getTarget()).getUser() != null) {
            return ((Post) mFeed.getTarget()).getUser().getUserId();
        } else {
            return -1;
        }
    }


    /**
     * The feed must be non-null, and its target must be a Post, because it is cast. This sets both
     * fields, and setPost then runs the full update.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        setPost((Post) mFeed.getTarget());
    }

    /**
     * Binding order: cancel the old download, cancel the old cover request, then set the new post
     * and run every refresh step.
     */
    public void setPost(Post post) {
        stopDownload();
        // Clearing also applies when the same post is set again. Its cover request is cancelled
        // and then reloaded by updateImages.
        if (mCoverTarget != null) {
            Glide.with(mContext).clear(mCoverTarget);
        }
        mPost = post;
        updateUI(PAYLOAD_ALL);
    }

    public void setAdapterName(String name) {
        mAdapterName = name;
    }

    /**
     * Rebinds only the data views. The cover size and the media badge do not depend on the mode.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Calls updateTitle directly, without the null check in updateUI, so a post must already be
     * set.
     */
    public void setTitleExpanded(boolean isExpanded) {
        mIsTitleExpanded = isExpanded;
        updateTitle();
    }

    public void notifyDataChanged() {
        updateUI(PAYLOAD_DATA);
    }

    public void notifyReloadResources() {
        sLogger.d("notifyReloadResources() in " + mAdapterName);
        updateUI(PAYLOAD_RELOAD_RESOURCES);
    }

    public Post getPost() {
        return mPost;
    }

    /**
     * Returns the position reported by the host, or -1 when no listener is set.
     */
    public int getPosition() {
        if (mOnPostViewListener != null) {
            return mOnPostViewListener.getPosition();
        }
        return -1;
    }

    /**
     * True once a download result with code 0 or -13002 has arrived, or at once for post types
     * that need no download.
     */
    public boolean isLoadCompleted() {
        return mIsCacheExist;
    }

    /**
     * For the user's own posts the menu offers share. In USER_MINE it also offers submit or
     * un-submit, depending on isPublic, and delete. Other users' posts get share and report. The
     * menu opens above the anchor when there is room, otherwise below it.
     */
    private void showPopupMenu(View anchor) {
        List<MenuItem> menuItems = new ArrayList<>();
        PopupMenuWindow setSplicingModePopupWindow = new PopupMenuWindow(mContext);
        // A post without an author gets the other-user menu, share and report.
        if (mPost.getUser() != null && CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            if (mMode == Mode.USER_MINE) {
                if (!mPost.isPublic()) {
                    menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_submit), R.drawable.ic_unlock_n));
                } else {
                    menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_un_submit), R.drawable.ic_lock_n));
                }
                menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.delete), R.drawable.ic_delete_n));
            }
            setSplicingModePopupWindow.setItems(menuItems);
        } else {
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            menuItems.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.report), R.drawable.ic_report_n));
            setSplicingModePopupWindow.setItems(menuItems);
        }
        // Items are told apart by their drawable id, so each entry must keep a distinct icon. An
        // item with an unknown id only dismisses the menu.
        setSplicingModePopupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem item) {
                setSplicingModePopupWindow.dismiss();
                if (item.getResourceId() == R.drawable.ic_share_n) {
                    if (Community.getInstance()
                            .getCommunityDependency()
                            .isMainLand()) {
                        // Shares a mini-program card made from the post's title, cover as
                        // thumbnail, post id and an empty description.
                        ICommunityDependency.ShareParamsMiniProgram shareParams = new ICommunityDependency.ShareParamsMiniProgram();
                        shareParams.mTitle = mPost.getTitle();
                        shareParams.mThumbnailUrl = mPost.getCover();
                        shareParams.mPostId = mPost.getId();
                        shareParams.mDes = "";
                        Community.getInstance().getCommunityDependency()
                                .shareMiniProgram((FrameworksActivity) mContext, shareParams, new ICommunityDependency.IOnShareListener() {
                                    @Override
                                    public void onShareResult(int status, String code, String msg, String data) {
                                        // Records the share-out for any result status. The login
                                        // and support-check callbacks do nothing.
                                        CommunityController.getInstance().addRecordShareOut(
                                                FrameworksApplication.getInstance().getEventId(),
                                                mPost.getId(),
                                                ""
                                        );
                                    }

                                    @Override
                                    public void onLoginResult(int status, String code, String msg) {

                                    }

                                    @Override
                                    public void onCheckSupportShareResult(int status, String code, String msg) {

                                    }
                                });
                    }
                    // 国际区
                    else {
                        // Otherwise the post's share URL is passed to shareLink, and the share-out
                        // is recorded right away, without waiting for a result.
                        Community.getInstance()
                                .getCommunityDependency()
                                .shareLink((FrameworksActivity) mContext, mPost.getShareUrl());

                        CommunityController.getInstance().addRecordShareOut(
                                FrameworksApplication.getInstance().getEventId(),
                                mPost.getId(),
                                ""
                        );
                    }
                } else if (item.getResourceId() == R.drawable.ic_delete_n) {
                    delete();
                } else if (item.getResourceId() == R.drawable.ic_report_n) {
                    report();
                } else if (item.getResourceId() == R.drawable.ic_lock_n) {
                    unSubmit();
                } else if (item.getResourceId() == R.drawable.ic_unlock_n) {
                    submit();
                }
            }
        });

        // The menu's height is estimated as 48dp per item plus 24dp. For three items at 3 pixels
        // per dp, that is 3*144 + 72 = 504. If the anchor's top is below 504, the menu is drawn
        // 504 pixels above the usual drop-down spot.
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        if (menuItems.size() * FrameworksSystemUtils.dp2px(48) + FrameworksSystemUtils.dp2px(24) < rect.top) {
            setSplicingModePopupWindow.showAsDropDown(anchor, 0, -menuItems.size() * FrameworksSystemUtils.dp2px(48) - FrameworksSystemUtils.dp2px(24));
        } else {
            setSplicingModePopupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Asks for confirmation first. Only the primary button sends deletePost. The result comes back
     * as a CommunityPostDeleteEvent, and only a failure produces a visible response, a toast.
     */
    private void delete() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.delete_post)
                .setDescription(R.string.delete_post_desc)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // A fresh id is stored before the request, so onCommunityPostDeleteEvent
                        // accepts only the result of this request.
                        mPostDeleteEventId = FrameworksApplication.getInstance().getEventId();
                        CommunityController.getInstance().deletePost(mPostDeleteEventId, mPost.getId());
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_DELETE);
    }

    /**
     * Offers four reason strings. The text of the chosen reason is sent as the reason. The success
     * toast is shown when the reason is picked, not when the server answers.
     */
    private void report() {
        final String[] titles = new String[]{
                FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4),
        };
        new CommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        CommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), "post", mPost.getId(), titles[position]);
                        ((FrameworksActivity) mContext).showToast(new InstaToast().setInfoText(R.string.report_success).setType(InstaToast.Type.Success));
                        CommunityUmengAnalytics.Community_ClickReport(mAdapterName,titles[position]);
                    }
                })
                .show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Makes the post public at once, with no confirmation dialog, unlike unSubmit.
     */
    private void submit() {
        ProfilePageUmengAnalytics.ProfilePage_ClickPublicPostToCommunity(mAdapterName);

        CommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), true);
    }

    /**
     * The analytics event is sent before the dialog opens, so it is recorded even when the user
     * cancels.
     */
    private void unSubmit() {
        ProfilePageUmengAnalytics.ProfilePage_ClickCancelPublicPost(mAdapterName);

        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.un_submit_title)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        CommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_UNSUBMIT);
    }

    /**
     * Sends the like, then updates the model and rebinds before any server reply. For example, a
     * count of 7 becomes 8, and the button switches to the yellow background.
     */
    private void like() {
        CommunityController.getInstance().doLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());
        mPost.setLiking(true);
        mPost.setLikeCount(mPost.getLikeCount() + 1);
        updateUI(PAYLOAD_DATA);
        CommunityUmengAnalytics.Community_ClickLike(mAdapterName, getUserId(), mPost.getType());
        CommunityStatisticsUtil.like(mPost.getId());
    }

    /**
     * The reverse of like. For example, a liked post whose count read 0 was shown as 1 by
     * updateGeneral and becomes 0 here.
     */
    private void unLike() {
        CommunityController.getInstance().unLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());
        mPost.setLiking(false);
        mPost.setLikeCount(mPost.getLikeCount() - 1);
        updateUI(PAYLOAD_DATA);
        CommunityUmengAnalytics.Community_CancelLike(mAdapterName, getUserId(), mPost.getType());
    }

    /**
     * The request is sent only when the login check passes. The analytics call below runs either
     * way, with the post author's id from getUserId.
     */
    private void follow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        CommunityUmengAnalytics.Community_ClickFollowButton(mAdapterName, getUserId());
    }

    private void unFollow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            CommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        CommunityUmengAnalytics.Community_ClickCancelFollowButton(mAdapterName, getUserId());
    }

    /**
     * Returns the first inline player child of the media frame, or null. onDetachedFromWindow uses
     * it to decide whether to stop playback.
     */
    public Community2DVideoPlayerView getCommunity2DVideoPlayerView() {
        for (int child = 0; child < mMedia.getChildCount(); child++) {
            View view = mMedia.getChildAt(child);
            if (view instanceof Community2DVideoPlayerView) {
                return (Community2DVideoPlayerView) view;
            }
        }
        return null;
    }

    /**
     * Inserts a new player under the cover, starts it on the post's origin URL at the cover size,
     * and shows the centre spinner. The player is brought to the front only when its loading
     * completes. A volume of exactly 1f counts as sound on in analytics.
     */
    public void play2DVideo(float volume) {
        final Community2DVideoPlayerView normalVideoPlayer = new Community2DVideoPlayerView(mContext);
        // At index 0 the player sits under the cover image, which moves to index 1. The cover
        // therefore stays visible until onLoadingComplete brings the player to the front.
        mMedia.addView(normalVideoPlayer, 0);
        // A video size of 0 falls back to the cover size, so the player always gets a nonzero size
        // as long as the cover was sized.
        int videoWidth = mPost.getVideoWidth() != 0 ? mPost.getVideoWidth() : mCoverWidth;
        int videoHeight = mPost.getVideoHeight() != 0 ? mPost.getVideoHeight() : mCoverHeight;
        sLogger.d("play2DVideo " + PostView.this + videoWidth + "," + videoHeight);
        normalVideoPlayer.play(mPost.getOriginUrl(), mCoverWidth, mCoverHeight, videoWidth, videoHeight, volume, new Community2DVideoPlayerView.INormalVideoPlayerListener() {

            @Override
            public void onPlay() {
                CommunityUmengAnalytics.Community_ClickNormalVideoPlay(mAdapterName, getUserId());
            }

            @Override
            public void onPause() {
                CommunityUmengAnalytics.Community_ClickNormalVideoPause(mAdapterName, getUserId());
            }

            @Override
            public void onLoadingComplete() {
                // View.post runs the swap on the main thread, whatever thread the player uses for
                // its callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        normalVideoPlayer.bringToFront();
                        mCpMediaProgressCenter.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onClickSoundBtn(float count) {
                CommunityUmengAnalytics.Community_ClickNormalSound(mAdapterName, getUserId(), count == 1f);
            }
        });

        if (volume == 1f) {
            CommunityUmengAnalytics.Community_ClickPlayNormalVideo(mAdapterName, getUserId());
        }
        CommunityUmengAnalytics.Community_PlayNon360video(mAdapterName, getUserId());

        // Shown last, after play has started. onLoadingComplete and stop2DVideo hide it again.
        mCpMediaProgressCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both spinners, then stops each inline player with the post id and removes it from the
     * media frame.
     */
    public void stop2DVideo() {
        sLogger.d("stop2DVideo " + PostView.this);
        mCpMediaProgress.setVisibility(View.GONE);
        mCpMediaProgressCenter.setVisibility(View.GONE);
        for (int child = 0; child < mMedia.getChildCount(); child++) {
            View view = mMedia.getChildAt(child);
            if (view instanceof Community2DVideoPlayerView) {
                Community2DVideoPlayerView player = (Community2DVideoPlayerView) view;
                player.stop(mPost.getId());
                mMedia.removeView(player);
            }
        }
    }

    /**
     * Every registered row receives every download result, so each row filters for its own post.
     * Posts with no URL match by event id, and the others match by URI string. Two rows that show
     * the same URL are therefore both updated by one download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (mPost == null) {
            return;
        }

        // This is the path of the immediate success event that downloadCache posts for post types
        // with no URL.
        if (getUrl() == null) {
            if (mDownloadCacheEventId == event.getEventId()) {
                mIsCacheExist = true;
                mIsCacheDownloading = false;
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
        } else {
            // Results without download params are skipped in this branch. The URI string must
            // equal getUrl exactly.
            if (event.getDownloadParams() != null && getUrl().equals(event.getDownloadParams().mUri.toString())) {
                mIsCacheDownloading = false;
                // -13002: the file already exists, counts as cached
                if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                    // Codes 0 and -13002 mark the file as cached, and it is added to the disk LRU
                    // cache under a key derived from its URL. Any other code leaves it uncached.
                    // In both cases downloading ends and the badge is refreshed.
                    mIsCacheExist = true;
                    CommunityDiskLruCache.getInstance().add(CommunitySystemUtils.generateKeyByUrl(event.getDownloadParams().mUri.toString()), new File(event.getDownloadParams().mFilePath));
                } else {
                    mIsCacheExist = false;
                }
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
        }
    }

    /**
     * Only the result of this row's own delete request for the same post id is handled. A non-zero
     * error code shows a failure toast, and success does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityPostDeleteEvent(CommunityPostDeleteEvent event) {
        if (mPostDeleteEventId == event.getEventId() && mPost.getId().equals(event.getPostId())) {
            if (event.getErrorCode() != 0) {
                ((FrameworksActivity) mContext).showToast(new InstaToast().setInfoText(R.string.delete_fail));
            }
        }
    }

    /**
     * Builds the FOLLOW-mode sentence. like_post and comment_post show up to two actor names, a
     * count of the others, and an action phrase naming the owner. publish_post shows the actor's
     * name and a phrase. Any other action gives an empty spannable, and a null action throws in
     * the switch.
     */
    private SpannableString getFeedSpannable(Feed feed) {
        SpannableString spannable = new SpannableString("");
        // Requires a non-empty subject list and a Post target; otherwise the result is empty.
        if (feed != null && feed.getSubjects() != null && feed.getSubjects().size() > 0 && feed.getTarget() != null && feed.getTarget() instanceof Post) {
            Post post = (Post) feed.getTarget();
            List subjects = feed.getSubjects();
            User owner = post.getUser();
            String action = feed.getAction();
            // Types 1, 3 and 5 pick the photo phrase, and every other type the video phrase.
            switch (action) {
                case "like_post": {
                    int subCount = subjects.size();
                    User subUser1 = (User) subjects.get(0);
                    User subUser2 = null;
                    if (subjects.size() >= 2) {
                        subUser2 = (User) subjects.get(1);
                    }
                    // Subjects beyond the first two. For one subject this is -1, so no count is
                    // added and no second name is shown. For four subjects it is 2.
                    int other = subCount - 2;

                    int index = 0;
                    String expr = (subUser1 != null ? subUser1.getUsername() : "")
                            + (subUser2 != null ? "," + subUser2.getUsername() : "")
                            + (other > 0 ? FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, other) : "")
                            + (FrameworksStringUtils.getInstance().getString((post.getType() == 1 || post.getType() == 3 || post.getType() == 5) ? R.string.like_photo : R.string.like_video, owner != null ? owner.getUsername() : "Unknown"));
                    spannable = new SpannableString(expr);
                    index = subUser1 != null ? subUser1.getUsername().length() : 0;
                    // Trace with actors "amy", "bob" and "cat" and owner "dan". The first name
                    // spans 0..3, and "bob" spans 4..7 after the comma. The owner's name is then
                    // searched from index 7 onward.
                    spannable.setSpan(new TextClickableSpan(new UserClickListener(subUser1), mContext.getResources().getColor(R.color.username_text_dark)), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (subUser2 != null) {
                        index++;
                        int end = index + subUser2.getUsername().length();
                        spannable.setSpan(new TextClickableSpan(new UserClickListener(subUser2), mContext.getResources().getColor(R.color.username_text_dark)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        index = end;
                    }
                    if (owner != null) {
                        // The search starts after the listed names, so an actor with the same name
                        // as the owner is not mistaken for the owner. A null owner shows "Unknown"
                        // with no span.
                        index = expr.indexOf(owner.getUsername(), index);
                        int end = index + owner.getUsername().length();
                        spannable.setSpan(new TextClickableSpan(new UserClickListener(owner), mContext.getResources().getColor(R.color.username_text_dark)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                }

                // Same construction as like_post, with the commented phrases instead of the liked
                // ones.
                case "comment_post": {
                    int subCount = subjects.size();
                    User subUser1 = (User) subjects.get(0);
                    User subUser2 = null;
                    if (subjects.size() >= 2) {
                        subUser2 = (User) subjects.get(1);
                    }
                    int other = subCount - 2;
                    int index = 0;
                    String expr = (subUser1 != null ? subUser1.getUsername() : "")
                            + (subUser2 != null ? "," + subUser2.getUsername() : "")
                            + (other > 0 ? FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, other) : "")
                            + (FrameworksStringUtils.getInstance().getString((post.getType() == 1 || post.getType() == 3 || post.getType() == 5) ? R.string.commented_photo : R.string.commented_video, owner != null ? owner.getUsername() : "Unknown"));
                    spannable = new SpannableString(expr);
                    index = subUser1 != null ? subUser1.getUsername().length() : 0;
                    spannable.setSpan(new TextClickableSpan(new UserClickListener(subUser1), mContext.getResources().getColor(R.color.username_text_dark)), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (subUser2 != null) {
                        index++;
                        int end = index + subUser2.getUsername().length();
                        spannable.setSpan(new TextClickableSpan(new UserClickListener(subUser2), mContext.getResources().getColor(R.color.username_text_dark)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        index = end;
                    }
                    if (owner != null) {
                        index = expr.indexOf(owner.getUsername(), index);
                        int end = index + owner.getUsername().length();
                        spannable.setSpan(new TextClickableSpan(new UserClickListener(owner), mContext.getResources().getColor(R.color.username_text_dark)), index, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                }

                // Only the first subject is used, and its name is clickable.
                case "publish_post": {
                    String text = FrameworksStringUtils.getInstance().getString((post.getType() == 1 || post.getType() == 3 || post.getType() == 5) ? R.string.post_photo : R.string.post_video);
                    String expr = ((User) subjects.get(0)).getUsername() + " " + text;
                    spannable = new SpannableString(expr);
                    int index = ((User) subjects.get(0)).getUsername().length();
                    spannable.setSpan(new TextClickableSpan(new UserClickListener((User) subjects.get(0)), mContext.getResources().getColor(R.color.username_text_dark)), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int start = index + 1;
                    index = start + text.length();
                    // The action phrase gets grey colouring and a null click listener.
                    spannable.setSpan(new TextClickableSpan(null, mContext.getResources().getColor(R.color.replay_text_gray)), start, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
                }
            }
        }
        return spannable;
    }

    /**
     * Opens the page of the user captured when the span was built, with the current adapter name.
     */
    private class UserClickListener implements OnClickListener {

        private User mUser;

        UserClickListener(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View v) {
            UserHomeActivity.launch(mContext, mUser.getUserId(), mUser.getUsername(), mAdapterName);
        }

    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    // 视频自动播放相关函数

    private final Rect mCurrentViewRect = new Rect();

    /**
     * Returns 0 to 100 for how much of the row is on screen. The cover's centre plus 56dp splits
     * the row into a part above and a part below. Each clipped part counts for 50 points. A row
     * clipped on neither edge returns 100.
     */
    public int getVisibilityPercents() {

        // The rect is in this view's own coordinates. A top above 0 means the top is cut off, and
        // a bottom below the height means the bottom is cut off.
        getLocalVisibleRect(mCurrentViewRect);

        int height = getHeight();

        // Example with a row 1000 high, a cover 600 high and 3 pixels per dp: centerLocationHeight
        // = 300 + 168 = 468, and validHeight = 532.
        int centerLocationHeight = mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56);
        int validHeight = height - centerLocationHeight;

        int visibilityPercents = 100;

        // Top cut off. A top of 700 leaves 300 visible, which is under 532, so the result is
        // 300*50/532 = 28. A top of 200 leaves 800, so the result is 50 + 268*50/468 = 78.
        if (mCurrentViewRect.top > 0) {
            final int visibleHeight = height - mCurrentViewRect.top;
            if (visibleHeight < validHeight) {
                visibilityPercents = visibleHeight * 50 / validHeight;
            } else {
                visibilityPercents = 50 + (visibleHeight - validHeight) * 50 / centerLocationHeight;
            }
        } else if (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height) {
            // Here visibleHeight holds the part cut off below. A bottom of 600 cuts off 400, which
            // is not above 468, so the result is 100 - 400*50/468 = 58.
            final int visibleHeight = height - mCurrentViewRect.bottom;
            if (visibleHeight > centerLocationHeight) {
                visibilityPercents = 100 - (50 + (visibleHeight - centerLocationHeight) * 50 / validHeight);
            } else {
                visibilityPercents = 100 - (visibleHeight * 50 / centerLocationHeight);
            }
        }
        return visibilityPercents;
    }

    /**
     * True when enough of the row is on screen. A row whose top is not cut off must show more than
     * the cover's centre plus 56dp. A row whose top is cut off must show more than validHeight.
     * With the numbers above, a top of 0 and a bottom of 500 give true, and a top of 400 and a
     * bottom of 1000 give 600 > 532, also true.
     */
    public boolean isCoverCenterVisible() {
        sLogger.i("top:" + mCurrentViewRect.top + ", bottom:" + mCurrentViewRect.bottom);
        getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        int centerLocationHeight = mCoverHeight / 2 + FrameworksSystemUtils.dp2px(56);
        int validHeight = height - centerLocationHeight;

        boolean condition;
        // A top of 0 means the row is only cut off at the bottom, or not at all, so only the
        // visible bottom is checked.
        if (mCurrentViewRect.top == 0) {
            condition = mCurrentViewRect.bottom > centerLocationHeight;
        } else {
            condition = (mCurrentViewRect.bottom - mCurrentViewRect.top) > validHeight;
        }

        return condition;
    }

    /**
     * The listener is optional. Every use of it checks for null first.
     */
    public void setOnPostViewListener(IOnPostViewListener listener) {
        mOnPostViewListener = listener;
    }

    /**
     * Stops and removes any inline player when the row leaves the window. The EventBus
     * registration stays, and only unregister removes it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getCommunity2DVideoPlayerView() != null) {
            stop2DVideo();
        }
    }
}
