/*
 * Describes the local export target. Every media kind, VR180 video included, is saved through
 * UserResource, the share button and header bar read as export, and every way ends with an export
 * toast. The target reports itself as installed and as a local export, hides the upload checkbox,
 * and routes login to the share dependency's auth using this target's id.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;

public class ShareTarget_Local extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_Local.class);

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay way) {
        return false;
    }

    @Override
    public String getId() {
        return "local";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.local_title);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_local;
    }

    /**
     * getHeaderBarTitle and getHeadBarTitle both return the same export-to-local string.
     */
    @Override
    public String getHeaderBarTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.export_to_local);
    }

    @Override
    public String getShareBtnText() {
        return FrameworksStringUtils.getInstance().getString(R.string.export_title);
    }

    /**
     * This authorizes with the id "local" through the dependency held by the Share singleton. The
     * result arrives through authResultListener rather than as a return value.
     */
    @Override
    public void login(Activity activity, IShareDependency.IAuthResultListener authResultListener) {
        Share.getInstance().getShareDependency().auth(this.getId(), activity, authResultListener);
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
    public ShareWay getVr180VideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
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

    /**
     * There is no simple single share way, because there is no app to open.
     */
    @Override
    public ShareWay getSimpleSingleShareWay() {
        return null;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        return ShareSuccessResult.ExportToast;
    }

    /**
     * The target is reported as installed without checking for any package, since getPackageName
     * returns null.
     */
    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isShowUploadToInstaCheckbox() {
        return false;
    }

    @Override
    public boolean isLocalExport() {
        return true;
    }

    @Override
    public String getHeadBarTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.export_to_local);
    }
}
