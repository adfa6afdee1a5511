/*
 * Runs a feed of posts in a RecyclerView. A ScrollUtil reports when post views enter or leave the
 * screen or change their enabled state, and this class reacts to those reports: it times each
 * post's exposure, queues a view count three seconds later, preloads upcoming images and autoplays
 * one muted 2D video. Clicks branch on the post's numeric type to open a player dialog, ask for
 * WiFi confirmation, play a video with sound or open a web link. A Handler on the constructing
 * thread's looper carries the delayed view counts, the immediate click counts and a 100 ms delayed
 * re-enable of ScrollUtil. ScrollUtil is switched off around data changes, jumps, pauses and
 * dialogs, and is turned back on only while resumed and neither loading nor refreshing.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.Community2DVideoPlayerView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.community.util.ScrollUtil;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.DataConvertUtil;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.PreloadTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文Community代理
 */
public class PostCommunityDelegate extends BaseCommunityDelegate {
    private static final Logger sLogger = Logger.getLogger(PostCommunityDelegate.class);
    /**
     * Time in ms a post must stay on screen before its view is counted; if the post leaves sooner,
     * removePostVisitDelayed drops the queued message.
     */
    private static final int DEFAULT_DELAY_ADD_POST_VISIT = 3000;
    private static final String DIALOG_TAG_COMMUNITY_PLAYER = "community_player";
    /**
     * Passed as the size, together with the last visible position, to the adapter's getPreLoadUrls
     * each time a post view enters the screen.
     */
    private static final int DEFAULT_PRELOAD_SIZE = 5;

    private ScrollUtil mScrollUtil;

    /**
     * The single view now playing a 2D video, or null. Autoplay does nothing while it is set, and
     * a confirmed click stops it before replacing it, so only one view plays at a time.
     */
    private PostView mPostViewFor2DVideo;

    /**
     * The handler is a static class that holds this delegate only weakly, and it needs the
     * delegate only for the enable message.
     */
    private CommunityDelegateHandler mCommunityDelegateHandler = new CommunityDelegateHandler(this);

    /**
     * Keyed by URL, so each URL is preloaded at most once until cancelPreLoad empties the map.
     */
    private HashMap<String, PreloadTarget> mPreLoadTargetMap = new HashMap<>();

