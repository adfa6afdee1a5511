/*
 * Describes the in-app community target. It returns InstaLink for 360 video, 360 photo, planar
 * video, planar photo and VR180 mirror photo, and null for VR180 video and link sharing. It
 * reports itself installed without a package, so it survives install filtering.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Community extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.insta_community_title);
    }

    @Override
    public String getId() {
        return "community";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_community;
    }

    @Override
    public String getPackageName() {
        // There is no package, and the installed state comes from the constant override below
        // rather than from a package lookup.
        return null;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        // The null here keeps this target out of the VR180 video list built in ShareTargetUtils.
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        // Because the link way is null, this target is excluded from the album, recommended and
        // link lists, which all require a non-null link way.
        return null;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return null;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // The same result is returned for every share way, and the argument is ignored.
        return ShareSuccessResult.ShareViewCommunityDialog;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return true;
    }

    @Override
    public boolean isInstalled() {
        // A constant true, so filterUninstalledTargets never removes this target.
        return true;
    }

    @Override
    public boolean isShowUploadToInstaCheckbox() {
        return false;
    }

    @Override
    public boolean isDefaultCommunityPublic() {
        return true;
    }

}
