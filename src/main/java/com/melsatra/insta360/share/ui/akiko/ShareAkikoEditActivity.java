/*
 * Drives the screen where media is exported through a presenter and then shared to a chosen
 * platform or uploaded to the community feed. onCreateByFrameworks binds the views and calls init,
 * which picks the ShareContract presenter from the launch extras, loads resolution and effect
 * presets for the first ShareModel from ShareManager, and builds one icon per share platform.
 * startExport builds the ExportItem lists, checks free storage and hands the lists to the
 * presenter; updateWorkResult, the view callback for a finished job, then shares the file,
 * transcodes it with prepareUpload or starts a ShareUploadDelegate, depending on the presenter
 * type and result code. Upload progress and results arrive as EventBus events matched by
 * mEventIdForShareToCommunity, and they drive the one ConfirmDialog held in mShareConfirmDialog.
 * ShareManager is the shared store for the current resolution preset and effect list, and handlers
 * that change a setting mid-export call stopExport before startExport.
 */
package com.melsatra.insta360.share.ui.akiko;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.model.ExportThrowable;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.ShareParams;
import com.melsatra.insta360.share.model.ShareUploadDelegate;
import com.melsatra.insta360.share.model.TranscodeDelegate;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.shareModel.ShareModelPlanarVideo;
import com.melsatra.insta360.share.model.shareModel.ShareModelUtils;
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoVideo;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform_Community;
import com.melsatra.insta360.share.model.shareUploadItem.CommunityUploadItem;
import com.melsatra.insta360.share.model.transcode.TranscodeItem;
import com.melsatra.insta360.share.model.transcode.TranscodeParams;
import com.melsatra.insta360.share.ui.akiko.presenter.EncoderPresenterImpl;
import com.melsatra.insta360.share.ui.akiko.presenter.ExportAndTranscodePresenterImpl;
import com.melsatra.insta360.share.ui.akiko.presenter.ExportPresenterImpl;
import com.melsatra.insta360.share.ui.akiko.presenter.ShareContract;
import com.melsatra.insta360.share.ui.akiko.presenter.ShareContract.PresenterType;
import com.melsatra.insta360.share.ui.akiko.presenter.StabilizedVideoPresenterImpl;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareAkikoUtils;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkikoFactory;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkikoGoogleStreetView;
import com.melsatra.insta360.share.ui.akiko.shareType.AkikoShareType;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SelectedParams;
import com.melsatra.insta360.share.ui.akiko.window.ColorPlusFragment;
import com.melsatra.insta360.share.ui.akiko.window.ExportDetailDialog;
import com.melsatra.insta360.share.ui.view.simpleTag.ShareSimpleTagActivity;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ShareContract.IView, so the chosen presenter can reach upDateUI, updateWorkResult,
 * the two-argument onWindowFocusChanged and showFileNotFoundDialog. The activity keeps the UI
 * state, the chosen target and the current export item lists in fields that all of these paths
 * read and write.
 */
public class ShareAkikoEditActivity extends FrameworksActivity implements ShareContract.IView {
    private static Logger sLogger = Logger.getLogger(ShareAkikoEditActivity.class);

    /**
     * Request code passed to ShareSimpleTagActivity and matched in onActivityResult, so that only
     * that screen's result replaces the tags.
     */
    private static final int REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY = 100;
    private static final String TAG_STR = "tag_str";
    /**
     * Fragment manager tags for the dialogs this screen shows: the upload progress dialog, the
     * login prompt, the exit confirmation and the remote-export disconnect dialog.
     */
    private static final String TAG_DIALOG_SHARE_PROGRESS = "tag_dialog_share_progress";
    private static final String TAG_DIALOG_LOGIN = "tag_dialog_login";
    private static final String TAG_DIALOG_EXIT = "tag_dialog_exit";
    private static final String TAG_REMOTE_DISCONNECT = "tag_remote_disconnect";

    /**
     * Extras key for the Serializable PresenterType; launch writes it and init reads it.
     */
    private static final String PRESENTER_TYPE = "presenter_type";

    /**
     * Text size in sp for each tag TextView built in onAddTagsResult.
     */
    private static final int SP_FOR_TAG_SIZE = 12;
    /**
     * Icon size in dp for each share platform; init converts it with dp2px before building the
     * layout params.
     */
    private static final int DP_FOR_SHARE_TARGET_WIDTH = 48;
    private static final int DP_FOR_SHARE_TARGET_HEIGHT = 48;

    /**
     * Written by the resolution-list callback in showPopWindow as 1 or 0, depending on the current
     * share target. Because it is public and static, the value stays after this activity is gone
     * and other classes can read it.
     */
    public static int uploadCustomConfig = 0;

    /**
     * Models taken from ShareManager in init. Most paths read only element 0, so the list must not
     * be empty before any click handler or presenter callback runs.
     */
    private List<ShareModel> mShareModelList;
    /**
     * Each startUploadToCommunity replaces this with a new delegate. retryUploadToCommunity and
     * stopUploadToCommunity act on the latest one and need an upload to have been started first,
     * because the field is null until then.
     */
    private ShareUploadDelegate mShareUploadDelegate;
    /**
     * Tags shown under the editor. buildShareParams puts each one in front of the upload title as
     * "#tag ".
     */
    private List<String> mTags;
    private HeaderBar mHeaderBar;
    private TextView mTvShareToOthers;
    private TextView mTvAddTag;
    private TextView mTvShareToOtherDesc;
    private TextView mTvShareToCommunityTitle;
    private FlowLayout mFlTagsContainer;
    private LinearLayout mLlEditorContainer;
    private EditText mEtDesc;
    private FlowLayout mFlShareTargetContainer;
    /**
     * The one progress or error dialog used by both the transcode in prepareUpload and the
     * community upload. Null means no dialog is shown. Each handler that dismisses it also sets
     * the field to null, so the next progress callback builds a new dialog.
     */
    private ConfirmDialog mShareConfirmDialog;
    /**
     * Event id of the current community upload. The EventBus handlers ignore any event whose id
     * differs, so a new id from startUploadToCommunity or retryUploadToCommunity makes events from
     * earlier attempts count for nothing.
     */
    private int mEventIdForShareToCommunity;
    /**
     * Target chosen from a platform icon, or set to the community target in updateWorkResult; it
     * is null until one of these runs.
     */
    private ShareTargetAkiko mShareTargetAkiko;
    /**
     * Rebuilt by each startExport, with one inner list per export job. Element 0 of each inner
     * list is treated as that job's main output, whose target path is scanned and shared.
     */
    private List<List<ExportItem>> mExportItemListList;
    private ImageView mIvCover;
    /**
     * Points to the same list object as the first mResolutionPresetsList set in init, not a copy,
     * so the resolution callback in showPopWindow changes those preset objects in place.
     */
    private List<ResolutionPreset> mResolutionTempList;
    private ViewGroup mSuperNightCB;
    /**
     * Set true in the export onComplete and not reset anywhere in this class. Once it is true, the
     * header button and the platform icons share or upload the existing output instead of
     * exporting again.
     */
    private boolean mIsExportCompleted = false;
    /**
     * Platform icons currently in the row. They are disabled while an export runs and enabled
     * again in updateWorkResult only when the code is 0.
     */
    private List<ImageView> mShareTargetIvList;
    private ViewGroup mShareGroup;
    private ColorPlusFragment mColorPlusFragment;
    /**
     * Result of init: 0 on success, or -12043 or -12042 when init returned early. The first-focus
     * setup runs only when it is 0, and onResume reports the -12042 case in the detail panel.
     */
    private int mInitErrorCode;
    private ExportDetailDialog mExportDetailDialog;
    /**
     * Action that updateWorkResult runs after an EXPORT_PRESENTER job succeeds. The header button
     * and the non-community platform icons set it when they start an export for a target.
     */
    private onPanoExportComplete mOnPanoExportComplete;
    /**
     * Makes the first-focus setup in onWindowFocusChanged(PresenterType, boolean) run only once,
     * even though focus changes many times.
     */
    private boolean mIsInit = true;
    private ShareContract.Presenter mPresenter;
    private List<ResolutionPreset> mResolutionPresetsList;
    /**
     * Index of the job to resume from. Each fake-progress callback updates it and updateWorkResult
     * sets it back to 0, so a restart after a setting change resumes at the job that was running.
     */
    private int mStartExportIndex = 0;
    private List<EffectPreset> mEffectPresetList;
    /**
     * Retry action kept when showFileNotFoundDialog is called while the activity is in the
     * background. onResume shows the dialog with it and then clears it, so the dialog appears
     * once.
     */
    private Runnable mBackToForeground;

