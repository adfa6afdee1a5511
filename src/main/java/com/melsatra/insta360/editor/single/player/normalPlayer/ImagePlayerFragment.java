/*
 * Shows one image work in a full-screen player and lets the user step through a list of works,
 * change the perspective label, apply style and beauty filters, add stickers, share, delete and
 * run HDR, seamless and stitch operations through PlayerSettingHelper. The host calls
 * onWindowFirstFocus, which loads the work list into SwitchWorkHelper and calls playSource.
 * playSource saves the previous work's settings, builds EditorImageParams and either plays the
 * local file or queues a download whose listener calls playSource again on success. mWork is the
 * shared current work that most handlers read and write. deleteWork sets it to null, and updateUI
 * and saveSettingsToFile both return early in that case. updateUI recomputes every bar, button and
 * label from mWork, mIsOperationBarVisible, the loading state and mPerspectiveIndex, and is called
 * after each state change.
 */
package com.melsatra.insta360.editor.single.player.normalPlayer;

import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.editor.IEditorDependency;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.params.EditorImageParams;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.PlayerSettingPopupWindow;
import com.melsatra.insta360.editor.single.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.SwitchWorkHelper;
import com.melsatra.insta360.editor.single.player.sticker.StickerActivity;
import com.melsatra.insta360.editor.single.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the image player and receives PlayerSettingHelper's operation callbacks (progress dialog,
 * results, cancel) through the listener interface it implements.
 */
public class ImagePlayerFragment extends FrameworksFragment implements PlayerSettingHelper.IPlayerSettingOperationResultListener {

    /**
     * Declaration order sets the cycle used by onPerspectiveClicked, because mPerspectiveIndex
     * stores an ordinal. In this class the value only picks the icon and label in updateUI and is
     * sent to analytics.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL
    }

    private static final Logger sLogger = Logger.getLogger(ImagePlayerFragment.class);

    /**
     * Matches the sticker screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_STICKER = 1006;

    /**
     * Both onDoOptimizedStart and onCanceling show the same dialog instance under this tag, so one
     * dialog switches between the two states.
     */
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    /**
     * newInstance stores the caller's origin under this key, and onShareClick reads it back for
     * analytics.
     */
    private static final String KEY_FROM = "player_activity_from";
    /**
     * -1 means no download of mWork is running. Any value from 0 up is the last progress reported
     * by the download listener, and it is reset to -1 when the download succeeds or fails.
     */
    private int mDownloadProgress = -1;

    FrameworksActivity mActivity;
    ImagePlayerView mPlayer;
    /**
     * Work currently shown. It is null until the first playSource and again right after
     * deleteWork.
     */
    IWork mWork;
    /**
     * Rebuilt on every playSource from the work's saved record. onShareClick hands a clone of it
     * to the share flow.
     */
    private EditorImageParams mEditorImageParams;
    /**
     * Flipped by a tap on the player and forced to false by share and settings. updateUI uses it
     * to show or hide both bars and the previous/next arrows.
     */
    private boolean mIsOperationBarVisible;
    /**
     * Dirty flag set by a style filter pick. saveSettingsToFile reports the applied filter once
     * and then clears it.
     */
    private boolean mIsStyleFilterChanged;
    private boolean mIsBeautyFilterLevelChanged;
    /**
     * Tracks whether the filter popups are open, so onFilterClicked can toggle them.
     */
    private boolean mIsFilterPopupVisible;
    /**
     * Ordinal into Perspective. onPerspectiveClicked wraps it, so it always stays within the
     * enum's range.
     */
    private int mPerspectiveIndex;
    /**
     * Makes sure the automatic HDR open in playSource runs at most once per work. It is cleared
     * only when playSource switches to a different work, so replaying the same work (after a
     * sticker save or an optimization) does not trigger it again.
     */
    private boolean mHasCheckHdr;

    /**
     * Created lazily by the first start or cancel callback, then reused for both states.
     */
    private DoingOptimizedDialog mDoingOptimizedDialog;
    private PlayerSettingHelper mPlayerSettingHelper;
    private SwitchWorkHelper mSwitchWorkHelper;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    /**
     * Null until the first settings click. Code that can run before then, such as the loading
     * callback and the download status update, checks for null first.
     */
    PlayerSettingPopupWindow mPlayerSettingPopupWindow;

