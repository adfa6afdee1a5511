/*
 * Represents a catch-all entry whose only way is OpenSystemSharePanel, returned as its simple
 * single share way. It has no name, no package name, no per-content ShareWay and no link icon,
 * only the id "more" and an icon.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_More extends ShareTarget {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getId() {
        return "more";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_more;
    }

    /**
     * Always true: with getPackageName returning null, there is no package whose presence could be
     * tested here.
     */
    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenSystemSharePanel;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // No description is supported for any way, OpenSystemSharePanel included.
        return false;
    }

}
