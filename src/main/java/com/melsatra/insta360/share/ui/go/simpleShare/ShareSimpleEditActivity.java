/*
 * Runs a media export as soon as the screen first gains focus, then lets the user share the result
 * to the community (with a description and tags) or to third-party platforms, acting as the view
 * for a presenter. onCreateByFrameworks binds the views and initData builds the presenter, the
 * platform icons and the listeners. The presenter then drives the screen through the update
 * callbacks: export progress and result switch the share icons on or off, and share progress and
 * result drive one ConfirmDialog held in mShareConfirmDialog. The screen is kept awake while
 * exporting or uploading and released on a result or a cancel. Tags arrive under the
 * "single_share_tag_list" extra, from the launching intent and from ShareSimpleTagActivity, and go
 * through the presenter to onAddTagsResult.
 */
package com.melsatra.insta360.share.ui.go.simpleShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.ui.view.simpleTag.ShareSimpleTagActivity;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareSimpleEditActivity extends FrameworksActivity implements ShareSimpleEditContract.IView {

    private static final int SP_FOR_TAG_SIZE = 12;
    private static final int DP_FOR_SHARE_TARGET_WIDTH = 48;
    private static final int DP_FOR_SHARE_TARGET_HEIGHT = 48;
    /**
     * onActivityResult acts only on results carrying this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY = 100;

    private static final String TAG_DIALOG_LOGIN = "tag_dialog_login";
    private static final String TAG_DIALOG_EXIT = "tag_dialog_exit";
    private static final String TAG_DIALOG_SHARE_PROGRESS = "tag_dialog_share_progress";

    /**
     * Stays true until the window first gains focus, so startExport runs once and not each time
     * focus returns after a dialog or the tag screen closes.
     */
    private boolean mIsInit = true;

    /**
     * Created in initData; setPresenter can replace it.
     */
    private ShareSimpleEditContract.IPresenter mPresenter;

    // View
    private HeaderBar mHeaderBar;
    private EditText mEtDesc;
    private TextView mTvAddTag;
    private TextView mTvShareToOthers, mTvExportTitle;
    private FlowLayout mFlShareTargetContainer;
    private FlowLayout mFlTagsContainer;
    /**
     * One icon per entry of getSharePlatformList, in the same order; each stays disabled until an
     * export reports code 0.
     */
    private List<ImageView> mShareTargetIvList;
    private TextView mTvShareToCommunityTitle;
    private TextView mTvExportPb;
    private ProgressBar mPbExport;
    private ImageView mIvExportResult;
    private LinearLayout mLlEditorContainer;
    private TextView mTvShareToOtherDesc;
    private ImageView mIvCover;
    private CheckBox mCbDenoise;

    /**
     * The upload dialog, reused across progress, failure and retry; null means none is showing, so
     * the next progress call creates a new one.
     */
    private ConfirmDialog mShareConfirmDialog;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_simple_edit);

        // View
        mHeaderBar = findViewById(R.id.share_simple_edit_header_bar);
        mTvShareToCommunityTitle = findViewById(R.id.share_simple_edit_share_to_community_title_tv);
        mEtDesc = findViewById(R.id.share_simple_edit_desc_et);
        mTvAddTag = findViewById(R.id.share_simple_edit_add_tag_tv);
        mFlShareTargetContainer = findViewById(R.id.share_simple_edit_share_target_container_fl);
        mTvShareToOthers = findViewById(R.id.share_simple_edit_share_to_others_tv);
        mFlTagsContainer = findViewById(R.id.share_simple_edit_tags_container_fl);
        mTvExportTitle = findViewById(R.id.share_simple_edit_share_export_title_tv);
        mPbExport = findViewById(R.id.share_simple_edit_share_export_progress_bar);
        mTvExportPb = findViewById(R.id.share_simple_edit_share_export_progress_tv);
        mIvExportResult = findViewById(R.id.share_simple_edit_share_export_result_iv);
        mLlEditorContainer = findViewById(R.id.share_simple_edit_share_to_community_editor_container_ll);
        mTvShareToOtherDesc = findViewById(R.id.share_simple_edit_share_to_others_desc_tv);
        mIvCover = findViewById(R.id.share_simple_edit_share_to_others_cover);
        mCbDenoise = findViewById(R.id.share_simple_edit_denoise);

        // Must run after the views are bound, because it writes to them and attaches listeners.
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the export only on the first focus gain, when the window is really on screen, and
        // keeps the display on until updateExportResult.
        if (hasFocus && mIsInit) {
            mIsInit = false;
            this.mPresenter.startExport();
            setScreenAlwaysWaked(true);
        }
    }

    private void initData() {
        // The presenter is built and started before the platform list, denoise flag and initial
        // tags are read from it below.
        mPresenter = new ShareSimpleEditPresenter(this);
        this.mPresenter.start();
        mTvShareToOthers.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_title));
        mTvAddTag.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_add_tag_title));
        mEtDesc.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_desc_hint));
        mTvShareToCommunityTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_title));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_title));
        mTvShareToOtherDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_desc));

        // The header's extra button sends the description as typed at click time; its text is set
        // in onClickShareTargetCommunity.
        mHeaderBar.setOnClickTextExtraListener(v -> mPresenter.startShareToCommunity(mEtDesc.getText().toString()));

        // Share platform list
        List<SharePlatform> sharePlatformList = mPresenter.getSharePlatformList();
        mShareTargetIvList = new ArrayList<>();
        for (int j = 0; j < sharePlatformList.size(); j++) {
            // Each icon is 48 by 48 dp converted to pixels.
            ViewGroup.LayoutParams lpForShareTarget = new ViewGroup.LayoutParams(FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_WIDTH), FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_HEIGHT));
            final SharePlatform sharePlatform = sharePlatformList.get(j);
            ImageView iv = new ImageView(this);
            iv.setImageResource(sharePlatform.getIconResId());
            iv.setLayoutParams(lpForShareTarget);
            mFlShareTargetContainer.addView(iv);
            mShareTargetIvList.add(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.shareToThirdPlatform(sharePlatform);
                }
            });
            // Icons start disabled so no platform share can begin before the export has succeeded.
            iv.setEnabled(false);
        }

        mTvAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.addTags();
            }
        });

        mCbDenoise.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_denoise));
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not call setDenoise.
        mCbDenoise.setChecked(mPresenter.isDenoise());
        mCbDenoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setDenoise(isChecked);
            }
        });

        // The list may be null when the intent lacks the extra; it is still passed to the
        // presenter.
        ArrayList<String> tagList = getIntent().getStringArrayListExtra("single_share_tag_list");
        sLogger.d("init tag: " + (tagList == null ? "null" : Arrays.toString(tagList.toArray())));
        mPresenter.updateAddTagsResult(tagList);
    }

    @Override
    public void onBackPressed() {
        // While an export runs, back asks for confirmation instead of leaving.
        if (mPresenter.isExporting()) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitConfirmDialog() {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_title))
                .setDescriptionVisible(false)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_stay_title))
                .setSecondaryBtnVisible(true)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_exit_title))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Choosing to stay adds no action here, so the export keeps running.
                    @Override
                    public void onBtnPrimaryClicked() {
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // The export is stopped before the activity finishes.
                        mPresenter.stopExport();
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_EXIT);
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Guards against a presenter that was never assigned.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void setPresenter(ShareSimpleEditContract.IPresenter iPresenter) {
        mPresenter = iPresenter;
    }

    @Override
    public void onClickShareTargetCommunity() {
        // Choosing the community target reveals the editor and labels the header's extra button,
        // which starts the community share.
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_extra_title));
        mLlEditorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDenoiseVisibility(int visibility) {
        mCbDenoise.setVisibility(visibility);
    }

    @Override
    public void updateExportResult(int code, String message) {
        // Export has ended either way, so the screen-on request is released.
        setScreenAlwaysWaked(false);
        // A failure title carries the code and, when present, the message: code 3 with "io" gives
        // "3:io", with an empty message just "3".
        mTvExportTitle.setText(code == 0 ? FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_success_title)
                : FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_fail_title,
                code + (TextUtils.isEmpty(message) ? "" : ":" + message)));
        mTvExportPb.setVisibility(View.GONE);
        mPbExport.setVisibility(View.GONE);
        mIvExportResult.setVisibility(View.VISIBLE);
        mIvExportResult.setImageResource(code == 0 ? R.drawable.share_ic_dialog_simple_export_success : R.drawable.share_ic_dialog_simple_export_fail);
        // The cover is hidden on success and stays visible after a failure.
        mIvCover.setVisibility(code == 0 ? View.GONE : View.VISIBLE);

        // Platform icons become clickable only when the code is 0.
        for (int i = 0; i < mShareTargetIvList.size(); i++) {
            mShareTargetIvList.get(i).setEnabled(code == 0);
        }
    }

    @Override
    public void updateExportProgress(float progress) {
        mTvExportTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_exporting));
        mTvExportPb.setVisibility(View.VISIBLE);
        // The float is printed as-is with a percent sign: 42.5 gives "42.5%".
        mTvExportPb.setText(String.format("%s%%", progress));
        mPbExport.setVisibility(View.VISIBLE);
        // Scaled by ten before the int cast so tenths survive: 42.57 becomes 425.
        mPbExport.setProgress((int) (progress * 10));
        mIvExportResult.setVisibility(View.GONE);
        mIvCover.setVisibility(View.VISIBLE);
        mFlShareTargetContainer.setEnabled(false);
    }

    @Override
    public void updateShareResult(int code, int code2, String message) {
        // Code 0 opens the user home screen, closes the upload dialog and finishes; any other code
        // turns the same dialog into a retry or cancel prompt.
        if (code == 0) {
            Share.getInstance().getShareDependency().launchUserHomeActivity(ShareSimpleEditActivity.this, ShareSimpleEditActivity.class.getName());
            mShareConfirmDialog.dismiss();
            mShareConfirmDialog = null;
            setScreenAlwaysWaked(false);
            finish();
        } else {
            // The title joins the network error text, both codes and the message, e.g. codes -1
            // and 500 with "x" append "-1(500)x"; the primary button does not dismiss, so on retry
            // the dialog stays and later progress calls redraw it.
            mShareConfirmDialog
                    .setProgress(0)
                    .setProgressBarVisible(false)
                    .setDescriptionVisible(false)
                    .setIcon(R.drawable.share_ic_dialog_simple_share_network_error)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.network_error) + code + "(" + code2 + ")" + message)
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setClickPrimaryBtnDismisDialog(false)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            // Retry keeps mShareConfirmDialog non-null, so the next progress
                            // update refreshes this dialog instead of creating one.
                            mPresenter.retryShareToCommunity();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            // Clearing the field makes the next upload create and show a fresh
                            // dialog.
                            mShareConfirmDialog = null;
                            mPresenter.stopShareToCommunity();
                            setScreenAlwaysWaked(false);
                        }
                    })
                    .updateUI();
        }
    }

    @Override
    public void updateShareProgress(float progress) {
        // The first progress call creates and shows the dialog and keeps the screen awake; later
        // calls only refresh it.
        if (mShareConfirmDialog == null) {
            mShareConfirmDialog = new ConfirmDialog();
            // The progress is truncated: 42.9 shows as 42.
            updateShareDialog((int) progress);
            setScreenAlwaysWaked(true);
            mShareConfirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_SHARE_PROGRESS);
        } else {
            updateShareDialog((int) progress);
        }
    }

    /**
     * Each call resets every field and the listener to the uploading state, which also undoes the
     * failure layout after a retry.
     */
    private void updateShareDialog(int progress) {
        mShareConfirmDialog
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_uploading_to_community_title))
                .setProgress(progress)
                .setDescriptionVisible(true)
                .setDescription(progress + "%")
                .setProgressBarVisible(true)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setSecondaryBtnVisible(false)
                .setIcon(R.drawable.share_ic_dialog_simple_share_upload_to_insta)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Cancelling stops the upload, closes the dialog and clears the field so a
                        // later upload starts fresh.
                        mPresenter.stopShareToCommunity();
                        mShareConfirmDialog.dismiss();
                        mShareConfirmDialog = null;
                        setScreenAlwaysWaked(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .updateUI();
    }

    @Override
    public void onAddTagsResult(List<String> tags) {
        // The whole tag row is rebuilt from the list on each call, so tags must not be null here.
        mFlTagsContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(SP_FOR_TAG_SIZE);
            // Each tag is shown with a leading "#", e.g. "travel" becomes "#travel".
            tv.setText("#" + tags.get(i));
            mFlTagsContainer.addView(tv);
        }
    }

    @Override
    public void onAddTagClick(ArrayList<String> tags) {
        ShareSimpleTagActivity.launchForResult(this, tags, REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (requestCode == REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Reads the same extra key as the launching intent; a missing data intent yields null
            // for the presenter.
            ArrayList<String> list = data == null ? null : data.getStringArrayListExtra("single_share_tag_list");
            mPresenter.updateAddTagsResult(list);
        }
    }


    @Override
    public void showToast(String toastInfo) {
        // Wraps the text in an InstaToast and hands it to the inherited overload.
        showToast(new InstaToast().setInfoText(toastInfo));
    }

    @Override
    public void showLoginDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.share_ic_dialog_simple_share_login)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_login_title))
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_login_confirm_btn_text))
                .setSecondaryBtnVisible(true)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The presenter performs the login; cancel adds no action.
                        mPresenter.login();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_LOGIN);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the presenter's context.
        return this;
    }
}
