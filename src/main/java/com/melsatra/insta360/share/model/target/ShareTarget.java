/*
 * Describes a share destination and routes a share request to the matching delivery path. A
 * subclass supplies the id, name, package, icon and a ShareWay for each kind of content.
 * shareSingle uses isShareAsLink and isShareAsResource to sort the requested way into one of two
 * groups, then dispatches through the private shareLink or shareResource switch. Outcomes reach
 * callers as ShareResultEvent and ShareProgressEvent posts on the default EventBus, keyed by the
 * caller's eventId, rather than as return values. Installation status is cached after the first
 * lookup, and equality and hashing depend on getId alone.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.ui.single.ShareLinkSuccessActivity;
import com.melsatra.insta360.share.util.ShareSystemUtils;
import com.melsatra.insta360.share.util.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class ShareTarget implements Serializable {

    private static Logger sLogger = Logger.getLogger(ShareTarget.class);

    /**
     * Cached install flag: null until isInstalled first asks the package helper, then reused
     * instead of queried again.
     */
    Boolean mIsInstalled;

    /**
     * 应用名称与平台id不一致的（QQ，SINA等）
     * 或需要展示在SuccessDialog上面的Target（URL，OTHERS）
     * 平台id与应用名称不一定一致
     */
    public abstract String getId();

    /**
     * 应用名称
     */
    public abstract String getName();

    /**
     * 3方app的包名
     */
    public abstract String getPackageName();

    /**
     * 3方app的Icon
     */
    public abstract int getIconResId();

    public abstract ShareWay getLinkShareWay();

    public abstract boolean isShareAsLinkWithCallback();

    /**
     * 是否支持desc
     * @param shareWay
     */
    public abstract boolean isSupportDesc(ShareWay shareWay);

    /**
     * By default an empty description is accepted for every way; a subclass may override this to
     * require text.
     */
    public boolean isSupportDescEmpty(ShareWay shareWay) {
        return true;
    }

    public abstract IShareApi.ShareLinkIcon getShareLinkIcon();

    public abstract ShareWay getPlanarPhotoShareWay();

    public abstract ShareWay getPlanarVideoShareWay();

    public abstract ShareWay getVr360PhotoShareWay();

    public abstract ShareWay getVr360VideoShareWay();

    public abstract ShareWay getVr180VideoShareWay();

    public abstract ShareWay getVr180MirrorPhotoShareWay();

    /**
     * 简单转发（无合成无签名）的方式
     */
    public abstract ShareWay getSimpleSingleShareWay();

    public abstract @NonNull ShareSuccessResult getShareSuccessResult(ShareWay shareWay);

    /**
     * Callback for checkSupportShare; an errorCode of 0 means the share may proceed.
     */
    public interface ICheckSupportShareListener {
        void onCheckFinish(int errorCode);
    }

    /**
     * The default check passes at once with code 0 and never looks at the activity or the works; a
     * null listener just means nothing is reported.
     */
    public void checkSupportShare(FrameworksActivity activity, List<IWork> workList, ICheckSupportShareListener listener) {
        if (listener != null) {
            listener.onCheckFinish(0);
        }
    }

    public boolean isNeedPublicy(ShareWay shareWay) {
        return false;
    }

    /**
     * 是否需要特殊处理视频
     */
    public boolean isNeedVideoSpecialHandle() {
        return false;
    }

    /**
     * 只支持社区流1:1比例的视频
     */
    public boolean isOnlySupport1_1Ratio() {
        return false;
    }

    public boolean isNeedGPSList() {
        return false;
    }

    public boolean isDefaultCommunityPublic() {
        return false;
    }

    public boolean isShowUploadToInstaCheckbox() {
        return true;
    }

    public boolean isLocalExport() {
        return false;
    }

    /********************************************** 帮助分享平台实现 **********************************************/

    public String getShareBtnText() {
        return FrameworksStringUtils.getInstance().getString(R.string.export_share);
    }

    public String getHeaderBarTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_to) + " " + getName();
    }

    /**
     * Login is refused before auth is reached in two cases: no network gives -9998, and a WIFI_AP
     * connection gives -12029. Both carry sub-code -1 and the same connect-AP message. Only when
     * both checks pass does auth run, keyed by getId(), so the platform id rather than the app
     * name selects the login.
     */
    public void login(Activity activity, final IShareDependency.IAuthResultListener listener) {
        if (!FrameworksSystemUtils.isNetWorkAvailable(FrameworksApplication.getInstance())) {
            if (listener != null) {
                listener.onFail(-9998, -1, FrameworksStringUtils.getInstance().getString(R.string.login_fail_for_connect_ap));
            }
        } else if (Share.getInstance().getShareDependency().getConnectMethod() == IShareDependency.ConnectMethod.WIFI_AP) {
            if (listener != null) {
                listener.onFail(-12029, -1, FrameworksStringUtils.getInstance().getString(R.string.login_fail_for_connect_ap));
            }
        } else {
            Share.getInstance().getShareDependency().auth(getId(), activity, listener);
        }
    }

    /**
     * Link ways are tested first and need link params built from the share params. A way in
     * neither group, such as OpenApp, is ignored without posting any result event.
     */
    public void shareSingle(int eventId, Activity activity, ShareParams shareParams) {
        if (isShareAsLink(shareParams.mShareWay)) {
            shareLink(eventId, activity, shareParams.mShareWay, buildShareLinkParams(shareParams));
        } else if (isShareAsResource(shareParams.mShareWay)) {
            shareResource(eventId, activity, shareParams.mShareWay, shareParams);
        }
    }

    /**
     * The null check must come first because switching on a null enum throws NullPointerException.
     * OpenApp only launches the app and posts no event; OpenSystemSharePanel scans the file and
     * then shares it.
     */
    public void shareSimpleSingle(int eventId, Activity activity, String path) {
        if (getSimpleSingleShareWay() == null) {
            sLogger.e("This shareTarget does not support simple single share!");
            return;
        }
        switch (getSimpleSingleShareWay()) {
            case OpenApp:
                FrameworksSystemUtils.openApp(activity, getPackageName());
                break;
            case OpenSystemSharePanel:
                shareAsResourcesBySystemSharePanel(eventId, activity, path);
                break;
            default:
                sLogger.e("ShareWay does not math any one!");
                break;
        }
    }

    /**
     * UserResource reports success immediately with no transfer. CopyFileResource returns before
     * the copy finishes, and its result is posted later by CopyFileTask.
     */
    private void shareResource(int eventId, Activity activity, ShareWay shareWay, ShareParams shareParams) {
        switch (shareWay) {
            case SystemApiResource:
                sLogger.d("share as ApiResource");
                shareAsResourcesBySystemImpl(eventId, activity, shareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mTargetPath);
                break;
            case ThirdPlatformApiResource:
                shareAsResourcesByThirdPlatformImpl(eventId, activity, buildShareResourcesParams(shareParams));
                break;
            case UserResource:
                sLogger.d("share as UserResource");
                sendShareResultEvent(eventId, 0, 0, "");
                break;
            case CopyFileResource:
                new CopyFileTask(eventId, shareParams).execute();
                break;
            default:
                sLogger.e("share as unknown way");
                break;
        }
    }

    /**
     * Uses this target's own link way, for callers that already hold link params instead of full
     * ShareParams.
     */
    public void shareLink(int eventId, Activity activity, IShareDependency.ShareLinkParams params) {
        shareLink(eventId, activity, getLinkShareWay(), params);
    }

    /**
     * SystemApiLink starts the send intent but posts no result event. CopyLink, InstaLink and
     * OpenLink report success as soon as their action is started.
     */
    private void shareLink(int eventId, Activity activity, ShareWay shareWay, IShareDependency.ShareLinkParams params) {
        switch (shareWay) {
            case SystemApiLink:
                sLogger.d("share as Link");
                shareAsLinkBySystemImpl(activity, params.mTitle, params.mUrl);
                break;
            case ThirdPlatformApiLink:
                shareAsLinkByThirdPlatformImpl(eventId, activity, params);
                break;
            case CopyLink:
                ShareLinkSuccessActivity.launch(activity, params.mUrl, params.mThumbnailPath, params.mThumbnailUrl, getName());
                sendShareResultEvent(eventId, 0, 0, "");
                break;
            case InstaLink:
                sendShareResultEvent(eventId, 0, 0, "");
                break;
            case OpenLink:
                // The activity is cast to FrameworksActivity, so with OpenLink a caller passing a
                // plain Activity gets a ClassCastException.
                Share.getInstance().getShareDependency().openWebLink((FrameworksActivity) activity, null, params.mUrl, false);
                sendShareResultEvent(eventId, 0, 0, "");
                break;
            default:
                sLogger.e("share as unknown way");
                break;
        }
    }

    /**
     * Title and url travel as one text extra joined by a newline; for example, title "Trip" and
     * url "u" give "Trip\nu". setPackage limits the intent to this target's app.
     */
    private void shareAsLinkBySystemImpl(Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Title and text both come from the same Chinese/English title choice, so they always match;
     * the url and both thumbnail fields are passed through unchanged.
     */
    @NonNull
    private IShareDependency.ShareLinkParams buildShareLinkParams(ShareParams shareParams) {
        IShareDependency.ShareLinkParams shareLinkParams = new IShareDependency.ShareLinkParams();
        shareLinkParams.mUrl = shareParams.mUrl;
        shareLinkParams.mTitle = ShareSystemUtils.getShareLinkTitle(shareParams.mTitle_cn, shareParams.mTitle_en);
        shareLinkParams.mText = ShareSystemUtils.getShareLinkTitle(shareParams.mTitle_cn, shareParams.mTitle_en);
        shareLinkParams.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareLinkParams.mThumbnailPath = shareParams.mThumbnailPath;
        return shareLinkParams;
    }

    /**
     * Translates the dependency's callbacks into events. Success becomes code 0, a failure keeps
     * the platform's own code and sub-code, a cancel becomes -12005 for both codes, and progress
     * is forwarded as is.
     */
    private void shareAsLinkByThirdPlatformImpl(int eventId, Activity activity, IShareDependency.ShareLinkParams params) {
        Share.getInstance().getShareDependency().shareAsLink(getId(), activity, params, new IShareDependency.IShareResultListener() {
            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, 0, 0, "");
            }

            @Override
            public void onFail(int code, int subCode, String msg) {
                sendShareResultEvent(eventId, code, subCode, msg);
            }

            @Override
            public void onCancel() {
                sendShareResultEvent(eventId, -12005, -12005, "");
            }

            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }
        });
    }

    /**
     * Uses the same callback-to-event mapping as the link path, so cancel reports -12005 in both
     * cases.
     */
    private void shareAsResourcesByThirdPlatformImpl(int eventId, Activity activity, IShareDependency.ShareResourcesParams params) {
        Share.getInstance().getShareDependency().shareAsResources(getId(), activity, params, new IShareDependency.IShareResultListener() {
            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, 0, 0, "");
            }

            @Override
            public void onFail(int code, int subCode, String msg) {
                sendShareResultEvent(eventId, code, subCode, msg);
            }

            @Override
            public void onCancel() {
                sendShareResultEvent(eventId, -12005, -12005, "");
            }

            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }
        });
    }

    /**
     * The file is scanned into the media store first because the share call needs the content uri
     * that the scan callback supplies. The Image or Video choice tests the original path: jpeg,
     * insp or png means Image, and anything else means Video. Success is posted once
     * shareAsResourcesBySystem returns.
     */
    private void shareAsResourcesBySystemImpl(int eventId, Activity activity, String path) {
        sLogger.d("shareAsResourcesByThirdPlatformImpl");
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, (path1, uri) -> {
            String packageName = getPackageName();
            ShareUtils.ShareResourceType type = FrameworksSystemUtils.isJpegOrInspOrPng(path) ? ShareUtils.ShareResourceType.Image : ShareUtils.ShareResourceType.Video;
            ShareUtils.shareAsResourcesBySystem(activity, "", packageName, uri, type);
            sendShareResultEvent(eventId, 0, 0, "");
        });
    }

    /**
     * Same steps as shareAsResourcesBySystemImpl, except that null is passed in place of this
     * target's package name.
     */
    private void shareAsResourcesBySystemSharePanel(int eventId, Activity activity, String path) {
        sLogger.d("shareAsResourcesByThirdPlatformImpl");
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, (path1, uri) -> {
            ShareUtils.ShareResourceType type = FrameworksSystemUtils.isJpegOrInspOrPng(path) ? ShareUtils.ShareResourceType.Image : ShareUtils.ShareResourceType.Video;
            ShareUtils.shareAsResourcesBySystem(activity, "", null, uri, type);
            sendShareResultEvent(eventId, 0, 0, "");
        });
    }

    /**
     * File path, width and height all come from the Original share item. Latitude and longitude
     * are set only when the work has GPS; otherwise they keep their default values.
     */
    private IShareDependency.ShareResourcesParams buildShareResourcesParams(ShareParams shareParams) {
        IShareDependency.ShareResourcesParams shareResourcesParams = new IShareDependency.ShareResourcesParams();
        shareResourcesParams.mFilePath = shareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mTargetPath;
        shareResourcesParams.mTitle = shareParams.mTitle;
        if (shareParams.mWork.getGps() != null) {
            shareResourcesParams.mLatitude = shareParams.mWork.getGps().getLatitude();
            shareResourcesParams.mLongitude = shareParams.mWork.getGps().getLongitude();
        }
        shareResourcesParams.mGPSData = shareParams.mGPSData;
        shareResourcesParams.mCaptureTime = shareParams.mWork.getCreationTime();
        shareResourcesParams.mIsPanorama = shareParams.mIsOutputAsPano;
        shareResourcesParams.mIsPhoto = shareParams.mIsOutputAsPhoto;
        shareResourcesParams.mWidth = shareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mWidth;
        shareResourcesParams.mHeight = shareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mHeight;
        return shareResourcesParams;
    }

    /**
     * Stop requests are routed to the dependency by platform id, matching the id used to start the
     * share.
     */
    public void stopShare() {
        Share.getInstance().getShareDependency().stopShare(getId());
    }

    public boolean isInstalled() {
        if (mIsInstalled == null) {
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), getPackageName());
        }
        return mIsInstalled;
    }

    /**
     * A progress event always carries error code 0; failures are reported only through result
     * events.
     */
    private void sendShareProgressEvent(int eventId, float progress) {
        ShareProgressEvent event = new ShareProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    /**
     * Package-private so the inner copy task and classes in this package can post results; code 0
     * means success throughout this class.
     */
    void sendShareResultEvent(int eventId, int code, int subCode, String msg) {
        ShareResultEvent event = new ShareResultEvent(eventId);
        event.setErrorCode(code);
        event.setSubErrorCode(subCode);
        event.setErrorMsg(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Five ways count as links; OpenApp and OpenSystemSharePanel are neither links nor resources
     * and are handled only by shareSimpleSingle.
     */
    public boolean isShareAsLink(ShareWay shareWay) {
        return shareWay == ShareWay.SystemApiLink
                || shareWay == ShareWay.ThirdPlatformApiLink
                || shareWay == ShareWay.CopyLink
                || shareWay == ShareWay.InstaLink
                || shareWay == ShareWay.OpenLink
                ;
    }

    /**
     * Four ways count as resources, and each has a case in shareResource.
     */
    public boolean isShareAsResource(ShareWay shareWay) {
        return shareWay == ShareWay.SystemApiResource
                || shareWay == ShareWay.UserResource
                || shareWay == ShareWay.ThirdPlatformApiResource
                || shareWay == ShareWay.CopyFileResource
                ;
    }

    /**
     * Produces the same text as getHeaderBarTitle: the share_to string, a space, then the name.
     */
    public String getHeadBarTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_to) + " " + getName();
    }

    public void openApp(FrameworksActivity activity) {
        FrameworksSystemUtils.openApp(activity, getPackageName());
    }

    /**
     * Equality uses only getId, so two instances of different subclasses with the same id count as
     * equal; getId must not return null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ShareTarget)) {
            return false;
        }
        return getId().equals(((ShareTarget) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Ways fall into three groups: link sharing, resource sharing and simple forwarding, and each
     * group has its own dispatch method.
     */
    public enum ShareWay {
        /**
         * 分享链接的方式
         */
        InstaLink,
        SystemApiLink,
        ThirdPlatformApiLink,
        CopyLink,
        OpenLink,

        /**
         * 分享资源的方式
         */
        ThirdPlatformApiResource,
        SystemApiResource,
        UserResource,
        CopyFileResource,

        /**
         * 简单转发
         */
        OpenApp,
        OpenSystemSharePanel,
    }

    /**
     * The kinds of feedback a subclass can return from getShareSuccessResult for a given way.
     */
    public enum ShareSuccessResult {
        ExportToast,
        ShareToast,
        ExportOpenAppDialog,
        ShareViewCommunityDialog,
        ShareOpenAppDialog,
        ShareStayInInstaDialog,
    }

    /**
     * Copies the work's first play url to the Original item's target path on a background thread.
     * Percent progress and the final result are delivered on the UI thread through AsyncTask.
     */
    private class CopyFileTask extends AsyncTask<String, Integer, Boolean> {

        private int mEventId;
        private ShareParams mShareParams;
        private ShareItem mShareItem;
        private String mOldPath;
        private String mNewPath;

        private CopyFileTask(int eventId, ShareParams shareParams) {
            mEventId = eventId;
            mShareParams = shareParams;
            mShareItem = shareParams.getShareItemSingle(ShareItem.Type.Original);
            // Only element 0 of the play urls is copied.
            mOldPath = shareParams.mWork.getUrlsForPlay()[0];
            mNewPath = mShareItem.getShareItemParams().mTargetPath;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sLogger.d("copy file to DCIM result: " + result);
            // On success the new file is passed to the media scan helper before success is
            // reported; a null result or a failure reports -12010 for both codes.
            if (result != null && result) {
                FrameworksSystemUtils.mediaCenterScanFile(mNewPath);
                sendShareResultEvent(mEventId, 0, 0, "");
            } else {
                sendShareResultEvent(mEventId, -12010, -12010, "");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a whole percentage computed in doInBackground.
            sLogger.d("copy file to DCIM progress: " + values[0]);
            ShareProgressEvent event = new ShareProgressEvent(mEventId);
            event.setErrorCode(0);
            event.setProgress(values[0]);
            EventBus.getDefault().post(event);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                File f1 = new File(mOldPath);
                long bytesum = 0;
                int byteread;
                // If the source file is missing, the task returns false before any output stream
                // is opened.
                if (f1.exists()) { //文件存在时
                    long fileLength = f1.length();
                    try (InputStream inStream = new FileInputStream(mOldPath); //读入原文件
                         FileOutputStream fs = new FileOutputStream(mNewPath)) {
                    // Progress is published after each chunk of up to 1024 bytes; for a 10240-byte
                    // file, the first chunk gives 1024 * 100 / 10240 = 10.
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //已读字节数
                        fs.write(buffer, 0, byteread);
                        fs.flush();
                        publishProgress((int) (bytesum * 100.0F / fileLength));
                    }
                    inStream.close();
                    fs.close();
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
