/*
 * Exports the current media once, then lets the user share it to the community with a description
 * and tags, or to third-party targets. The activity is the view half of ShareSimpleEditContract:
 * it forwards clicks to the presenter and draws whatever the presenter reports back. Export starts
 * on the first window focus, and the share-target icons stay disabled until an export succeeds.
 * Community upload progress, errors and retry all live in one reusable ConfirmDialog held in
 * mShareConfirmDialog. The screen is kept awake while an export or upload runs, and tags come from
 * the launching intent or from ShareSimpleTagActivity, passing through the presenter before they
 * are drawn.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.presenter.ShareSimpleEditPresenter;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareSimpleEditActivity extends FrameworksActivity implements ShareSimpleEditContract.IView {

    private static final String TAG_DIALOG_LOGIN = "tag_dialog_login";
    private static final String TAG_DIALOG_EXIT = "tag_dialog_exit";
    private static final String TAG_DIALOG_SHARE_PROGRESS = "tag_dialog_share_progress";
    /**
     * Request code that routes the tag picker's result back into onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY = 100;
    /**
     * Share-target icon size in dp, turned into pixels with dp2px each time an icon is built.
     */
    private static final int DP_FOR_SHARE_TARGET_WIDTH = 48;
    private static final int DP_FOR_SHARE_TARGET_HEIGHT = 48;
    private static final int SP_FOR_TAG_SIZE = 12;

    private HeaderBar mHeaderBar;
    private TextView mTvShareToOthers;
    private TextView mTvShareToCommunityTitle;
    private EditText mEtDesc;
    private TextView mTvAddTag;
    private FlowLayout mFlTagsContainer;
    private FlowLayout mFlShareTargetContainer;

    private TextView mTvExportTitle;
    private ProgressBar mPbExport;
    private TextView mTvExportPb;
    private ImageView mIvExportResult;

    private TextView mTvShareToOtherDesc;
    private ImageView mIvCover;
    private LinearLayout mLlEditorContainer;

    private ShareSimpleEditContract.IPresenter mPresenter;

    /**
     * True until the first window focus, so the export starts only once per activity instance even
     * though focus changes many times, for example after a dialog closes.
     */
    private boolean mIsInit = true;

    /**
     * Upload dialog shared by updateShareProgress, updateShareDialog and updateShareResult; null
     * means no upload dialog is open, and the next progress update creates a new one.
     */
    private ConfirmDialog mShareConfirmDialog;

    /**
     * Icons kept in the same order as the presenter's share-target list, so the export result can
     * enable or disable each one.
     */
    private List<ImageView> mShareTargetIvList;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_simple_edit);
        mHeaderBar = (HeaderBar) findViewById(R.id.share_simple_edit_header_bar);
        mTvShareToCommunityTitle = (TextView) findViewById(R.id.share_simple_edit_share_to_community_title_tv);
        mEtDesc = (EditText) findViewById(R.id.share_simple_edit_desc_et);
        mTvAddTag = (TextView) findViewById(R.id.share_simple_edit_add_tag_tv);
        mFlShareTargetContainer = (FlowLayout) findViewById(R.id.share_simple_edit_share_target_container_fl);
        mTvShareToOthers = (TextView) findViewById(R.id.share_simple_edit_share_to_others_tv);
        mFlTagsContainer = (FlowLayout) findViewById(R.id.share_simple_edit_tags_container_fl);
        mTvExportTitle = (TextView) findViewById(R.id.share_simple_edit_share_export_title_tv);
        mPbExport = (ProgressBar) findViewById(R.id.share_simple_edit_share_export_progress_bar);
        mTvExportPb = (TextView) findViewById(R.id.share_simple_edit_share_export_progress_tv);
        mIvExportResult = (ImageView) findViewById(R.id.share_simple_edit_share_export_result_iv);
        mLlEditorContainer = (LinearLayout) findViewById(R.id.share_simple_edit_share_to_community_editor_container_ll);
        mTvShareToOtherDesc = (TextView) findViewById(R.id.share_simple_edit_share_to_others_desc_tv);
        mIvCover = (ImageView) findViewById(R.id.share_simple_edit_share_to_others_cover);
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mIsInit) {
            mIsInit = false;
            mPresenter.export();
            setScreenAlwaysWaked(true);
        }
    }

    /**
     * Creates and starts the presenter, fills the static texts, builds one icon per share target,
     * wires the header extra button and add-tag, then hands the intent's initial tags to the
     * presenter.
     */
    private void initData() {
        mPresenter = new ShareSimpleEditPresenter(this);
        mPresenter.start();
        mTvShareToOthers.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_title));
        mTvAddTag.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_add_tag_title));
        mEtDesc.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_desc_hint));
        mTvShareToCommunityTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_community_title));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_title));
        mTvShareToOtherDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_share_to_others_desc));
        // The header extra button sends the typed description to the presenter to start the
        // community upload; its label is set only in onClickShareTargetCommunity.
        mHeaderBar.setOnClickTextExtraListener(v -> mPresenter.startShareToCommunity(mEtDesc.getText().toString()));
        List<ShareTarget> shareTargetList = mPresenter.getShareTargetList();
        mShareTargetIvList = new ArrayList<>();
        for (int i=0; i < shareTargetList.size(); i++) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_WIDTH), FrameworksSystemUtils.dp2px(DP_FOR_SHARE_TARGET_HEIGHT));
            // Declared final so each click listener captures its own target.
            final ShareTarget shareTarget = shareTargetList.get(i);
            ImageView iv = new ImageView(this);
            iv.setImageResource(shareTarget.getIconResId());
            iv.setLayoutParams(layoutParams);
            mFlShareTargetContainer.addView(iv);
            mShareTargetIvList.add(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.shareToThirdPlatform(shareTarget);
                }
            });
            // Targets stay disabled until the export has finished successfully
            iv.setEnabled(false);
        }
        mTvAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.addTags();
            }
        });
        // Tags given by the launcher under "tag" may be null, and a null list is passed to the
        // presenter unchanged.
        ArrayList<String> intentInitTag = getIntent().getStringArrayListExtra("tag");
        sLogger.d("init tag: " + (intentInitTag == null ? "null" : Arrays.toString(intentInitTag.toArray())));
        mPresenter.updateAddTagsResult(intentInitTag);
    }

    @Override
    public void onBackPressed() {
        if (mPresenter.isExporting()) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the exit button acts: it stops the export in the presenter and then finishes the
     * activity. The stay button has no action of its own.
     */
    private void showExitConfirmDialog() {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_title))
                .setDescriptionVisible(false)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_stay_title))
                .setSecondaryBtnVisible(true)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.share_edit_simple_exit_exit_title))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {

                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mPresenter.stopExport();
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_EXIT);
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void updateExportProgress(float progress) {
        mTvExportTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_exporting));
        mTvExportPb.setVisibility(View.VISIBLE);
        mTvExportPb.setText(String.format("%s%%", progress));
        mPbExport.setVisibility(View.VISIBLE);
        mPbExport.setProgress((int) (progress * 10));
        mIvExportResult.setVisibility(View.GONE);
        mIvCover.setVisibility(View.VISIBLE);
        mFlShareTargetContainer.setEnabled(false);
    }

    @Override
    public void updateExportResult(int errorCode, String errorMsg) {
        setScreenAlwaysWaked(false);
        // The failure title gets the code plus an optional message: code 3 with "io" gives "3:io",
        // and code 3 with an empty message gives "3".
        mTvExportTitle.setText(errorCode == 0 ?
                FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_success_title) :
                FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_fail_title, ("" + errorCode + (TextUtils.isEmpty(errorMsg) ? "" : ":" + errorMsg))));
        mTvExportPb.setVisibility(View.GONE);
        mPbExport.setVisibility(View.GONE);
        mIvExportResult.setVisibility(View.VISIBLE);
        mIvExportResult.setImageResource(errorCode == 0 ? R.drawable.share_ic_dialog_simple_export_success : R.drawable.share_ic_dialog_simple_export_fail);
        mIvCover.setVisibility(errorCode == 0 ? View.GONE : View.VISIBLE);
        for (int i=0; i<mShareTargetIvList.size(); i++) {
            mShareTargetIvList.get(i).setEnabled(errorCode == 0);
        }
    }

    @Override
    public void updateShareProgress(float progress) {
        if (mShareConfirmDialog == null) {
            mShareConfirmDialog = new ConfirmDialog();
            updateShareDialog((int) progress);
            setScreenAlwaysWaked(true);
            mShareConfirmDialog.show(getSupportFragmentManager(), TAG_DIALOG_SHARE_PROGRESS);
        } else {
            updateShareDialog((int) progress);
        }
    }

    /**
     * Rewrites all of the dialog's content on every call, including the listener, because the
     * error path restyles this same instance. Cancel stops the upload, dismisses the dialog, drops
     * the reference so the next progress opens a fresh dialog, and releases keep-awake.
     */
    private void updateShareDialog(int progress) {
        mShareConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_uploading_to_community_title))
                .setProgress(progress)
                .setDescriptionVisible(true)
                .setDescription("" + progress + "%")
                .setProgressBarVisible(true)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setSecondaryBtnVisible(false)
                .setIcon(R.drawable.share_ic_dialog_simple_share_upload_to_insta)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.stopShareToCommunity();
                        mShareConfirmDialog.dismiss();
                        mShareConfirmDialog = null;
                        setScreenAlwaysWaked(false);
                    }
                })
                .updateUI();
    }

    @Override
    public void updateShareResult(int type, int apiCode, String errorMsg) {
        if (type == 0) {
            Share.getInstance().getShareDependency().launchUserHomeActivity(this, ShareSimpleEditActivity.class.getName());
            mShareConfirmDialog.dismiss();
            mShareConfirmDialog = null;
            setScreenAlwaysWaked(false);
            finish();
        } else {
            mShareConfirmDialog.setProgress(0)
                    .setProgressBarVisible(false)
                    .setDescriptionVisible(false)
                    .setIcon(R.drawable.share_ic_dialog_simple_share_network_error)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.network_error) + type + "(" + apiCode + ")" + errorMsg)
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setClickPrimaryBtnDismisDialog(false)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            mPresenter.retryShareToCommunity();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            // Dropping the reference means the next upload builds a new dialog.
                            mShareConfirmDialog = null;
                            mPresenter.stopShareToCommunity();
                            setScreenAlwaysWaked(false);
                        }
                    })
                    .updateUI();
        }
    }

    @Override
    public void onAddTagsResult(List<String> tagList) {
        mFlTagsContainer.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            TextView tvTag = new TextView(this);
            tvTag.setTextColor(Color.BLACK);
            tvTag.setTextSize(SP_FOR_TAG_SIZE);
            tvTag.setText("#" + tagList.get(i));
            mFlTagsContainer.addView(tvTag);
        }
    }

    @Override
    public void onAddTagClick(ArrayList<String> selectedTags) {
        ShareSimpleTagActivity.launchForResult(this,
                selectedTags,
                REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY);
    }

    @Override
    public void showToast(String text) {
        showToast(new InstaToast().setInfoText(text));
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
                        mPresenter.login();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_LOGIN);
    }

    @Override
    public void onClickShareTargetCommunity() {
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_extra_title));
        mLlEditorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(ShareSimpleEditContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_SHARE_SIMPLE_TAG_ACTIVITY && resultCode == RESULT_OK) {
            ArrayList<String> selectedTagList = null;
            if (data != null) {
                selectedTagList = data.getStringArrayListExtra("tag");
            }
            mPresenter.updateAddTagsResult(selectedTagList);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
