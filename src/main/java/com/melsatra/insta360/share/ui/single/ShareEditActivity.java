/*
 * Runs the settings screen for sharing a single work: the user picks a share type, extra options
 * (template animation, description, privacy, resolution), a preview ratio, a cover and whether to
 * also post to the community, while a preview player shows the result. Most state lives in the
 * ShareManager singleton (the first entry of its work list, the share target and the current share
 * type), which the tab listeners write and updateUI reads back. The first window focus calls
 * updateUI(true), which builds the player. The share button then runs a chain: network checks, 4G
 * dialog, description check, login, service agreement, then the cache and storage task, and
 * finally the export screen. Each step can stop the chain, and a stopping step sets
 * mIsShareBtnEnable back to true and calls updateUI so the button works again. The export result
 * comes back through onActivityResult, which finishes this screen and hands the result code to
 * ShareManager.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ResolutionItem;
import com.melsatra.insta360.share.model.single.ShareExtraParam;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.SharePlayerViewDelegate;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.TemplateAnimationItem;
import com.melsatra.insta360.share.model.single.shareType.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.ui.view.ShareEditScrollView;
import com.melsatra.insta360.share.ui.view.ShareEditTabView;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享设置页面
 */
public class ShareEditActivity extends FrameworksActivity {

    /**
     * Fragment tags for the confirm dialogs this screen shows through getSupportFragmentManager;
     * each dialog kind has its own tag.
     */
    private static final String DIALOG_WIFI_AP_CONNECT = "dialog_wifi_ap_connect";
    private static final String DIALOG_4G_CHECK = "dialog_4g_check";
    private static final String DIALOG_LOGIN = "dialog_login";
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    /**
     * Request codes for startActivityForResult and launchShareDetailActivityForResult.
     * onActivityResult switches on these values, so they must stay distinct from START_EXPORT and
     * SHARE_COVER below.
     */
    private static final int SHARE_DETAIL_REQUEST_CODE = 4396;
    private static final int SHARE_TAG = 1024;
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";

    private static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    /**
     * Request code for the export screen. Its result finishes this activity and is passed on to
     * ShareManager.setShareResult.
     */
    private static final int START_EXPORT = 1001;
    private static final int SHARE_COVER = 1022;

    private HeaderBar mHeaderBar;
    private FrameLayout mPlayerLayout;
    private FrameLayout mPlayerContainer;
    ImageView mPlayPause;
    private TextView mTvAddTopic;
    private TextView mShareTextView;
    private TextView mRatioTextView;
    private EditText mExtraDescriptionEditText;
    private CheckBox mUploadToServerCheckBox;
    private ShareEditTabView mExtraParamTabView;
    private ShareEditTabView mShareTypeTabView;
    private RecyclerView mResourceResolutionRecyclerView;
    private ShareEditScrollView mScrollView;

    private RecyclerView mTemplateAnimationRecyclerView;
    private TemplateAnimationItemAdapter mTemplateAnimationItemAdapter;
    /**
     * Filled once in initData in a fixed order. Adapter positions and mTemplateAnimationPosition
     * index into this list, so reordering it changes which animation each icon plays.
     */
    private List<TemplateAnimationItem> mTemplateAnimations;

    /**
     * Positions in this list match the tab positions of mShareTypeTabView, because the tab data is
     * built from the same list in initData.
     */
    private List<ShareType> mShareTypeList;
    /**
     * The extra-parameter tab now selected. Null means no panel is shown, either because the list
     * is empty or because the tab position is beyond the list.
     */
    private ShareExtraParam mShareExtraParamType;
    /**
     * Rebuilt by switchExtras on every updateUI. Its positions match the tabs of
     * mExtraParamTabView.
     */
    private List<ShareExtraParam> mShareExtraParamTypeList;
    /**
     * Built by buildShareParams when the share button is pressed, then read by
     * checkUploadToInstaServer, checkCache and startShareExportActivity further down the chain.
     */
    private ShareParams mShareParams;
    private List<IShareDependency.GPSData> mGpsData;
    /**
     * Kept so updateSpeedChangeToast can hide the previous snackbar before it shows a new one.
     */
    private InstaToast mSpeedToast;
    private LinearLayout mExtraAccessibilityLayout;
    private TextView mExtraAccessibilityTitleTextView;

    /**
     * True until the first window focus. While true, the share-type tab listener skips updateUI,
     * so the initial setPosition in initData does not build the player before the layout is ready.
     */
    private boolean isInit = true;
    /**
     * Stays false for the first SHOW_DIALOG_ON_EXIT_INTERVAL ms, so an early back press leaves the
     * screen without asking.
     */
    private boolean isShowDialogOnExit = false;
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5000; //进入5s后才能出现「要放弃分享吗」对话框
    /**
     * Index into mTemplateAnimations of the animation the preview plays. It starts at 0, the first
     * item added in initData.
     */
    private int mTemplateAnimationPosition = 0;
    private Handler mHandler = new Handler();
    /**
     * Posted 5000 ms after creation to turn on the exit confirmation. It keeps posting itself on
     * mHandler until onDestroyByFrameworks removes all of that handler's callbacks.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(mSetShowDialogOnExit, 130);
        }
    };

    /**
     * Registered in onCreateByFrameworks and removed in onDestroyByFrameworks. It reacts only when
     * the changed work is the same object as the first entry of ShareManager's list, and closes
     * the screen once that work is no longer valid.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {

        @Override
        public void onWorkValidChange(IWork work) {
            if (ShareManager.getInstance().getWorkList().get(0) == work) {
                IWork mWork = ShareManager.getInstance().getWorkList().get(0);
                if (!mWork.isValid()) {
                    finish();
                }
            }
        }

    };

    /**
     * Receives download events for the work started by downloadCameraWork. Only onNext acts, and
     * only for the first work in ShareManager's list.
     */
    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadWorksListener = new IWorkDownloadDelegate
            .IDownloadWorksListener() {

        @Override
        public void onProgress(IWork work, int currentIndex, int allCount, long w_speed, int
                errCode) {
        }

        @Override
        public void onNext(IWork work, int currentIndex, int allCount, long w_speed, int errCode,
                           String[] filePaths) {
            // errCode 0 means the download succeeded: the UI is refreshed and the loading shown in
            // initData is hidden. Any other code shows a dialog whose retry button shows loading
            // again and restarts the download, and whose close button leaves the screen.
            if (work == ShareManager.getInstance().getWorkList().get(0)) {
                if (errCode == 0) {
                    updateUI(false);
                    hideLoading();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog()
                            .setIcon(R.drawable.dialog_ic_problem)
                            .setTitle(getString(R.string.download_camera_work_fail_title))
                            .setBtnPrimaryText(getString(R.string.retry))
                            .setButtonSecondary(getString(R.string
                                    .download_camera_work_fail_close))
                            .setConfirmDialogButtonClickListener(new
                                                                         IConfirmDialog
                                                                         .ConfirmDialogButtonClickListener() {

                                @Override
                                public void onBtnPrimaryClicked() {
                                    showLoading();
                                    downloadCameraWork();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    finish();
                                }
                            });
                    dialog.show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
                }
            }
        }

        @Override
        public void onComplete(List<IWork> successWorkList, List<IWork> failWorkList) {

        }
    };

