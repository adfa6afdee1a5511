/*
 * Describes the Facebook target. It returns UserResource for every photo and video kind,
 * ThirdPlatformApiLink for links, and OpenApp for simple-single sharing. It adds an upload limit
 * check, and openApp falls back to opening the Facebook web page when the app cannot be opened.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;

public class ShareTarget_Facebook extends ShareTarget {

    private static final String FACEBOOK_PAGE_URL = "http://facebook.com/";

    /**
     * A size limit in megabytes, compared against fileSizeInMb.
     */
    private static final int FACEBOOK_MAX_UPLOAD_SIZE = 1024;
    /**
     * A limit in seconds, which isShareOverLimit multiplies by 1000 to compare with milliseconds.
     */
    private static final long FACEBOOK_MAX_UPLOAD_DURATION = 1200L;

    private static Logger sLogger = Logger.getLogger(ShareTarget_Facebook.class);

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
    }

    @Override
    public String getId() {
        return "facebook";
    }

    @Override
    public int getIconResId() {
        return R.drawable.facebook;
    }

    @Override
    public String getPackageName() {
        return "com.facebook.katana";
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoSquareThumb;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return ShareSuccessResult.ExportOpenAppDialog;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // A description is supported only for third-platform API link shares, and false for
        // UserResource or OpenApp.
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

    /**
     * Returns true only for a Facebook target whose size or duration strictly exceeds a limit. For
     * example, 1025 MB is over the limit, while 1024 MB at 1,200,000 ms is not, but 1,200,001 ms
     * is. The check reads the passed target, not this object.
     */
    public boolean isShareOverLimit(ShareTarget shareTarget, int fileSizeInMb, long durationInMs) {
        return shareTarget instanceof ShareTarget_Facebook
                && (fileSizeInMb > FACEBOOK_MAX_UPLOAD_SIZE || durationInMs > FACEBOOK_MAX_UPLOAD_DURATION * 1000);
    }

    @Override
    public void openApp(FrameworksActivity activity) {
        // If opening the app by its package name reports failure, the Facebook page URL is opened
        // through the share dependency instead.
        if (!FrameworksSystemUtils.openApp(activity, getPackageName())) {
            Share.getInstance().getShareDependency().openWebLink(activity, null, FACEBOOK_PAGE_URL, false);
        }
    }

}