    public PostCommunityDelegate(FrameworksActivity activity, RecyclerView recyclerView, BGARefreshLayout refreshLayout,
                                 BaseCommunityAdapter adapter, IOnDataChangeListener changeListener) {
        super(activity, recyclerView, refreshLayout, adapter, changeListener);

        mScrollUtil = new ScrollUtil(mLayoutManager, mRecyclerView);
        mScrollUtil.setScrollUtilListener(new ScrollUtil.IScrollUtilListener() {
            @Override
            public void onPostViewFor2DVideoCalculated(PostView postView) {
                // tryPlay2DVideo ignores this suggestion while another view is already playing.
                tryPlay2DVideo(postView);
            }

            @Override
            public void onPostViewOutOfScreen(PostView postView) {
                sLogger.d("post view out of screen: " + postView.getPost().getId());

                // Only the playing view is stopped; clearing the field lets tryPlay2DVideo
                // autoplay another view later.
                if (mPostViewFor2DVideo == postView) {
                    sLogger.d("stop 2D video for scroll: " + postView.getPost().getId());
                    mPostViewFor2DVideo.stop2DVideo();
                    mPostViewFor2DVideo = null;
                }

                // The tag holds the Long start time set on entry. For example, a start of 10000
                // and a leave time of 14500 record 4.5 s of exposure, and the tag is then cleared
                // so the same interval is not recorded twice.
                Object exposeStartTime = postView.getTag(R.id.tag_community_post);
                if (exposeStartTime != null && exposeStartTime instanceof Long) {
                    CommunityStatisticsUtil.recordPostExpose(DataConvertUtil.primitive((Long) exposeStartTime), System.currentTimeMillis(), postView.getPost().getId(), mAdapter.getAdapterName());
                    postView.setTag(R.id.tag_community_post, null);
                }
                // Cancels the pending three-second view count when the post leaves before it
                // fires.
                removePostVisitDelayed(postView.getPost().getId());
            }

            @Override
            public void onPostViewIntoScreen(PostView postView) {
                sLogger.d("post view into screen: " + postView.getPost().getId());
                // The start time is set only when absent, so repeated entry callbacks do not
                // restart the exposure clock.
                if (postView.getTag(R.id.tag_community_post) == null) {
                    postView.setTag(R.id.tag_community_post, System.currentTimeMillis());
                }

                addPostVisitDelayed(postView.getPost().getId(), postView.getUserId());
                // Preloading starts from the last visible item, so it moves forward as the user
                // scrolls.
                startPreLoad(mLayoutManager.findLastVisibleItemPosition(), DEFAULT_PRELOAD_SIZE);
            }

            @Override
            public void onPostViewEnableStatusChanged(PostView postView, boolean enable) {
                // Enabling restarts exposure timing and reloads resources. Disabling closes the
                // exposure interval as on leaving the screen, stops downloads and stops this
                // view's video if it is playing.
                if (enable) {
                    if (postView.getTag(R.id.tag_community_post) == null) {
                        postView.setTag(R.id.tag_community_post, System.currentTimeMillis());
                    }
                    postView.notifyReloadResources();
                } else {
                    Object exposeStartTime = postView.getTag(R.id.tag_community_post);
                    if (exposeStartTime != null && exposeStartTime instanceof Long) {
                        CommunityStatisticsUtil.recordPostExpose(DataConvertUtil.primitive((Long) exposeStartTime), System.currentTimeMillis(), postView.getPost().getId(), mAdapter.getAdapterName());
                        postView.setTag(R.id.tag_community_post, null);
                    }

                    postView.stopDownload();

                    if (mPostViewFor2DVideo == postView) {
                        sLogger.d("stop 2D video for enable change: " + postView.getPost().getId());
                        mPostViewFor2DVideo.stop2DVideo();
                        mPostViewFor2DVideo = null;
                    }
                }
            }
        });

        adapter.setOnClickPostViewListener(new BaseCommunityAdapter.IOnClickPostViewListener() {
            @Override
            public void onPostViewClick(final PostView postView) {
                // Stays NO_NEED_TO_LOAD for every type except case 1, which reports whether the
                // view finished loading.
                CommunityUmengAnalytics.PostLoadState postLoadState = CommunityUmengAnalytics.PostLoadState.NO_NEED_TO_LOAD;

                final Post post = postView.getPost();
                // Each click is counted at once with the click flag, apart from the delayed view
                // count.
                addPostVisit(post.getId(), postView.getUserId());

                switch (post.getType()) {
                    case 1:
                        postLoadState = postView.isLoadCompleted() ?
                                CommunityUmengAnalytics.PostLoadState.LOADED : CommunityUmengAnalytics.PostLoadState.LOADING;
                        // ScrollUtil is disabled, along with any pending re-enable, before the
                        // dialog opens; the dialog's onDismiss turns it back on.
                        setScrollUtilDisabled();
                        showCommunityPlayerDialog(postView.getPosition());
                        break;
                    case 2:
                        // When the device is on the camera AP with forced WiFi mode, a toast is
                        // shown, and the return also skips the cover-click analytics at the end.
                        if (Community.getInstance().getCommunityDependency().isConnectCameraAp()
                                && Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
                            mActivity.showToast(new InstaToast()
                                    .setInfoText(R.string.ap_network_error_toast)
                                    .setType(InstaToast.Type.Info));
                            return;
                        }
                        // The player dialog opens only after the primary button is pressed; the
                        // secondary button does nothing.
                        CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                setScrollUtilDisabled();
                                showCommunityPlayerDialog(postView.getPosition());
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                            }
                        });
                        break;
                    case 3:
                        CommunityStatisticsUtil.record2DPicClick(post.getId());
                        break;
                    case 4:
                        if (Community.getInstance().getCommunityDependency().isConnectCameraAp()
                                && Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
                            mActivity.showToast(new InstaToast()
                                    .setInfoText(R.string.ap_network_error_toast)
                                    .setType(InstaToast.Type.Info));
                            return;
                        }
                        // Reached only when the AP check passes, so the toast path records no 2D
                        // video click.
                        CommunityStatisticsUtil.record2DVideoClick(post.getId());

                        // 已在播放的2D视频，点击后打开声音
                        if (mPostViewFor2DVideo == postView) {
                            Community2DVideoPlayerView community2DVideoPlayerView = postView.getCommunity2DVideoPlayerView();
                            if (community2DVideoPlayerView != null && !community2DVideoPlayerView.hasSetVolumeOpened()) {
                                community2DVideoPlayerView.setVolume(1.0F);
                            }
                            // Returning here skips both the confirmation dialog and the
                            // cover-click analytics below.
                            return;
                        }

                        CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                // Drops any queued three-second view count for this post, so the
                                // delayed message cannot also count it after the click already
                                // sent.
                                removePostVisitDelayed(post.getId());

                                // The old view is stopped before the field is replaced. A click
                                // plays at volume 1.0, while autoplay starts muted at 0.0.
                                if (mPostViewFor2DVideo != null) {
                                    sLogger.d("stop 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                    mPostViewFor2DVideo.stop2DVideo();
                                }
                                mPostViewFor2DVideo = postView;
                                sLogger.d("play 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                mPostViewFor2DVideo.play2DVideo(1.0F);
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                            }
                        });
                        break;
                    case 5:
                        Community.getInstance().getCommunityDependency().openWebLink(mActivity, post.getTitle(), post.getShareUrl());
                        break;
                    default:
                        break;
                }

