/*
 * Runs the video playback screen. It finds and wires the layout's widgets, and sends clicks,
 * gestures and progress-bar events to a presenter built in onCreateView. It also carries out the
 * presenter's requests through the IView contract by driving the VideoPlayerView, the progress
 * bar, popups and dialogs. Several modes share the screen and are tracked by flags: editing (with
 * trim and speed sub-panels), the long-press menu, viewfinder free capture and smart tracking,
 * which onBackPressed checks in that order. Entering edit records the current style and beauty
 * filter so that leaving can compare, restore or save them.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.PlayerSettingPopupWindow;
import com.melsatra.insta360.editor.single.player.base.IPlayerPageView;
import com.melsatra.insta360.editor.single.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackView;
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseWindow;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.AspectWidget;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FovDistanceUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for every wired widget and as the view half of the player contract,
 * so the presenter reaches the UI only through the overrides below.
 */
public class VideoPlayerFragment extends FrameworksFragment implements View.OnClickListener, IVideoPlayerContract.IView {

    static final Logger sLogger = Logger.getLogger(VideoPlayerFragment.class);

    /**
     * Tags under which dialogs are shown in the activity's support fragment manager;
     * showDoingOptimizedDialog reuses its tag's fragment and checks isAdded so it is not shown
     * twice.
     */
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_EDIT_CLOSED = "dialog_edit_closed";
    private static final String DIALOG_ANTI_SHAKE_CANCEL = "dialog_anti_shake_cancel";
    private static final String DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG = "dialog_directional_anti_shake_tag";
    private final static String DIALOG_DASHBOARD_DATA_MISSING_TAG = "dialog_dashboard_data_missing_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    /**
     * Set in onPause when the music window was showing, and cleared in onResume after the window
     * has been resumed, so only a window that was actually paused gets resumed.
     */
    private boolean mMusicChooseWindowNeedResume = false;
    /**
     * Assigned through setPresenter while VideoPlayerPresenter is being constructed in
     * onCreateView; every later listener lookup and call goes through this field.
     */
    IVideoPlayerContract.IPresenter mPresenter;
    private FrameworksActivity mActivity;
    private FrameLayout mPlayerContainer;
    private VideoPlayerView mPlayerView;
    private ImageView mBackImageView;
    private ImageView mMoreImageView;
    private ImageView mEditImageView;
    private ImageView mShareImageView;
    private ImageView mPlayImageView;
    private LinearLayout mPlayerMenuTop;
    private LinearLayout mPlayerMenuBottom;
    private LinearLayout mPlayerEditTop;
    private LinearLayout mPlayerEditBottom;
    private LinearLayout mPlayerEditItem;
    private ImageView mCloseImgView;
    private ImageView mDoneImgView;
    private ImageView mBackEditMenuImageView;
    private TextView mFilterTv;
    private TextView mSpeedTv;
    private TextView mTrimTv;
    private TextView mTrimTimeTv;
    private TextView mMusicTv;
    private AspectWidget mScreenSizeView;
    private ImageView mScreenSizeRedDot;
    private LinearLayout mMotionBlurLayout;
    private SwitchCompat mMotionBlurSwitch;

    // Dialog
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    /**
     * Created lazily by showDoingOptimizedDialog or showCancelingOptimizedDialog and then reused;
     * its cancel callback forwards to the presenter's cancelOptimized.
     */
    private DoingOptimizedDialog mDoingOptimizedDialog;

    /**
     * edit
     */
    private boolean mIsEditing;
    /**
     * Trim and speed sub-mode flags reported to the presenter through isEditingTrim and
     * isEditingSpeed; exitEdit, abandonEdit and saveEdit all clear both together with mIsEditing.
     */
    private boolean mIsEditingTrim;
    private boolean mIsEditingSpeed;
    /**
     * Baseline filter values taken in onWindowFocused and again in openEditPanel;
     * isStyleFilterEdited and isBeautyFilterEdited compare the player's current values against
     * them.
     */
    private int mBeautyFilterLevelBeforeEdit;
    private StyleFilter mStyleFilterBeforeEdit;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    /**
     * Snackbar-style hint built once by showSpeedToast; mIsSpeedToastShowing keeps showSpeedToast
     * from showing it twice and lets hideSpeedToast skip hiding a toast that is not up.
     */
    private InstaToast mSpeedToast;
    private boolean mIsSpeedToastShowing;

    /**
     * trim
     */
    private LinearLayout mTrimPlayerEditItemLayout;
    /**
     * Trim handle views, set only when showTrimPlayerEditItemView first inflates the trim layout,
     * so setTrimStartSelected and setTrimEndSelected need that panel to have been opened once.
     */
    private ImageView mTrimStartImageView;
    private ImageView mTrimEndImageView;

    /**
     * speed
     */
    private LinearLayout mSpeedEditItemLayout;
    /**
     * Inflated together with mSpeedEditItemLayout on the first showSpeedEditItemView call; it gets
     * a new SpeedAdapter on every call.
     */
    private RecyclerView mSpeedRecyclerView;

    /**
     * edit speed
     */
    private LinearLayout mSpeedEditingLayout;
    /**
     * Inflated with mSpeedEditingLayout on the first showSpeedEditingView call; it starts disabled
     * each time and is enabled only through setSpeedEditSureEnabled.
     */
    private ImageView mSpeedEditSureBtn;

    /**
     * 长按弹出选项
     */
    private boolean mIsLongPressMenuShowing;
    /**
     * Touch point of the last long press, or {-1, -1} when the free-capture button opened the
     * menu; showLongPressMenu consumes it and sets it back to null.
     */
    private float[] mLongPressEventAxis;
    private ConstraintLayout mLongPressMenuCl;
    private ImageView mRotateWheelIv;
    /**
     * Loaded in onCreateByFrameworks and attached to the rotate wheel in initView;
     * showLongPressMenu starts it and hideLongPressMenu clears it.
     */
    private Animation mRotateAnim;
    private TextView mFreeCaptureTv;
    private TextView mLookHereTv;
    private TextView mFollowThisTv;

    /**
     * 进度条、封面、选片模式
     */
    private PlayerProgressBar mProgressBar;
    private SmartTrackView mSmartTrackView;
    private LinearLayout mFreeCaptureLL;
    private ViewFinderControllerBar mViewFinderControllerBar;

    private ImageView mFreeCaptureCloseImageView;
    private ImageView mFreeCaptureFinishImageView;
    private ImageView mSnapshotImageView;
    private ImageView mFreeCaptureImageView;
    private TextView mFovDebugTv;
    private TextView mDistanceDebugTv;

    /**
     * Mode flags consulted by onBackPressed and showFreeCaptureMenu; isViewFindering spans
     * openFreeCapture to close/finish, isSmartTracking spans startSmartTrack to stopSmartTrack.
     */
    private boolean isViewFindering;
    private boolean isSmartTracking;
    /**
     * Uptime in milliseconds of the last full thumbnail refresh, used by updateProgressThumbnail
     * to limit full refreshes to one every 500 ms.
     */
    private long mLastUpdateProgressThumbnailTime = 0;

    /**
     * Speed choices offered by the speed panel; showSpeedEditItemView picks one of these arrays
     * from the work's frame rate.
     */
    private static final float[] SPEED_ARRAY_30FPS = {0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f};
    private static final float[] SPEED_ARRAY_50FPS_60FPS = {0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f};
    /**
     * The high-frame-rate list adds 128x and 256x on top of the other two arrays' eight values,
     * giving ten items.
     */
    private static final float[] SPEED_ARRAY_100FPS_120FPS = {0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f, 128f, 256f};

