/*
 * Builds the list of share platforms offered for an export and carries out a single-resource share
 * for a chosen ShareTargetAkiko. getSharePlatformList fills one static list, then passes it to two
 * filters that drop platforms whose app is not installed or that cannot take the export type.
 * shareResource asks the target for its ShareWay and acts on it. For most ways it shows a
 * ConfirmDialog, sometimes after putting the share URL on the clipboard, whose primary button
 * opens another screen or app and finishes the activity. For ThirdPlatformApiResource it hands the
 * original file to the platform's own API instead, and the outcome comes back as ShareResultEvent
 * and ShareProgressEvent posts on the default EventBus, tagged with the caller's eventId.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareParams;
import com.melsatra.insta360.share.model.ShareUtils;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatformUtils;
import com.melsatra.insta360.share.ui.akiko.ShareAkikoEditActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareAkikoUtils {

    private static final Logger sLogger = Logger.getLogger(ShareAkikoUtils.class);

    /**
     * Fragment tag used for every confirmation dialog that shareResource shows, whichever branch
     * shows it.
     */
    private static final String DIALOG_SHARE_COMPLETE_CONFIRM = "dialog_share_complete_confirm";

    /**
     * One static list reused by every getSharePlatformList call; callers receive this same
     * instance, so a later call clears and refills a list handed out earlier.
     */
    private static List<SharePlatform> sPlatformsForShare = new ArrayList<>();

    /**
     * Returns candidate platforms in display order. ONLY_WE_CHAT starts from WeChat alone; any
     * other export type starts from the full 23-entry list, which also contains WeChat. Both
     * filter calls receive this same list and that list is what is returned, so any removal they
     * make shows in the result, which may end up shorter or empty.
     */
    public static List<SharePlatform> getSharePlatformList(ExportType exportType) {
        // Clearing first keeps entries from an earlier call, possibly made for another export
        // type, out of this result.
        sPlatformsForShare.clear();
        if (exportType == ExportType.ONLY_WE_CHAT) {
            sPlatformsForShare.add(SharePlatformUtils.sWechat);
        } else {
            sPlatformsForShare.add(SharePlatformUtils.sInstaCommunity);
            sPlatformsForShare.add(SharePlatformUtils.sFaceBook);
            sPlatformsForShare.add(SharePlatformUtils.sWhatsapp);
            sPlatformsForShare.add(SharePlatformUtils.sLine);
            sPlatformsForShare.add(SharePlatformUtils.sMessenger);
            sPlatformsForShare.add(SharePlatformUtils.sInstagram);
            sPlatformsForShare.add(SharePlatformUtils.sSnapchat);
            sPlatformsForShare.add(SharePlatformUtils.sYoutube);
            sPlatformsForShare.add(SharePlatformUtils.sKakaoTalk);
            sPlatformsForShare.add(SharePlatformUtils.sKakaoStory);
            sPlatformsForShare.add(SharePlatformUtils.sTwitter);
            sPlatformsForShare.add(SharePlatformUtils.sVimeo);
            sPlatformsForShare.add(SharePlatformUtils.sWechat);
            sPlatformsForShare.add(SharePlatformUtils.sMoments);
            sPlatformsForShare.add(SharePlatformUtils.sQQ);
            sPlatformsForShare.add(SharePlatformUtils.sQZone);
            sPlatformsForShare.add(SharePlatformUtils.sWeibo);
            sPlatformsForShare.add(SharePlatformUtils.sVeeR);
            sPlatformsForShare.add(SharePlatformUtils.sNeoShare);
            sPlatformsForShare.add(SharePlatformUtils.sLink);
            sPlatformsForShare.add(SharePlatformUtils.sOpenLink);
            sPlatformsForShare.add(SharePlatformUtils.sCopyLink);
            sPlatformsForShare.add(SharePlatformUtils.sLocal);
        }

        // whether app installed
        SharePlatformUtils.filterUninstalledPlatforms(sPlatformsForShare);

        // whether exportType supported
        SharePlatformUtils.filterUnsupportedPlatforms(sPlatformsForShare, exportType);

        // The shared static list itself is returned, not a copy.
        return sPlatformsForShare;
    }

    /**
     * Runs the single-share flow for one target. eventId is only used on the
     * ThirdPlatformApiResource path, where it tags the posted events; title is not read here. A
     * null ShareWay, which ShareTargetAkikoLocal always returns, logs an error and shows nothing.
     */
    public static void shareResource(int eventId, FragmentActivity activity, String title,
                                     ShareTargetAkiko shareTarget, ExportType exportType,
                                     ShareParams params) {
        ShareWay singleShareWay = shareTarget.getSingleShareWay(exportType);
        if (singleShareWay == null) {
            sLogger.e("This shareTarget does not support single share!");
            return;
        }
        // One dialog instance is created up front, but it is shown only on the InstaLink, OpenApp
        // and CopyLink paths.
        ConfirmDialog dialog = new ConfirmDialog();
        switch (singleShareWay) {
            // Community target: a single-button dialog whose primary button asks the share
            // dependency to open the user home screen, passing ShareAkikoEditActivity's class
            // name, and then finishes this activity.
            case InstaLink:
                dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_share_community_confirm_title))
                        .setBtnPrimaryText(R.string.share_akiko_share_community_confirm_positive)
                        .setPrimaryBtnVisible(true)
                        .setSecondaryBtnVisible(false)
                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                Share.getInstance().getShareDependency()
                                        .launchUserHomeActivity(activity, ShareAkikoEditActivity.class.getName());
                                activity.finish();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                                // do nothing
                            }
                        }).show(activity.getSupportFragmentManager(), DIALOG_SHARE_COMPLETE_CONFIRM);
                break;
            case OpenApp:
                // Targets that need a community upload for this export type get the URL copied
                // first, and the dialog uses the unsupported-app strings. Example:
                // ShareTargetAkikoDefault takes this branch with PANO_VIDEO and the else branch
                // with PLANAR_PHOTO.
                if (shareTarget.needUploadToCommunity(exportType)) {
                    // A null URL skips the clipboard write, but the dialog is still shown.
                    if (params.mUrl != null) {
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, params.mUrl));
                    }
                    // The platform name fills a placeholder in the description through getString's
                    // format arguments and in the button text through String.format; secondary
                    // button visibility is not set on this path.
                    dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_unsupport_app_confirm_title))
                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_unsupport_app_confirm_description, shareTarget.getSharePlatform().getName()))
                            .setBtnPrimaryText(String.format(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_unsupport_app_confirm_positive), shareTarget.getSharePlatform().getName()))
                            .setPrimaryBtnVisible(true)
                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    FrameworksSystemUtils.openApp(activity, shareTarget.getSharePlatform().getPackageName());
                                    activity.finish();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    // do nothing
                                }
                            }).show(activity.getSupportFragmentManager(), DIALOG_SHARE_COMPLETE_CONFIRM);
                } else {
                    // Platforms that can take the export directly get the same dialog shape with
                    // the supported-app strings and no clipboard write.
                    dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_support_app_confirm_title))
                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_support_app_confirm_description, shareTarget.getSharePlatform().getName()))
                            .setBtnPrimaryText(String.format(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_open_support_app_confirm_positive), shareTarget.getSharePlatform().getName()))
                            .setPrimaryBtnVisible(true)
                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    FrameworksSystemUtils.openApp(activity, shareTarget.getSharePlatform().getPackageName());
                                    activity.finish();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    // do nothing
                                }
                            }).show(activity.getSupportFragmentManager(), DIALOG_SHARE_COMPLETE_CONFIRM);
                }
                break;
            // Builds resource params from the Original export item and lets the platform share
            // through its own API. Success, failure, cancel and progress arrive later through the
            // listener bound to eventId; no dialog is shown and the activity is not finished here.
            case ThirdPlatformApiResource:
                IShareDependency.ShareResourcesParams shareResourceFileParams = buildShareResourcesParams(params);
                shareTarget.getSharePlatform().shareAsResourcesByThirdPlatformImpl(activity, shareResourceFileParams, getShareResultListener(eventId));
                break;
            // Link target: copies the URL when present, then shows a single-button dialog whose
            // primary button only finishes the activity.
            case CopyLink:
                if (params.mUrl != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, params.mUrl));
                }
                dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_share_link_confirm_title))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_share_link_confirm_description))
                        .setBtnPrimaryText(R.string.share_akiko_share_link_confirm_positive)
                        .setPrimaryBtnVisible(true)
                        .setSecondaryBtnVisible(false)
                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                activity.finish();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {
                                // do nothing
                            }
                        }).show(activity.getSupportFragmentManager(), DIALOG_SHARE_COMPLETE_CONFIRM);
                break;
            // Any other ShareWay reaches this branch and is only logged; that includes
            // OpenSystemSharePanel from ShareTargetAkikoMore and SystemApiLink from
            // ShareTargetAkikoQZone for PANO_VIDEO.
            default:
                sLogger.e("ShareWay does not math any one!");
                break;
        }
    }

    /**
     * Copies file path, width, height, GPS, capture time and the pano and photo flags into the
     * dependency's params. getUploadItemSingle(Original) is called three times and its result is
     * dereferenced each time, so the code assumes an Original item is present. Latitude and
     * longitude are set only when getGps() is non-null; otherwise they keep their default values.
     */
    private static IShareDependency.ShareResourcesParams buildShareResourcesParams(ShareParams params) {
        IShareDependency.ShareResourcesParams shareResourceParams = new IShareDependency.ShareResourcesParams();
        shareResourceParams.mFilePath = params.getUploadItemSingle(ExportItem.Type.Original).getTargetPath();
        shareResourceParams.mTitle = params.mTitle;
        if (params.getGps() != null) {
            shareResourceParams.mLatitude = params.getGps().getLatitude();
            shareResourceParams.mLongitude = params.getGps().getLongitude();
        }
        shareResourceParams.mGPSData = params.mGPSData;
        shareResourceParams.mCaptureTime = params.getCreationTime();
        shareResourceParams.mIsPanorama = params.mIsOutputAsPano;
        shareResourceParams.mIsPhoto = params.mIsOutputAsPhoto;
        shareResourceParams.mWidth = params.getUploadItemSingle(ExportItem.Type.Original).getWidth();
        shareResourceParams.mHeight = params.getUploadItemSingle(ExportItem.Type.Original).getHeight();
        return shareResourceParams;
    }

    @NonNull
    private static IShareDependency.ShareLinkParams buildShareLinkParams(ShareParams shareParams) {
        IShareDependency.ShareLinkParams shareResourcesParams = new IShareDependency.ShareLinkParams();
        shareResourcesParams.mUrl = shareParams.mUrl;
        shareResourcesParams.mTitle = ShareUtils.getShareLinkTitle(shareParams.mTitle_cn, shareParams.mTitle_en);
        shareResourcesParams.mText = ShareUtils.getShareLinkTitle(shareParams.mTitle_cn, shareParams.mTitle_en);
        shareResourcesParams.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareResourcesParams.mThumbnailPath = shareParams.mThumbnailPath;
        return shareResourcesParams;
    }

    /**
     * Posts a ShareResultEvent on the default EventBus. The listener below sends code 0, sub-code
     * 0 and an empty message on success.
     */
    public static void sendShareResultEvent(int eventId, int errorCode, int subErrorCode, String errorMsg) {
        ShareResultEvent shareResultEvent = new ShareResultEvent(eventId);
        shareResultEvent.setErrorCode(errorCode);
        shareResultEvent.setSubErrorCode(subErrorCode);
        shareResultEvent.setErrorMsg(errorMsg);
        EventBus.getDefault().post(shareResultEvent);
    }

    /**
     * Progress events always carry error code 0, and the progress value is passed through
     * unchanged.
     */
    private static void sendShareProgressEvent(int eventId, float progress) {
        ShareProgressEvent shareProgressEvent = new ShareProgressEvent(eventId);
        shareProgressEvent.setErrorCode(0);
        shareProgressEvent.setProgress(progress);
        EventBus.getDefault().post(shareProgressEvent);
    }

    /**
     * Turns IShareResultListener callbacks into EventBus events keyed by eventId, so a subscriber
     * can match them to the share it started; the listener captures only eventId.
     */
    private static IShareDependency.IShareResultListener getShareResultListener(int eventId) {
        return new IShareDependency.IShareResultListener() {
            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, 0, 0, "");
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sendShareResultEvent(eventId, errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                // -12005: cancelled
                sendShareResultEvent(eventId, -12005, -12005, "");
            }

            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }
        };
    }
}