    /**
     * Starts this screen with the presenter type and, when tag is not null, a one-element tag
     * list. The tag list uses the same extras key that the tag screen returns its result under, so
     * both paths end in updateAddTagsResult.
     */
    public static void launch(FrameworksActivity activity, ShareContract.PresenterType type, String tag) {
        Intent launch = new Intent(activity, ShareAkikoEditActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(PRESENTER_TYPE, type);
        if (tag != null) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add(tag);
            extras.putStringArrayList("single_share_tag_list", tagList);
        }
        launch.putExtras(extras);
        activity.startActivity(launch);
    }


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_akiko_export);

        mTvShareToOthers = findViewById(R.id.share_akiko_edit_share_to_others_tv);
        mTvShareToOtherDesc = findViewById(R.id.share_akiko_edit_share_to_others_desc_tv);
        mFlShareTargetContainer = findViewById(R.id.share_akiko_edit_share_target_container_fl);
        mLlEditorContainer = findViewById(R.id.share_akiko_edit_share_to_community_editor_container_ll);
        mFlTagsContainer = findViewById(R.id.share_akiko_edit_tags_container_fl);
        mEtDesc = findViewById(R.id.share_akiko_edit_desc_et);
        mHeaderBar = findViewById(R.id.share_akiko_edit_header_bar);
        mIvCover = findViewById(R.id.share_akiko_edit_share_to_others_cover);
        mShareGroup = findViewById(R.id.share_akiko_edit_share_to_others_group);
        mTvAddTag = findViewById(R.id.share_akiko_edit_add_tag_tv);
        mTvShareToCommunityTitle = findViewById(R.id.share_akiko_edit_share_to_community_title_tv);
        mSuperNightCB = findViewById(R.id.super_night_cb);
        mInitErrorCode = init();
    }

    /**
     * Sets up the presenter, labels, tags, presets and platform icons, returning 0 when all steps
     * pass or a negative code at the first failed step. The runnable given to checkMediaValid runs
     * init again, so this method removes the icons of an earlier run before it adds new ones.
     */
    private int init() {
        PresenterType type = (PresenterType) getIntent().getExtras().get(PRESENTER_TYPE);
        // Without a type in the extras, the plain export presenter is used.
        if (type == null) {
            type = PresenterType.EXPORT_PRESENTER;
        }
        // Each presenter type maps to one implementation; the stabilized presenter receives this
        // activity as both of its arguments.
        switch (type) {
            case EXPORT_PRESENTER:
                mPresenter = new ExportPresenterImpl(this);
                break;
            case ENCODER_PRESENTER:
                mPresenter = new EncoderPresenterImpl(this);
                break;
            case EXPORT_ENCODER_PRESENTER:
                mPresenter = new ExportAndTranscodePresenterImpl(this);
                break;
            case STABILIZED_PRESENTER:
                mPresenter = new StabilizedVideoPresenterImpl(this, this);
                break;
            default:
                break;
        }
        mTvShareToOthers.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_title));
        mTvShareToOtherDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_desc));
        mTvShareToCommunityTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_title));
        mEtDesc.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_desc_hint));

        mTags = new ArrayList<>();

        // Tags passed by launch are shown right away; a null list only clears the tag row.
        ArrayList<String> inputTagList = getIntent().getStringArrayListExtra("single_share_tag_list");
        updateAddTagsResult(inputTagList);

        mTvAddTag.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_add_tag_title));
        mTvAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag editor; its result comes back through onActivityResult with
                // REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY.
                ShareSimpleTagActivity.launchForResult(ShareAkikoEditActivity.this, null, REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY);
            }
        });

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_title));
        // The header's extra button is the community post button, and it has a label only after
        // showCommnityEditor sets one. With no logged-in user it only shows the login prompt. If
        // no export has completed, it runs a full export for the current target. After that, it
        // uploads the existing output, and video is transcoded by prepareUpload first.
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Share.getInstance().getShareDependency().isLoginUserNull()) {
                    showLoginDialog();
                } else {
                    if (!mIsExportCompleted) {
                        // checkMediaValid receives a runnable that repeats this same click. When
                        // the call returns -12043 the click stops here, and the click can be
                        // repeated later through that runnable.
                        if (mPresenter.checkMediaValid(mShareModelList.get(0).getMediaParams(), new Runnable() {
                            @Override
                            public void run() {
                                onClick(v);
                            }
                        }) == -12043) {
                            return;
                        }
                        // Presets are loaded again for the current target, and the largest one by
                        // ResolutionPreset's natural ordering is stored as current and used for
                        // the export.
                        mResolutionPresetsList = mPresenter.getSupportResolutionPreset(mShareModelList.get(0), mShareTargetAkiko);
                        if (mResolutionPresetsList == null) {
                            return;
                        }
                        ShareManager.getInstance().setPresetList(mResolutionPresetsList, mEffectPresetList);
                        ShareManager.getInstance().setCurrentReoslutionPreset(Collections.max(mResolutionPresetsList));
                        startExport(mStartExportIndex, buildSelectParamsFromPreset(Collections.max(mResolutionPresetsList), mEffectPresetList), mShareModelList);
                        // The callback is stored and read later by updateWorkResult when the
                        // export succeeds. It uploads to the community with the description text
                        // when the target needs that; otherwise it shares the first item's target
                        // path straight to the target.
                        mOnPanoExportComplete = new onPanoExportComplete() {
                            @Override
                            public void panoExportCompleteCallback() {
                                if (mShareTargetAkiko.needUploadToCommunity(mShareModelList.get(0).getExportType())) {
                                    startUploadToCommunity(mEtDesc.getText().toString(),
                                            mShareModelList.get(0),
                                            mExportItemListList);
                                } else {
                                    ShareAkikoUtils.shareResource(FrameworksApplication.getInstance().getEventId(),
                                            ShareAkikoEditActivity.this,
                                            mExportItemListList.get(0).get(0).getTargetPath(),
                                            mShareTargetAkiko,
                                            mShareModelList.get(0).getExportType(),
                                            buildShareParams("", mShareModelList.get(0), mExportItemListList));
                                }
                            }
                        };
                        hideCommunityEditor();
                        mShareGroup.setVisibility(View.GONE);
                    } else {
                        // After an export, video is first transcoded by prepareUpload and then
                        // uploaded, while photos are uploaded as they were exported.
                        if (mShareModelList.get(0).getExportType().isVideo()) {
                            prepareUpload();

                        } else {
                            startUploadToCommunity(mEtDesc.getText().toString(), (mShareModelList.get(0)), mExportItemListList);
                        }
                    }
                }
            }
        });

        // Element 0 of this ShareManager list must exist for every later step in init.
        mShareModelList = ShareManager.getInstance().getShareModelList();
        // If the media does not pass the check, init stops with -12043. The runnable runs init
        // again later and stores the new return code, which the first-focus setup checks.
        if (mPresenter.checkMediaValid(mShareModelList.get(0).getMediaParams(), new Runnable() {
            @Override
            public void run() {
                mInitErrorCode = init();
            }
        }) == -12043) {
            return -12043;
        }
        // Presets are first loaded with no target. A null resolution or effect list stops init
        // with -12042, and onResume then shows "search preset fail" in the detail panel.
        mResolutionPresetsList = mPresenter.getSupportResolutionPreset(mShareModelList.get(0), null);
        if (mResolutionPresetsList == null) {
            return -12042;
        }
        mResolutionTempList = mResolutionPresetsList;
        mEffectPresetList = mPresenter.getSupportEffectPreset(mShareModelList.get(0));
        if (mEffectPresetList == null) {
            return -12042;
        }
        ShareManager.getInstance().setPresetList(mResolutionPresetsList, mEffectPresetList);
        ShareManager.getInstance().setEffectPresetList(mEffectPresetList);
        // By default, the export starts at the largest resolution preset.
        ShareManager.getInstance().setCurrentReoslutionPreset(Collections.max(mResolutionPresetsList));
        ((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_super_night));
        // Unchecks the box when a preset named SuperNight has effectSwitch 0; init never checks
        // it. This runs before the listener below is attached, so this first uncheck does not
        // restart an export.
        for (EffectPreset effectPreset : mEffectPresetList) {
            if (effectPreset.paramsName.equals("SuperNight") && effectPreset.effectSwitch == 0) {
                ((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).setChecked(false);
            }
        }
        ((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle finds the first SuperNight preset, stores 1 or 0 in its effectSwitch
                // inside the shared list, and restarts the export at the current preset from
                // mStartExportIndex. Without such a preset, the toggle does nothing.
                EffectPreset temp = null;
                for (EffectPreset effectPreset : mEffectPresetList) {
                    if (effectPreset.paramsName.equals("SuperNight")) {
                        temp = effectPreset;
                        break;
                    }
                }
                if (temp == null) {
                    return;
                }
                temp.effectSwitch = isChecked ? 1 : 0;
                ShareManager.getInstance().setEffectPresetList(mEffectPresetList);
                stopExport();
                startExport(mStartExportIndex, buildSelectParamsFromPreset(ShareManager.getInstance().getCurrentResolutionPreset(), mEffectPresetList), mShareModelList);
            }
        });

        List<SharePlatform> sharePlatformList = getSharePlatformList();

        // Pano video models hide the cover image while nothing is exporting.
        if (mShareModelList.get(0) instanceof ShareModelVr360PanoVideo) {
            mIvCover.setVisibility(View.GONE);
        }

        // When init runs again, the icons from the earlier run are removed, so the row never holds
        // two sets.
        if (mShareTargetIvList != null) {
            for (ImageView oldIv : mShareTargetIvList) {
                mFlShareTargetContainer.removeView(oldIv);
            }
        }
        mShareTargetIvList = new ArrayList<>();
        // Adds one 48x48 dp icon for each platform returned for the first model's export type.
        for (int i = 0; i < sharePlatformList.size(); i++) {
            int width = FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_WIDTH);
            int height = FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_HEIGHT);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            final SharePlatform sharePlatform = sharePlatformList.get(i);
            ImageView image = new ImageView(this);
            image.setImageResource(sharePlatform.getIconResId());
            image.setLayoutParams(layoutParams);
            mFlShareTargetContainer.addView(image);
            mShareTargetIvList.add(image);
            // Tapping an icon replaces mShareTargetAkiko. The community icon only opens the editor
            // and leaves posting to the header button. Any other icon hides the editor, then
            // either exports for that target or, if an export is already done, shares or uploads
            // the finished output.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mShareTargetAkiko = ShareTargetAkikoFactory.createShareTarget(sharePlatform);
                    if (sharePlatform.getId().equals("community")) {
                        showCommnityEditor();
                    } else {
                        hideCommunityEditor();
                        if (!mIsExportCompleted) {
                            // Same check-and-retry step as the header button: a -12043 result
                            // stops this tap, and the runnable can repeat the tap later.
                            if (mPresenter.checkMediaValid(mShareModelList.get(0).getMediaParams(), new Runnable() {
                                @Override
                                public void run() {
                                    onClick(v);
                                }
                            }) == -12043) {
                                return;
                            }
                            mResolutionPresetsList = mPresenter.getSupportResolutionPreset(mShareModelList.get(0), mShareTargetAkiko);
                            if (mResolutionPresetsList == null) {
                                return;
                            }
                            ShareManager.getInstance().setPresetList(mResolutionPresetsList, mEffectPresetList);
                            ShareManager.getInstance().setCurrentReoslutionPreset(Collections.max(mResolutionPresetsList));
                            startExport(mStartExportIndex, buildSelectParamsFromPreset(Collections.max(mResolutionPresetsList), mEffectPresetList), mShareModelList);
                            mOnPanoExportComplete = new onPanoExportComplete() {
                                @Override
                                public void panoExportCompleteCallback() {
                                    // This callback uploads with an empty caption, while the
                                    // header button's callback uses the description text.
                                    if (mShareTargetAkiko.needUploadToCommunity(mShareModelList.get(0).getExportType())) {
                                        startUploadToCommunity("",
                                                mShareModelList.get(0),
                                                mExportItemListList);
                                    } else {
                                        ShareAkikoUtils.shareResource(FrameworksApplication.getInstance().getEventId(),
                                                ShareAkikoEditActivity.this,
                                                mExportItemListList.get(0).get(0).getTargetPath(),
                                                mShareTargetAkiko,
                                                mShareModelList.get(0).getExportType(),
                                                buildShareParams("", mShareModelList.get(0), mExportItemListList));
                                    }
                                }
                            };
                            mShareGroup.setVisibility(View.GONE);
                        } else {
                            // With an export already done, targets that need the community upload
                            // go through it, with video transcoded first; all other targets get
                            // the first item's file shared to them directly.
                            if (mShareTargetAkiko.needUploadToCommunity(mShareModelList.get(0).getExportType())) {
                                if (mShareModelList.get(0).getExportType().isVideo()) {
                                    prepareUpload();
                                } else {
                                    startUploadToCommunity(mEtDesc.getText().toString(), (mShareModelList.get(0)), mExportItemListList);
                                }
                            } else {
                                ShareAkikoUtils.shareResource(FrameworksApplication.getInstance().getEventId(),
                                        ShareAkikoEditActivity.this,
                                        mExportItemListList.get(0).get(0).getTargetPath(),
                                        mShareTargetAkiko,
                                        mShareModelList.get(0).getExportType(),
                                        buildShareParams("", mShareModelList.get(0), mExportItemListList));
                            }
                        }
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Transcodes the first item of the first export list at 30 fps into an .mp4 in the DCIM
     * folder, sized by AkikoShareUtils.format720p. It then uploads that file to the community
     * together with the non-original items of the first export list. Progress and errors are shown
     * in mShareConfirmDialog.
     */
    private void prepareUpload() {
        IWork work = WorkManager.getInstance().createByUrl("", mExportItemListList.get(0).get(0).getTargetPath());
        work.loadExtraData();
        IVideoParams params = new SimpleVideoParams(work);
        List<List<TranscodeItem>> transcodeLists = new ArrayList<>();
        List<TranscodeItem> transcodeItems = new ArrayList<>();
        final TranscodeParams transcodeParams = new TranscodeParams();

        // format720p returns the new width at index 0 and the new height at index 1, computed from
        // the source video's size.
        int[] newWidthAndHeight = AkikoShareUtils.format720p(params.getWidth(), params.getHeight());

        transcodeParams.setWidth(newWidthAndHeight[0]);
        transcodeParams.setHeight(newWidthAndHeight[1]);
        // 15 * 1024 * 1024 sets the bitrate value to 15,728,640.
        transcodeParams.setBitrate(15 * 1024 * 1024);
        transcodeParams.setFps(30);
        // The output file goes to the DCIM folder, named from the current date format with an .mp4
        // suffix.
        transcodeParams.setPath(SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4");

        transcodeItems.add(new TranscodeItem(params, transcodeParams));
        transcodeLists.add(transcodeItems);

        final TranscodeDelegate transcodeDelegate = new TranscodeDelegate();

        transcodeDelegate.startTranscode(new TranscodeDelegate.ITranscodeDelegateCallback() {
            @Override
            public void onComplete() {
                // Opens the transcoded file again to build a new model: VR360 files become pano
                // video models and all others planar video models. It also builds an Original
                // export item for that file, then appends every non-Original item from the first
                // export list, so the upload carries the new original plus the other items.
                List<ShareModel> shareModels = new ArrayList<>();
                IWork work = WorkManager.getInstance().createByUrl("", transcodeParams.getPath());
                work.loadExtraData();
                IVideoParams params = new SimpleVideoParams(work);
                if (params.getFileType() == FileType.VR360) {
                    shareModels.add(new ShareModelVr360PanoVideo(params));
                } else {
                    shareModels.add(new ShareModelPlanarVideo(params));
                }

                ExportItem exportItem = ShareModelUtils.getOriginalVideoItem(params, transcodeParams.getPath(), transcodeParams.getWidth(), transcodeParams.getHeight(), transcodeParams.getFps(), transcodeParams.getBitrate(), 0, "", "", true);
                List<ExportItem> itemList = new ArrayList<>();
                itemList.add(exportItem);
                for (ExportItem item : mExportItemListList.get(0)) {
                    if (item.getType() != ExportItem.Type.Original) {
                        itemList.add(item);
                    }
                }
                startUploadToCommunity(mEtDesc.getText().toString(), (shareModels.get(0)), Collections.singletonList(itemList));
            }

            @Override
            public void onCancel() {
                transcodeDelegate.resetData();
                transcodeDelegate.destroy();
                mShareConfirmDialog.dismiss();
                mShareConfirmDialog = null;
            }

            @Override
            public void onRealProgress(int totalIndex, int currentIndex, float progress) {
                // The first progress callback builds and shows the dialog; every callback then
                // sets the title and percentage. Progress is a fraction, so 0.427 shows as 42 on
                // the bar and "42%" in the text.
                if (mShareConfirmDialog == null) {
                    mShareConfirmDialog = new ConfirmDialog();
                    mShareConfirmDialog.setDescriptionVisible(true)
                            .setProgressBarVisible(true)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                            .setSecondaryBtnVisible(false)
                            .setIcon(R.drawable.share_ic_dialog_simple_share_upload_to_insta);
                    mShareConfirmDialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnSecondaryClicked() {

                        }

                        @Override
                        public void onBtnPrimaryClicked() {
                            // Cancel stops the transcode, lets the screen sleep again and clears
                            // the field, so a later callback builds a new dialog.
                            transcodeDelegate.stopTranscode();
                            setScreenAlwaysWaked(false);
                            mShareConfirmDialog = null;
                        }
                    });
                    mShareConfirmDialog.show(getSupportFragmentManager(), "");
                }
                mShareConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_prepare_upload_to_community_title))
                        .setProgress((int) (progress * 100)).setDescription((int) (progress * 100) + "%").updateUI();
            }

            @Override
            public void onFail(int code, String subCode) {
                // Reuses the progress dialog, or creates one if none is showing, and turns it into
                // an error with the code and subCode in the title.
                // setClickPrimaryBtnDismisDialog(false) keeps the dialog open on retry, which
                // discards this delegate and calls prepareUpload again from the start.
                if (mShareConfirmDialog == null) {
                    mShareConfirmDialog = new ConfirmDialog();
                    mShareConfirmDialog.show(getSupportFragmentManager(), "");
                }
                mShareConfirmDialog.setProgress(0)
                        .setProgressBarVisible(false)
                        .setDescriptionVisible(false)
                        .setIcon(R.drawable.share_ic_dialog_simple_share_network_error)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_trancode_fail) + code + subCode)
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                        .setPrimaryBtnVisible(true)
                        .setSecondaryBtnVisible(true)
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                        .setClickPrimaryBtnDismisDialog(false)
                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                transcodeDelegate.resetData();
                                transcodeDelegate.destroy();
                                prepareUpload();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                                mShareConfirmDialog.dismiss();
                                mShareConfirmDialog = null;
                                transcodeDelegate.resetData();
                                transcodeDelegate.destroy();
                            }
                        }).updateUI();
            }
        }, transcodeLists, 0);


    }

    /**
     * Clearing the header's extra text removes the post button's label along with the editor;
     * showCommnityEditor restores both.
     */
    private void hideCommunityEditor() {
        mHeaderBar.setExtraBtnText("");
        mLlEditorContainer.setVisibility(View.GONE);
    }

    private void showCommnityEditor() {
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_title));
        mLlEditorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The platform list depends only on the first model's export type.
     */
    public List<SharePlatform> getSharePlatformList() {
        return ShareAkikoUtils.getSharePlatformList(mShareModelList.get(0).getExportType());
    }

    /**
     * Shows the export options: the SuperNight box for video when the current preset's width
     * allows it, the ExportDetailDialog fragment, and the ColorPlusFragment when the effect list
     * qualifies. startExport calls this method on every export, so the null checks keep each
     * fragment from being created or added twice.
     */
    public void showPopWindow() {
        if (mShareModelList.get(0).getExportType().isVideo() && ShareManager.getInstance().getCurrentResolutionPreset() != null) {
            if (!AkikoShareUtils.shouldDisableColorPlusAndSuperNight(this, ShareManager.getInstance().getCurrentResolutionPreset().width)) {
                mSuperNightCB.setVisibility(View.VISIBLE);
            }
        }

        if (mExportDetailDialog == null) {
            mExportDetailDialog = new ExportDetailDialog();
            mExportDetailDialog.setGetResolutionList(new ExportDetailDialog.onGetResolutionList() {
                @Override
                public List<ResolutionPreset> getList() {
                    // When the target needs a community upload, or is the Street View target,
                    // every preset in mResolutionTempList is overwritten in place to 1440x720 with
                    // bitrate 15, and the flag is set to 1. Otherwise the flag is 0 and the list
                    // is returned unchanged. The edits are made on the shared preset objects.
                    if ((mShareTargetAkiko != null && mShareTargetAkiko.needUploadToCommunity(mShareModelList.get(0).getExportType())) ||
                            mShareTargetAkiko instanceof ShareTargetAkikoGoogleStreetView) {
                        uploadCustomConfig = 1;
                        for (ResolutionPreset resolutionPreset : mResolutionTempList) {
                            resolutionPreset.width = 1440;
                            resolutionPreset.height = 720;
                            resolutionPreset.bitrate = 15;
                        }
                    } else if (mShareTargetAkiko instanceof ShareTargetAkikoGoogleStreetView) {
                        uploadCustomConfig = 2;
                        for (ResolutionPreset resolutionPreset : mResolutionTempList) {
                            resolutionPreset.frameRate = 7;
                        }
                    } else {
                        uploadCustomConfig = 0;
                    }
                    return mResolutionTempList;
                }
            });
            mExportDetailDialog.setPresetSelectedListener(new ExportDetailDialog.onPresetSelectedListener() {
                @Override
                public void onPresetSelected(ResolutionPreset preset, EffectPreset effectPreset) {
                    ShareManager.getInstance().setCurrentReoslutionPreset(preset);
                    if (AkikoShareUtils.shouldDisableColorPlusAndSuperNight(ShareAkikoEditActivity.this, ShareManager.getInstance().getCurrentResolutionPreset().width)) {
                        if (mColorPlusFragment != null && mColorPlusFragment.isAdded()) {
                            getSupportFragmentManager().beginTransaction().remove(mColorPlusFragment).commit();
                        }
                    } else {
                        if (mColorPlusFragment != null && !mColorPlusFragment.isAdded()) {
                            getSupportFragmentManager().beginTransaction().add(R.id.effect_fragment, mColorPlusFragment).commit();
                        }
                    }
                    stopExport();
                    startExport(mStartExportIndex, buildSelectParamsFromPreset(preset, mEffectPresetList), mShareModelList);
                }
            });
            // commitNow adds the panel before this method returns, so the callbacks that
            // startExport sets up can call it right away.
            getSupportFragmentManager().beginTransaction().add(R.id.export_detail_fragment, mExportDetailDialog).commitNow();
        }
        if (mColorPlusFragment == null) {
            // ColorPlus is offered only when the effect list is non-empty, its first entry is not
            // named EmptyEffect, the export is not pano video, and the current preset's width
            // allows the effect.
            if (mEffectPresetList != null && !mEffectPresetList.isEmpty()
                    && !mEffectPresetList.get(0).paramsName.equals("EmptyEffect")
                    && mShareModelList.get(0).getExportType() != ExportType.PANO_VIDEO
                    && !AkikoShareUtils.shouldDisableColorPlusAndSuperNight(ShareAkikoEditActivity.this, ShareManager.getInstance().getCurrentResolutionPreset().width)) {
                mColorPlusFragment = new ColorPlusFragment();
                mColorPlusFragment.setCallBack(new ColorPlusFragment.checkCallback() {
                    @Override
                    public void checked(List<EffectPreset> mList) {

                        ShareManager.getInstance().setEffectPresetList(mList);
                        for (EffectPreset mPreset : mList) {
                            if (mPreset.paramsName.equals("ColorPlus")) {
                                if (mPreset.effectSwitch == 1) {
                                    if (!((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).isChecked()) {
                                        ((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).setChecked(true);
                                    } else {
                                        stopExport();
                                        startExport(mStartExportIndex, buildSelectParamsFromPreset(ShareManager.getInstance().getCurrentResolutionPreset(), mEffectPresetList), mShareModelList);
                                    }
                                } else {
                                    if (((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).isChecked()) {
                                        ((CheckBox) mSuperNightCB.findViewById(R.id.super_night_checkbox)).setChecked(false);
                                    } else {
                                        stopExport();
                                        startExport(mStartExportIndex, buildSelectParamsFromPreset(ShareManager.getInstance().getCurrentResolutionPreset(), mEffectPresetList), mShareModelList);
                                    }
                                }
                            }
                        }


                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.effect_fragment, mColorPlusFragment).commitNow();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Passes focus changes on to the presenter; the one-time first-focus setup is in the
        // two-argument onWindowFocusChanged below.
        super.onWindowFocusChanged(hasFocus);
        mPresenter.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // While the presenter reports work running, back asks for confirmation instead of leaving;
        // leaving from that dialog stops the export first.
        if (mPresenter.isWorkRunning()) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds upload parameters for the first export list. The title is each tag as "#tag "
     * followed by the caption, so tags a and b with caption "hi" give "#a #b hi". The input and
     * output pano and photo flags come from the media params type and the export type. One
     * CommunityUploadItem is created per item, each starting at upload position 0.
     */
    private ShareParams buildShareParams(String title, ShareModel model, List<List<ExportItem>> exportItemListList) {
        ShareParams shareParams = new ShareParams();
        shareParams.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareParams.mUploadIndex = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mTags.size(); i++) {
            builder.append("#" + mTags.get(i));
            builder.append(" ");
        }
        shareParams.mTitle = builder.append(title).toString();
        shareParams.mIsOutputAsPano = model.getExportType().isPanorama();
        shareParams.mIsOutputAsPhoto = model.getExportType().isPhoto();
        // The input kind is read from the type of the media params; params that are neither image
        // nor video get both input flags set to false.
        if (model.getMediaParams() instanceof IImageParams) {
            shareParams.mIsInputAsPano = ((IImageParams) model.getMediaParams()).getFileType() == FileType.VR360;
            shareParams.mIsInputAsPhoto = true;
        } else if (model.getMediaParams() instanceof IVideoParams) {
            shareParams.mIsInputAsPano = ((IVideoParams) model.getMediaParams()).getFileType() == FileType.VR360;
            shareParams.mIsInputAsPhoto = false;
        } else {
            shareParams.mIsInputAsPano = false;
            shareParams.mIsInputAsPhoto = false;
        }
        shareParams.mCoverShape = ShareModelUtils.getRadioFromeMediaParams(model.getMediaParams());
        // Only exportItemListList.get(0) becomes upload items, so items of any later jobs are left
        // out of this upload.
        shareParams.mCommunityUploadItemSingles = new CommunityUploadItem[exportItemListList.get(0).size()];

        for (int i = 0; i < exportItemListList.get(0).size(); i++) {
            ExportItem item = exportItemListList.get(0).get(i);
            shareParams.mCommunityUploadItemSingles[i] = new CommunityUploadItem(item);
            shareParams.mCommunityUploadItemSingles[i].setUploadNextPosition(0);
        }
        sLogger.d("build share params: " + shareParams);

        return shareParams;
    }

    /**
     * Runs one export pass. It shows the options UI, checks every model with checkMediaValid,
     * stores the chosen presets in ShareManager, builds the export item lists, checks free space
     * and starts the presenter. Each call replaces mExportItemListList, and the handlers that
     * change settings mid-export call stopExport before calling this.
     */
    public void startExport(final int startExportListIndex, final SelectedParams selectedParams, final List<ShareModel> shareModelList) {
        hideCommunityEditor();
        showPopWindow();
        sLogger.d(selectedParams.mResolutionPreset.toString());

        if (shareModelList != null) {
            for (ShareModel shareModel : shareModelList) {
                // If any model returns -12043, the whole pass ends; the runnable repeats this call
                // with the same index, presets and models.
                if (mPresenter.checkMediaValid(shareModel.getMediaParams(), new Runnable() {
                    @Override
                    public void run() {
                        startExport(startExportListIndex, selectedParams, shareModelList);
                    }
                }) == -12043) {
                    return;
                }
            }
        }
        // The chosen presets are written back to ShareManager, so later restarts from the
        // SuperNight and ColorPlus handlers reuse this resolution preset.
        ShareManager.getInstance().setEffectPresetList(selectedParams.mEffectPresetList);
        ShareManager.getInstance().setCurrentReoslutionPreset(selectedParams.mResolutionPreset);
        mExportItemListList = new ArrayList<>();
        // When ShareManager asks for a combined export, one list is built from its combined model.
        // Otherwise one list is built per model, in the same order as shareModelList.
        if (ShareManager.getInstance().needCombineExport()) {
            AkikoShareType ast = new AkikoShareType(ShareManager.getInstance().getShareModel(), selectedParams);
            mExportItemListList.add(ast.buildExportItemList());
        } else {
            for (int i = 0; i < shareModelList.size(); i++) {
                AkikoShareType ast = new AkikoShareType(shareModelList.get(i), selectedParams);
                mExportItemListList.add(ast.buildExportItemList());
            }
        }

        sLogger.d("export ResolutionPreset - " + selectedParams.mResolutionPreset.toString());
        sLogger.d("export EffectPreset - " + selectedParams.mEffectPresetList.toString());
        if (shareModelList.get(0).getMediaParams() instanceof IVideoParams) {
            sLogger.d("superNight:" + ((IVideoParams) shareModelList.get(0).getMediaParams()).isSuperNight() + "");
            sLogger.d("colorplus:" + ((IVideoParams) shareModelList.get(0).getMediaParams()).isHDREnabled() + "");
        }

        // Adds up the estimated sizes of all items. For example, three items of 400 MB need at
        // least 1300 MB available (1200 MB plus the 100 MB margin); with less, -12034 is reported
        // and nothing starts.
        long totalEstimateSize = 0;
        for (List<ExportItem> exportItemList : mExportItemListList) {
            for (ExportItem item : exportItemList) {
                totalEstimateSize += item.getEstimateSize();
            }
        }
        // keep at least 100 MB free after the export
        if (FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) - totalEstimateSize < 100 * 1024 * 1024) {

            mPresenter.updateWorkResult(-12034, FrameworksStringUtils.getInstance().getString(R.string.share_export_no_space_title));
            return;
        }
        sLogger.d("check cache success and continue to export");
        mPresenter.startWork(new IShareApi.IExportListener() {
            @Override
            public void onFakeProgress(int index, int totalIndex, float progress) {
                mIvCover.setVisibility(View.VISIBLE);
                mStartExportIndex = index;
                mFlShareTargetContainer.setEnabled(false);
                mExportDetailDialog.updateExportProgress(index + 1, mExportItemListList.size(),
                        progress);
            }

            @Override
            public void onRealProgress(int index, int totalIndex, float progress) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(int extra, int count) {
                // Only element 0 of each job's list is treated as a finished output, so only those
                // paths are scanned.
                List<String> pathLists = new ArrayList<>();
                for (int i = 0; i < mExportItemListList.size(); i++) {
                    pathLists.add(mExportItemListList.get(i).get(0).getTargetPath());
                }
                mIsExportCompleted = true;
                // onScanCompleted fires once for each path, on a thread that is not the main one,
                // hence runOnUiThread. updateWorkResult(0, "") runs once, after the last path is
                // scanned.
                final int[] remainingScans = {pathLists.size()};
                MediaScannerConnection.scanFile(getApplicationContext(), pathLists.toArray(new String[pathLists.size()]), null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (--remainingScans[0] == 0) {
                                            mPresenter.updateWorkResult(0, "");
                                        }
                                    }
                                });
                            }
                        });

            }

            @Override
            public void onError(int errorCode, String errorDescription) {

                // For -13016, when presets exist, the error is also logged as an ExportThrowable
                // carrying the first preset's localKey. Every error is then passed to
                // updateWorkResult.
                if (errorCode == -13016 && mResolutionPresetsList != null && !mResolutionPresetsList.isEmpty()) {
                    sLogger.ft(
                            new ExportThrowable(errorCode, errorDescription + " source info:" + mResolutionPresetsList.get(0).localKey)
                    );
                }
                mPresenter.updateWorkResult(errorCode, errorDescription);
            }
        }, startExportListIndex, mExportItemListList);

        // The icons stay disabled until updateWorkResult enables them again on code 0.
        for (int i = 0; i < mShareTargetIvList.size(); i++) {
            mShareTargetIvList.get(i).setEnabled(false);
        }

    }

    @Override
    public void finish() {
        // Each call to finish also posts a share result event with the codes -12039, whatever
        // happened on this screen.
        super.finish();
        ShareAkikoUtils.sendShareResultEvent(0, -12039, -12039, "");
    }

    /**
     * Creates a new upload delegate from the built params and starts it under a new event id, so
     * its progress and result events can be matched. On upload code 0, the first target path of
     * mExportItemListList is shared to the current target, using the params the delegate returns.
     */
    private void startUploadToCommunity(String capture, final ShareModel shareModel, final List<List<ExportItem>> exportItemListList) {
        mShareUploadDelegate = new ShareUploadDelegate(buildShareParams(capture, shareModel, exportItemListList));
        mShareUploadDelegate.setOnUploadComplete(new ShareUploadDelegate.OnUploadComplete() {
            @Override
            public void uploadCompleteResult(int uploadCode, ShareParams shareParams) {
                if (uploadCode == 0) {
                    ShareAkikoUtils.shareResource(FrameworksApplication.getInstance().getEventId(),
                            ShareAkikoEditActivity.this,
                            mExportItemListList.get(0).get(0).getTargetPath(),
                            mShareTargetAkiko,
                            mShareModelList.get(0).getExportType(),
                            shareParams);
                }
            }
        });
        mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
        mShareUploadDelegate.start(mEventIdForShareToCommunity);
    }

    private void stopUploadToCommunity() {
        // Stops and destroys the latest delegate.
        mShareUploadDelegate.stop();
        mShareUploadDelegate.destroy();
    }

    public void retryUploadToCommunity() {
        // Starts the same delegate again under a new event id, so late events from the failed
        // attempt no longer match the handlers.
        mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
        mShareUploadDelegate.start(mEventIdForShareToCommunity);
    }

    /**
     * The primary button keeps the user on this screen; the secondary button stops the export and
     * then finishes.
     */
    private void showExitConfirmDialog() {
        new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_title))
                .setDescriptionVisible(false)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_stay_title))
                .setSecondaryBtnVisible(true)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_exit_title))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {
                        stopExport();
                        finish();
                    }

                    @Override
                    public void onBtnPrimaryClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_EXIT);
    }

    public void stopExport() {
        mPresenter.stopWork();
    }

    /**
     * The confirm button starts login through the share dependency; cancel does nothing.
     */
    public void showLoginDialog() {
        new ConfirmDialog().setIcon(R.drawable.share_ic_dialog_simple_share_login)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_login_title))
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_login_confirm_btn_text))
                .setSecondaryBtnVisible(true)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        Share.getInstance().getShareDependency().startUserLogin(ShareAkikoEditActivity.this);
                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_LOGIN);
    }

    /**
     * Fills the shared dialog with upload progress; both mShareConfirmDialog and mShareTargetAkiko
     * must be set. The title uses the upload-to-community text when a non-community target still
     * needs the community upload, and the uploading text otherwise. Cancel stops the upload,
     * closes the dialog, lets the screen sleep and restores the post button's label.
     */
    private void updateShareDialog(int progressInt) {

        mShareConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(
                mShareTargetAkiko.needUploadToCommunity(mShareModelList.get(0).getExportType()) &&
                        !mShareTargetAkiko.getSharePlatform().getId().equals("community") ? R.string.share_akiko_upload_to_community_title : R.string.share_simple_edit_uploading_to_community_title))
                .setProgress(progressInt)
                .setDescriptionVisible(true)
                .setDescription(progressInt + "%")
                .setProgressBarVisible(true)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setSecondaryBtnVisible(false)
                .setIcon(R.drawable.share_ic_dialog_simple_share_upload_to_insta);
        mShareConfirmDialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnSecondaryClicked() {

            }

            @Override
            public void onBtnPrimaryClicked() {
                stopUploadToCommunity();
                mShareConfirmDialog.dismiss();
                mShareConfirmDialog = null;
                setScreenAlwaysWaked(false);
                mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_title));
            }
        }).updateUI();
    }

    /**
     * Code 0 closes the dialog and lets the screen sleep. Any other code turns the dialog into an
     * error: code 5, subCode 2 and "timeout" show as the network error text followed by
     * "5(2)timeout". Retry keeps the dialog open and starts the delegate again; cancel clears the
     * field and stops the upload.
     */
    public void updateShareResult(int code, int subCode, String description) {
        if (code == 0) {
            mShareConfirmDialog.dismiss();
            mShareConfirmDialog = null;
            setScreenAlwaysWaked(false);
        } else {
            mShareConfirmDialog.setProgress(0)
                    .setProgressBarVisible(false)
                    .setDescriptionVisible(false)
                    .setIcon(R.drawable.share_ic_dialog_simple_share_network_error)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.network_error) + code + "(" + subCode + ")" + description)
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setClickPrimaryBtnDismisDialog(false)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            retryUploadToCommunity();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            mShareConfirmDialog = null;
                            stopUploadToCommunity();
                        }
                    }).updateUI();
        }
    }

    /**
     * Replaces the tag list rather than adding to it, then redraws the row; a null list clears all
     * tags.
     */
    private void updateAddTagsResult(ArrayList<String> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
        onAddTagsResult(mTags);
    }

    /**
     * Callback that updateWorkResult runs after an EXPORT_PRESENTER job succeeds.
     */
    public interface onPanoExportComplete {
        void panoExportCompleteCallback();
    }

    /**
     * Rebuilds the tag row from scratch, with one black 12 sp TextView per tag, each prefixed with
     * "#".
     */
    public void onAddTagsResult(List<String> tags) {
        mFlTagsContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(SP_FOR_TAG_SIZE);
            tv.setText("#" + tags.get(i));
            mFlTagsContainer.addView(tv);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllProgressEvent(ShareSingleOverAllProgressEvent event) {
        if (mEventIdForShareToCommunity == event.getEventId()) {
            sLogger.v("share export activity progress:  " + event.getProgress());
            if (mShareConfirmDialog == null) {
                mShareConfirmDialog = new ConfirmDialog();
                updateShareDialog((int) event.getProgress());
                setScreenAlwaysWaked(true);
                mShareConfirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_SHARE_PROGRESS);
            } else {
                updateShareDialog((int) event.getProgress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllResultEvent(ShareSingleOverAllResultEvent event) {
        // Results for the current upload id go to updateShareResult, which needs the dialog that
        // the progress events created.
        if (mEventIdForShareToCommunity == event.getEventId()) {
            updateShareResult(event.getErrorCode(), event.getError(), event.getErrorMsg());
        }
    }

    @Override
    public void upDateUI(PresenterType type) {
        if (type.equals(PresenterType.ENCODER_PRESENTER)) {
            mShareGroup.setVisibility(View.GONE);
            if (mColorPlusFragment != null && mColorPlusFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(mColorPlusFragment).commitNow();
            }
            mSuperNightCB.setVisibility(View.GONE);
        } else if (type.equals(PresenterType.EXPORT_ENCODER_PRESENTER)) {
            mShareGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateWorkResult(PresenterType type, int code, String description) {
        setScreenAlwaysWaked(false);
        if (mColorPlusFragment != null) {
            mColorPlusFragment.hideTips();
        }
        mExportDetailDialog.updateExportResult(code, description);
        if (code == -101 || code == -1094995529) {
            // The restart reruns the export at the largest preset from mStartExportIndex. Because
            // it runs only after the user confirms, the reset to 0 below has already happened by
            // then, so it starts from the first job.
            showFileNotFoundDialog(new Runnable() {
                @Override
                public void run() {
                    stopExport();
                    startExport(mStartExportIndex, buildSelectParamsFromPreset(Collections.max(mResolutionPresetsList), mEffectPresetList), mShareModelList);

                }
            });
        }
        mStartExportIndex = 0;
        mIvCover.setVisibility(code == 0 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mShareTargetIvList.size(); i++) {
            mShareTargetIvList.get(i).setEnabled(code == 0);
        }
        // Encoder and export-and-encode results upload to the community target only when the code
        // is 0.
        if (type.equals(PresenterType.ENCODER_PRESENTER)) {
            if (code == 0) {
                mShareTargetAkiko = ShareTargetAkikoFactory.createShareTarget(new SharePlatform_Community());
                startUploadToCommunity(mEtDesc.getText().toString(), mShareModelList.get(0), mExportItemListList);
            }
        } else if (type.equals(PresenterType.EXPORT_PRESENTER)) {
            // Export presenter jobs continue only if a target was chosen first, through the stored
            // callback.
            if (mOnPanoExportComplete != null && code == 0) {
                mOnPanoExportComplete.panoExportCompleteCallback();
            }
        } else if (type.equals(PresenterType.EXPORT_ENCODER_PRESENTER) && code == 0) {
            // Export-and-encode jobs always post to the community: photos are uploaded at once,
            // while video is transcoded by prepareUpload first.
            mShareTargetAkiko = ShareTargetAkikoFactory.createShareTarget(new SharePlatform_Community());
            if (mShareModelList.get(0).getExportType().isPhoto()) {
                startUploadToCommunity(mEtDesc.getText().toString(), mShareModelList.get(0), mExportItemListList);
            } else {
                prepareUpload();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(PresenterType type, boolean hasFocus) {
        // Runs once, on the first focus after a successful init. Export presenters start exporting
        // at the largest preset when the presenter says to start at once; they keep the screen
        // awake and hide the share group for more than one model. Other presenters hide the share
        // group and open the community editor.
        if (hasFocus && mIsInit && mInitErrorCode == 0) {
            mIsInit = false;
            if (type.equals(PresenterType.EXPORT_PRESENTER)) {
                if (mPresenter.needStartWorkImmediately(mShareModelList.get(0))) {
                    startExport(mStartExportIndex, buildSelectParamsFromPreset(Collections.max(mResolutionPresetsList), mEffectPresetList), mShareModelList);
                    setScreenAlwaysWaked(true);
                    if (mShareModelList.size() > 1) {
                        mShareGroup.setVisibility(View.GONE);
                    }
                }
            } else {
                mShareGroup.setVisibility(View.GONE);
                showCommnityEditor();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A -12042 result from init is reported here. showPopWindow is called first because it
        // creates the detail panel that receives the message.
        if (mInitErrorCode == -12042) {
            showPopWindow();
            mExportDetailDialog.updateExportResult(-12042, "search preset fail");
        }
        // A retry that was deferred while in the background is shown now and cleared, so it
        // appears only once.
        if(mBackToForeground != null){
            showFileNotFoundDialog(mBackToForeground);
            mBackToForeground = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the tag screen replaces the tags; a cancelled result keeps the
        // current ones, and a missing intent clears them.
        if (requestCode == REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> tags = data != null ? data.getStringArrayListExtra("single_share_tag_list") : null;
                updateAddTagsResult(tags);
            }
        }
    }

    /**
     * Bundles a resolution preset with the effect list and takes paramsName from the resolution
     * preset. The list is passed by reference, so later switch changes made in mEffectPresetList
     * also reach these params.
     */
    private SelectedParams buildSelectParamsFromPreset(ResolutionPreset resolutionPreset,
                                                       List<EffectPreset> effectPresetList) {
        SelectedParams selectedParams = new SelectedParams();
        selectedParams.mResolutionPreset = resolutionPreset;
        selectedParams.mEffectPresetList = effectPresetList;
        selectedParams.paramsName = resolutionPreset.paramsName;
        return selectedParams;
    }

    @Override
    public void showFileNotFoundDialog(final Runnable runnable) {
        if (isActivityForeground()) {
            sLogger.d("activity is foreground.Show dialog");
            new ConfirmDialog().setTitle(R.string.share_akiko_remote_export_disconnect_title)
                    .setDescription(R.string.share_akiko_remote_export_disconnect_dec)
                    .setPrimaryBtnEnable(true)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.share_akiko_remote_export_disconnect_positive_btn)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnSecondaryClicked() {
                            finish();
                        }

                        @Override
                        public void onBtnPrimaryClicked() {
                            runnable.run();
                        }
                    }).show(getSupportFragmentManager(), TAG_REMOTE_DISCONNECT);
        } else {
            sLogger.d("activity is background.do not show dialog");
            mBackToForeground = runnable;
        }
    }
}