    // 和控件显示、按钮点击、PopupWindow有关的业务逻辑
    public static VideoPlayerFragment newInstance() {
        // The fragment takes no arguments; the empty bundle is attached only so getArguments is
        // non-null.
        Bundle args = new Bundle();
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mRotateAnim must be loaded here, before onCreateView runs, because initView attaches it to
     * the rotate wheel view.
     */
    @Override
    public void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mActivity = (FrameworksActivity) getActivity();
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_player_rotate_wheel);
    }

    /**
     * Order matters: initView fills the view fields, the presenter is then built and assigns
     * mPresenter, and only after that can setViewListener fetch the presenter's listeners.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_new, container, false);
        initView(rootView);

        // the presenter registers itself through setPresenter
        new VideoPlayerPresenter(this, getContext());
        setViewListener();
        return rootView;
    }

    /**
     * Called back from the VideoPlayerPresenter constructor, so mPresenter is non-null as soon as
     * that constructor returns.
     */
    @Override
    public void setPresenter(IVideoPlayerContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Starts playback of the editor's current work and records its style filter and beauty level
     * as the baseline for later edit comparisons.
     */
    public void onWindowFocused() {
        mPresenter.playSource(EditorManager.getInstance().getPlayingWork());
        mStyleFilterBeforeEdit = mPresenter.getWork().getStyleFilter();
        mBeautyFilterLevelBeforeEdit = mPresenter.getWork().getBeautyFilterLevel();
    }

    /**
     * Forwards activity results straight to the presenter; the fragment itself keeps no request
     * codes.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * Resumes the music window only if onPause paused it, then clears the flag so a second resume
     * does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMusicChooseWindow != null && mMusicChooseWindowNeedResume) {
            mMusicChooseWindowNeedResume = false;
            mMusicChooseWindow.onResume();
        }
    }

    /**
     * The music window is paused before super.onPause, and the presenter persists the current
     * settings on every pause.
     */
    @Override
    public void onPause() {
        if (mMusicChooseWindow != null && mMusicChooseWindow.isShowing()) {
            mMusicChooseWindowNeedResume = true;
            mMusicChooseWindow.onPause();
        }

        mPresenter.saveSettingsToFile();
        super.onPause();
    }

    /**
     * Releases the player's resources when the hosting activity finishes; the null check covers a
     * fragment whose view was never created.
     */
    public void onActivityFinish() {
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
    }

    /**
     * Destroys the presenter first, then detaches the presenter's listeners from the player view
     * so that later player callbacks no longer reach it.
     */
    @Override
    public void onDestroyByFrameworks() {
        mPresenter.destroy();
        if (mPlayerView != null) {
            mPlayerView.setBasePlayerViewListener(null);
            mPlayerView.setVideoPlayerViewListener(null);
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Returns true when the press was consumed. Modes are checked in priority order: an open edit
     * panel asks before closing, the long-press menu hides, viewfinder asks before closing, and
     * smart tracking swallows the press without changing anything.
     */
    public boolean onBackPressed() {
        if (mIsEditing) {
            showCloseEditDialogIfNeeded();
            return true;
        } else if (mIsLongPressMenuShowing) {
            hideLongPressMenu();
            showPlayerMenu();
            return true;
        } else if (isViewFindering) {
            showCloseFreeCaptureDialog();
            return true;
        } else if (isSmartTracking) {
            return true;
        }
        return false;
    }

    /**
     * Binds every widget from the inflated layout and sets the localized labels; the FOV and
     * distance debug texts start hidden.
     */
    private void initView(View rootView) {
        mPlayerContainer = (FrameLayout) rootView.findViewById(R.id.new_player_player_container);
        mPlayerView = (VideoPlayerView) rootView.findViewById(R.id.new_player_player_view);
        mPlayerMenuTop = (LinearLayout) rootView.findViewById(R.id.new_player_menu_top);
        mPlayerMenuBottom = (LinearLayout) rootView.findViewById(R.id.new_player_menu_bottom);
        mBackImageView = (ImageView) rootView.findViewById(R.id.new_player_back);
        mEditImageView = rootView.findViewById(R.id.new_player_edit);
        mShareImageView = rootView.findViewById(R.id.new_player_share);
        mMoreImageView = rootView.findViewById(R.id.new_player_more);
        mPlayImageView = rootView.findViewById(R.id.new_player_play_pause);
        mPlayerEditTop = rootView.findViewById(R.id.new_player_edit_top);
        mPlayerEditBottom = rootView.findViewById(R.id.new_player_edit_bottom);
        mPlayerEditItem = rootView.findViewById(R.id.new_player_edit_item_container);
        mCloseImgView = rootView.findViewById(R.id.new_player_edit_close);
        mDoneImgView = rootView.findViewById(R.id.new_player_edit_done);
        mFilterTv = rootView.findViewById(R.id.new_player_edit_filter);
        mSpeedTv = rootView.findViewById(R.id.new_player_edit_speed);
        mTrimTv = rootView.findViewById(R.id.new_player_edit_trim);
        mMusicTv = rootView.findViewById(R.id.new_player_edit_music);
        mBackEditMenuImageView = rootView.findViewById(R.id.new_player_edit_back);
        mLongPressMenuCl = rootView.findViewById(R.id.new_player_long_press_menu);
        mRotateWheelIv = rootView.findViewById(R.id.new_player_rotate_wheel);
        // Attaches the animation loaded in onCreateByFrameworks; the wheel is actually animated
        // only when showLongPressMenu calls startAnimation.
        mRotateWheelIv.setAnimation(mRotateAnim);
        mFreeCaptureTv = rootView.findViewById(R.id.new_player_viewfinder);
        mLookHereTv = rootView.findViewById(R.id.new_player_lookhere);
        mFollowThisTv = rootView.findViewById(R.id.new_player_followthis);
        mProgressBar = (PlayerProgressBar) rootView.findViewById(R.id.new_player_progress_bar);
        mSmartTrackView = (SmartTrackView) rootView.findViewById(R.id.new_player_smart_track_view);
        mFreeCaptureLL = rootView.findViewById(R.id.new_player_free_capture_top);
        mFreeCaptureCloseImageView = (ImageView) rootView.findViewById(R.id.new_player_free_capture_close);
        mViewFinderControllerBar = rootView.findViewById(R.id.new_player_view_finder_controller_bar);
        mFreeCaptureFinishImageView = rootView.findViewById(R.id.new_player_free_capture_done);
        mScreenSizeView = rootView.findViewById(R.id.new_player_screen_size);
        mScreenSizeRedDot = rootView.findViewById(R.id.new_player_screen_size_red_dot);
        mMotionBlurLayout = rootView.findViewById(R.id.player_motion_blur);
        mSnapshotImageView = rootView.findViewById(R.id.new_player_snapshot);
        mFreeCaptureImageView = rootView.findViewById(R.id.new_player_free_capture);

        ((TextView) rootView.findViewById(R.id.new_player_free_capture_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mFreeCaptureTv.setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mLookHereTv.setText(FrameworksStringUtils.getInstance().getString(R.string.pivot_point_text));
        mFollowThisTv.setText(FrameworksStringUtils.getInstance().getString(R.string.smart_track_text));

        ((TextView) rootView.findViewById(R.id.new_player_edit_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit));
        mFilterTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_filter));
        mSpeedTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed));
        mTrimTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_trim));
        mMusicTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_music));

        ((TextView) rootView.findViewById(R.id.new_player_free_capture_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_text));

        mFovDebugTv = rootView.findViewById(R.id.new_player_fov_debug);
        mDistanceDebugTv = rootView.findViewById(R.id.new_player_distance_debug);
        // The debug labels are hidden here; updateDebugText still writes into them when the
        // presenter calls it.
        mFovDebugTv.setVisibility(View.GONE);
        mDistanceDebugTv.setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.player_motion_blur_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.motionblur));
        mMotionBlurSwitch = rootView.findViewById(R.id.player_motion_blur_switch);
    }


    /**
     * 控件响应事件设置
     */
    private void setViewListener() {
        // All these widgets share onClick, which dispatches on the view id; the trim handles and
        // speed save/cancel buttons are wired later, when their layouts are inflated.
        mBackImageView.setOnClickListener(this);
        mEditImageView.setOnClickListener(this);
        mShareImageView.setOnClickListener(this);
        mMoreImageView.setOnClickListener(this);
        mPlayImageView.setOnClickListener(this);
        mCloseImgView.setOnClickListener(this);
        mDoneImgView.setOnClickListener(this);
        mFilterTv.setOnClickListener(this);
        mSpeedTv.setOnClickListener(this);
        mTrimTv.setOnClickListener(this);
        mMusicTv.setOnClickListener(this);
        mBackEditMenuImageView.setOnClickListener(this);
        mLongPressMenuCl.setOnClickListener(this);
        mFreeCaptureTv.setOnClickListener(this);
        mFollowThisTv.setOnClickListener(this);
        mLookHereTv.setOnClickListener(this);
        mFreeCaptureCloseImageView.setOnClickListener(this);
        mFreeCaptureFinishImageView.setOnClickListener(this);
        mSnapshotImageView.setOnClickListener(this);
        mFreeCaptureImageView.setOnClickListener(this);
        // Each aspect item carries its ViewMode in bundle, which is passed unchanged to the
        // presenter.
        mScreenSizeView.setOnSelectChangedListener(new AspectWidget.IOnSelectChangedListener() {
            @Override
            public void onSelect(AspectWidget.AspectItem aspectItem) {
                mPresenter.setViewMode((ViewMode) aspectItem.bundle);
                NewPlayerUmengAnalytics.PlaybackVideo_ClickCrop();
            }
        });
        // The smart-track view's button stops tracking through the presenter, which is expected to
        // call back into stopSmartTrack.
        mSmartTrackView.setOnButtonClickListener(() -> {
            doStopFollowThis();
            NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("closeStop");
        });
        // These setters read listeners from mPresenter, which is why setViewListener may only run
        // after the presenter has been constructed.
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener());
        mProgressBar.setFreeCaptureListener(mPresenter.getFreeCaptureListener());
        mPlayerView.setLifecycle(getLifecycle());
        mPlayerView.setBasePlayerViewListener(mPresenter.getBasePlayerViewListener());
        mPlayerView.setVideoPlayerViewListener(mPresenter.getVideoPlayerViewListener());
        // Zoom callbacks all tell the presenter the zoom changed; once a zoom or fling animation
        // ends, the thumbnail is refreshed with forceUpdate set so it bypasses the 500 ms
        // throttle.
        mPlayerView.setGestureListener(new IGestureListener() {
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                showFreeCaptureMenu(motionEvent.getX(), motionEvent.getY());
            }

            @Override
            public void onZoom() {
                mPresenter.onZoomChanged();
            }

            @Override
            public void onZoomAnimation() {
                mPresenter.onZoomChanged();
            }

            @Override
            public void onZoomAnimationEnd() {
                mPresenter.onZoomChanged();
                updateProgressThumbnail(true, false);
            }

            @Override
            public void onFlingAnimationEnd() {
                updateProgressThumbnail(true, false);
            }
        });
        mPlayerView.setTrackImageListener(new TrackImageListener(this));
        // Pressing the controller bar starts viewfinder tracking in the presenter; releasing stops
        // it and forces a thumbnail refresh, while value changes are forwarded as they arrive.
        mViewFinderControllerBar.setCallback(new ViewFinderControllerBar.Callback() {
            @Override
            public void onPressStatusChange(boolean isPressed) {
                if (isPressed) {
                    mPresenter.startViewFinder();
                } else {
                    mPresenter.stopViewFinder();
                    updateProgressThumbnail(true, false);
                }
            }

            @Override
            public void onValueChange(float value) {
                mPresenter.onViewFinderControlBarValueChanged(value);
            }
        });
        // Every toggle of the switch is sent to the presenter at once; saveEdit and abandonEdit
        // later keep or revert it via isMotionBlurEdited.
        mMotionBlurSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPresenter.setMotionBlur(isChecked);
        });
    }

    private void showFreeCaptureMenu(float x, float y) {
        // Bails out only when all three hold: the work is not UNPANORAMA, it is a video, and
        // stabilization is off. For example, a panoramic video with stabilization on passes this
        // check.
        if (mPresenter.getWork().getFileType() != FileType.UNPANORAMA
                && mPresenter.getWork().isVideo() == true
                && mPlayerView.isStabEnabled() == false) {
            return;
        }
        // A position that already has a free capture only shows a hint toast; the mode checks
        // below apply only on the other branch.
        if (mPresenter.isCurrentPositionFreeCaptured()) {
            showToast(new InstaToast().setInfoText(R.string.delete_freecapture_hint));
        } else {
            // The long-press menu never opens over the edit panel, the viewfinder or smart
            // tracking.
            if (mIsEditing || isViewFindering || isSmartTracking) {
                return;
            }
            // The axis is stored before the play check so it is still available if
            // showLongPressMenu is called later, after playback has been paused.
            mLongPressEventAxis = new float[]{x, y};
            // While playing, this call only pauses and leaves the menu closed; when already
            // paused, the menu opens right away and the player menu is hidden.
            if (mPlayerView.isPlaying()) {
                pause();
            } else {
                showLongPressMenu();
                hidePlayerMenu();
            }
        }
    }

    /**
     * 控件点击监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Dispatches on view id. The trim handle and speed save/cancel ids only arrive after their
        // layouts have been inflated and wired in the show methods.
        int id = view.getId();
        if (id == R.id.new_player_edit) {
            openEditPanel();
            NewPlayerUmengAnalytics.PlaybackVideo_ClickEdit();
        } else if (id == R.id.new_player_back) {
            NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataExitType("exit");
            finish();
        } else if (id == R.id.new_player_share) {
            showSharePanel();
        } else if (id == R.id.new_player_more) {
            showMoreSettingPanel();
            NewPlayerUmengAnalytics.PlaybackVideo_ClickMore();
        } else if (id == R.id.new_player_edit_close) {
            showCloseEditDialogIfNeeded();
        } else if (id == R.id.new_player_edit_done) {
            saveEdit();
            closeEditPanel();
            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(true);
        } else if (id == R.id.new_player_free_capture_done) {
            finishFreeCapture();
        } else if (id == R.id.new_player_edit_filter) {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                hideFilterPopupWindow();
            } else {
                showFilterPopupWindow();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickFilter();
            }
        } else if (id == R.id.new_player_edit_speed) {
            enterSpeedEdit();
            NewPlayerUmengAnalytics.PlaybackVideo_ClickSpeed();
        } else if (id == R.id.new_player_edit_trim) {
            enterTrimEdit();
            NewPlayerUmengAnalytics.PlaybackVideo_ClickTrim();
        } else if (id == R.id.new_player_edit_music) {
            showMusicChooseWindow();
            NewPlayerUmengAnalytics.PlaybackVideo_ClickMusic();
        } else if (id == R.id.new_player_edit_back) {
            leaveSpeedEdit();
            leaveTrimEdit();
        } else if (id == R.id.new_player_viewfinder) {
            openFreeCapture();
        } else if (id == R.id.new_player_lookhere) {
            doLookHere();
        } else if (id == R.id.new_player_followthis) {
            doFollowThis();
        } else if (id == R.id.new_player_long_press_menu) {
            hideLongPressMenu();
            showPlayerMenu();
        } else if (id == R.id.new_player_play_pause) {
            onPlayPauseClicked();
        } else if (id == R.id.new_player_trim_start) {
            mPresenter.onTrimStartClicked();
        } else if (id == R.id.new_player_trim_end) {
            mPresenter.onTrimEndClicked();
        } else if (id == R.id.new_player_free_capture_close) {
            showCloseFreeCaptureDialog();
        } else if (id == R.id.new_player_speed_save) {
            mPresenter.stopSpeedSection(true);
            hideSpeedEditingView();
            showSpeedEditItemView();
        } else if (id == R.id.new_player_speed_cancel) {
            mPresenter.stopSpeedSection(false);
            hideSpeedEditingView();
            showSpeedEditItemView();
        } else if (id == R.id.new_player_snapshot) {
            mPresenter.snapshot();
        } else if (id == R.id.new_player_free_capture) {
            showFreeCaptureMenu(-1, -1);
        }
    }


    /**
     * Playback is paused before the presenter handles sharing.
     */
    private void showSharePanel() {
        pause();
        mPresenter.onShare();
    }


    /**
     * Finishes the activity and then resets the shared EditorManager state, so the next editor
     * session starts from a reset editor.
     */
    @Override
    public void finish() {
        mActivity.finish();
        EditorManager.getInstance().resetEditor();
    }

    /**
     * The loading and toast methods below delegate to the hosting FrameworksActivity captured in
     * onCreateByFrameworks.
     */
    @Override
    public void showLoading() {
        mActivity.showLoading();
    }

    @Override
    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mActivity.showLoading(cancelable, cancelListener);
    }

    @Override
    public void hideLoading() {
        mActivity.hideLoading();
    }

    @Override
    public void updateLoadingText(String text) {
        mActivity.updateLoadingText(text);
    }

    @Override
    public void showToast(InstaToast toast) {
        mActivity.showToast(toast);
    }

    @Override
    public boolean isEditingTrim() {
        return mIsEditingTrim;
    }

    @Override
    public boolean isEditingSpeed() {
        return mIsEditingSpeed;
    }

    @Override
    public void setSpeedEditSureEnabled(boolean enabled) {
        mSpeedEditSureBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        mTrimTv.setEnabled(enabled);
    }

    /**
     * These two keep exactly one trim handle selected; both need the trim layout to have been
     * inflated by showTrimPlayerEditItemView.
     */
    @Override
    public void setTrimStartSelected() {
        mTrimStartImageView.setSelected(true);
        mTrimEndImageView.setSelected(false);
    }

    @Override
    public void setTrimEndSelected() {
        mTrimStartImageView.setSelected(false);
        mTrimEndImageView.setSelected(true);
    }

    @Override
    public void setTrimDurationText(String text) {
        mTrimTimeTv.setText(text);
    }

    /**
     * The player reports media time; SRC requests are converted to source time, and every other
     * type returns the media time unchanged. Without a player view the result is 0.
     */
    @Override
    public long getVideoCurrentPosition(IPlayerPageView.TimeStampType type) {
        if (mPlayerView != null) {
            long position = mPlayerView.getVideoCurrentPosition();
            return type == IPlayerPageView.TimeStampType.SRC ? mPlayerView.convertMediaTimeToSrcTime(position) : position;
        }
        return 0L;
    }

    @Override
    public long getVideoTotalDuration(IPlayerPageView.TimeStampType type) {
        if (mPlayerView != null) {
            long duration = mPlayerView.getVideoTotalDuration();
            return type == IPlayerPageView.TimeStampType.SRC ? mPlayerView.convertMediaTimeToSrcTime(duration) : duration;
        }
        return 0L;
    }

    @Override
    public long convertSrcTimeToMediaTime(long time) {
        if (mPlayerView != null) {
            return mPlayerView.convertSrcTimeToMediaTime(time);
        }
        return 0L;
    }

    @Override
    public long convertMediaTimeToSrcTime(long time) {
        if (mPlayerView != null) {
            return mPlayerView.convertMediaTimeToSrcTime(time);
        }
        return 0L;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    @Override
    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    /**
     * SRC times are converted to media time before seeking, because the player seeks in media
     * time; other types are used as given.
     */
    @Override
    public void seekTo(IPlayerPageView.TimeStampType type, long time) {
        if (mPlayerView != null) {
            long videoPosition = time;
            if (type == IPlayerPageView.TimeStampType.SRC) {
                videoPosition = mPlayerView.convertSrcTimeToMediaTime(time);
            }
            mPlayerView.seekTo(videoPosition);
        }
    }

    @Override
    public boolean isPlayerLoading() {
        if (mPlayerView != null) {
            return mPlayerView.isLoading();
        } else {
            return false;
        }
    }

    /**
     * Each play call rebuilds the play parameters: no auto-play after prepare, no looping, and the
     * pivot point applied, so the presenter decides when playback actually starts.
     */
    @Override
    public void play() {
        IVideoParams videoParams = mPresenter.getVideoParams();
        if (mPlayerView != null) {
            IPlayVideoParams playParams = new SimplePlayVideoParams();
            playParams.setAutoPlayAfterPrepared(false);
            playParams.setLooping(false);
            playParams.setApplyPivotPoint(true);
            mPlayerView.setParams(videoParams, playParams);
            mPlayerView.play();
        }
    }

    /**
     * Restarts with the parameters already set by play, without rebuilding them.
     */
    @Override
    public void replay() {
        if (mPlayerView != null) {
            mPlayerView.play();
        }
    }

    /**
     * Chooses the icon from the player's real playing state instead of tracking it separately.
     */
    @Override
    public void updatePlayPauseBtn() {
        mPlayImageView.setImageResource(mPlayerView.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
    }

    @Override
    public IVideoParams getVideoParams() {
        if (mPlayerView != null) {
            return mPlayerView.getVideoParams();
        } else {
            return null;
        }
    }

    @Override
    public void editRecordList(List<Record> records) {
        if (mPlayerView != null) {
            mPlayerView.setRecordList(records);
        }
    }

    /**
     * Applies each dashboard overlay toggle and the unit system to the player one by one; nothing
     * is applied when the player view is missing.
     */
    @Override
    public void editDashBoard(boolean speedEnable, boolean elevationEnable, boolean directionEnable, boolean distanceEnable, boolean gradeEnable, boolean trackEnable, UnitSystem unitSystem) {
        if (mPlayerView != null) {
            mPlayerView.setDashBoardSpeedEnabled(speedEnable);
            mPlayerView.setDashBoardElevationEnabled(elevationEnable);
            mPlayerView.setDashBoardDirectionEnabled(directionEnable);
            mPlayerView.setDashBoardDistanceEnabled(distanceEnable);
            mPlayerView.setDashBoardGradeEnabled(gradeEnable);
            mPlayerView.setDashBoardTrackEnabled(trackEnable);
            mPlayerView.setDashBoardUnitSystem(unitSystem);
        }
    }

    /**
     * Builds the dialog once, sets its title from the operation type, and shows it only when it is
     * not already added, so repeated calls just update the title and type.
     */
    @Override
    public void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType) {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }

        // Every open-stitch variant and the offset optimization share the optimized-stitch title;
        // HDR and seamless have their own titles, and every close operation shows the closing
        // text.
        switch (operationType) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_WATERPROOF_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_DIVING_WATER_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case CLOSE_HDR:
            case CLOSE_SEAMLESS:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
        }
        // The type is reset to DoingOptimized on every call, so a dialog left in the Canceling
        // state by showCancelingOptimizedDialog switches back.
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * Reuses or creates the same dialog instance as showDoingOptimizedDialog and switches it to
     * the Canceling state without changing its title.
     */
    @Override
    public void showCancelingOptimizedDialog() {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * Uses dismissAllowingStateLoss so dismissal still works after the activity has saved its
     * state.
     */
    @Override
    public void hideOptimizedDialog() {
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a dialog with only a primary button and an opt-out checkbox; the link opens the
     * dependency's help page for missing GPS data.
     */
    @Override
    public void showDashBoardGpsDataMissingDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.dashboard_gps_data_missing_title)
                .setDescription(R.string.dashboard_gps_data_missing_description)
                .setLink(R.string.dashboard_gps_data_missing_link)
                .setCheckBoxVisible(true).setCheckBoxText(R.string.not_prompt).setCheckBoxChecked(false)
                .setSecondaryBtnVisible(false).setCancelBtnVisible(false)
                .setConfirmDialogLinkClickListener(new IConfirmDialog.ConfirmDialogLinkClickListener() {
                    @Override
                    public void onLinkClicked() {
                        Editor.getInstance().getDependency().launchDashBoardGpsDataMissingWeb(VideoPlayerFragment.this.getActivity());
                    }
                })
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // A checked box writes false under the tips preference key before the
                        // dashboard is launched; the dashboard opens in either case.
                        if (confirmDialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setBoolean("dashboard_gps_data_missing_tips_show", false);
                        }

                        mPresenter.launchDashBoardActivity();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_DASHBOARD_DATA_MISSING_TAG);
    }

    @Override
    public void editSpeedSectionList(List<SpeedSection> speedSections) {
        if (mPlayerView != null) {
        }
    }

    @Override
    public void editTrimStart(long time) {
        if (mPlayerView != null) {
        }
    }

    @Override
    public void editTrimEnd(long time) {
        if (mPlayerView != null) {
        }
    }

    @Override
    public void editBgm(String bgmPath, long totalDurationMs, long durationMs, double valueInterpolation) {
        if (mPlayerView != null) {
        }
    }

    /**
     * Called by saveEdit; turns the player's play range back on.
     */
    private void applyEdit() {
        if (mPlayerView != null) {
            mPlayerView.setPlayRangeEnabled(true);
        }

    }

    /**
     * Resets both the live player and the stored work to the original filter, keeping the two in
     * step; with no player view neither changes.
     */
    @Override
    public void resetStyleFilter() {
        if (mPlayerView != null) {
            mPlayerView.setStyleFilter(StyleFilterOriginal.getInstance());
            mPresenter.getWork().setStyleFilter(StyleFilterOriginal.getInstance());
        }
    }

    /**
     * Sets beauty level 0 on both the player and the work, again only when the player view exists.
     */
    @Override
    public void resetBeautyFilter() {
        if (mPlayerView != null) {
            mPlayerView.setBeautyFilterLevel(0);
            mPresenter.getWork().setBeautyFilterLevel(0);
        }
    }

    private void onPlayPauseClicked() {
        mPresenter.onPlayPauseClicked();
    }

    /**
     * Runs the action on the activity's UI thread; stopSmartTrack relies on this for its widget
     * updates.
     */
    final void runOnUiThread(Runnable action) {
        getActivity().runOnUiThread(action);
    }

    /**
     * Pauses playback, creates the settings popup and its listener only once, then refreshes every
     * toggle and visibility from the player and work on each opening before showing it.
     */
    private void showMoreSettingPanel() {
        pause();
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onVRModeClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onVRModeClicked();
                }

                @Override
                public void onLutChanged(boolean on) {
                    mPlayerView.setLutFilter(on ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance());
                    mPresenter.getWork().setLutFilter(on ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance());
                }

                @Override
                public void onLogoChanged(boolean on) {
                    mPlayerView.setLogoEnabled(on);
                    mPresenter.getWork().setLogoEnabled(on);
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickLogo(on);
                }

                // The switch has already flipped when this runs. Turning it off asks for
                // confirmation first; turning it on applies the chosen stabilization mode
                // immediately.
                @Override
                public void onAntiShakeClicked() {
                    // Confirming switches stabilization to NONE and clears the view angle, free
                    // capture markers and thumbnails; cancelling sets the popup switch back on,
                    // since the user's flip was not applied.
                    if (mPlayerSettingPopupWindow.isAntiShakeOn() == false) {
                        new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.close_stabilization_confirm_title))
                                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(false);
                                        // The player's stab type is the enum ordinal minus one, so
                                        // an enum at ordinal 2 is sent as 1; getAntiShakeMode
                                        // reverses this with values()[type + 1].
                                        mPlayerView.setStabType(AntiShakeMode.NONE.ordinal() - 1);
                                        resetViewAngle();
                                        hideFreeCapture();
                                        hideThumbnail();
                                        NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(false);
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        mPlayerSettingPopupWindow.setAntiShakeOn(true);
                                    }
                                })
                                .show(mActivity.getSupportFragmentManager(), DIALOG_ANTI_SHAKE_CANCEL);
                    } else {
                        // Re-enabling picks DIRECTIONAL or DEFAULT from the popup's directional
                        // switch, then restores the progress bar's free capture markers and forces
                        // a thumbnail refresh.
                        AntiShakeMode antiShakeMode = mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? AntiShakeMode.DIRECTIONAL : AntiShakeMode.DEFAULT;
                        mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(true);
                        mPlayerView.setStabType(antiShakeMode.ordinal() - 1);
                        mPlayerView.resetViewAngle();
                        mProgressBar.showFreeCapture();
                        mProgressBar.updateProgressThumbnail(true);
                        mProgressBar.showThumbnail();
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(true);
                    }
                }

                // Switching the directional mode is applied directly when there are no free
                // capture records; otherwise showClearFreeCaptureDialog asks first, because
                // confirming clears them all.
                @Override
                public void onDirectionalAntiShakeClicked() {
                    AntiShakeMode antiShakeMode = mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? AntiShakeMode.DIRECTIONAL : AntiShakeMode.DEFAULT;
                    if (mPresenter.getRecordList().size() == 0) {
                        mPlayerView.setStabType(antiShakeMode.ordinal() - 1);
                    } else {
                        showClearFreeCaptureDialog(antiShakeMode);
                    }
                }

                @Override
                public void onRemovePurpleChanged(boolean removePurple) {
                    dismissPlayerSettingPopupWindow();
                }

                // The delete prompt is filled with the count "1", since this screen deletes only
                // its own work.
                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();
                    showDeleteConfirmDialog(FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"), DIALOG_DELETE_TAG);
                }

                @Override
                public void onDownloadCameraWorkClicked() {
                    mPresenter.onDownloadCameraWorkClicked();
                    NewPlayerUmengAnalytics.PlaybackVideo_DownloadFromCamera();
                }

                @Override
                public void onOffsetOptimizeChanged(boolean on) {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onOffsetOptimizeChanged(on);
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickOptimizeStiching(on);
                }

                @Override
                public void onDashBoardClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onDashBoardClicked();
                }

                @Override
                public void onShellStitchClicked(boolean isOn) {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onShellStitchChanged(isOn);
                }

                @Override
                public void onTutorialClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onTutorialClicked();
                }

                @Override
                public void onClearAllFreeCaptureClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onResetVideoClicked();
                }

                @Override
                public void onDrifterOptimizeClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPresenter.onDrifterOptimizeClicked(mPlayerSettingPopupWindow.isDrifferOptimizeOn());
                }
            });
        }

        // The settings below are refreshed on every opening, not only when the popup is first
        // created, so they follow changes made elsewhere.
        FileType fileType = mPresenter.getWork().getFileType();
        boolean isUnpanorama = fileType == FileType.UNPANORAMA;
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayerView.isStabEnabled());
        // Maps the player's stab type back to the enum by adding one; the directional switch is on
        // only when that gives DIRECTIONAL.
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(AntiShakeMode.values()[mPlayerView.getStabType() + 1] == AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setOffsetOptimizeOn(mPresenter.isOffsetOptimizeOn());
        mPlayerSettingPopupWindow.setShellStitchOn(mPresenter.isShellStitchOpen());

        // Stabilization is offered only for non-UNPANORAMA videos, and its directional option only
        // while stabilization is on.
        mPlayerSettingPopupWindow.setAntiShakeVisibility(!isUnpanorama && mPresenter.getWork().isVideo());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(mPlayerView.isStabEnabled());
        mPlayerSettingPopupWindow.setLutOn(mPresenter.getWork().getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayerView.isLogoEnabled());
        mPlayerSettingPopupWindow.setVRModeVisibility(true);
        mPlayerSettingPopupWindow.setClearAllFreeCaptureVisibility(true);
        mPlayerSettingPopupWindow.setFileInfoVisibility(isUnpanorama);
        mPlayerSettingPopupWindow.setLutVisibility(mPresenter.getWork().isLog());
        mPlayerSettingPopupWindow.setLogoVisibility(mPresenter.getWork().needLogo());
        mPlayerSettingPopupWindow.setHDRVisibility(mPresenter.getWork().isPhoto() && mPresenter.getWork().isHDRPhoto());
        // Offset optimization and shell stitch are shown only when the parse URL ends with "insv",
        // compared without regard to case.
        mPlayerSettingPopupWindow.setOffsetOptimizeVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv"));
        mPlayerSettingPopupWindow.setTutorialVisibility(true);
        // The drifter option needs a work that passes isFps(100.0) and is not bullet time.
        boolean drifterOptimizeVisibility = mPresenter.getWork().isFps(100.0) && !mPresenter.getWork().isBulletTime();
        mPlayerSettingPopupWindow.setDrifferOptimizeItemVisible(drifterOptimizeVisibility);
        mPlayerSettingPopupWindow.setDrifferOptimizeOn(mPresenter.isDrifterOptimize());
        mPlayerSettingPopupWindow.setDashBoardItemVisibility(mPresenter.supportDashboard());
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        // Skips showAtLocation when the popup is already showing, so reopening only refreshes its
        // contents.
        if (mPlayerSettingPopupWindow.isShowing() == false) {
            mPlayerSettingPopupWindow.showAtLocation(mPlayerView, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Assumes showMoreSettingPanel has already created the popup, and dismisses it only if it is
     * showing.
     */
    @Override
    public void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    private void showDeleteConfirmDialog(String text, String tag) {
        mPresenter.getDeleteWorkDialog(text).show(mActivity.getSupportFragmentManager(), tag);
    }

    /**
     * Chooses the download status by priority: a local copy means DOWNLOADED; otherwise a progress
     * of 0 or more means DOWNLOADING with that progress; anything negative means UNDOWNLOADED.
     */
    @Override
    public void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow == null) {
            return;
        }

        if (mPresenter.getWork().containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
            return;
        }

        if (mPresenter.getDownloadProgress() >= 0) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
            mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mPresenter.getDownloadProgress());
            return;
        }

        mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
    }

    @Override
    public void showShellStitchConfirmDialog(DialogFragment dialogFragment) {
        dialogFragment.show(mActivity.getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    /**
     * Passes the flag through to the player's destroyResources; does nothing when there is no
     * player view.
     */
    @Override
    public void destroyPlayerResources(boolean needRecordFreeImage) {
        if (mPlayerView != null) {
            mPlayerView.destroyResources(needRecordFreeImage);
        }
    }

    // Abstracted from the player
    @Override
    public AntiShakeMode getAntiShakeMode() {
        // Converts the player's stab type to the enum by adding one, for example type 0 gives
        // values()[1]; without a player view the answer is NONE.
        if (mPlayerView != null) {
            return AntiShakeMode.values()[mPlayerView.getStabType() + 1];
        }

        return AntiShakeMode.NONE;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getStyleFilter();
        }

        return null;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (mPlayerView != null) {
            return mPlayerView.getBeautyFilterLevel();
        }

        return 0;
    }

    /**
     * Both change checks compare the player's current filter values with the baselines taken in
     * onWindowFocused or openEditPanel.
     */
    @Override
    public boolean isStyleFilterChanged() {
        return isStyleFilterEdited();
    }

    @Override
    public boolean isBeautyFilterLevelChanged() {
        return isBeautyFilterEdited();
    }

    @Override
    public boolean isLogoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isLogoEnabled();
        }

        return false;
    }

    // About PlayerProgressBar
    @Override
    public void initPlayerProgressBar(long lastVideoPosition) {
        // Sets up the bar from the presenter's video params and whether a local copy exists; a
        // negative last position also refreshes the cover view.
        mProgressBar.init(mPresenter.getVideoParams(), mPresenter.getWork().containLocalWork(), lastVideoPosition);

        if (lastVideoPosition < 0) {
            updateProgressCoverView();
        }

        // When the bar is rebuilt during speed editing, the adapter's enabled state and the speed
        // hint are refreshed to match.
        if (mIsEditingSpeed) {
            updateSpeedInfo();
        }
    }

    @Override
    public void destroyPlayerProgressBar() {
        mProgressBar.destroy();
    }

    /**
     * Limits full refreshes to one per 500 ms unless forced. For example, with the last full
     * refresh at 1000 ms, a call at 1400 ms passes only the dragging flag, while one at 1600 ms
     * does a full refresh and records 1600.
     */
    @Override
    public void updateProgressThumbnail(boolean forceUpdate, boolean dragging) {
        if (forceUpdate || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            mProgressBar.updateProgressThumbnail(true);
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
        } else {
            mProgressBar.updateProgressThumbnail(dragging);
        }
    }

    @Override
    public void hideFreeCapture() {
        mProgressBar.hideFreeCapture();
    }

    @Override
    public void hideThumbnail() {
        mProgressBar.hideThumbnail();
    }

    // Edit
    private void showCloseEditDialogIfNeeded() {
        // Gathers six change checks, the two filter checks here and four from the presenter; if
        // any is true, leaving the panel requires confirmation.
        boolean isStyleFilterEdited = isStyleFilterEdited();
        boolean isBeautyFilterEdited = isBeautyFilterEdited();
        boolean isMotionBlurEdited = mPresenter.isMotionBlurEdited();
        boolean isSpeedSectionEdited = mPresenter.isSpeedSectionEdited();
        boolean isTrimEdited = mPresenter.isTrimEdited();
        boolean isBgmEdited = mPresenter.isBgmEdited();

        sLogger.d("is isStyleFilter Edited: " + isStyleFilterEdited);
        sLogger.d("is isBeautyFilter Edited: " + isBeautyFilterEdited);
        sLogger.d("is isMotionBlur Edited: " + isMotionBlurEdited);
        sLogger.d("is SpeedSection Edited: " + isSpeedSectionEdited);
        sLogger.d("is Trim Edited: " + isTrimEdited);
        sLogger.d("is Bgm Edited: " + isBgmEdited);
        if (isStyleFilterEdited || isBeautyFilterEdited || isMotionBlurEdited || isSpeedSectionEdited || isTrimEdited || isBgmEdited) {
            new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            // Confirming discards every edit first and then closes the panel;
                            // cancelling leaves the editor open exactly as it was.
                            abandonEdit();
                            closeEditPanel();
                            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(mActivity.getSupportFragmentManager(), DIALOG_EDIT_CLOSED);
        } else {
            // With nothing changed, the edit flags and progress bar are reset without a dialog.
            exitEdit();
            closeEditPanel();
        }
    }

    /**
     * Compares filter objects by reference, so the check is true exactly when the player holds a
     * different instance from the baseline.
     */
    private boolean isStyleFilterEdited() {
        return mStyleFilterBeforeEdit != mPlayerView.getStyleFilter();
    }

    private boolean isBeautyFilterEdited() {
        return mBeautyFilterLevelBeforeEdit != mPlayerView.getBeautyFilterLevel();
    }

    /**
     * Pauses playback and records the current filter values as the baseline before the edit panel
     * replaces the player menu.
     */
    private void openEditPanel() {
        pause();
        mIsEditing = true;
        mBeautyFilterLevelBeforeEdit = mPlayerView.getBeautyFilterLevel();
        mStyleFilterBeforeEdit = mPlayerView.getStyleFilter();
        hidePlayerMenu();
        mPlayerEditTop.setVisibility(View.VISIBLE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Closes every sub-panel and popup the panel may have opened, then swaps the edit bars back
     * for the player menu; the edit flags are cleared separately by the exit, abandon or save
     * method.
     */
    private void closeEditPanel() {
        hideFilterPopupWindow();
        hideSpeedEditingView();
        hideSpeedEditItemView();
        hideTrimPlayerEditItemView();
        showPlayerMenu();
        mPlayerEditTop.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode without touching the work: the flags are cleared, the play range is
     * re-enabled and the progress bar leaves speed and trim mode.
     */
    private void exitEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        mPlayerView.setPlayRangeEnabled(true);
        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Reverts the filters on both the player and the work to the baselines, and has the presenter
     * abandon each presenter-tracked edit that reports a change; it then resets the bar as
     * exitEdit does.
     */
    private void abandonEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        if (this.isStyleFilterEdited()) {
            mPlayerView.setStyleFilter(mStyleFilterBeforeEdit);
            mPresenter.getWork().setStyleFilter(mStyleFilterBeforeEdit);
        }
        if (this.isBeautyFilterEdited()) {
            mPlayerView.setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
            mPresenter.getWork().setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
        }
        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.abandonMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.abandonSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.abandonTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.abandonBgm();
        }
        mPlayerView.setPlayRangeEnabled(true);
        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Writes the settings file once if either filter changed, and has the presenter save each
     * other edit that reports a change; the bar is then reset.
     */
    private void saveEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;
        if (this.isStyleFilterEdited() || this.isBeautyFilterEdited()) {
            mPresenter.saveSettingsToFile();
        }
        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.saveMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.saveSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.saveTrim();
        }
        if (mPresenter.isBgmEdited()) {
            mPresenter.saveBgm();
        }
        applyEdit();
        mProgressBar.leaveSpeedEditingMode();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * A null mode leaves the player's constraint unchanged; the red dot's visibility follows its
     * preference flag either way, shown when the flag is missing.
     */
    @Override
    public void setViewMode(ViewMode viewMode) {
        if (viewMode != null) {
            mPlayerView.setConstraint(viewMode.getConstraint());
        }
        mScreenSizeRedDot.setVisibility(SharedPreferenceUtils.getBoolean("new_player_new_view_mode_rl", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * The speed list accepts taps only while the presenter's current speed is 0 or less; any speed
     * above 1 shows the speed hint, and anything else hides it.
     */
    @Override
    public void updateSpeedInfo() {
        float currentSpeed = mPresenter.getCurrentSpeed();
        if (mSpeedRecyclerView != null) {
            ((SpeedAdapter) (mSpeedRecyclerView.getAdapter())).setEnabled(currentSpeed <= 0);
        }

        if (currentSpeed > 1f) {
            showSpeedToast();
        } else {
            hideSpeedToast();
        }
    }

    @Override
    public void onDeleteSpeedInfo() {
        // The motion blur row appears only while the speed list or speed editing view is visible
        // and the presenter reports accelerated sections; otherwise it is hidden.
        if ((mSpeedEditItemLayout != null && mSpeedEditItemLayout.getVisibility() == View.VISIBLE)
                || (mSpeedEditingLayout != null && mSpeedEditingLayout.getVisibility() == View.VISIBLE)) {
            mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
            mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed() ? View.VISIBLE : View.GONE);
        } else {
            mMotionBlurLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlayerOffset(String offset) {
        mPlayerView.setOffset(offset);
    }

    /**
     * Passes the screen centre in normalized coordinates (0.5, 0.5) and returns the matching
     * sphere point from the player.
     */
    @Override
    public double[] getCenterPositionValues() {
        return mPlayerView.screenPointToSpherePoint(new double[] {0.5, 0.5});
    }

    // Edit Speed
    private void enterSpeedEdit() {
        // The presenter resets the progress bar before it enters speed editing mode, and the speed
        // list is shown afterwards.
        mIsEditingSpeed = true;
        mPresenter.resetProgressBar();
        mProgressBar.enterSpeedEditingMode();
        showSpeedEditItemView();
    }

    /**
     * Reverses enterSpeedEdit in the opposite order, leaving the bar's speed mode before the
     * presenter resets it.
     */
    private void leaveSpeedEdit() {
        mIsEditingSpeed = false;
        mProgressBar.leaveSpeedEditingMode();
        mPresenter.resetProgressBar();
        hideSpeedEditItemView();
    }

    /**
     * Inflates the speed list only once, but rebuilds its items and adapter on every call so the
     * list follows the current work and speed factor.
     */
    private void showSpeedEditItemView() {
        hideFilterPopupWindow();
        if (mSpeedEditItemLayout == null && mSpeedRecyclerView == null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            mSpeedEditItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.include_player_speed, mPlayerEditItem, false);
            mSpeedRecyclerView = mSpeedEditItemLayout.findViewById(R.id.recyclerView_player_speed);
            mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mSpeedRecyclerView.addItemDecoration(new DividerEditItemDecoration(getActivity(), 0));
        }

        mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed() ? View.VISIBLE : View.GONE);

        List<SpeedItem> speedItemList = new ArrayList<>();
        float[] speedArray;
        IWork work = mPresenter.getWork();
        // Rates are checked from highest to lowest: a work that passes isFps(100.0) gets the
        // ten-item list before the 50 check is reached, and anything else gets the 30 fps list.
        if (work.isFps(100.0)) {
            speedArray = SPEED_ARRAY_100FPS_120FPS;
        } else if (work.isFps(50.0)) {
            speedArray = SPEED_ARRAY_50FPS_60FPS;
        } else {
            speedArray = SPEED_ARRAY_30FPS;
        }
        for (int i = 0; i < speedArray.length; i++) {
            SpeedItem speedItem = new SpeedItem();
            speedItem.setValue(speedArray[i]);
            speedItemList.add(speedItem);
        }

        // The adapter receives 16 divided by the video's speed factor; for example, a factor of 4
        // gives 4.
        SpeedAdapter speedAdapter = new SpeedAdapter(speedItemList, 16F / mPresenter.getVideoParams().getSpeedFactor(), new SpeedAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, SpeedItem speedItem) {
                // Taps are ignored while a speed section is in progress; otherwise a section
                // starts at the tapped value and the editing view replaces the list.
                if (mPresenter.getCurrentSpeed() <= 0) {
                    mPresenter.startSpeedSection(speedItem.getValue());
                    showSpeedEditingView(speedItem);
                }
            }
        });

        speedAdapter.setEnabled(mPresenter.getCurrentSpeed() <= 0);
        mSpeedRecyclerView.setAdapter(speedAdapter);
        // ViewGroup.addView rejects a child that already has a parent, so the list must have been
        // removed first, by hideSpeedEditItemView or showSpeedEditingView.
        mPlayerEditItem.addView(mSpeedEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    /**
     * The analytics event fires only when the list was actually attached; the removal and
     * visibility resets run either way.
     */
    private void hideSpeedEditItemView() {
        if (mPlayerEditItem.indexOfChild(mSpeedEditItemLayout) != -1) {
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("speed");
        }
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
        mMotionBlurLayout.setVisibility(View.GONE);
        hideSpeedToast();
    }

    /**
     * Inflates and wires the save/cancel layout once. Each time, confirm starts disabled and back
     * is hidden, so the only way out is save or cancel.
     */
    private void showSpeedEditingView(SpeedItem speedItem) {
        if (mSpeedEditingLayout == null) {
            mSpeedEditingLayout = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.include_speed_editing, mPlayerEditItem, false);
            mSpeedEditSureBtn = (ImageView) mSpeedEditingLayout.findViewById(R.id.new_player_speed_save);
            mSpeedEditSureBtn.setOnClickListener(this::onClick);
            mSpeedEditingLayout.findViewById(R.id.new_player_speed_cancel).setOnClickListener(this::onClick);
        }

        mMotionBlurSwitch.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed() ? View.VISIBLE : View.GONE);

        mSpeedEditSureBtn.setEnabled(false);
        ((TextView) mSpeedEditingLayout.findViewById(R.id.speed_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, speedItem.getText()));
        mBackEditMenuImageView.setVisibility(View.GONE);
        // Swaps the list out for the editing view in the same container; the save/cancel branches
        // in onClick swap it back.
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.addView(mSpeedEditingLayout);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the back button hidden by showSpeedEditingView and ends the bar's speed editing.
     */
    private void hideSpeedEditingView() {
        mPlayerEditItem.removeView(mSpeedEditingLayout);
        mBackEditMenuImageView.setVisibility(View.VISIBLE);
        mProgressBar.stopEditSpeed();
    }

    /**
     * Builds the hint once; its "do not show again" action writes false to the preference and
     * hides it.
     */
    private void showSpeedToast() {
        if (mSpeedToast == null) {
            mSpeedToast = new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                    .setType(InstaToast.Type.Snackbar)
                    .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                    .setOnOperationClicked(() -> {
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false);
                        hideSpeedToast();
                    });
        }

        // Shown only while the preference is still true, its default, and the hint is not already
        // up.
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show", true) && !mIsSpeedToastShowing) {
            mIsSpeedToastShowing = true;
            mActivity.showToast(mSpeedToast);
        }
    }

    private void hideSpeedToast() {
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false;
            if (mSpeedToast != null) {
                mActivity.hideToast(mSpeedToast);
            }
        }
    }

    // Edit Trim
    private void enterTrimEdit() {
        // Disables the play range for the duration of trimming and selects the start handle
        // through the presenter, so trimming opens on the start point.
        mIsEditingTrim = true;
        showTrimPlayerEditItemView();
        mPlayerView.setPlayRangeEnabled(false);
        mPresenter.resetProgressBar();
        mPresenter.onTrimStartClicked();
    }

    /**
     * Re-enables the play range disabled on entry and ends the bar's trim before the presenter
     * resets it.
     */
    private void leaveTrimEdit() {
        mIsEditingTrim = false;
        hideTrimPlayerEditItemView();
        mPlayerView.setPlayRangeEnabled(true);
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Inflates and wires the trim layout only once; like the speed list, it must be detached
     * before it is added again, which hideTrimPlayerEditItemView does.
     */
    private void showTrimPlayerEditItemView() {
        hideFilterPopupWindow();
        if (mTrimPlayerEditItemLayout == null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            mTrimPlayerEditItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.include_player_trim, mPlayerEditItem, false);
            mTrimStartImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_start);
            mTrimEndImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_end);
            mTrimTimeTv = mTrimPlayerEditItemLayout.findViewById(R.id.tv_player_trim_time);

            mTrimStartImageView.setOnClickListener(this);
            mTrimEndImageView.setOnClickListener(this);
        }

        mPlayerEditItem.addView(mTrimPlayerEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    /**
     * The analytics event is sent only if the trim layout is attached; the removal and visibility
     * resets are harmless when it is not.
     */
    private void hideTrimPlayerEditItemView() {
        if (mPlayerEditItem.indexOfChild(mTrimPlayerEditItemLayout) != -1) {
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("trim");
        }
        mPlayerEditItem.removeView(mTrimPlayerEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
    }

    // Edit Filter
    private void showFilterPopupWindow() {
        // Both popups are built anew on every call, each with a listener that applies the chosen
        // value to the player and the work together.
        mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterListNew(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, StyleFilter styleFilter) {
                if (mPlayerView != null) {
                    mPlayerView.setStyleFilter(styleFilter);
                    mPresenter.getWork().setStyleFilter(styleFilter);
                }
            }
        });
        // These popups stay open on outside touches, so they close only through the filter button
        // toggle or hideFilterPopupWindow.
        mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mStyleFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_beauty_filter_popup_window_bg);

        mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int beautyFilterLevel) {
                if (mPlayerView != null) {
                    mPlayerView.setBeautyFilterLevel(beautyFilterLevel);
                    mPresenter.getWork().setBeautyFilterLevel(beautyFilterLevel);
                }
            }
        });
        mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mBeautyFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_beauty_filter_popup_window_bg);

        int popupWindowSpaceHeight = FrameworksSystemUtils.dp2px(80f);

        if (!mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            // Both popups sit above the edit bar. With a 200 px bar and 80 dp equal to 160 px, the
            // style row is offset 360 px and the beauty row, 116 dp (232 px) higher, 592 px.
            mStyleFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.BOTTOM | Gravity.START, 0, mPlayerEditBottom.getMeasuredHeight() + popupWindowSpaceHeight);
        }
        if (!mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.setValue(mPlayerView.getBeautyFilterLevel());
            mBeautyFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.BOTTOM | Gravity.START, 0, mPlayerEditBottom.getMeasuredHeight() + FrameworksSystemUtils.dp2px(116f) + popupWindowSpaceHeight);
        }
    }

    /**
     * Each popup is dismissed only if it exists and is showing, so this is called freely before
     * opening any other panel.
     */
    private void hideFilterPopupWindow() {
        if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.dismiss();
        }
        if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.dismiss();
        }
    }

    /**
     * Created on first use by showMusicChooseWindow and reused; onPause and onResume pause and
     * resume it while it is showing.
     */
    private MusicChooseWindow mMusicChooseWindow;

    private void showMusicChooseWindow() {
        hideFilterPopupWindow();

        // Gives the start position as a fraction of the track, for example an offset of 15000 over
        // a duration of 60000 is 0.25; a zero duration gives 0 instead of a division by zero.
        float startPercent = mPresenter.getBgmDuration() != 0 ? (float) mPresenter.getBgmOffset() / mPresenter.getBgmDuration() : 0;

        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = new MusicChooseWindow(getActivity());
            mMusicChooseWindow.setOnMusicChooseCallback((music, startOffset, value, duration) -> {
                // A null music choice clears the URL to an empty string; the weight, offset and
                // duration are always forwarded.
                mPresenter.setBgmUrl(music == null ? "" : music.getTempFile(FrameworksApplication.getInstance()));
                mPresenter.setBgmWeight(value);
                mPresenter.setBgmOffset(startOffset);
                mPresenter.setBgmDuration(duration);
            });
        }

        mMusicChooseWindow.show(mMusicTv, Gravity.CENTER, 0, 0, mPresenter.getBgmUrl(), startPercent, mPresenter.getBgmWeight());
    }

    @Override
    public float[] getLongPressEventAxis() {
        return mLongPressEventAxis;
    }

    // 和控件的显示、隐藏有关的操作
    public void showPlayerMenu() {
        mPlayerMenuTop.setVisibility(View.VISIBLE);
        mPlayerMenuBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayerMenu() {
        mPlayerMenuTop.setVisibility(View.GONE);
        mPlayerMenuBottom.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a stored touch point. Otherwise it locks the progress bar, starts the
     * wheel animation and enables the free capture and follow options only when the presenter says
     * those modes are off.
     */
    @Override
    public void showLongPressMenu() {
        if (mLongPressEventAxis == null) {
            return;
        }
        mIsLongPressMenuShowing = true;
        mProgressBar.setEnabled(false);
        mLongPressMenuCl.setVisibility(View.VISIBLE);
        mRotateWheelIv.startAnimation(mRotateAnim);
        boolean isVFOrST = mPresenter.isViewFinderAndSmartTrackEnabled();
        mFreeCaptureTv.setEnabled(!isVFOrST);
        mFollowThisTv.setEnabled(!isVFOrST);
        mLookHereTv.setEnabled(true);
        // The {-1, -1} point from the free-capture button means there is no touch, so the view is
        // not recentred.
        if (!Arrays.equals(mLongPressEventAxis, new float[]{-1, -1})) {
            mPlayerView.switchToCenter(mLongPressEventAxis);
        }
        // Clearing the point means a second call needs a new long press before the menu shows
        // again.
        mLongPressEventAxis = null;
    }

    /**
     * Unlocks the progress bar and stops the wheel; callers decide whether to show the player menu
     * again.
     */
    private void hideLongPressMenu() {
        mIsLongPressMenuShowing = false;
        mProgressBar.setEnabled(true);
        mRotateWheelIv.clearAnimation();
        mLongPressMenuCl.setVisibility(View.GONE);
    }

    /**
     * Replaces the long-press menu with the viewfinder bar and title strip, then puts the
     * presenter in viewfinder mode before setting the flag read by onBackPressed.
     */
    private void openFreeCapture() {
        hideLongPressMenu();
        mFreeCaptureLL.setVisibility(View.VISIBLE);
        mViewFinderControllerBar.setVisibility(View.VISIBLE);
        // The progress bar is locked for as long as the viewfinder is open. Gesture zoom is
        // allowed there and stays on after it closes, as in playback.
        mPresenter.enterViewFinder();
        mProgressBar.setEnabled(false);
        mPlayerView.setGestureZoomEnabled(true);
        isViewFindering = true;
    }

    /**
     * Runs after the close dialog is confirmed; leaves viewfinder with false, and also refreshes
     * the cover view, which finishFreeCapture does not.
     */
    private void closeFreeCapture() {
        showPlayerMenu();
        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);
        mPresenter.leaveViewFinder(false);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureZoomEnabled(true);
        mProgressBar.updateCoverView();
        isViewFindering = false;
    }

    /**
     * Same teardown as closeFreeCapture, but leaves the viewfinder with true and skips the cover
     * refresh.
     */
    private void finishFreeCapture() {
        showPlayerMenu();
        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);
        mPresenter.leaveViewFinder(true);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureZoomEnabled(true);
        isViewFindering = false;
    }

    @Override
    public Transform getCameraTransform() {
        return mPlayerView.getCameraTransform();
    }

    @Override
    public void setGestureFov(double fov) {
        mPlayerView.setGestureFov(fov);
    }

    @Override
    public void setGestureDistance(double distance) {
        mPlayerView.setGestureDistance(distance);
    }

    /**
     * Converts the camera's vertical FOV to a horizontal one using the selected aspect item's
     * width and height ratio; nothing is written without a camera transform.
     */
    @Override
    public void updateDebugText() {
        ViewMode currentViewMode = ((ViewMode) mScreenSizeView.getCurrent().bundle);
        int[] currentRatio = currentViewMode.getScreenRatio();
        int widthRatio = currentRatio[0];
        int heightRatio = currentRatio[1];

        Transform transform = getCameraTransform();
        if (transform != null) {
            mFovDebugTv.setText("Fov: " + FovDistanceUtils.convertYFovToXFov(transform.getFov(), widthRatio, heightRatio));
            mDistanceDebugTv.setText("Distance: " + transform.getDistance());
        }
    }


    @Override
    public void resetViewAngle() {
        if (mPlayerView != null) {
            mPlayerView.resetViewAngle();
        }
    }

    @Override
    public void setViewFinderControllerValue(float value) {
        mViewFinderControllerBar.setValue(value);
    }

    @Override
    public void setViewFinderEnable(boolean enable) {
        mViewFinderControllerBar.setEnabled(enable);
    }

    /**
     * Titles the prompt from the directional switch's new state. Confirming applies the mode and
     * clears every free capture; cancelling flips the switch back.
     */
    private void showClearFreeCaptureDialog(AntiShakeMode antiShakeMode) {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? FrameworksStringUtils.getInstance().getString(R.string.title_directional_on) : FrameworksStringUtils.getInstance().getString(R.string.title_directional_off))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.description_directional))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPlayerView.setStabType(antiShakeMode.ordinal() - 1);
                        mPresenter.clearAllFreeCapture();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(!mPlayerSettingPopupWindow.isDirectionalAntiShakeOn());
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG);
    }

    /**
     * Both buttons report the choice to analytics; only confirm resets the video through the
     * presenter.
     */
    @Override
    public void showResetVideoDialog() {
        new ComponentConfirmDialog(getActivity())
                .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.player_clear))
                .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.player_dialog_clear_fc_content))
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        mPresenter.resetVideo();
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("confirm");
                    }

                    @Override
                    public void onCancel() {
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("cancel");
                    }
                })
                .showDialog();
    }

    @Override
    public long getProgressBarTime() {
        return mProgressBar.getTime();
    }

    /**
     * The time argument is not used; the progress bar tracks its own trim positions.
     */
    @Override
    public void beginTrim(long time) {
        mProgressBar.trimStart();
    }

    @Override
    public void endTrim(long time) {
        mProgressBar.trimEnd();
    }

    @Override
    public void startEditSpeed(long startTime, long endTime) {
        mProgressBar.startEditSpeed(startTime, endTime);
    }

    @Override
    public void updateProgress(long time) {
        mProgressBar.updateProgress(time);
    }

    @Override
    public void updateProgressCoverView() {
        mProgressBar.updateCoverView();
    }

    @Override
    public void clearProgressDelete() {
        mProgressBar.clearDeleteInfo();
    }

    /**
     * Confirming calls closeFreeCapture; cancelling leaves viewfinder mode running.
     */
    private void showCloseFreeCaptureDialog() {
        ComponentConfirmDialog closeFreeCaptureDialog = new ComponentConfirmDialog(getActivity());
        closeFreeCaptureDialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        closeFreeCaptureDialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        closeFreeCaptureDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit));
        closeFreeCaptureDialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                closeFreeCapture();
            }

            @Override
            public void onCancel() {
            }
        });

        closeFreeCaptureDialog.showDialog();
    }

    /**
     * Tracking starts and stops through the presenter, which then calls startSmartTrack or
     * stopSmartTrack on this view.
     */
    private void doFollowThis() {
        mPresenter.startSmartTrack();
    }

    private void doStopFollowThis() {
        mPresenter.stopSmartTrack();
    }

    @Override
    public void enterViewFinder() {
        mPlayerView.enterViewFinder();
    }

    @Override
    public void enterViewFinderLittleStarMode(final double fov, final double yaw) {
        mPlayerView.enterViewFinderLittleStarMode(fov, yaw);
    }

    @Override
    public void leaveViewFinderLittleStarMode() {
        mPlayerView.leaveViewFinderLittleStarMode();
    }

    @Override
    public void leaveViewFinder() {
        mPlayerView.leaveViewFinder();
    }

    /**
     * Shows the track view, then after 50 ms reads its track rect and starts tracking; the
     * progress bar is locked and the flag set at once, ahead of the delayed start.
     */
    @Override
    public void startSmartTrack() {
        hideLongPressMenu();
        mSmartTrackView.setVisibility(View.VISIBLE);
        mSmartTrackView.postDelayed(() -> {
            // Normalized centre of the track rect is the touch point; the models are the smart-track set.
            android.graphics.Rect r = mSmartTrackView.getTrackRect();
            List<String> model = com.melsatra.insta360.editor.utils.ModelLoader.INSTANCE.getSmartTrackModel();
            // Divides the rect centre by the player size, for example 540 on a 1080 px wide player
            // gives 0.5; the model list must hold at least four entries.
            mPlayerView.startSmartTrack(null, new float[] {r.exactCenterX() / mPlayerView.getWidth(), r.exactCenterY() / mPlayerView.getHeight()},
                    model.get(0), model.get(1), model.get(2), model.get(3), 0.3f, false, "", 0, 0.28f);
        }, 50);
        mProgressBar.setEnabled(false);
        isSmartTracking = true;
    }

    /**
     * Stops the player at once and clears the flag; the widget updates go through runOnUiThread so
     * the call can arrive from another thread.
     */
    @Override
    public void stopSmartTrack() {
        mPlayerView.stopSmartTrack();

        isSmartTracking = false;
        runOnUiThread(() -> {
            showPlayerMenu();
            mSmartTrackView.setVisibility(View.GONE);
            mProgressBar.setEnabled(true);
        });
    }

    /**
     * Closes the long-press menu, has the presenter place the point, and then refreshes the cover
     * so the bar shows the new point.
     */
    private void doLookHere() {
        hideLongPressMenu();
        showPlayerMenu();
        mPresenter.makePoint();
        mProgressBar.updateCoverView();
    }

    /**
     * The export callback is accepted but has no effect on this view.
     */
    @Override
    public void export(String key, int duration, int status) {

    }
}