    private TextView mPerspectiveText;
    private ImageView mPerspectiveImage;
    private LinearLayout mFilter;
    private TextView mTitle;
    private ImageView mNext;
    private LinearLayout mPerspective;
    private ImageView mPrevious;
    private FrameLayout mPlayerContainer;
    private LinearLayout mBottomBar;
    private LinearLayout mHeaderBar;
    private TextView mFilterText;
    private TextView mStickerText;
    private LinearLayout mSticker;

    /**
     * onShareClick calls getArguments() without a null check, so the fragment must be created
     * through this factory.
     */
    public static ImagePlayerFragment newInstance(String from) {
        ImagePlayerFragment fragment = new ImagePlayerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The host activity must be a FrameworksActivity, otherwise this cast throws.
        mActivity = (FrameworksActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_player, container, false);

        // mWork download listener
        IWorkDownloadDelegate.getInstance().registerListener(mDownloadWorksListener);

        // player setting
        mPlayerSettingHelper = new PlayerSettingHelper();
        // The helper reports results back to this fragment. onDestroyByFrameworks clears the
        // listener before destroying the helper.
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(this);

        //国际化
        ((TextView) view.findViewById(R.id.player_perspective_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
        ((TextView) view.findViewById(R.id.player_filter_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.filter));
        ((TextView) view.findViewById(R.id.player_sticker_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.sticker));

        // Fields are bound after the translated labels are set. The perspective label starts as
        // fisheye, which matches the initial mPerspectiveIndex below.
        mStickerText = view.findViewById(R.id.player_sticker_text);
        mPlayerContainer = view.findViewById(R.id.player_player_container);
        mSticker = (LinearLayout)view.findViewById(R.id.player_sticker);
        mFilterText = view.findViewById(R.id.player_filter_text);
        mPrevious = view.findViewById(R.id.player_previous);
        mPerspective = view.findViewById(R.id.player_perspective);
        mNext = view.findViewById(R.id.player_next);
        mFilter = view.findViewById(R.id.player_filter);
        mPerspectiveImage = view.findViewById(R.id.player_perspective_image);
        mTitle = view.findViewById(R.id.player_title);
        mPerspectiveText = view.findViewById(R.id.player_perspective_text);
        mBottomBar = view.findViewById(R.id.player_bottom_bar);
        mHeaderBar = view.findViewById(R.id.player_header_bar);

        // Initial state: bars shown, filter popups closed, fisheye perspective.
        mIsOperationBarVisible = true;
        mIsFilterPopupVisible = false;
        mPerspectiveIndex = Perspective.FISH_EYE.ordinal();

        // The player view is built in code and added to the container further down. Passing the
        // fragment lifecycle ties the player to this fragment.
        mPlayer = new ImagePlayerView(mActivity);
        mPlayer.setLifecycle(getLifecycle());
        mPlayer.setBasePlayerViewListener(new IBasePlayerViewListener() {

            // Records a play start once loading has finished. The view updates are wrapped in
            // runOnUiThread so they run on the main thread whatever thread delivers the callback.
            @Override
            public void onLoadingStatusChanged() {
                if (!mPlayer.isLoading()) {
                    PlayerUmengAnalytics.playerStart(mWork);
                }
                mActivity.runOnUiThread(() -> {
                    if (mPlayerSettingPopupWindow != null) {
                        // Seamless is disabled while loading. onSeamlessChanged also ignores
                        // requests during loading.
                        if (mPlayer.isLoading()) {
                            mPlayerSettingPopupWindow.setSeamlessEnabled(false);
                        }else{
                            mPlayerSettingPopupWindow.setSeamlessEnabled(true);
                        }
                    }
                    // The interval-shooting hint appears each time loading finishes for such a
                    // work.
                    if (mWork.isIntervalShooting()) {
                        if (!mPlayer.isLoading()) {
                            mActivity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.player_interval_shooting_tip)));
                        }
                    }
                    updateUI();
                });
            }

            @Override
            public void onFail(int errorCode, String domain, String desc) {
                // Playback errors only show a toast with the domain, description and code. The
                // fragment stays open.
                mActivity.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: " + domain + ", desc: " + desc).setErrorCode(errorCode));
            }
        });
        mPlayer.setGestureListener(new IGestureListener() {

            @Override
            public boolean onTap(MotionEvent e) {
                // A tap toggles the bars and always closes the filter popups.
                mIsOperationBarVisible = !mIsOperationBarVisible;
                setFilterPopupVisible(false);
                updateUI();
                return true;
            }

        });
        mPlayerContainer.addView(mPlayer);