                // A post with no user is reported with user id 0.
                CommunityUmengAnalytics.Community_ClickCover(adapter.getAdapterName(),
                        post.getUser() != null ? post.getUser().getUserId() : 0,
                        post.getType(),
                        postLoadState);
            }
        });
    }

    @Override
    protected void onBeforeDataSetChanged() {
        // ScrollUtil stays off while the data set changes; onAfterDataSetChanged turns it back on
        // 100 ms later through the handler.
        super.onBeforeDataSetChanged();
        setScrollUtilDisabled();
    }

    @Override
    protected void onAfterDataSetChanged() {
        super.onAfterDataSetChanged();
        setScrollUtilEnabledIfAvailableDelayed();
    }

    @Override
    protected void onRecyclerViewScrollStateChanged(int newState) {
        // Scroll events are ignored during a refresh, so no visibility callbacks fire then.
        if (!mIsRefreshing) {
            mScrollUtil.onScrollStateChanged(newState);
        }
    }

    @Override
    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (!mIsRefreshing) {
            mScrollUtil.onScrolled();
        }
    }

    /**
     * 根据Activity的Resume状态更新ScrollUtil的是否活跃
     */
    private void setScrollUtilEnabledIfAvailable() {
        // If loading or refreshing, nothing changes and ScrollUtil keeps its current state;
        // otherwise its state follows mIsResumed.
        if (!mIsLoading && !mIsRefreshing) {
            mScrollUtil.setEnabled(mIsResumed);
        }
    }

    private void setScrollUtilEnabledIfAvailableDelayed() {
        // After 100 ms the handler calls setScrollUtilEnabledIfAvailable, which checks the current
        // flags again.
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE;
        mCommunityDelegateHandler.sendMessageDelayed(msg, 100);
    }

    private void setScrollUtilDisabled() {
        // A queued enable is removed first; otherwise it could fire after this call and undo the
        // disable.
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE);
        mScrollUtil.setEnabled(false);
    }

    @Override
    protected void startLoad() {
        // A load starts only when neither a load nor a refresh is in progress, and outstanding
        // preloads are cancelled first.
        if (mIsLoading || mIsRefreshing) {
            return;
        }

        cancelPreLoad();
        super.startLoad();
    }

    @Override
    protected void startRefresh() {
        // Only a running refresh blocks a new one, so a refresh may start while a load is in
        // progress.
        if (mIsRefreshing) {
            return;
        }

        cancelPreLoad();
        super.startRefresh();
    }

    @Override
    public void onResume() {
        sLogger.i("onResume");
        // The flag is set before the enable check, which reads it.
        mIsResumed = true;
        setScrollUtilEnabledIfAvailable();
    }

    @Override
    public void onPause() {
        // Pausing cancels preloads and disables ScrollUtil, including any pending delayed enable.
        cancelPreLoad();

        sLogger.i("onPause");
        mIsResumed = false;
        setScrollUtilDisabled();
    }

    @Override
    public void destroy() {
        ((BaseCommunityAdapter) mRecyclerView.getAdapter()).unregister();
        mAdapter.clear();
        // Removing every message also discards queued view counts, which are then never sent.
        mCommunityDelegateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scrollTo(int position) {
        setScrollUtilDisabled();
        // Offset 0 puts the item's top at the top of the list. ScrollUtil is off during the jump
        // and comes back 100 ms later.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        setScrollUtilEnabledIfAvailableDelayed();
    }

    public void scrollToHeadAndRefresh() {
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        // When idle, the refresh layout starts a refresh; otherwise only the delayed re-enable is
        // queued.
        if (!mIsRefreshing && !mIsLoading) {
            mRefreshLayout.beginRefreshing();
        } else {
            //加载中和刷新中的情况直接延迟恢复
            setScrollUtilEnabledIfAvailableDelayed();
        }
    }

    /**
     * Asks the controller for accessory data for each post id; a null list is ignored.
     */
    public void getPostAccessory(List<Post> posts) {
        if (posts == null) {
            return;
        }

        for (Post post : posts) {
            CommunityController.getInstance().getAccessory(post.getId());
        }
    }

    /**
     * Sent without delay and handled as MSG_VIEW_CLICK_COUNT, which passes true as the click flag.
     */
    private void addPostVisit(String postId, int userId) {
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_VIEW_CLICK_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString("entry", mAdapter.getAdapterName());
        bundle.putInt("userId", userId);
        msg.setData(bundle);
        msg.obj = postId;
        mCommunityDelegateHandler.sendMessage(msg);
    }

    private void addPostVisitDelayed(final String postId, final int userId) {
        //过滤相同Post的重复发送
        if (mCommunityDelegateHandler.hasMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_VIEW_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString("entry", mAdapter.getAdapterName());
        bundle.putInt("userId", userId);
        msg.setData(bundle);
        msg.obj = postId;
        // For example, a post entering at time t is counted at t + 3000 ms unless it leaves first.
        mCommunityDelegateHandler.sendMessageDelayed(msg, DEFAULT_DELAY_ADD_POST_VISIT);
    }

    private void removePostVisitDelayed(String postId) {
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId);
    }

    /**
     * Autoplays muted only when no video is playing, WiFi is available and the device is not on
     * the camera AP with forced WiFi mode.
     */
    private void tryPlay2DVideo(PostView postView) {
        if (postView == null) {
            return;
        }

        if (mPostViewFor2DVideo != null) {
            // 播放中的视频，即使最佳播放位置不是在playPostView，也继续播放
            return;
        }

        if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            return;
        }

        //用户明确选择禁止WiFi或切换WiFi到AP
        if (Community.getInstance().getCommunityDependency().isConnectCameraAp()
                && Community.getInstance().getCommunityDependency().isForceWiFiMode()) {
            return;
        }

        mPostViewFor2DVideo = postView;
        mPostViewFor2DVideo.play2DVideo(0.0F);
    }

    private static class CommunityDelegateHandler extends Handler {
        /**
         * MSG_VIEW_COUNT and MSG_VIEW_CLICK_COUNT carry the post id in obj, and the entry name and
         * user id in the Bundle.
         */
        private static final int MSG_VIEW_COUNT = 0;
        private static final int MSG_VIEW_CLICK_COUNT = 2;
        private static final int MSG_SCROLLUTIL_ENABLE = 3;

        private WeakReference<PostCommunityDelegate> mWeakCommunityDelegate;

        public CommunityDelegateHandler(PostCommunityDelegate communityDelegate) {
            super();
            this.mWeakCommunityDelegate = new WeakReference<>(communityDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_VIEW_COUNT:
                    String entry = msg.getData().getString("entry");
                    int user = msg.getData().getInt("userId");
                    // Both counts go through addPostVisit with the current event id; the last
                    // argument is false for views and true for clicks.
                    CommunityController.getInstance().addPostVisit(FrameworksApplication.getInstance().getEventId(), (String) msg.obj, user, entry, false);
                    break;
                case MSG_VIEW_CLICK_COUNT:
                    String entryClick = msg.getData().getString("entry");
                    int userClick = msg.getData().getInt("userId");
                    CommunityController.getInstance().addPostVisit(FrameworksApplication.getInstance().getEventId(), (String) msg.obj, userClick, entryClick, true);
                    break;
                case MSG_SCROLLUTIL_ENABLE:
                    // get() returns null once the delegate has been collected, and the message is
                    // then dropped.
                    PostCommunityDelegate communityDelegate = mWeakCommunityDelegate.get();
                    if (communityDelegate != null) {
                        communityDelegate.setScrollUtilEnabledIfAvailable();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog receives the start position in its arguments and reads posts from the adapter by
     * index through the listener. onDismiss re-enables ScrollUtil at once, without the 100 ms
     * delay.
     */
    private void showCommunityPlayerDialog(int position) {
        CommunityPlayerDialog dialog = new CommunityPlayerDialog();
        dialog.setOnCommunityPlayerDialogListener(new CommunityPlayerDialog.IOnCommunityPlayerDialogListener() {
            @Override
            public Post getPost(int position) {
                return mAdapter.getPost(position);
            }

            @Override
            public void onDismiss() {
                setScrollUtilEnabledIfAvailable();
            }

            @Override
            public String getEntryName() {
                return mAdapter.getAdapterName();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("pano_community_player_position", position);
        dialog.setArguments(bundle);

        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_PLAYER);
    }

    /**
     * Preloading runs only on WiFi. Empty URLs and URLs already in the map are skipped, so
     * overlapping calls add only new URLs; the log shows the map's total size.
     */
    private void startPreLoad(int position, int size) {
        if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            return;
        }

        for (String url : mAdapter.getPreLoadUrls(position, size)) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            if (mPreLoadTargetMap.containsKey(url)) {
                continue;
            }

            mPreLoadTargetMap.put(url, (PreloadTarget) Glide.with(mActivity).load(url).preload());
        }
        sLogger.i("start preLoad:" + mPreLoadTargetMap.size());
    }

    /**
     * Each target is cleared through Glide and the map is emptied, so a later startPreLoad can
     * request the same URLs again.
     */
    private void cancelPreLoad() {
        for (Map.Entry<String, PreloadTarget> entry : mPreLoadTargetMap.entrySet()) {
            Glide.with(mActivity).clear(entry.getValue());
        }
        sLogger.i("cancel preLoad:" + mPreLoadTargetMap.size());
        mPreLoadTargetMap.clear();
    }
}
