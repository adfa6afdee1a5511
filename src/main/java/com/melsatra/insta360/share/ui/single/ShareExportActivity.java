/*
 * Runs the screen that shows one work being exported or shared to a target, and reports the
 * outcome back to its caller. initData reads the target and parameters held by ShareManager,
 * starts a ShareExportController under a fresh event id, and registers a listener that aborts the
 * run if the work becomes invalid. Progress, export-success, optional community-upload and
 * overall-result events arrive on the main thread, and each handler applies state only for events
 * whose id matches mEventId. The handlers store status fields and call updateUI, which redraws
 * every view from those fields. Each exit this code triggers goes through finishActivity, which
 * sets a result code and an optional toast string.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareServerAnalyticsUtils;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.ShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the whole export session in fields: status, progress and error values are written by the
 * event handlers and read by updateUI, so a handler must set those fields before it calls
 * updateUI.
 */
public class ShareExportActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ShareExportActivity.class);

    /**
     * Target and parameters copied from the ShareManager singleton in initData; updateUI
     * dereferences both, so initData assigns them before its first updateUI call.
     */
    private ShareTarget mShareTarget;
    private ShareParams mShareParams;
    /**
     * Created in initData and restarted on retry; cancel and an invalid work stop it, and
     * onDestroyByFrameworks destroys it.
     */
    private ShareExportController mShareExportController;
    /**
     * Id of the current run, taken from FrameworksApplication at each start; events carrying any
     * other id are ignored, and a confirmed cancel sets it to -2 so events carrying the old id
     * stop matching.
     */
    private int mEventId;

    private ExportStatus mStatus;
    /**
     * Result of the optional community upload: UNKNOWN until its result event arrives, then
     * SUCCESS or FAIL; updateUI reads it only when mIsUploadToInstaServerOptional is set.
     */
    private UploadInstaServerState mUploadToInstaServerOptionalState;
    /**
     * Last progress value received, shown as a percentage in the titles and multiplied by 10 for
     * the progress bar; for example 42.5 shows "42.5%" and sets the bar to 425.
     */
    private float mProgress;
    /**
     * Set once the export step reports error code 0 while mNeedUIExportToUpload is true; it
     * switches the third-server title from exporting to uploading and is passed to the cancel
     * analytics. Retry does not clear it.
     */
    private boolean mExportSuccess;
    /**
     * Failure details from the overall result event: mErrorCode picks the message family, while
     * mErrorMsg and mError are appended in parentheses unless mError equals -9999.
     */
    private int mErrorCode;
    private int mError;
    private String mErrorMsg;

    /**
     * Two-step indicator: icon and title one track the optional community upload, icon and title
     * two the third-server upload, and title three holds the final success or failure text.
     */
    private ImageView mImageIconOne;
    private ImageView mImageIconTwo;
    private TextView mTextViewTitleThree;
    private TextView mTextViewDescription;
    private TextView mTextViewTitleOne;
    private TextView mTextViewTitleTwo;
    private Button mButtonRetry;
    private Button mButtonCancel;
    private ImageView mImageViewIcon;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // Turned off again in onDestroyByFrameworks, so the two calls bracket the activity's
        // lifetime.
        setScreenAlwaysWaked(true);
        setContentView(R.layout.activity_share_export);

        ((TextView) findViewById(R.id.activity_share_export_title_one)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        ((TextView) findViewById(R.id.activity_share_export_retry)).setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
        ((TextView) findViewById(R.id.activity_share_export_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) findViewById(R.id.activity_share_export_title_two)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));

        // Views are looked up before initData because initData calls updateUI, which uses every
        // one of these fields.
        mTextViewTitleThree = (TextView) findViewById(R.id.activity_share_export_title_three);
        mImageIconOne = (ImageView) findViewById(R.id.activity_share_export_title_icon_one);
        mTextViewDescription = (TextView) findViewById(R.id.activity_share_export_description);
        mButtonCancel = (Button) findViewById(R.id.activity_share_export_cancel);
        mTextViewTitleTwo = (TextView) findViewById(R.id.activity_share_export_title_two);
        mImageIconTwo = (ImageView) findViewById(R.id.activity_share_export_title_icon_two);
        mTextViewTitleOne = (TextView) findViewById(R.id.activity_share_export_title_one);
        mButtonRetry = (Button) findViewById(R.id.activity_share_export_retry);
        mImageViewIcon = (ImageView) findViewById(R.id.activity_share_export_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_share_export_progress_bar);
        // Both buttons change role with mStatus: retry restarts after a failure but opens an app
        // or the community page after success, and cancel asks for confirmation only while
        // sharing.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // initUI runs before initData; it is empty here, so the order only matters for overrides.
        initUI();
        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Teardown mirrors initData: the listener registered there is removed and the controller
        // destroyed before the collected analytics are written to a file.
        setScreenAlwaysWaked(false);

        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        mShareExportController.destroy();
        ShareServerAnalyticsUtils.saveShareDataToFile();

        super.onDestroyByFrameworks();
    }

    protected void initData() {
        // The session's target and parameters come from ShareManager rather than from the
        // launching Intent, so they must be set there before this activity starts.
        mShareTarget = ShareManager.getInstance().getShareTarget();
        mShareParams = ShareManager.getInstance().getShareParams();
        sLogger.d("share export params: " + mShareParams);

        // A new session starts in SHARING, with mProgress still 0 and no error stored.
        mStatus = ExportStatus.SHARING;

        // With the optional community upload, both step rows are shown in white with numbered
        // icons before any progress arrives; updateUI then colours the active step yellow.
        mUploadToInstaServerOptionalState = UploadInstaServerState.UNKNOWN;
        // 可选上传：上传到 INSTA 服务器
        if (mShareParams.mIsUploadToInstaServerOptional) {
            mTextViewTitleOne.setVisibility(View.VISIBLE);
            mTextViewTitleTwo.setVisibility(View.VISIBLE);
            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
            mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setVisibility(View.VISIBLE);
            mImageIconTwo.setVisibility(View.VISIBLE);
            mImageIconOne.setImageResource(R.drawable.ic_01_white);
            mImageIconTwo.setImageResource(R.drawable.ic_02_white);
        }
        updateUI();

        // The controller is created only after the first updateUI, so the screen already shows the
        // sharing state; the event id is fetched once and passed to start so later events can be
        // matched against it.
        mShareExportController = new ShareExportController(this, mShareTarget, mShareParams);
        mEventId = FrameworksApplication.getInstance().getEventId();
        mShareExportController.start(mEventId);

        // Registered after start so a work that becomes invalid mid-run stops the controller;
        // removed again in onDestroyByFrameworks.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
        // Seeds the server analytics record with the work and its format flags; the result handler
        // later adds the return code and teardown saves it.
        ShareServerAnalyticsUtils.initBaseData(mShareParams.mWork, mShareParams.mIsInputAsPhoto, mShareParams.mIsInputAsPano, mShareParams.mIsOutputAsPano, mShareTarget);
    }

    /**
     * Empty hook called from onCreateByFrameworks before initData, while no target or parameters
     * are loaded yet.
     */
    protected void initUI() {

    }

    /**
     * Redraws the views from mStatus, mProgress, mExportSuccess, mUploadToInstaServerOptionalState
     * and the error fields; in SHARE_SUCCESS some results finish the activity instead of drawing
     * anything.
     */
    private void updateUI() {
        switch (mStatus) {
            case SHARING:
                mImageViewIcon.setImageResource(R.drawable.share_ic_export);
                mProgressBar.setVisibility(View.VISIBLE);
                // The extra description appears only for a 5.7K work exported as a panoramic
                // video, not a photo; Street View targets get their own text.
                if (mShareParams.mWork.is5p7K() && !mShareParams.mIsOutputAsPhoto && mShareParams.mIsOutputAsPano) {
                    mTextViewDescription.setVisibility(View.VISIBLE);
                    mTextViewDescription.setText(mShareTarget instanceof ShareTarget_GoogleStreetView ? FrameworksStringUtils.getInstance().getString(R.string.share_google_street_view_sharing_title) : FrameworksStringUtils.getInstance().getString(R.string.share_export_5_7_k_pano_desc));
                } else {
                    mTextViewDescription.setVisibility(View.GONE);
                }
                mButtonRetry.setVisibility(View.INVISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                mTextViewTitleThree.setVisibility(View.GONE);
                // The title branch is chosen in a fixed order: the InstaLink share way first, then
                // local export, then share-as-resource, then share-as-link; if none matches, the
                // titles keep their previous text.
                if (mShareParams.mShareWay == ShareTarget.ShareWay.InstaLink) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.posting) + mProgress + "%");
                    mProgressBar.setProgress((int) (mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else if (mShareTarget.isLocalExport()) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                    mProgressBar.setProgress((int) (mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else if (mShareTarget.isShareAsResource(mShareParams.mShareWay)) {
                    // Uploading to the Insta server splits the screen into two steps, so progress
                    // goes to title one or title two depending on which step is active.
                    if (mShareParams.isNeedUploadToInstaServer()) {
                        // 可选上传：上传到 INSTA 服务器
                        if (mShareParams.mIsUploadToInstaServerOptional) {
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.VISIBLE);
                            mImageIconOne.setVisibility(View.VISIBLE);
                            mImageIconTwo.setVisibility(View.VISIBLE);
                            // While the community upload is UNKNOWN, progress belongs to step one;
                            // once it succeeds or fails, step one freezes with a result icon and
                            // further progress goes to step two, but only if a third-server upload
                            // follows. Example: after SUCCESS with mProgress 30, title two reads
                            // the upload text followed by "...30.0%".
                            switch (mUploadToInstaServerOptionalState) {
                                case UNKNOWN:
                                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community) + "..." + mProgress + "%");
                                    mTextViewTitleOne.setTextColor(getResources().getColor(R.color.yellow));
                                    mImageIconOne.setImageResource(R.drawable.ic_01_yellow);
                                    mProgressBar.setProgress((int) (mProgress * 10));
                                    break;
                                case SUCCESS:
                                case FAIL:
                                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
                                    mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
                                    mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);
                                    if (mShareParams.mIsUploadToThirdServer) {
                                        mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                        mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                                        mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);
                                        mProgressBar.setProgress((int) (mProgress * 10));
                                    }
                                    break;
                            }
                        } else {
                            // Without the optional step only the second row is updated, in the
                            // same yellow in-progress style.
                            mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                            mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                            mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);
                            mProgressBar.setProgress((int) (mProgress * 10));
                        }
                    } else if (mShareParams.mIsOutputAsPano) {
                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                        mProgressBar.setProgress((int) (mProgress * 10));
                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                        mTextViewTitleTwo.setVisibility(View.GONE);
                    } else if (mShareParams.mIsUploadToThirdServer) {
                        // Here the run is an export followed by an upload: the label reads
                        // exporting until the export-success event sets mExportSuccess, then
                        // uploading.
                        if (!mExportSuccess) {
                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                            mProgressBar.setProgress((int) (mProgress * 10));
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.GONE);
                        } else {
                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.share_uploading) + mProgress + "%");
                            mProgressBar.setProgress((int) (mProgress * 10));
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.GONE);
                        }
                    } else {
                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                        mProgressBar.setProgress((int) (mProgress * 10));
                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                        mTextViewTitleTwo.setVisibility(View.GONE);
                    }
                } else if (mShareTarget.isShareAsLink(mShareParams.mShareWay)) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                    mProgressBar.setProgress((int) (mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                }
                break;
            // Success hides the progress rows and lets the target decide the follow-up: a null
            // result or a toast result finishes at once with result code 0, while the dialog
            // results keep the screen open and relabel the two buttons.
            case SHARE_SUCCESS:
                mImageViewIcon.setImageResource(R.drawable.dialog_ic_success_old);
                mProgressBar.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                if (mShareTarget.getShareSuccessResult(mShareParams.mShareWay) == null) {
                    // 没有结果弹窗
                    finishActivity(0, null);
                    return;
                }
                switch (mShareTarget.getShareSuccessResult(mShareParams.mShareWay)) {
                    // Toast results pass their text back through finishActivity, where the caller
                    // receives it under the share_result_toast extra.
                    case ExportToast:
                        finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.media_export_finish, FrameworksStringUtils.getInstance().getString(R.string.phone_gallery)));
                        break;
                    // Retry becomes a check button; onRetryClicked sends a community target to the
                    // user home page.
                    case ShareViewCommunityDialog:
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_insta_community_success_title));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setVisibility(View.INVISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.check));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    // Retry becomes an open-app button and cancel a stay button; the photo or
                    // video wording follows mIsOutputAsPhoto.
                    case ExportOpenAppDialog:
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app_desc, FrameworksStringUtils.getInstance().getString(mShareParams.mIsOutputAsPhoto ? R.string.share_photo : R.string.share_video)));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app_title, mShareTarget.getName(), FrameworksStringUtils.getInstance().getString(mShareParams.mIsOutputAsPhoto ? R.string.share_photo : R.string.share_video)));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    // Only the cancel button stays usable here, because retry is hidden.
                    case ShareStayInInstaDialog:
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_third_app_desc, mShareTarget.getName()));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setVisibility(View.INVISIBLE);
                        break;
                    case ShareToast:
                        finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.share_sucess_link_tip));
                        break;
                    case ShareOpenAppDialog:
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_app_dec, mShareTarget.getName()));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        break;
                    default:
                        finishActivity(0, null);
                        break;
                }
                break;
            // Failure text comes from one of three families: network_error for codes -12019,
            // -17001 and -17002, memory_not_enough for 998 only when mError is -9999, and
            // otherwise export_fail for the target with id local or share_fail for the rest.
            // Example: code -12019 with mError 5 and mErrorMsg "x" gives the network_error text
            // plus "-12019(x5)"; with mError -9999 it gives the text plus "-12019".
            case SHARE_FAIL:
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mImageViewIcon.setImageResource(R.drawable.dialog_ic_problem_old);
                mTextViewTitleThree.setVisibility(View.VISIBLE);
                if (mErrorCode == -12019 || mErrorCode == -17001 || mErrorCode == -17002) {
                    if (mError == -9999) {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error) + mErrorCode);
                    } else {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error) + mErrorCode + "(" + mErrorMsg + mError + ")");
                    }
                } else {
                    if (mError == -9999) {
                        if (mErrorCode == 998) {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.memory_not_enough) + mErrorCode);
                        } else {
                            if (mShareTarget.getId().equals("local")) {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail) + mErrorCode);
                            } else {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail) + mErrorCode);
                            }
                        }
                    } else {
                        if (mShareTarget.getId().equals("local")) {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail) + mErrorCode + "(" + mErrorMsg + mError + ")");
                        } else {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail) + mErrorCode + "(" + mErrorMsg + mError + ")");
                        }
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.GONE);
                // Both buttons are relabelled here because the success branches reuse them with
                // other text.
                mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mButtonRetry.setVisibility(View.VISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stores the toast string, which may be null or empty, in the share_result_toast extra, sets
     * the result and finishes. Codes used in this class: 0 for success or dismissal, -12013 for
     * cancel, -12014 when the work becomes invalid, and -12005 or -12022 passed through from a
     * failed result.
     */
    private void finishActivity(int resultCode, String toast) {
        Intent intent = new Intent();
        intent.putExtra("share_result_toast", toast);
        ShareExportActivity.this.setResult(resultCode, intent);
        ShareExportActivity.this.finish();
    }

    /**
     * Picks the toast returned after the user leaves for another app: the management text for a
     * panoramic video in and out on a target that shares as a link with callback, the gallery text
     * for local export, and an empty string otherwise.
     */
    private String getShareSuccessToastRes() {
        String res = "";
        if (mShareTarget.isShareAsLinkWithCallback()
                && mShareParams.mIsInputAsPano
                && !mShareParams.mIsInputAsPhoto
                && mShareParams.mIsOutputAsPano
                && !mShareParams.mIsOutputAsPhoto) {
            res = FrameworksStringUtils.getInstance().getString(R.string.share_sucess_management);
        } else if (mShareTarget.isLocalExport()) {
            res = FrameworksStringUtils.getInstance().getString(R.string.media_export_finish, FrameworksStringUtils.getInstance().getString(R.string.phone_gallery));
        }
        return res;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllProgressEvent(ShareSingleOverAllProgressEvent event) {
        // Every matching progress event forces SHARING and redraws, so the titles refresh at the
        // rate events arrive.
        if (mEventId == event.getEventId()) {
            mStatus = ExportStatus.SHARING;
            mProgress = event.getProgress();
            sLogger.v("share export activity progress:  " + mProgress);
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleExportSuccessEvent(ShareSingleExportSuccessEvent event) {
        // Only acts when the parameters ask the UI to show export and upload separately; a
        // non-zero error code is ignored here and left to the overall result event.
        if (mEventId == event.getEventId() && mShareParams.mNeedUIExportToUpload) {
            if (event.getErrorCode() == 0) {
                mStatus = ExportStatus.SHARING;
                mExportSuccess = true;
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleUploadToInstaServerOptionalResultEvent(ShareSingleUploadToInstaServerOptionalResultEvent event) {
        // Updates the first step directly instead of through updateUI, so the result icon shows at
        // once; the next progress event redraws through updateUI with the new state and keeps the
        // same look for step one.
        if (mEventId == event.getEventId()) {
            if (event.getErrorCode() != 0) {
                mUploadToInstaServerOptionalState = UploadInstaServerState.FAIL;
            } else {
                mUploadToInstaServerOptionalState = UploadInstaServerState.SUCCESS;
            }
            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);
            mProgressBar.setProgress(100);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllResultEvent(ShareSingleOverAllResultEvent event) {
        if (mEventId == event.getEventId()) {
            // Success counts analytics, moves to SHARE_SUCCESS and redraws, which may finish the
            // activity straight away.
            if (event.getErrorCode() == 0) {
                ShareUmengAnalytics.countShareSuccess(mShareParams, mShareTarget);
                mStatus = ExportStatus.SHARE_SUCCESS;
                updateUI();

                // FACEBOOK 全景视频分享
                ShareUmengAnalytics.countShareShareFacebookPanoVideo(
                        mShareTarget.getId(),
                        mShareParams.mIsInputAsPhoto,
                        mShareParams.mIsOutputAsPano,
                        mShareParams.mIsOutputAsPhoto,
                        mShareTarget.isLocalExport()
                );
            } else {
                // On failure the code is stored before the special cases: -12005 and -12022 finish
                // with that code as the result and leave mError and mErrorMsg unchanged, while
                // other codes store the details and show the failure screen.
                mStatus = ExportStatus.SHARE_FAIL;
                mErrorCode = event.getErrorCode();
                if (mErrorCode == -12005 || mErrorCode == -12022) {
                    // these errors close the page and hand the code back to the caller
                    finishActivity(mErrorCode, null);
                } else {
                    mError = event.getError();
                    mErrorMsg = event.getErrorMsg();
                    updateUI();
                }

                ShareUmengAnalytics.countShareShareError(mErrorCode, mError);
                ShareUmengAnalytics.countShareFailed(mShareParams, mShareTarget, mErrorCode, mError);
            }
        }
        // These two calls sit outside the id check, so they run for every result event received.
        ShareServerAnalyticsUtils.setShareDataReturnResult(mErrorCode);

        ShareUmengAnalytics.countSharePageResult(mShareTarget, mShareParams, event.getErrorCode(), event.getError());
    }

    /**
     * On a success dialog the button is the follow-up action; in any other status it restarts the
     * run under a new event id, so events still arriving from the previous run are ignored, and
     * progress is reset to 0 before the redraw.
     */
    private void onRetryClicked() {
        if (mStatus == ExportStatus.SHARE_SUCCESS) {
            if (mShareTarget instanceof ShareTarget_Community) {
                Share.getInstance().getShareDependency().launchUserHomeActivity(ShareExportActivity.this, "ShareExportActivity");
                finishActivity(0, null);
            } else {
                ShareUmengAnalytics.countSharePageOpenApp(mShareTarget, mShareParams);
                mShareTarget.openApp(ShareExportActivity.this);
                finishActivity(0, getShareSuccessToastRes());
            }
        } else {
            mEventId = FrameworksApplication.getInstance().getEventId();
            mShareExportController.start(mEventId);
            mStatus = ExportStatus.SHARING;
            mProgress = 0;
            updateUI();
        }
    }

    private void onCancelClicked() {
        switch (mStatus) {
            case SHARING:
                // While sharing, cancelling needs confirmation: the primary button stops the
                // controller, changes mEventId and finishes with -12013, and the secondary button
                // does nothing, leaving the run going.
                new ConfirmDialog()
                        .setIcon(R.drawable.camera_update)
                        .setTitle(R.string.cancel_share)
                        .setDescriptionVisible(false)
                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                ShareUmengAnalytics.countSharePageCancel(mExportSuccess, mShareTarget, mShareParams);
                                mShareExportController.stop();
                                // Set after stop so a result event already queued for the old id
                                // no longer matches and cannot redraw a finishing screen.
                                mEventId = -2;
                                finishActivity(-12013, null);
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), "");
                break;
            // A failed run finishes with the same -12013 code as a confirmed cancel, without a
            // dialog.
            case SHARE_FAIL:
                finishActivity(-12013, null);
                break;
            case SHARE_SUCCESS:
                // Dismissing a success dialog counts the decline to open the app and returns code
                // 0.
                ShareUmengAnalytics.countOpenAppCancel(mShareTarget, mShareParams);
                finishActivity(0, null);
                break;
        }
    }

    /**
     * Called for any work whose validity changes; it reacts only when that is the exact instance
     * being shared, compared by reference, and it is no longer valid, stopping the controller if
     * one exists and finishing with -12014.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {

        @Override
        public void onWorkValidChange(IWork work) {
            if (mShareParams.mWork == work && !mShareParams.mWork.isValid()) {
                if (null != mShareExportController) {
                    mShareExportController.stop();
                }
                finishActivity(-12014, null);
            }
        }
    };

    /**
     * SHARING covers both the export and the upload stages; the two end states decide how updateUI
     * and the buttons behave.
     */
    private enum ExportStatus {
        SHARING, SHARE_SUCCESS, SHARE_FAIL
    }

    /**
     * State of the optional community upload, kept apart from ExportStatus because the overall run
     * continues after it.
     */
    private enum UploadInstaServerState {
        UNKNOWN, SUCCESS, FAIL
    }

}