        view.findViewById(R.id.player_back).setOnClickListener(v -> onBackClick());
        // Both arrows share one handler, which tells them apart by view id.
        mPrevious.setOnClickListener(v -> onPreviousNextClick(v));
        mNext.setOnClickListener(v -> onPreviousNextClick(v));
        view.findViewById(R.id.player_share).setOnClickListener(v -> onShareClick());
        view.findViewById(R.id.player_settings).setOnClickListener(v -> onSettingsClicked());
        mFilter.setOnClickListener(v -> onFilterClicked());
        mSticker.setOnClickListener(v -> onStickerClicked());
        mPerspective.setOnClickListener(v -> onPerspectiveClicked());

        // Created empty. onWindowFirstFocus gives it the work list, so it has no neighbours to
        // return before then.
        mSwitchWorkHelper = new SwitchWorkHelper();

        return view;
    }

    /**
     * Called only from popup listener callbacks, which can fire only once the popup has been
     * created.
     */
    private void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroyByFrameworks. Each callback compares
     * by identity with mWork, so events for any other work are ignored.
     */
    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadWorksListener = new IWorkDownloadDelegate.IDownloadWorksListener() {

        @Override
        public void onProgress(IWork work, int curNumber, int totalNumber, long sumBytes, int progress) {
            if (mWork == work) {
                mDownloadProgress = progress;
                sLogger.v("mWork download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
                // Pushes the new percentage into the settings popup, if it exists.
                updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
            }
        }

        @Override
        public void onNext(IWork work, int curNumber, int totalNumber, long sumBytes, int errorCode, String[] filePaths, long fileLength) {
            if (work == mWork) {
                // An error code of 0 means success. The download state is cleared and the work is
                // passed to playSource again so it can take the local-file branch.
                if (errorCode == 0) {
                    mDownloadProgress = -1;
                    updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                    playSource(mWork);
                } else {
                    // On failure the progress is reset so the popup shows the work as not
                    // downloaded, and a toast reports the failure.
                    mDownloadProgress = -1;
                    mActivity.showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }

        @Override
        public void onComplete(List<IWork> works, List<IWork> errorWorks) {

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful save the editor's playing work is replayed so the stickers appear.
        // The two failure codes share one toast, and other codes are ignored.
        if (requestCode == REQUEST_CODE_STICKER) {
            switch (resultCode) {
                case StickerActivity.RESULT_CODE_STICKER_SAVE_OK:
                    playSource(EditorManager.getInstance().getPlayingWork());
                    break;
                case StickerActivity.RESULT_CODE_STICKER_SAVE_FAILED:
                case StickerActivity.RESULT_CODE_STICKER_LOAD_FAILED:
                    mActivity.showToast(new InstaToast().setInfoText(R.string.sticker_save_fail));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The list must be set before playSource so that updateUI can work out the previous and next
     * neighbours of the first work.
     */
    public void onWindowFirstFocus() {
        mSwitchWorkHelper.setWorkList(EditorManager.getInstance().getPlayWorkList());
        playSource(EditorManager.getInstance().getPlayingWork());
    }

    @Override
    public void onPause() {
        // Closes the popups and saves the current work's settings before the fragment pauses.
        setFilterPopupVisible(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        // Detaches the player callbacks, the download listener and the helper listener first, so
        // no callback reaches a destroyed fragment.
        if (null != mPlayer) {
            mPlayer.setBasePlayerViewListener(null);
        }
        IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadWorksListener);
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();
        super.onDestroyByFrameworks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title depends on orientation, so it is rebuilt on rotation.
        updateUI();
    }

    final void updateUI() {

        // Returns early when there is no work (before the first play or after a delete) or when
        // the activity is finishing or destroyed.
        if ((mWork == null) || (mActivity == null) || (mActivity.isFinishing()) || (mActivity.isDestroyed())) {
            return;
        }
        boolean isPhoto = mWork.isPhoto();
        boolean isSample = Editor.getInstance().getDependency().isSample(mWork);
        // Title rule: sample works show a fixed label. In portrait, other works show their
        // creation time, with the pattern above under Simplified Chinese and the English medium
        // date-time format otherwise. In landscape they show the work name.
        if (isSample) {
            mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.sample));
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Date date = new Date(mWork.getCreationTime());
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                } else {
                    mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
                }
            } else {
                mTitle.setText(mWork.getName());
            }
        }
        // UNPANORAMA works hide the filter, sticker and perspective buttons and the whole bottom
        // bar. The text labels under these buttons appear only for photos.
        boolean shouldShowFilter = mWork.getFileType() != FileType.UNPANORAMA;
        mFilter.setVisibility(shouldShowFilter ? View.VISIBLE : View.GONE);
        mFilterText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);

        mSticker.setVisibility(isPhoto && shouldShowFilter ? View.VISIBLE : View.GONE);
        mStickerText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);

        mPerspective.setVisibility(shouldShowFilter ? View.VISIBLE : View.GONE);
        mPerspectiveText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mHeaderBar.setVisibility(mIsOperationBarVisible ? View.VISIBLE : View.GONE);
        mBottomBar.setVisibility(mIsOperationBarVisible && shouldShowFilter ? View.VISIBLE : View.GONE);
        // An arrow is shown only when the bars are visible and a neighbour exists. It is disabled
        // during loading because playSource ignores requests while the player is loading.
        mPrevious.setVisibility(mIsOperationBarVisible && mSwitchWorkHelper.getPreviousWork(mWork) != null ? View.VISIBLE : View.GONE);
        mPrevious.setEnabled(!mPlayer.isLoading());
        mNext.setVisibility(mIsOperationBarVisible && mSwitchWorkHelper.getNextWork(mWork) != null ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoading());
        // The index is always in range because onPerspectiveClicked wraps it to 0.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_fish_eye);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_perspective);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_little_star);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_magic_ball);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.magicball));
                break;
            default:
                break;
        }
    }

    @Override
    public void onShowShellStitchConfirmDialog(DialogFragment dialog) {
        // The helper builds the confirmation dialog, and this fragment shows it with its own
        // fragment manager.
        dialog.show(getFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void onDoOptimizedStart(PlayerSettingHelper.OperationType operationType) {
        // The dialog is built lazily. Its cancel button asks the helper to cancel the running
        // operation.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> {
                mPlayerSettingHelper.cancelOptimized();
            });
        }
        // All stitch variants and offset optimize share one title. Every close operation shows the
        // generic closing title.
        switch (operationType) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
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
            default:
                break;
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        // The isAdded check keeps a repeated start from showing the same dialog twice. Only the
        // title and type change.
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onDoOptimizedFinish(int errorCode, String outputPath, ArrayList<AssetConstants.OffsetConvertState> convertState, PlayerSettingHelper.OperationType operationType) {
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
        //save offset
        String offset = mWork.getMediaOffset();
        String originOffset = mWork.getOriginalOffset();
        if ((originOffset != null) && (!originOffset.isEmpty())) {
            mWork.setOriginalOffset(originOffset);
        } else {
            mWork.setOriginalOffset(offset);
        }
        mWork.setMediaOffset(outputPath);
        mWork.setOffsetConvertStates(convertState);

        // Only photos are replayed so the new offset takes effect. The popup toggles are then
        // refreshed from the helper's current state.
        if (mWork.isPhoto()) {
            playSource(mWork);
        }
        if (null != mPlayerSettingPopupWindow) {
            mPlayerSettingPopupWindow.setHDROn(mPlayerSettingHelper.isHDROn());
            mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        }
        // Most operations toast only on a nonzero error code. The waterproof and diving stitch
        // cases always toast, using the message the helper builds for that code.
        switch (operationType) {
            case OPEN_HDR:
                if (errorCode != 0) {
                    mActivity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.open_hdr_fail) + "(" + errorCode + ")"));
                }
                break;
            case OPEN_SEAMLESS:
                if (errorCode != 0) {
                    mActivity.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
                mActivity.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mActivity, errorCode));
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                if (errorCode != 0) {
                    mActivity.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case CLOSE_HDR:
                if (errorCode != 0) {
                    mActivity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.close_hdr_fail) + "(" + errorCode + ")"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCanceling() {
        // Reuses or creates the same dialog as onDoOptimizedStart. If it is already showing, only
        // its type changes to Canceling.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> {
                mPlayerSettingHelper.cancelOptimized();
            });
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onCancelFinish() {
        // Dismissing with allowed state loss lets the dialog close even when the callback arrives
        // after the fragment's state has been saved.
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    private void setFilterPopupVisible(boolean visible) {
        // Each call with true builds new style and beauty popups. Their item clicks apply the
        // choice to both the player and mWork and set the dirty flags that saveSettingsToFile
        // reports. A call with false only dismisses whichever popups are showing.
        mIsFilterPopupVisible = visible;
        if (visible) {
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterListNew(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {

                @Override
                public void onItemClick(int position, StyleFilter item) {
                    PlayerUmengAnalytics.playerStyleFilterClick(item);
                    if (mPlayer != null) {
                        mPlayer.setStyleFilter(item);
                    }
                    if (mWork != null) {
                        mWork.setStyleFilter(item);
                        mIsStyleFilterChanged = true;
                    }
                }

            });
            // These popups stay open on outside touches. They close through the filter button, a
            // tap on the player, or the other actions that call this method with false.
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {

                @Override
                public void onItemClick(int position, int item) {
                    PlayerUmengAnalytics.playerBeautyFilterClick(item);
                    if (mPlayer != null) {
                        mPlayer.setBeautyFilterLevel(item);
                    }
                    if (mWork != null) {
                        mWork.setBeautyFilterLevel(item);
                        mIsBeautyFilterLevelChanged = true;
                    }
                }

            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
            if (!mStyleFilterPopupWindow.isShowing()) {
                // Each popup is preselected from the player's current filter or level before it is
                // shown.
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight());
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                // The beauty popup sits 116dp above the style popup. For example, with a 150px
                // bottom bar and 3x density, the style popup is offset 150px and the beauty popup
                // 150 + 348 = 498px from the bottom.
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight() + FrameworksSystemUtils.dp2px(116));
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    private void setPerspectiveEffectStrategy(int index) {
        // Picking the current index again does nothing, so analytics are not logged twice for the
        // same strategy.
        if (index == mPerspectiveIndex) {
            return;
        }
        PlayerUmengAnalytics.playerStrategyChanged(mWork, Perspective.values()[index].name());
        mPerspectiveIndex = index;
    }

    private void showFileDamageDialog() {
        // The location is read once, when the dialog is built. Both buttons end the activity, and
        // the primary button deletes the work first.
        final IEditorApi.WorkLocation workLocation = EditorManager.getInstance().getWorkLocation();
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        deleteWork(isDeleteLocalWork(workLocation, confirmDialog.isCheckBoxChecked()), isDeleteCameraWork(workLocation, confirmDialog.isCheckBoxChecked()));
                        mActivity.finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mActivity.finish();
                    }
                })
                .show(getFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * True for a camera-located work, or when the checkbox asks to delete the other copy too.
     * Example: LOCAL with the box checked deletes both copies, and LOCAL unchecked deletes only
     * the local one.
     */
    private boolean isDeleteCameraWork(IEditorApi.WorkLocation workLocation, boolean isChecked) {
        return workLocation == IEditorApi.WorkLocation.CAMERA || isChecked;
    }

    private boolean isDeleteLocalWork(IEditorApi.WorkLocation workLocation, boolean isChecked) {
        return workLocation == IEditorApi.WorkLocation.LOCAL || isChecked;
    }

    private void onBackClick() {
        mActivity.finish();
    }

    private void onPreviousNextClick(View view) {
        // work stays null for any other id. playSource ignores null, so nothing changes then.
        IWork work = null;
        int id = view.getId();
        if (id == R.id.player_previous) {
            work = mSwitchWorkHelper.getPreviousWork(mWork);
        } else if (id == R.id.player_next) {
            work = mSwitchWorkHelper.getNextWork(mWork);
        }
        playSource(work);
        setFilterPopupVisible(false);
        updateUI();
    }

    private void onShareClick() {
        PlayerUmengAnalytics.playerShareClicked(getArguments().getString(KEY_FROM), mWork);
        // Hides the bars and popups before handing a clone of the current params to the share
        // flow.
        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        Editor.getInstance().getDependency().shareWork(mActivity, mWork, mEditorImageParams.clone(), new IEditorDependency.IShareListener() {

            @Override
            public void onCheckSupportShareResult(int errno, String errmsg, String extra) {
            }

            @Override
            public void onShareResult(int errno, String errmsg, String path, String extra) {
            }

            @Override
            public void onLaunchShareActivity(int errno, String errmsg, String extra) {
                // Once the share screen has launched (errno 0), the player releases its resources.
                if (errno == 0) {
                    mPlayer.destroyResources();
                }
            }

        });
    }

    private void onSettingsClicked() {
        // The popup and its listener are created only once. Every later open just refreshes the
        // toggles and visibility from the current work below.
        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();
                    IEditorApi.WorkLocation workLocation = EditorManager.getInstance().getWorkLocation();
                    final ConfirmDialog deleteDialog = new ConfirmDialog();
                    // The checkbox offers to delete the copy in the other location. For interval
                    // shooting with more than one frame, the title uses the multi-file wording
                    // with the count. Otherwise it reads as one file.
                    deleteDialog.setIcon(R.drawable.ic_delete_file)
                            .setCheckBoxVisible(isShowDeleteCheckBox(workLocation))
                            .setCheckBoxText(getDeleteCheckboxTitleResourceId(workLocation))
                            .setCheckBoxChecked(false)
                            .setTitle(isDeleteAllIntervalShooting() ?
                                    FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_interval_shooting_tips, getIntervalShootingMaxSize()) :
                                    FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                            .setBtnPrimaryText(R.string.delete)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                                @Override
                                public void onBtnPrimaryClicked() {
                                    // The next work is fetched before deleteWork, because
                                    // deleteWork sets mWork to null. If there is no next work, the
                                    // activity closes. Otherwise playSource shows it and resets
                                    // the HDR check, since mWork is now null.
                                    IWork work = mSwitchWorkHelper.removeWork(mWork);
                                    deleteWork(isDeleteLocalWork(workLocation, deleteDialog.isCheckBoxChecked()), isDeleteCameraWork(workLocation, deleteDialog.isCheckBoxChecked()));
                                    if (work == null) {
                                        mActivity.finish();
                                    } else {
                                        playSource(work);
                                    }
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }

                            })
                            .show(getFragmentManager(), DIALOG_DELETE_TAG);

                }

                @Override
                public void onFileInfoClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPlayerSettingHelper.getFileInfoAlert(mActivity).show();
                }

                @Override
                public void onHDRChanged(boolean open) {
                    dismissPlayerSettingPopupWindow();
                    // HDR is opened or closed only when the requested state differs from the
                    // helper's current state.
                    if (open) {
                        if (!mPlayerSettingHelper.isHDROn()) {
                            mPlayerSettingHelper.openHDR(mWork.getOffset(), mWork.getOffsetConvertStates());
                        }
                    } else {
                        if (mPlayerSettingHelper.isHDROn()) {
                            mPlayerSettingHelper.closeHDR(mWork.getOffset(), mWork.getOffsetConvertStates());
                        }
                    }
                }

                @Override
                public void onSeamlessChanged(boolean open) {
                    dismissPlayerSettingPopupWindow();
                    // Requests during loading, or for the state already in effect, are dropped.
                    if (mPlayer.isLoading()||(open == mPlayerSettingHelper.isSeamlessOn())) {
                        return;
                    }
                    if (open) {
                        mPlayerSettingHelper.openPhotoSeamless(mWork.getOffset(), mWork.getOffsetConvertStates());
                    } else {
                        mPlayerSettingHelper.closePhotoSeamless(mWork.getOffset(), mWork.getOffsetConvertStates());
                    }
                }

                @Override
                public void onShellStitchClicked(boolean open) {
                    dismissPlayerSettingPopupWindow();
                    // Acts only on a real change. Opening goes through tryOpenShellStitch instead
                    // of a direct open.
                    if (!open && mPlayerSettingHelper.isShellStitchOpen(mWork.getOffsetConvertStates())) {
                        mPlayerSettingHelper.closeShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
                    } else if (open && !mPlayerSettingHelper.isShellStitchOpen(mWork.getOffsetConvertStates())) {
                        mPlayerSettingHelper.tryOpenShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
                    }
                }

                @Override
                public void onRemovePurpleChanged(boolean enabled) {

                }

                @Override
                public void onRotationChanged(boolean rotation) {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchHeaderTracker(rotation);
                    mPlayer.setHeadTrackerEnabled(rotation);
                }

                @Override
                public void onVRModeClicked() {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchVR(true);
                    // Releases the player's resources before launching the VR screen, which
                    // identifies the work by the hash of its identical key.
                    mPlayer.destroyResources();
                    VRImageActivity.launch(mActivity, mWork.getIdenticalKey().hashCode());
                }

                @Override
                public void onDownloadCameraWorkClicked() {

                }

                @Override
                public void onLogoChanged(boolean enabled) {
                    // The popup stays open here. The logo choice is written to both the player and
                    // the work.
                    mPlayer.setLogoEnabled(enabled);
                    mWork.setLogoEnabled(enabled);
                }

                @Override
                public void onGyroAutoChanged(boolean autoFix) {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchAutoGyro(autoFix);
                    mPlayer.setAntiShakeMode(autoFix ? AntiShakeMode.DEFAULT : AntiShakeMode.NONE);
                    // Stored as the mode's ordinal minus one, so the saved value depends on
                    // AntiShakeMode's declaration order.
                    mWork.setStabType(mPlayer.getAntiShakeMode().ordinal() - 1);
                }

            });
        }
        // Auto fix, seamless and shell stitch appear only for files whose parse URL ends in "insp"
        // (case ignored). VR and file info are hidden for UNPANORAMA works, LUT only for log
        // works, and HDR only for HDR photos.
        boolean isUnpanorama = mWork.getFileType() == FileType.UNPANORAMA;
        mPlayerSettingPopupWindow.setRotationOn(mPlayer.isHeadTrackerEnabled());
        mPlayerSettingPopupWindow.setAutoFixOn(mWork.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setHDROn(mPlayerSettingHelper.isHDROn());
        mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        mPlayerSettingPopupWindow.setShellStitchOn(mPlayerSettingHelper.isShellStitchOpen(mWork.getOffsetConvertStates()));
        mPlayerSettingPopupWindow.setAutoFixVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        mPlayerSettingPopupWindow.setLutOn(mWork.getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());

        mPlayerSettingPopupWindow.setVRModeVisibility(!isUnpanorama);
        mPlayerSettingPopupWindow.setFileInfoVisibility(!isUnpanorama);
        mPlayerSettingPopupWindow.setLutVisibility(mWork.isLog());
        mPlayerSettingPopupWindow.setLogoVisibility(mWork.needLogo());
        mPlayerSettingPopupWindow.setHDRVisibility(mWork.isPhoto() && mWork.isHDRPhoto());
        mPlayerSettingPopupWindow.setSeamlessVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        mPlayerSettingPopupWindow.setShellStitchVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp"));
        // Refreshes the camera download state before showing the popup anchored to the top of the
        // header bar.
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
        }
    }

    private boolean isDeleteAllIntervalShooting() {
        // True only for an interval-shooting work with more than one frame. A max size of 1 falls
        // back to the single-file title.
        if (mWork.isIntervalShooting() && mWork.getIntervalShootingMaxSize() > 1) {
            return true;
        }
        return false;
    }

    private int getIntervalShootingMaxSize() {
        return mWork.getIntervalShootingMaxSize();
    }

    private boolean isShowDeleteCheckBox(IEditorApi.WorkLocation workLocation) {
        // The checkbox appears only when the work also exists in the other location: a LOCAL work
        // with a camera copy, or a CAMERA work with a local copy. A null or any other location
        // gives false.
        if (workLocation == null) {
            return false;
        }
        switch (workLocation) {
            case LOCAL:
                if (mWork.containCameraWork()) {
                    return true;
                }
                break;
            case CAMERA:
                if (mWork.containLocalWork()) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    private int getDeleteCheckboxTitleResourceId(IEditorApi.WorkLocation workLocation) {
        // The label names the other location. The -1 cases are those where isShowDeleteCheckBox
        // hides the box.
        if (workLocation == null) {
            return -1;
        }
        switch (workLocation) {
            case LOCAL:
                return R.string.player_delete_camera_work;
            case CAMERA:
                return R.string.player_delete_local_work;
            default:
                return -1;
        }
    }

    private void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow == null) {
            return;
        }

        // A local copy counts as downloaded. Otherwise a progress of 0 or more means downloading,
        // and -1 means not downloaded.
        if (mWork.containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
        } else {
            if (mDownloadProgress >= 0) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
                mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mDownloadProgress);
            } else {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
            }
        }

    }

    private void onFilterClicked() {
        // Toggles the popups and refreshes the bars.
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    private void onStickerClicked() {
        // The sticker screen starts from the player's current camera transform and returns through
        // onActivityResult.
        StickerActivity.launchForResult(mActivity, mPlayer.getCameraTransform(), REQUEST_CODE_STICKER);
    }

    private void onPerspectiveClicked() {
        // Cycles through the enum. Example: MAGIC_BALL (3) + 1 = 4, which is not below the 4
        // values, so it wraps to 0, FISH_EYE.
        int index = mPerspectiveIndex + 1;
        if (index >= Perspective.values().length) {
            index = 0;
        }
        setPerspectiveEffectStrategy(index);
        updateUI();
    }

    private void deleteWork(boolean deleteLocal, boolean deleteCamera) {
        // Removes the work from the shared list and clears the playing work before the dependency
        // deletes it. Setting mWork to null afterwards makes saveSettingsToFile skip and updateUI
        // return early.
        EditorManager.getInstance().getPlayWorkList().remove(mWork);
        EditorManager.getInstance().setPlayingWork(null);
        Editor.getInstance().getDependency().deleteWork(mWork, deleteLocal, deleteCamera);
        mWork = null;
    }

    private void playSource(IWork work) {
        // A request made while the player is loading, or with a null work, is dropped with no
        // change.
        if (mPlayer.isLoading()) {
            return;
        }
        if (work == null) {
            return;
        }
        // Saves the outgoing work's settings before mWork is reassigned.
        saveSettingsToFile();
        if (mWork != work) {
            mHasCheckHdr = false;
        }
        mWork = work;
        // Params come from the work's saved record, with the work's unedited player data passed in
        // alongside it.
        mEditorImageParams = new EditorImageParams(mWork, RecordUtils.resumeRecord(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork)));
        EditorManager.getInstance().setPlayingWork(mWork);

        if (mWork.isLog()) {
            mActivity.showToast(new InstaToast().setInfoText(R.string.player_log_source_tip));
        }

        mPlayerSettingHelper.setWork(mWork);
        // A work with a local copy plays at once, and the first play of an HDR photo opens HDR if
        // it has not been generated yet. Otherwise a loading indicator is shown and a priority-1
        // download is queued. The download listener's onNext calls playSource again.
        if (mWork.containLocalWork()) {
            mPlayer.setParams(mEditorImageParams, new SimplePlayImageParams());
            mPlayer.play();
            if (!mHasCheckHdr) {
                mHasCheckHdr = true;
                if (mWork.isHDRPhoto()) {
                    if (!mPlayerSettingHelper.isHDRGenerated()) {
                        mPlayerSettingHelper.openHDR(mWork.getOffset(), mWork.getOffsetConvertStates());
                    }
                }
            }
        } else {
            mActivity.showLoading();
            com.melsatra.insta360.frameworks.download.IWorkDownloadQueue.DownloadConfig downloadConfig = new com.melsatra.insta360.frameworks.download.IWorkDownloadQueue.DownloadConfig.Builder()
                    .setPriority(1)
                    .build();
            IWorkDownloadDelegate.getInstance().startDownloadWorks(java.util.Collections.singletonList(mWork), java.util.Collections.singletonList(downloadConfig));
        }
    }

    private void saveSettingsToFile() {
        // Returns when mWork is null, as it is after a delete.
        if (mWork == null) {
            sLogger.d("skip save settings to file for work is null, maybe deleted?");
            return;
        }
        // Each changed filter is reported once and its flag cleared, then the work's settings are
        // saved.
        if (mIsStyleFilterChanged) {
            PlayerUmengAnalytics.playerStyleFilterApply(mWork, mWork.getStyleFilter());
            mIsStyleFilterChanged = false;
        }
        if (mIsBeautyFilterLevelChanged) {
            PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mWork.getBeautyFilterLevel());
            mIsBeautyFilterLevelChanged = false;
        }
        mWork.save();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // Only events with id -111 and error code 0 that concern the current work are handled.
        if (event.getEventId() != -111 || event.getErrorCode() != 0) {
            return;
        }
        if (mWork != event.getWork()) {
            return;
        }
        // If the work is no longer valid, it is removed from the switch list. The next work then
        // plays, or the activity closes when none remains.
        if (!mWork.isValid()) {
            IWork nextWork = mSwitchWorkHelper.removeWork(mWork);
            if (nextWork == null) {
                mActivity.finish();
            } else {
                playSource(nextWork);
            }
        }
    }

}