    /**
     * The download listener is registered before initData, because initData may start a download
     * whose onNext must reach this screen. initView must run before initData, which attaches
     * listeners to the views and to mSharePlayerDelegate created there.
     */
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        IWorkDownloadDelegate.getInstance().registerListener(mDownloadWorksListener);

        ((TextView) findViewById(R.id.share_edit_extra_description)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.share_desc));
        ((TextView) findViewById(R.id.share_edit_cover)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));
        ((TextView) findViewById(R.id.share_edit_upload_to_server)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
        ((TextView) findViewById(R.id.share_edit_share)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.export_share));
        ((TextView) findViewById(R.id.share_edit_add_topic)).setText(
                "#" + FrameworksStringUtils.getInstance().getString(R.string.share_tag));
        initView();
        initData();
        // Starts the delay after which a back press asks for confirmation instead of exiting.
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    /**
     * Looks up the views and creates the player delegate. The share button only forwards to
     * onShareButtonClick; the other listeners are attached in initData.
     */
    private void initView() {
        mCoverTextView = findViewById(R.id.share_edit_cover);
        mExtraAccessibilityTitleTextView = findViewById(R.id.share_edit_extra_accessibility_title);
        mExtraParamTabView = findViewById(R.id.share_edit_extra);

        mPlayerContainer = findViewById(R.id.share_edit_player_container);

        mTemplateAnimationRecyclerView = findViewById(R.id.share_edit_template_animation);

        mPlayPause = findViewById(R.id.share_edit_play_pause);
        mTvAddTopic = findViewById(R.id.share_edit_add_topic);

        mShareTextView = findViewById(R.id.share_edit_share);
        mRatioTextView = findViewById(R.id.share_edit_ratio);
        mShareTypeTabView = findViewById(R.id.share_edit_type);
        mExtraAccessibilityLayout = findViewById(R.id.share_edit_extra_accessibility);
        mScrollView = findViewById(R.id.share_edit_scrollView);
        mHeaderBar = findViewById(R.id.share_edit_header_bar);

        mPlayerLayout = findViewById(R.id.share_edit_player_layout);
        mExtraDescriptionEditText = findViewById(R.id.share_edit_extra_description);
        mUploadToServerCheckBox = findViewById(R.id.share_edit_upload_to_server);

        mResourceResolutionRecyclerView = findViewById(R.id.share_edit_resource_resolution);

        mShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClick();
            }
        });

        // The delegate exists from here on; updateUI and the click listeners dereference it
        // without null checks.
        mSharePlayerDelegate = new SharePlayerViewDelegate();
    }

    /**
     * Removes all callbacks on mHandler so the self-reposting exit-flag Runnable stops, and
     * removes both listeners registered in onCreateByFrameworks.
     */
    @Override
    protected void onDestroyByFrameworks() {
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        mHandler.removeCallbacksAndMessages(null);
        IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadWorksListener);
        super.onDestroyByFrameworks();
    }

    /**
     * Releases the preview player's resources on every exit path, since finish is called from
     * listeners, dialogs and onActivityResult. The null check covers a finish before initView has
     * created the delegate.
     */
    @Override
    public void finish() {
        sLogger.d("finish");
        if (mSharePlayerDelegate != null) {
            mSharePlayerDelegate.destroyResources();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHARE_DETAIL_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Refreshes the privacy title after the detail screen reports a change.
                    updateAccessibilityUI();
                }
                break;
            case START_EXPORT:
                // Exits whatever the export result was. The toast text is empty when the export
                // screen returned no intent, and ShareManager receives the raw result code.
                finish();
                String toast = data == null ? "" : data.getStringExtra("share_result_toast");
                ShareManager.getInstance().setShareResult(resultCode, toast);
                break;
            case SHARE_TAG:
                if (resultCode == RESULT_OK) {
                    // Puts the chosen tag in front of the text already entered. For example, tag
                    // "sky" and text "hello" give "#sky hello", and the cursor moves to the end.
                    String tag = data.getStringExtra("tag");
                    String topic = "#" + tag + " " + mExtraDescriptionEditText.getText().toString();
                    mExtraDescriptionEditText.setText(topic);
                    mExtraDescriptionEditText.setSelection(topic.length());
                    ShareUmengAnalytics.countShareChooseHotTag("#" + tag,
                            mUploadToServerCheckBox.isChecked(),
                            ShareManager.getInstance().getShareType().getName(),
                            ShareManager.getInstance().getShareTarget().getId());
                }
                break;
            case SHARE_COVER:
                if (resultCode == RESULT_OK) {
                    sLogger.d("customized cover succeed");
                    restoreCoverPreview();
                } else if (resultCode == RESULT_CANCELED) {
                    sLogger.d("customized cover canceled");
                } else if (resultCode == -999) {
                    sLogger.e("customized cover error");
                    showToast(new InstaToast().setInfoText(R.string.cover_save_fail));
                }
                break;
            default:
                break;
        }
    }

    private void restoreCoverPreview() {
        if (ShareManager.getInstance().getShareType().getCoverParams() != null) {
            ShareManager.getInstance().getShareType().isSupportRestoreCoverParams();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain. updateUI(true) builds the preview player and resets
        // the description; later focus changes do nothing here.
        if (hasFocus && isInit) {
            isInit = false;
            mScrollView.setTarget(mPlayerLayout);
            updateUI(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Before the exit flag is set, the screen closes at once and reports -12023 with an empty
        // toast, the same code the exit dialog's confirm button reports.
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
            ShareManager.getInstance().setShareResult(-12023, "");
        }
    }

    /**
     * Wires every control and chooses the initial share type. It runs before the first focus, so
     * the player is not built here.
     */
    protected void initData() {
        ShareUmengAnalytics.setShareStayStartTime();
        mHeaderBar.setTitleTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
        // A work without a local copy that is a photo is downloaded first. Loading stays visible
        // until mDownloadWorksListener.onNext hides it or shows the retry dialog.
        if (!ShareManager.getInstance().getWorkList().get(0).containLocalWork()) {
            if (ShareManager.getInstance().getWorkList().get(0).isPhoto()) {
                showLoading();
                downloadCameraWork();
            }
        }

        mShareTypeList = ShareSingleUtils.getShareTypeList(
                ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getWorkList().get(0));
        mGpsData = ShareManager.getInstance().getGPSData();

        // An optional "share_tag" intent extra pre-fills the description as "#tag". switchUploads
        // applies the same rule again when the type resets.
        final String shareTag = getIntent().getStringExtra("share_tag");
        if (!TextUtils.isEmpty(shareTag)) {
            String topics = "#" + shareTag;
            mExtraDescriptionEditText.setText(topics);
            mExtraDescriptionEditText.setSelection(topics.length());
        }

        // Set before setData and setPosition so that choosing the initial tab also stores that
        // share type in ShareManager. Because isInit is still true, that first change does not
        // call updateUI.
        mShareTypeTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {

            @Override
            public void onTabChanged(int position) {
                ShareManager.getInstance().setShareType(mShareTypeList.get(position));
                if (!isInit) {
                    updateUI(true);
                }
            }

        });
        mShareTypeTabView.setData(ShareSingleUtils.getShareTypeData(mShareTypeList),
                R.layout.recyclerview_item_share_edit_share_type);
        // With no default type, the first tab is used. Otherwise the tab is found by object
        // identity in mShareTypeList.
        ShareType shareTypeDefault = ShareSingleUtils.getShareTypeDefault(mShareTypeList);
        if (shareTypeDefault == null) {
            mShareTypeTabView.setPosition(0);
        } else {
            for (int i = 0; i < mShareTypeList.size(); i++) {
                if (mShareTypeList.get(i) == shareTypeDefault) {
                    mShareTypeTabView.setPosition(i);
                }
            }
        }
        // Steps through the type's preview ratio list in a cycle. For example, with [16:9, 1:1,
        // 9:16] and 9:16 current, the next ratio wraps to 16:9. If the current ratio is not in the
        // list, nothing changes except the checkbox update.
        mRatioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<int[]> ratioList = ShareManager.getInstance().getShareType()
                        .getPreviewRatioList();
                for (int i = 0; i < ratioList.size(); i++) {
                    if (ShareManager.getInstance().getShareType().getPreviewRatio()[0] == ratioList.get(i)[0]
                            && ShareManager.getInstance().getShareType().getPreviewRatio()[1] == ratioList.get(i)[1]) {
                        int[] nextRatio;
                        if (i == ratioList.size() - 1) {
                            nextRatio = ratioList.get(0);
                        } else {
                            nextRatio = ratioList.get(i + 1);
                        }
                        // The new ratio goes to the player display, to the preview ratio and the
                        // matching cover view mode, and to the export and create-post ratios, so
                        // the preview and the output agree.
                        mSharePlayerDelegate.setDisplayRatio(nextRatio);
                        setPreviewRatio(nextRatio[0], nextRatio[1]);
                        ShareManager.getInstance().getShareType().setExportRatio(nextRatio);
                        ShareManager.getInstance().getShareType().setCreatePostRatio(nextRatio);
                        break;
                    }
                }
                updateCheckboxUI();
            }
        });
        mExtraParamTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {

            @Override
            public void onTabChanged(int position) {
                // A tab position past the end of the list maps to null, which hides every extra
                // panel in switchExtras.
                if (position >= mShareExtraParamTypeList.size()) {
                    mShareExtraParamType = null;
                } else {
                    mShareExtraParamType = mShareExtraParamTypeList.get(position);
                }
                updateUI(false);
            }

        });

        mExtraAccessibilityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share detail screen opens only for types that support privacy selection; its
                // result returns under SHARE_DETAIL_REQUEST_CODE.
                if (ShareManager.getInstance().getShareType().isSupportPrivacySelection()) {
                    Share.getInstance().getShareDependency().launchShareDetailActivityForResult(
                            ShareEditActivity.this,
                            ShareManager.getInstance().getShareTarget().getId(),
                            SHARE_DETAIL_REQUEST_CODE);
                }
            }

        });
        mUploadToServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user-made changes are saved to preferences. updateCheckboxUI clears the
                // flag before a programmatic setChecked, and the flag is restored here, after the
                // skipped save. updateUI(false) follows because the extra parameter list depends
                // on the checkbox state.
                if (mIsUserChangeCheckboxState) {
                    SharedPreferenceUtils.setBoolean("is_upload_to_server_checkbox_checked", isChecked);
                }
                mIsUserChangeCheckboxState = true;
                updateUI(false);
            }
        });

        // 模板动画列表
        mTemplateAnimations = new ArrayList<>();
        // 合照
        mTemplateAnimations.add(TemplateAnimationItem.group_photo);
        // 找天空
        mTemplateAnimations.add(TemplateAnimationItem.sky);
        // 最美食物
        mTemplateAnimations.add(TemplateAnimationItem.food);
        // 拍我
        mTemplateAnimations.add(TemplateAnimationItem.face_to_face);

        // 小行星
        mTemplateAnimations.add(TemplateAnimationItem.asteroid_to_around);

        mTemplateAnimations.add(TemplateAnimationItem.around_to_asteriod);

        mTemplateAnimations.add(TemplateAnimationItem.around_to_magicball);

        mTemplateAnimations.add(TemplateAnimationItem.multi_person_photograph);

        // Horizontal list of template animation icons, backed by mTemplateAnimations.
        LinearLayoutManager llmTemplateAnimation = new LinearLayoutManager(this);
        mTemplateAnimationRecyclerView.setLayoutManager(llmTemplateAnimation);
        llmTemplateAnimation.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTemplateAnimationItemAdapter = new TemplateAnimationItemAdapter(mTemplateAnimationRecyclerView);
        mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationItemAdapter);
        mTemplateAnimationItemAdapter.setData(mTemplateAnimations);

        mTemplateAnimationItemAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                View vAnimationIcon = itemView.findViewById(R.id.iv_animation_icon);
                View vIconLeft = itemView.findViewById(R.id.iv_icon_left);
                View vIconMiddle = itemView.findViewById(R.id.iv_icon_middle);
                View vIconRight = itemView.findViewById(R.id.iv_icon_right);

                // The icon animation always plays, and the adapter is told whether the same item
                // was tapped again. Only a different position is stored, refreshes the list and
                // restarts the preview with that item's template animation.
                mTemplateAnimationItemAdapter.setSelectPosition(position);
                mTemplateAnimationItemAdapter.playAnimation(
                        vAnimationIcon, vIconLeft, vIconMiddle, vIconRight, ShareEditActivity.this,
                        mTemplateAnimationPosition == position);
                if (mTemplateAnimationPosition != position) {
                    mTemplateAnimationPosition = position;
                    mTemplateAnimationItemAdapter.notifyDataSetChanged();

                    mSharePlayerDelegate.playWithAnimation(
                            ShareManager.getInstance().getShareType().getPreviewMediaParams(),
                            mTemplateAnimations.get(mTemplateAnimationPosition).getTemplateAnimation()
                    );
                }
                updateCheckboxUI();

            }
        });

        // Horizontal resolution list, seeded with the current type's supported resolutions for the
        // first work and its current selection.
        LinearLayoutManager llmResourceResolution = new LinearLayoutManager(this);
        mResourceResolutionRecyclerView.setLayoutManager(llmResourceResolution);
        llmResourceResolution.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShareResolutionAdapter = new ShareResolutionAdapter();
        mShareResolutionAdapter.setData(ShareManager.getInstance().getShareType().getSupportResolutionList(
                ShareManager.getInstance().getWorkList().get(0)
        ));
        mShareResolutionAdapter.setSelectedData(ShareManager.getInstance().getShareType().getSelectResolutionItem());
        mResourceResolutionRecyclerView.setAdapter(mShareResolutionAdapter);

        mShareResolutionAdapter.setResolutionItemClickListener(new ShareResolutionAdapter.IResolutionItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The list is fetched again from the share type so the position indexes the same
                // data the adapter shows. The choice is stored in the share type, which is what
                // the export later uses.
                List<ResolutionItem> data = ShareManager.getInstance().getShareType().getSupportResolutionList(
                        ShareManager.getInstance().getWorkList().get(0));
                ShareManager.getInstance().getShareType().setSelectResolutionItem(data.get(position));
                mShareResolutionAdapter.setSelectedData(
                        ShareManager.getInstance().getShareType().getSelectResolutionItem());
                mShareResolutionAdapter.notifyDataSetChanged();
            }

        });

        mCoverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview player is released before the cover editor opens; SHARE_COVER
                // results come back to onActivityResult.
                mSharePlayerDelegate.destroyResources();
                Intent intent = new Intent(ShareEditActivity.this, ShareCoverActivity.class);
                startActivityForResult(intent, SHARE_COVER);
                ShareUmengAnalytics.countShareCover(ShareManager.getInstance().getShareType().getName(),
                        ShareManager.getInstance().getShareTarget().getId());
            }
        });

        // Sets the privacy title once before the first updateUI; switchExtras refreshes it again
        // when the SHARE_TO panel is shown.
        updateAccessibilityUI();
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback, then calls updateUI(false) so the play/pause icon matches the
                // new state.
                if (mSharePlayerDelegate.isPlaying()) {
                    mSharePlayerDelegate.pause();
                } else {
                    mSharePlayerDelegate.resume();
                }
                updateUI(false);
            }
        });

        mTvAddTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag picker; the chosen tag is added in front of the description in
                // onActivityResult under SHARE_TAG.
                Intent intent = new Intent(ShareEditActivity.this, ShareTagActivity.class);
                startActivityForResult(intent, SHARE_TAG);
                ShareUmengAnalytics.countShareClickHotTagButton(
                        mUploadToServerCheckBox.isChecked(),
                        ShareManager.getInstance().getShareType().getName(),
                        ShareManager.getInstance().getShareTarget().getId());
            }
        });

    }

    /**
     * 显示是否已经更改过倍速的弱提示
     */
    private void updateSpeedChangeToast() {
        // Hides any earlier speed snackbar first, so at most one is visible. A new one is shown
        // only when the media params carry speed section data.
        if (mSpeedToast != null) {
            hideToast(mSpeedToast);
        }
        IMediaParams mediaParams = ShareManager.getInstance().getMediaParams();
        if (mediaParams != null && ((IVideoParams) mediaParams).containsSpeedSectionListData()) {
            mSpeedToast = new InstaToast()
                    .setInfoText(FrameworksApplication.getInstance().getString(R.string.share_speed_change_tip))
                    .setType(InstaToast.Type.Snackbar);
            showToast(mSpeedToast);
        }
    }

    /**
     * Starts the download of the first work with priority 1. Success or failure is reported to
     * mDownloadWorksListener.onNext.
     */
    private void downloadCameraWork() {
        IWorkDownloadDelegate.DownloadConfig config = new IWorkDownloadDelegate
                .DownloadConfig.Builder().setPriority(1).build();
        IWorkDownloadDelegate.getInstance().startDownloadWork(
                ShareManager.getInstance().getWorkList().get(0), config);
    }

    /**
     * Refreshes the header, the share button (enabled from mIsShareBtnEnable), the checkbox
     * (INVISIBLE keeps its space in the layout), the cover entry and the play/pause icon. With
     * resetTypeState true it also rebuilds the player, but only when the first work is local or a
     * video, and resets the description. The extra panels are rebuilt on every call.
     */
    final void updateUI(boolean resetTypeState) {
        mHeaderBar.setTitle(ShareManager.getInstance().getShareTarget().getHeaderBarTitle());
        mShareTextView.setText(ShareManager.getInstance().getShareTarget().getShareBtnText());
        mShareTextView.setEnabled(mIsShareBtnEnable);
        mUploadToServerCheckBox.setVisibility(
                ShareManager.getInstance().getShareType().isDisplayCheckBox() ? View.VISIBLE : View.INVISIBLE);
        mUploadToServerCheckBox.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
        mCoverTextView.setVisibility(ShareManager.getInstance().getShareType().isSupportCover() ? View.VISIBLE :
                View.GONE);
        mPlayPause.setImageResource(mSharePlayerDelegate.isPlaying() ? R.drawable.btn_player_pause :
                R.drawable.btn_player_play
        );

        if (resetTypeState) {
            if (ShareManager.getInstance().getWorkList().get(0).containLocalWork()
                    || ShareManager.getInstance().getWorkList().get(0).isVideo()) {
                switchPlayerView();
            }
            switchUploads();
        }
        switchExtras(resetTypeState);
    }

    /**
     * 根据情况更改Checkbox的UI
     */
    final void updateCheckboxUI() {
        // Resets the checkbox to the share type's default only when the player has no source and
        // is not loading.
        if (mSharePlayerDelegate.isSourceNull() && !mSharePlayerDelegate.isLoading()) {
            sLogger.d("updateCheckboxUI");
            // The user-change flag is cleared only when the state will really change.
            // CompoundButton.setChecked calls the listener only on a change, so clearing the flag
            // otherwise would leave it false and lose the user's next toggle.
            if (mUploadToServerCheckBox.isChecked() != ShareManager.getInstance().getShareType().getCheckBoxDefaultState()) {
                mIsUserChangeCheckboxState = false;
            }
            mUploadToServerCheckBox.setChecked(ShareManager.getInstance().getShareType().getCheckBoxDefaultState());
        }
    }

    /**
     * Replaces the preview player with the one the current share type provides, attaches it to the
     * lifecycle, adjusts its view mode to the first preview ratio, installs the loading and
     * failure listeners, and starts playback.
     */
    private void switchPlayerView() {
        sLogger.d("share edit switchPlayerView: mShareType: " + ShareManager.getInstance().getShareType().getName());
        if (ShareManager.getInstance().getShareType().getInputFileType() == ShareType.FileType.Video) {
            mSharePlayerDelegate.pause();
        }

        // Old resources are released and the container emptied before the new player view is
        // added, so only one player view is ever attached.
        mSharePlayerDelegate.destroyResources(true);
        mPlayerContainer.removeAllViews();
        mSharePlayerDelegate.setPlayer(ShareManager.getInstance().getShareType().getPlayerView());
        mPlayerContainer.addView(mSharePlayerDelegate.asView());
        mSharePlayerDelegate.setLifecycle(getLifecycle());

        ShareType shareType = ShareManager.getInstance().getShareType();
        IMediaParams mediaParams = shareType.getPreviewMediaParams();
        // The first entry of the preview ratio list is the default preview ratio; setPreviewRatio
        // applies it at the end of this method.
        int[] ratio = shareType.getPreviewRatioList().get(0);
        boolean originViewModeIsExistInPreviewList = false;
        int[] originRatio = null;
        if (mediaParams instanceof IVideoParams) {
            originRatio = ((IVideoParams) mediaParams).getViewMode().getScreenRatio();
        } else if (mediaParams instanceof IImageParams) {
            originRatio = ((IImageParams) mediaParams).getViewMode().getScreenRatio();
        }
        // Both width and height must match to count the original ratio as present. Example: a
        // first preview ratio of 16:9 against an original of 16:10 does not count as present.
        if (ratio[0] == originRatio[0] && ratio[1] == originRatio[1]) {
            originViewModeIsExistInPreviewList = true;
        }
        if (!originViewModeIsExistInPreviewList) {
            // When the original ratio is not the first preview ratio, the display uses the preview
            // ratio. The media params get a RAJAWALI view mode built from the original ratio and
            // the type's FOV and distance limits, with an empty list of supported view modes.
            mSharePlayerDelegate.setDisplayRatio(shareType.getPreviewRatioList().get(0));

            ViewMode viewMode = new ViewMode(ViewMode.Type.RAJAWALI,
                    originRatio[0], originRatio[1],
                    shareType.getMinFov(), shareType.getMaxFov(), shareType.getDefaultFov(),
                    shareType.getMinDistance(), shareType.getMaxDistance(), shareType.getDefaultDistance());
            ArrayList<ViewMode> supportViewModeList = new ArrayList<>();

            if (mediaParams instanceof IVideoParams) {
                IVideoParams videoParams = ((IVideoParams) mediaParams);
                videoParams.setViewMode(viewMode);
                videoParams.setSupportViewModeList(supportViewModeList);
            } else if (mediaParams instanceof IImageParams) {
                IImageParams imageParams = ((IImageParams) mediaParams);
                imageParams.setViewMode(viewMode);
                imageParams.setSupportViewModeList(supportViewModeList);
            }
        }

        mSharePlayerDelegate.setBasePlayerViewListener(new IBasePlayerViewListener() {

            @Override
            public void onLoadingStatusChanged() {
                // While loading, a cancellable loading view is shown, and cancelling it closes the
                // screen.
                if (mSharePlayerDelegate.isLoading()) {
                    showLoading(true, dialog -> finish());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onLoadingFinish() {
                // Runs on the UI thread because it changes views. A video that carries dashboard
                // data gets a tip when the type cannot show it. The play/pause button is hidden
                // for photo works.
                runOnUiThread(() -> {
                    if (shareType.getInputFileType() == ShareType.FileType.Video) {
                        if (((IVideoParams) shareType.getPreviewMediaParams()).containsDashBoardData()) {
                            if (!ShareManager.getInstance().getShareType().isSupportDashboard()) {
                                showToast(new InstaToast().setInfoText(R.string.share_dashboard_tip));
                            }
                        }
                    }
                    mCoverTextView.setEnabled(true);
                    mPlayPause.setVisibility(ShareManager.getInstance().getWorkList().get(0).isPhoto() ?
                            View.GONE : View.VISIBLE);
                    updateUI(false);
                    updateCheckboxUI();
                });
            }

            @Override
            public void onFail(int errorCode, String domain, String localizedDescription) {
                showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, " +
                        "domain: " + domain + ", desc: " + localizedDescription).setErrorCode(errorCode));
            }
        });

        mSharePlayerDelegate.setVideoPlayerViewListener(new IVideoPlayerViewListener() {

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // Converts progress from a fraction to a percent for the loading text. For
                // example, 0.425 becomes 42, since the cast truncates.
                updateLoadingText(FrameworksStringUtils.getInstance()
                        .getString(R.string.loading_progress, (int) (progress * 100)));
            }
        });

        IMediaParams previewMediaParams = shareType.getPreviewMediaParams();

        // Types with an animation list play the template animation selected now, so switching
        // types keeps the user's animation choice.
        if (ShareManager.getInstance().getShareType().isSupportAnimationList()) {
            mSharePlayerDelegate.playWithAnimation(previewMediaParams,
                    mTemplateAnimations.get(mTemplateAnimationPosition).getTemplateAnimation()
            );
        } else {
            mSharePlayerDelegate.play(ShareManager.getInstance().getShareType().getPreviewMediaParams());
        }
        mRatioTextView.setVisibility(ShareManager.getInstance().getShareType().isSupportPreviewRatioChange() ?
                View.VISIBLE : View.GONE);
        // Label format is "width:height", for example "16:9".
        mRatioTextView.setText(String.format("%d:%d",ShareManager.getInstance().getShareType().getPreviewRatio()[0],
                ShareManager.getInstance().getShareType().getPreviewRatio()[1]));
        mCoverTextView.setEnabled(ShareManager.getInstance().getShareType().isSupportCover());
        // Resets the preview ratio to the head of the list each time the player is rebuilt, which
        // also resets the cover view mode in setPreviewRatio.
        setPreviewRatio(ratio[0], ratio[1]);
    }

    /**
     * Chooses the description in this order: the type's default text, then "#" plus the
     * "share_tag" intent extra with the cursor at the end, then empty. Any text already typed is
     * replaced.
     */
    private void switchUploads() {
        mExtraDescriptionEditText.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_desc));
        String desc = ShareManager.getInstance().getShareType().getDefaultDesc();
        if (!TextUtils.isEmpty(desc)) {
            mExtraDescriptionEditText.setText(desc);
        } else {
            String defaultTag = getIntent().getStringExtra("share_tag");
            if (!TextUtils.isEmpty(defaultTag)) {
                String topics = "#" + defaultTag;
                mExtraDescriptionEditText.setText(topics);
                mExtraDescriptionEditText.setSelection(topics.length());
            } else {
                mExtraDescriptionEditText.setText("");
            }
        }
    }

    /**
     * Rebuilds the extra parameter tabs for the current target, type, work and checkbox state, and
     * shows the panel for the selected tab.
     */
    private void switchExtras(boolean resetTypeState) {
        mShareExtraParamTypeList = ShareSingleUtils.getExtraParamList(
                ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(),
                ShareManager.getInstance().getWorkList().get(0),
                mUploadToServerCheckBox.isChecked());

        // The tab data list is created on the first call and refilled in place afterwards, so the
        // tab view keeps the same list object.
        if (mExtraParamTabView.getData() == null) {
            mExtraParamTabView.setData(ShareSingleUtils.getExtraParamData(mShareExtraParamTypeList),
                    R.layout.recyclerview_item_share_edit_extra_param);
        } else {
            mExtraParamTabView.getData().clear();
            mExtraParamTabView.getData().addAll(ShareSingleUtils.getExtraParamData(mShareExtraParamTypeList));
            mExtraParamTabView.notifyDataSetChanged();
        }
        if (mShareExtraParamTypeList.size() == 0) {
            mShareExtraParamType = null;
        } else {
            // A reset selects the first tab. Otherwise the previous choice is kept if it is still
            // offered, and the first tab is used if not. For example, a previous RESOLUTION choice
            // with a new list [DESCRIPTION, RESOLUTION] selects position 1.
            if (resetTypeState) {
                mShareExtraParamType = mShareExtraParamTypeList.get(0);
                mExtraParamTabView.setPosition(0);
            } else {
                if (mShareExtraParamType != null && mShareExtraParamTypeList.contains(mShareExtraParamType)) {
                    mExtraParamTabView.setPosition(mShareExtraParamTypeList.indexOf(mShareExtraParamType));
                } else {
                    mShareExtraParamType = mShareExtraParamTypeList.get(0);
                    mExtraParamTabView.setPosition(0);
                }
            }
        }
        sLogger.d("share edit mExtraParamType: " + mShareExtraParamType);
        // Each branch shows at most one panel; DESCRIPTION also shows the add-topic entry. A
        // selected type matching none of these branches leaves the visibilities unchanged.
        if (mShareExtraParamType == null) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.TEMPLATE_ANIMATION) {
            mTemplateAnimationRecyclerView.setVisibility(View.VISIBLE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.DESCRIPTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.VISIBLE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.VISIBLE);
        } else if (mShareExtraParamType == ShareExtraParam.SHARE_TO) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.VISIBLE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mResourceResolutionRecyclerView.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
            updateAccessibilityUI();
        } else if (mShareExtraParamType == ShareExtraParam.RESOLUTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            List<ResolutionItem> list = ShareManager.getInstance().getShareType().getSupportResolutionList(
                    ShareManager.getInstance().getWorkList().get(0)
            );
            // An empty resolution list hides the panel instead of showing an empty row.
            if (list.size() > 0) {
                mResourceResolutionRecyclerView.setVisibility(View.VISIBLE);
                mShareResolutionAdapter.setData(list);
                mShareResolutionAdapter.setSelectedData(ShareManager.getInstance().getShareType().getSelectResolutionItem());
                mShareResolutionAdapter.notifyDataSetChanged();
            } else {
                mResourceResolutionRecyclerView.setVisibility(View.GONE);
            }
            mTvAddTopic.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the preview ratio on the share type. When the type allows ratio changes, the first
     * cover view mode with exactly the same width and height ratio is applied to the cover media
     * params, cast by input file type, so the cover follows the preview. The ratio label is then
     * refreshed.
     */
    private void setPreviewRatio(int w, int h) {
        ShareType shareType = ShareManager.getInstance().getShareType();
        shareType.setPreviewRatio(new int[]{w, h});
        if (shareType.isSupportPreviewRatioChange()) {
            List<ViewMode> coverRatioList = shareType.getCoverRatioList();
            for (int i = 0; i < coverRatioList.size(); i++) {
                if (coverRatioList.get(i).getWidthRatio() == w && coverRatioList.get(i).getHeightRatio() == h) {
                    IMediaParams params = shareType.getCoverMediaParams();
                    if (shareType.getInputFileType() == ShareType.FileType.Photo) {
                        ((IImageParams) params).setViewMode(coverRatioList.get(i));
                    } else {
                        ((IVideoParams) params).setViewMode(coverRatioList.get(i));
                    }
                    break;
                }
            }
        }
        mRatioTextView.setText(String.format("%d:%d",ShareManager.getInstance().getShareType().getPreviewRatio()[0],
                ShareManager.getInstance().getShareType().getPreviewRatio()[1]));
    }

    /**
     * Disables the share button first so repeated taps cannot start the chain twice. Each check
     * that stops here either re-enables the button itself or leaves that to the buttons of the
     * dialog it shows.
     */
    private void onShareButtonClick() {
        mIsShareBtnEnable = false;
        KeyboardUtils.hideKeyboard(this);
        mShareParams = buildShareParams();
        updateUI(false);

        ShareUmengAnalytics.countSharePageIntoSharePage(ShareManager.getInstance().getShareTarget(), mShareParams);

        // When the share needs the network: with no network, a toast is shown and the button
        // re-enabled; while the phone is connected to the camera's access point, a dialog is shown
        // whose buttons re-enable the button.
        if (ShareSingleUtils.isShareNeedNetwork(ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(), mUploadToServerCheckBox.isChecked())) {
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                mIsShareBtnEnable = true;
                updateUI(false);
                return;
            } else if (ShareSingleUtils.isCameraApConnect()) {
                showCameraWifiApConnectDialog();
                return;
            }
        }

        // Warns about mobile data only for network shares whose output is not a photo and while
        // the global 4G prompt is still enabled. The button is re-enabled at once; the dialog's
        // confirm continues the chain.
        if (ShareSingleUtils.isShareNeedNetwork(ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(), mUploadToServerCheckBox.isChecked()) &&
                (!FrameworksSystemUtils.isWifiNetWorkAvailable()) &&
                ShareManager.getInstance().getShareType().getOutputFileType() != ShareType.FileType.Photo &&
                Share.getInstance().isShowShare4GDialog()) {
            show4GDialog();
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        // Types that require a description stop here when it is empty, using the description hint
        // text as the toast.
        if (!ShareManager.getInstance().getShareType().isSupportEmptyDesc() && TextUtils.isEmpty(mExtraDescriptionEditText.getText().toString())) {
            showToast(new InstaToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }
        checkUploadToInstaServer();
    }

    /**
     * Both buttons re-enable the share button; the primary one also opens the system settings so
     * the user can change networks.
     */
    private void showCameraWifiApConnectDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_ap_connect_title))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string
                        .share_ap_go_to_setting))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                });
        confirmDialog.show(getSupportFragmentManager(), DIALOG_WIFI_AP_CONNECT);
    }

    private void show4GDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setIcon(R.drawable.dialog_ic_problem);
        dialog.setTitle(R.string.non_wifi).setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

            @Override
            public void onBtnPrimaryClicked() {
                // Confirming turns the 4G prompt off globally and continues to the login and
                // upload checks.
                Share.getInstance().setShowShare4GDialog(false);
                checkUploadToInstaServer();
            }

            @Override
            public void onBtnSecondaryClicked() {

            }
        });
        dialog.show(getSupportFragmentManager(), DIALOG_4G_CHECK);
    }

    /**
     * Only uploads to the Insta server need login. A community target without a user starts login
     * directly. Other targets show the login dialog unless "hide_login_dialog" is set, and
     * otherwise go on to the service agreement. Shares without upload skip straight to checkCache.
     */
    private void checkUploadToInstaServer() {
        if (mShareParams.isNeedUploadToInstaServer()) {
            if (Share.getInstance().getShareDependency().isLoginUserNull() &&
                    ShareManager.getInstance().getShareTarget() instanceof ShareTarget_Community) {
                Share.getInstance().getShareDependency().startUserLogin(this);
                mIsShareBtnEnable = true;
                updateUI(false);
            } else if (Share.getInstance().getShareDependency().isLoginUserNull() &&
                    !SharedPreferenceUtils.getBoolean("hide_login_dialog", false)) {
                showLoginDialog();
            } else {
                checkServiceAgreement();
            }
        } else {
            checkCache();
        }
    }

    /**
     * Confirming leaves the screen and reports -12023 with an empty toast to ShareManager.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setIcon(R.drawable.dialog_ic_problem);
        dialog.setTitle(R.string.sure_back_share).setDescriptionVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        finish();
                        ShareManager.getInstance().setShareResult(-12023, "");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), DIALOG_ON_EXIT_TAG);
    }

    /**
     * Kept as a field so the secondary button callback can read the dialog's checkbox state.
     */
    private ConfirmDialog mLoginDialog;

    /**
     * The checkbox starts from "hide_login_dialog", shown checked when the value is unset. The
     * primary button starts login and re-enables sharing; the secondary button saves the checkbox,
     * which suppresses this dialog next time, and continues without logging in. The text depends
     * on whether community upload is checked. Back-cancel re-enables the share button.
     */
    protected void showLoginDialog() {
        mLoginDialog = new ConfirmDialog();
        mLoginDialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.not_login)
                .setCheckBoxVisible(true)
                .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("hide_login_dialog", true))
                .setBtnPrimaryText(R.string.login_firt)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        ShareUmengAnalytics.countShowLoginDialog();
                        Share.getInstance().getShareDependency().startUserLogin(ShareEditActivity.this);
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        SharedPreferenceUtils.setBoolean("hide_login_dialog", mLoginDialog.isCheckBoxChecked());
                        checkServiceAgreement();
                    }
                });

        if (!mUploadToServerCheckBox.isChecked()) {
            mLoginDialog.setDescription(R.string.not_login_desc).setButtonSecondary(R.string.share_first);
        } else {
            mLoginDialog.setDescription(FrameworksStringUtils.getInstance()
                    .getString(R.string.not_login_desc_with_check_server, mUploadToServerCheckBox.getText().toString()))
                    .setButtonSecondary(
                            FrameworksStringUtils.getInstance().getString(R.string.share_only,
                                    ShareManager.getInstance().getShareTarget().getName()));
        }

        mLoginDialog.setConfirmDialogBackCancelClickListener(new IConfirmDialog.ConfirmDialogBackCancelClickListener() {
            @Override
            public void onBackCancelClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });
        mLoginDialog.show(getSupportFragmentManager(), DIALOG_LOGIN);
    }

    /**
     * When the agreement has changed, playback is paused and the agreement dialog shown: confirm
     * continues to checkCache, while cancel and back re-enable the share button. Otherwise
     * checkCache runs at once.
     */
    private void checkServiceAgreement() {
        if (ServiceAgreement.isServiceAgreementUpdated()) {
            if (mSharePlayerDelegate.isPlaying()) {
                mSharePlayerDelegate.pause();
            }
            ServiceAgreement.showServiceAgreementDialog(this,
                    Share.getInstance().getShareDependency().getCameraSerial(),
                    new ServiceAgreement.OnServiceAgreementClickListener() {
                        @Override
                        public void onConfirmClick() {
                            checkCache();
                        }

                        @Override
                        public void onCancelClick() {
                            mIsShareBtnEnable = true;
                            updateUI(false);
                        }

                        @Override
                        public void onBackClick() {
                            mIsShareBtnEnable = true;
                            updateUI(false);
                        }
                    });
        } else {
            checkCache();
        }
    }

    /**
     * Shows the cached privacy title for the current target, only for types that support privacy
     * selection.
     */
    private void updateAccessibilityUI() {
        if (ShareManager.getInstance().getShareType().isSupportPrivacySelection()) {
            mExtraAccessibilityTitleTextView.setText(Share.getInstance().getShareDependency().getShareDetailCacheTitle(ShareManager.getInstance().getShareTarget().getId()));
        }
    }

    /**
     * Checks off the main thread whether the export can go ahead, using the Original share item's
     * target path and the single-export cache folder for the current type and work.
     */
    private class CheckCacheTask extends AsyncTask<ShareItem, Integer,
            Boolean> {

        @Override
        protected Boolean doInBackground(ShareItem... params) {
            boolean isSufficient = false;
            String targetPath = params[0].getShareItemParams().mTargetPath;

            File mDirector = new File(SharePathUtils.getExportSingleCachePath(
                    ShareManager.getInstance().getShareType(),
                    ShareManager.getInstance().getWorkList().get(0)));
            // An existing target file is reused: only the subfolders of the cache folder are
            // deleted, and no space check is needed.
            if (new File(targetPath).exists()) {
                isSufficient = true;
                sLogger.d("cache existed: " + targetPath + ", clear sub folders in " + mDirector.getAbsolutePath());
                if (mDirector.exists() && mDirector.isDirectory()) {
                    File[] deleteFiles = mDirector.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory();
                        }
                    });
                    for (File delete : deleteFiles) {
                        FileUtils.fullDelete(delete);
                    }
                }
            } else {
                // Without a target file the whole cache folder is deleted, then at least 20 MiB
                // (20,971,520 bytes) must remain after the estimated size. For example, 500 MB
                // free with a 490 MB estimate leaves 10 MB, so the result is false.
                sLogger.d("cache not existed: " + targetPath + ", clear folder " + mDirector.getAbsolutePath());
                if (mDirector.exists() && mDirector.isDirectory()) {
                    FileUtils.fullDelete(mDirector);
                }
                if (FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()) - params[0].getEstimateSize() < 20 * 1024 * 1024) {
                    isSufficient = false;
                } else {
                    isSufficient = true;
                }
            }
            return isSufficient;
        }

        @Override
        protected void onPostExecute(Boolean isSufficient) {
            // Runs on the UI thread. Success opens the export screen; otherwise a low-storage
            // toast is shown and the share button re-enabled.
            if (isSufficient) {
                startShareExportActivity();
            } else {
                showToast(new InstaToast().setInfoText(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        }
    }

    /**
     * Depends on mShareParams built by onShareButtonClick; only the Original item is checked.
     */
    private void checkCache() {
        new CheckCacheTask().execute(
                mShareParams.getShareItemSingle(ShareItem.Type.Original));
    }

    /**
     * Releases the player, hands the params to the export screen through ShareManager rather than
     * the intent, and waits for its result under START_EXPORT. Analytics receive the name of the
     * template animation selected in the adapter.
     */
    private void startShareExportActivity() {
        mSharePlayerDelegate.destroyResources();
        Intent intent = new Intent(this, ShareExportActivity.class);
        ShareManager.getInstance().setShareParams(mShareParams);
        startActivityForResult(intent, START_EXPORT);

        ShareUmengAnalytics.countShareType(mShareParams, mUploadToServerCheckBox.isChecked(),
                ShareManager.getInstance().getShareTarget(),
                mTemplateAnimations == null ? "" : mTemplateAnimationItemAdapter
                        .getItem(mTemplateAnimationItemAdapter.getSelectPosition()).name());
    }

    /**
     * Builds a fresh ShareParams from the current state: step TO_REQUEST_UPLOAD_KEY with export
     * and upload indexes at 0, the description as title, and upload, pano, photo and cover flags
     * worked out from the target, type and checkbox.
     */
    private ShareParams buildShareParams() {
        ShareParams params = new ShareParams();
        params.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        params.mExportIndex = 0;
        params.mUploadIndex = 0;
        params.mWork = ShareManager.getInstance().getWorkList().get(0);
        params.mTitle = mExtraDescriptionEditText.getText().toString();
        params.mIsPublic = ShareSingleUtils.isPublic(ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(), params.mWork, mUploadToServerCheckBox.isChecked());
        params.mGPSData = mGpsData;
        params.mIsUploadToInstaServerOptional = ShareSingleUtils.isUploadToInstaServerOptional(ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(), mUploadToServerCheckBox.isChecked());
        params.mIsUploadToThirdServer = ShareSingleUtils.isUploadToThirdServer(ShareManager.getInstance().getShareType());
        params.mIsOutputAsPano = ShareSingleUtils.isOutputAsPano(ShareManager.getInstance().getShareType());
        params.mIsOutputAsPhoto = ShareSingleUtils.isOutputAsPhoto(ShareManager.getInstance().getShareType());
        params.mIsInputAsPano = ShareSingleUtils.isInputAsPano(ShareManager.getInstance().getShareType());
        params.mIsInputAsPhoto = ShareSingleUtils.isInputAsPhoto(ShareManager.getInstance().getShareType());
        params.mIsCustomizeCover = ShareSingleUtils.isCustomizeCover(ShareManager.getInstance().getShareType());
        params.mCoverShape = ShareSingleUtils.getCoverShare(ShareManager.getInstance().getShareType(), ShareManager.getInstance().getWorkList().get(0));
        params.mShareWay = ShareManager.getInstance().getShareType().getShareWay();
        params.mNeedUIExportToUpload = ShareSingleUtils.needUIExportToUpload(ShareManager.getInstance().getShareTarget(),
                ShareManager.getInstance().getShareType(), mUploadToServerCheckBox.isChecked());
        params.mNameForAnalytics = ShareManager.getInstance().getShareType().getName();

        // Share items come from the share type, with watermarking from the dependency, and are
        // copied in the same order into the array.
        List<ShareItem> items = ShareManager.getInstance().getShareType().buildShareItemList(
                Share.getInstance().getShareDependency().isExportWatermark());
        params.mShareItemSingles = new ShareItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            params.mShareItemSingles[i] = items.get(i);
        }
        sLogger.d("build share params: " + params);
        return params;
    }

    @Override
    public void showToast(InstaToast toast) {
        // Offsets every toast below the top bars by 56 dp plus the status bar plus 44 dp. At a
        // density of 3 that is 168 px plus the status bar plus 132 px.
        super.showToast(toast,
                FrameworksSystemUtils.dp2px(56) + FrameworksSystemUtils.getStatusBarHeight()
                        + FrameworksSystemUtils.dp2px(44));
    }

    /**
     * Read by updateUI to enable the share button. It is cleared when sharing starts and set again
     * by every step that stops the chain.
     */
    private boolean mIsShareBtnEnable = true;

    /**
     * False only between a programmatic setChecked in updateCheckboxUI and the listener call that
     * follows it, so that change is not saved as the user's choice.
     */
    private boolean mIsUserChangeCheckboxState = true;
    SharePlayerViewDelegate mSharePlayerDelegate;
    private ShareResolutionAdapter mShareResolutionAdapter;
    TextView mCoverTextView;

}
