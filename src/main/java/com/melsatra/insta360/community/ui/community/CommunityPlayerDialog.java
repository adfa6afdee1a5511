/*
 * Shows one community post, picked by position from a host listener, as a full-screen 360 photo or
 * 360 video. onCreate subscribes to EventBus and takes a screen wake lock. onCreateView calls
 * updateSource to choose the URLs and the media type, builds a single player view, then initData
 * wires the listeners and starts downloading the photo URL. The matching DownloadResultEvent
 * records the local file and calls playSource. For a photo, playSource plays the downloaded file;
 * for a video, it streams the origin URL. updateUI derives every control's visibility from the
 * isImageDownloading, isShowMediaIcon and isBuffering flags, and the callbacks call it repeatedly.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.CommunityCoverParametersConverter;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.IPlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityPlayerDialog extends DialogFragment {

    /**
     * The declaration order matters: ordinals are stored in mPerspectiveIndex, and the strategy
     * button cycles FISH_EYE, PERSPECTIVE, LITTLE_STAR, then back to FISH_EYE.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR
    }

    private RelativeLayout mBackground;

    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;

    /**
     * Index into Perspective.values(). 0 is FISH_EYE, which matches the constraint set in
     * onCreateView and the reset in playSource.
     */
    private int mPerspectiveIndex = 0;

    /**
     * Set by updateSource (post type 1 means photo) before the player is built. It decides which
     * player view onCreateView creates, so changing it later does not swap views.
     */
    private boolean mIsImage = true;

    /**
     * True from creation until playSource runs, for video posts too, where the preview image is
     * being fetched. It also blocks the strategy button.
     */
    private boolean isImageDownloading = true;

    /**
     * Read by updateUI to show the spinner over the play button. downloadSource resets it to
     * false.
     */
    private boolean isBuffering;

    /**
     * Controls whether the video controls are shown. Tap gestures and loading-status callbacks
     * flip it.
     */
    private boolean isShowMediaIcon = false;

    private TextView mTvTime;

    /**
     * Reset on every onResume, so the watch statistics count from the latest resume.
     */
    private long mStartTime;

    private RelativeLayout mCornerBackground;

    private RadioButton mBtnPlay;

    private RadioButton mBtnVoice;

    private ImageView mLoadingImg;

    private CircularProgress mLoadingCircular;

    private LinearLayout mLoadingBackground;

    private Button mBtnStrategy;

    /**
     * Null until a matching download result arrives. onDownloadResultEvent uses this as a guard,
     * so only the first matching event starts playback.
     */
    private String mFilePath;

    /**
     * The URL that is downloaded, and also the key used to match incoming download events. For a
     * video this is the preview image, not the video itself.
     */
    private String mPhotoUrl = "";

    private String mVideoUrl = "";

    /**
     * -1 means no download is in flight. Each new download takes a fresh id from the application.
     */
    private int mDownLoadEventId;

    private TextView mTvTips;

    private ImagePlayerView mImagePlayerView;

    private VideoPlayerView mVideoPlayerView;

    /**
     * Player callbacks post here so that the views are only touched on the main thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    private Constraint mCurrentConstraint;

    private CircularProgress mPlayBtnCircular;

    private int mPosition;

    private SeekBar mSeekBar;

    private PowerManager.WakeLock mWakeLock;

    private final Logger sLogger = Logger.getLogger(CommunityPlayerDialog.class);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onDownloadResultEvent receives results. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Uses getActivity(), which relies on the fragment already being attached at onCreate.
        setScreenAlwaysWaked(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player, container, false);
        TextView tvConstraint = (TextView) rootView.findViewById(R.id.dialog_community_tips);
        tvConstraint.setText(FrameworksStringUtils.getInstance().getString(R.string.community_dialog_tips));
        mBackground = (RelativeLayout) rootView.findViewById(R.id.dialog_community_player_background);
        mPlayBtnCircular = rootView.findViewById(R.id.dialog_community_player_play_circular_progress);
        mLoadingBackground = rootView.findViewById(R.id.dialog_community_loading_background);
        mLoadingCircular = rootView.findViewById(R.id.dialog_community_loading_progress);
        mSeekBar = rootView.findViewById(R.id.dialog_community_player_progress);
        mBtnPlay = rootView.findViewById(R.id.dialog_community_player_play);
        mTvTips =  rootView.findViewById(R.id.dialog_community_tips);
        mLoadingImg = rootView.findViewById(R.id.dialog_community_loading_img);
        mBtnStrategy = rootView.findViewById(R.id.dialog_community_player_strategy);
        mCornerBackground = (RelativeLayout) rootView.findViewById(R.id.dialog_community_corner_background);
        mBtnVoice = rootView.findViewById(R.id.dialog_community_player_voice);
        mTvTime = (TextView) rootView.findViewById(R.id.dialog_community_player_time);
        // Matches mPerspectiveIndex 0, so the constraint and the button icon agree before any
        // switch.
        mCurrentConstraint = getConstraint(Perspective.FISH_EYE);
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the blank area marks the tips as seen, so the next dialog clears the tip
                // text.
                SharedPreferenceUtils.setBoolean("is_shown_tips_for_player_dialog", true);
                CommunityUmengAnalytics.CommunityPlay_ClickBlankClose(
                        mOnCommunityPlayerDialogListener.getEntryName());
                dismiss();
            }
        });
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound setting is global on Community, so it carries over to later dialogs.
                // The player volume is set to 1 or 0 to match.
                Community.getInstance().setCommunityPanoVideoVoiceAvailable(!Community.getInstance().isCommunityPanoVideoVoiceAvailable());
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.setVolume(Community.getInstance().isCommunityPanoVideoVoiceAvailable() ? 1 : 0);
                }
                Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                User user = post == null ? null : post.getUser();
                CommunityUmengAnalytics.Community_Click360Sound(
                        mOnCommunityPlayerDialogListener.getEntryName(),
                        user == null ? -1 : user.getUserId(),
                        Community.getInstance().isCommunityPanoVideoVoiceAvailable());
                updateUI();
            }
        });
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoPlayerView != null) {
                    if (mVideoPlayerView.isPlaying()) {
                        mVideoPlayerView.pause();
                    } else {
                        mVideoPlayerView.resume();
                    }
                }
                updateUI();
            }
        });
        mBtnStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is ignored while loading, because the player has no params yet.
                if (isImageDownloading) {
                    return;
                }
                // Wraps around. For example, from LITTLE_STAR (2), 2 + 1 = 3 ≥ 3 values, so the
                // index becomes 0 (FISH_EYE).
                int id = mPerspectiveIndex + 1;
                if (id >= Perspective.values().length) {
                    id = 0;
                }
                // 切换视角
                setPerspectiveEffectStrategy(id);

                Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                User user = post == null ? null : post.getUser();
                if (mIsImage) {
                    CommunityUmengAnalytics.Community_ClickPhotoConstraint(mOnCommunityPlayerDialogListener.getEntryName(),  user != null ? user.getUserId() : -1);
                } else {
                    CommunityUmengAnalytics.Community_ClickVideoConstraint(mOnCommunityPlayerDialogListener.getEntryName(), user != null ? user.getUserId() : -1);
                }
                // setPerspectiveEffectStrategy has already replaced mCurrentConstraint, so the
                // analytics get the new perspective's name.
                CommunityUmengAnalytics.CommunityPlay_ClickConstraint(mCurrentConstraint.getName());
                updateUI();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments the position stays 0.
            mPosition = bundle.getInt("pano_community_player_position");
        }
        // Must run before the player is built because it sets mIsImage. It calls the listener
        // without a null check, so the listener has to be set before the view is created.
        updateSource(mPosition);

        // 播放界面占70%高度
        mCornerBackground.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (CommunityUtils.getScreenSize()[1] * 0.7)));

        // Only one player view ever exists. The other stays null, and the null checks throughout
        // the class use that to tell photo from video.
        if (mIsImage) {
            mImagePlayerView = new ImagePlayerView(getActivity());
            mImagePlayerView.setLifecycle(getLifecycle());
            mImagePlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Index 0 puts the player first in drawing order, behind the loading and control views
            // in the same container.
            mCornerBackground.addView(mImagePlayerView, 0);
        } else {
            mVideoPlayerView = new VideoPlayerView(getActivity());
            mVideoPlayerView.setLifecycle(getLifecycle());
            mVideoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mCornerBackground.addView(mVideoPlayerView, 0);
        }

        // Once the blank-area tap has been recorded, later dialogs show no tip text.
        if (SharedPreferenceUtils.getBoolean("is_shown_tips_for_player_dialog", false)) {
            mTvTips.setText("");
        }
        // Done here, before DialogFragment sets the returned view as the dialog content, because
        // requestFeature must precede setting content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.0f);
        // Outside touches do not cancel the dialog. Closing goes through the mBackground click
        // handler, which also records analytics.
        getDialog().setCanceledOnTouchOutside(false);
        // Must come after the player view is created, because initData only attaches listeners to
        // non-null players.
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        int[] screenSize = FrameworksSystemUtils.getScreenSize(getActivity());
        int width = screenSize[0];
        int height = screenSize[1];
        // The window is sized to the full screen before super.onStart shows the dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // dialog fills the whole screen
            getDialog().getWindow().getAttributes().width = width;
            getDialog().getWindow().getAttributes().height = height;
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs before super.onDismiss, while the player view can still report its position and
        // duration.
        statisticsWatchPanoRes();
        super.onDismiss(dialog);
        if (mOnCommunityPlayerDialogListener != null) {
            mOnCommunityPlayerDialogListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any in-flight download. The players are removed and nulled, so posted callbacks
        // that run later fall through their null checks.
        DownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        if (mImagePlayerView != null) {
            mCornerBackground.removeView(mImagePlayerView);
            mImagePlayerView = null;
        }
        if (mVideoPlayerView != null) {
            mCornerBackground.removeView(mVideoPlayerView);
            mVideoPlayerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the wake lock taken in onCreate.
        setScreenAlwaysWaked(false);
        super.onDestroy();
    }

    private void initData() {
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mVideoPlayerView != null) {
                    // Dragging to the very end seeks back to the start. For example, with max
                    // 60000 and progress 60000, seekTo(0) is called.
                    mVideoPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses while the user drags and resumes on release. The resume happens even if
                // the video was paused before the drag.
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.resume();
                }
            }
        });

        IBasePlayerViewListener listener = new IBasePlayerViewListener() {
            @Override
            public void onLoadingStatusChanged() {
                // Loading callbacks may arrive off the main thread. The media controls appear once
                // the player reports it is no longer loading.
                mUIHandler.post(() -> {
                    if (mImagePlayerView != null) {
                        isShowMediaIcon = !mImagePlayerView.isLoading();
                        updateUI();
                    }
                    if (mVideoPlayerView != null) {
                        isShowMediaIcon = !mVideoPlayerView.isLoading();
                        updateUI();
                    }

                });
            }

            @Override
            public void onLoadingFinish() {
                mUIHandler.post(() -> {
                    if (mImagePlayerView != null) {
                        // When loading finishes, the active player view is reset to the top of its
                        // container.
                        mImagePlayerView.setY(0);
                    }
                    if (mVideoPlayerView != null) {
                        mVideoPlayerView.setY(0);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String domain, String desc) {
                mUIHandler.post(() -> {
                    // getActivity() is null once the fragment is detached. The cast assumes the
                    // host is a FrameworksActivity.
                    if (getActivity() != null) {
                        ((FrameworksActivity) getActivity()).showToast(
                                new InstaToast()
                                        .setType(InstaToast.Type.Error)
                                        .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                                        .setErrorCode(errorCode));
                    }
                });
            }
        };
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setBasePlayerViewListener(listener);
            mVideoPlayerView.setVideoPlayerViewListener(new IVideoPlayerViewListener() {
                @Override
                public void onProgressChanged(long progress, long totalDuration) {
                    // Every progress tick re-runs updateUI, which refreshes the seek bar, the time
                    // label and the play state.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                        }
                    });
                }

                @Override
                public void onPlayStateChanged() {

                }
            });
            mVideoPlayerView.setGestureListener(new IGestureListener() {
                @Override
                public boolean onTap(MotionEvent e) {
                    // A tap on the video toggles the overlay controls on and off.
                    isShowMediaIcon = !isShowMediaIcon;
                    updateUI();
                    return false;
                }
            });
        }

        if (mImagePlayerView != null) {
            mImagePlayerView.setBasePlayerViewListener(listener);
        }

        updateUI();
        // Runs last, after the listeners are in place. For a video this fetches only the preview
        // image, and playback streams mVideoUrl afterwards.
        downloadSource();
    }

    private void statisticsWatchPanoRes() {
        if (mOnCommunityPlayerDialogListener == null) {
            return;
        }

        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post == null) {
            return;
        }

        // Type 1 is a photo and type 2 a video, the same split updateSource uses for mIsImage.
        if (post.getType() == 1) {
            if (mImagePlayerView != null) {
                CommunityStatisticsUtil.watchPanoPic(post.getId(), mStartTime, System.currentTimeMillis());
            }
        }  else if (post.getType() == 2) {
            // The duration check avoids dividing by zero. The ratio is the watched fraction: for
            // example, 15000 / 60000 gives 0.25.
            if (mVideoPlayerView != null && mVideoPlayerView.getVideoTotalDuration() != 0) {
                CommunityStatisticsUtil.watchPanoVideo(
                        post.getId(),
                        mVideoPlayerView.getVideoCurrentPosition() * 1f / mVideoPlayerView.getVideoTotalDuration(),
                        mStartTime,
                        System.currentTimeMillis());
            }
        }
    }

    /**
     * Depends only on the current flags and player state, so calling it any number of times gives
     * the same result.
     */
    private void updateUI() {
        if (mIsImage) {
            // Photo: the loading views show exactly while downloading, and the strategy button
            // shows only when they are hidden. The video controls are always hidden.
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_360photo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);

            mBtnStrategy.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mPlayBtnCircular.setVisibility(View.GONE);
        } else {
            // Video: the controls follow isShowMediaIcon. The play button is hidden while
            // downloading, and its spinner shows while buffering or downloading.
            mLoadingImg.setVisibility(!isImageDownloading ? View.GONE : View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_panovideo_d);
            mLoadingCircular.setVisibility(!isImageDownloading ? View.GONE : View.VISIBLE);
            mLoadingBackground.setVisibility(!isImageDownloading ? View.GONE : View.VISIBLE);

            mBtnStrategy.setVisibility(!isShowMediaIcon ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(!isShowMediaIcon ? View.GONE : View.VISIBLE);
            mTvTime.setVisibility(!isShowMediaIcon ? View.GONE : View.VISIBLE);
            mBtnVoice.setVisibility(!isShowMediaIcon ? View.GONE : View.VISIBLE);
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mPlayBtnCircular.setVisibility((isBuffering || isImageDownloading) ? View.VISIBLE : View.GONE);
            if (mVideoPlayerView != null) {
                // Positions are in milliseconds, cast to int, so the seek bar works in
                // milliseconds.
                mSeekBar.setProgress((int) mVideoPlayerView.getVideoCurrentPosition());
                mSeekBar.setMax((int) mVideoPlayerView.getVideoTotalDuration());
                mBtnPlay.setChecked(mVideoPlayerView.isPlaying());
                // The label rounds milliseconds to seconds. For example, 61499 ms becomes 61.499,
                // which rounds to 61.
                mTvTime.setText(
                        FrameworksSystemUtils.getFormattedTime(
                                Math.round(mVideoPlayerView.getVideoCurrentPosition() / 1000f),
                                Math.round(mVideoPlayerView.getVideoTotalDuration() / 1000f)));
                mBtnVoice.setChecked(Community.getInstance().isCommunityPanoVideoVoiceAvailable());
            }
        }
        // Runs for both media types, so the strategy icon always reflects mPerspectiveIndex.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
        }
    }

    private void setPerspectiveEffectStrategy(int perspectiveIndex) {
        // Selecting the current perspective does nothing, so the constraint is not re-applied.
        if (perspectiveIndex == mPerspectiveIndex) {
            return;
        }
        mPerspectiveIndex = perspectiveIndex;
        // The new constraint is pushed to whichever player view exists.
        mCurrentConstraint = getConstraint(Perspective.values()[mPerspectiveIndex]);
        if (mImagePlayerView != null) {
            mImagePlayerView.setConstraint(mCurrentConstraint);
        }
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setConstraint(mCurrentConstraint);
        }
    }

    /**
     * Builds a new Constraint on every call. Its name is what the analytics report. Any other
     * value, including FISH_EYE, falls to the default branch.
     */
    private Constraint getConstraint(Perspective perspective) {
        switch (perspective) {
            case PERSPECTIVE:
                return new Constraint("Perspective", -1, -1, 80.0F, 140.0F, 95.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            case LITTLE_STAR:
                return new Constraint("LittleStar", -1, -1, 100.0F, 148.0F, 148.0F, 650.0F, 750.0F, 750.0F, -89.0F);
            default:
                return new Constraint("FishEye", -1, -1, 100.0F, 148.0F, 100.0F, 650.0F, 750.0F, 650.0F, 0.0F);
        }
    }

    private void updateSource(int position) {
        // Stops the previous download before the source changes.
        DownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        mPosition = position;
        // If getPost returns null, the previous type and URLs are kept.
        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post != null) {
            mIsImage = post.getType() == 1;
            // For a video, the preview image is downloaded and the origin URL is streamed.
            if (!mIsImage) { // 视频
                mPhotoUrl = post.getVideoPreviewUrl();
                mVideoUrl = post.getOriginUrl();
            } else {
                mPhotoUrl = post.getOriginUrl();
                mVideoUrl = null;
            }
            // Clearing the path re-arms the guard in onDownloadResultEvent for the new source.
            mFilePath = null;
        }
    }

    private void downloadSource() {
        // Puts the UI back into the loading state before the request starts.
        isImageDownloading = true;
        isShowMediaIcon = false;
        isBuffering = false;
        updateUI();
        if (mDownLoadEventId != -1) {
            DownloadManager.getInstance().stopDownload(mDownLoadEventId);
            mDownLoadEventId = -1;
        }

        DownloadParams downloadsParams = new DownloadParams();
        downloadsParams.mUri = Uri.parse(mPhotoUrl);
        // The local target path is derived from the URL itself.
        downloadsParams.mFilePath = CommunityPathUtils.getCommunityResourcesDownloadPath(mPhotoUrl);
        downloadsParams.mOnlyDownloadWithWifi = false;

        mDownLoadEventId = FrameworksApplication.getInstance().getEventId();
        DownloadManager.getInstance().startDownload(mDownLoadEventId, downloadsParams);
    }


    private void playSource(CommunityCoverParametersConverter.OnlineParameters parameters) {
        // Ends the loading state. The updateUI call at the end then reveals the controls.
        isImageDownloading = false;
        if (mIsImage) {
            IPlayImageParams imageParams = new SimplePlayImageParams();
            imageParams.setRenderModelType(3);
            imageParams.setWithSwitchingAnimation(true);

            // The photo plays from the downloaded local file, not from the URL.
            IImageParams contentParams = new SimpleImageParams(WorkManager.getInstance().createByUrl("", mFilePath));
            contentParams.setFileType(FileType.VR360);
            contentParams.setScreenRatio(new int[]{-1, -1});
            // Cover data sets the initial view. The FOV is converted from degrees to radians,
            // euler[0] becomes the pitch and euler[2] the yaw.
            if (parameters != null) {
                Transform transform = new Transform();
                transform.setDistance((float) parameters.distance);
                transform.setFov((float) Math.toRadians(parameters.fov));
                transform.setPitch((float) parameters.euler[0]);
                transform.setYaw((float) parameters.euler[2]);
                contentParams.setTransform(transform);
            }
            // Playback always starts in fish-eye. mPerspectiveIndex is reset to 0 below to match.
            contentParams.setConstraint(getConstraint(Perspective.FISH_EYE));

            mImagePlayerView.setParams(contentParams, imageParams);
            mImagePlayerView.play();
        } else {
            IPlayVideoParams videoParams = new SimplePlayVideoParams();
            // The video loops only when Wi-Fi is available.
            videoParams.setLooping(FrameworksSystemUtils.isWifiNetWorkAvailable());
            videoParams.setRenderModelType(3);
            videoParams.setWithSwitchingAnimation(true);

            IVideoParams contentParams = new SimpleVideoParams(WorkManager.getInstance().createByUrl("", mVideoUrl));
            contentParams.setFileType(FileType.VR360);
            contentParams.setScreenRatio(new int[]{-1, -1});
            contentParams.setConstraint(getConstraint(Perspective.FISH_EYE));
            contentParams.setFitMode(3);

            mVideoPlayerView.setParams(contentParams, videoParams);
            mVideoPlayerView.play();
            // Applied after play() so the player starts at the volume of the global sound setting.
            mVideoPlayerView.setVolume(Community.getInstance().isCommunityPanoVideoVoiceAvailable() ? 1 : 0);
        }
        mPerspectiveIndex = 0;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        // Events without download params cannot be matched, so they are ignored.
        if (event.getDownloadParams() == null) {
            return;
        }
        // Events are matched by URL, and only while mFilePath is null. Results for other
        // downloads, or repeated results, are ignored.
        if (event.getDownloadParams().mUri.toString().equals(mPhotoUrl) && mFilePath == null) {
            if (mIsImage) {
                // A photo plays only on error code 0 or -13002. Any other code leaves mFilePath
                // null, so the loading state remains.
                if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                    mFilePath = event.getDownloadParams().mFilePath;
                } else {
                    return;
                }
            } else {
                // For a video any result starts playback, because playSource streams mVideoUrl and
                // does not read mFilePath.
                mFilePath = event.getDownloadParams().mFilePath;
            }
            Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
            // Copies the post's cover view (distance, vertical FOV and Euler angles) into the
            // parameters.
            CommunityCoverParametersConverter.OnlineParameters parameters = new CommunityCoverParametersConverter.OnlineParameters();
            if (post != null && post.getCoverData() != null) {
                parameters.distance = post.getCoverData().distance;
                parameters.fov = post.getCoverData().yfov;
                parameters.euler = new double[]{post.getCoverData().eulerx, post.getCoverData().eulery, post.getCoverData().eulerz};
            }

            // Null is passed when there is no cover data, so the player keeps its default view.
            playSource(post == null || post.getCoverData() == null ? null : parameters);
        }
    }

    private void setScreenAlwaysWaked(boolean isWake) {
        if (isWake) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on. ON_AFTER_RELEASE affects the
                // user-activity timer when the lock is released.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
                // The 600000 ms timeout (10 minutes) releases the lock automatically even if
                // onDestroy never runs.
                mWakeLock.acquire(600000);
            }
        } else {
            // The isHeld check matters because the timeout may already have released the lock, and
            // releasing an unheld lock throws.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    /**
     * Must be called before the dialog creates its view. updateSource and the click handlers use
     * the listener without null checks.
     */
    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener listener) {
        mOnCommunityPlayerDialogListener = listener;
    }


    /**
     * The host supplies posts by position, an entry name for the analytics events, and is notified
     * when the dialog is dismissed.
     */
    public interface IOnCommunityPlayerDialogListener {
        Post getPost(int position);

        String getEntryName();

        void onDismiss();
    }
}
