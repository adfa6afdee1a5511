/*
 * Describes the Instagram share target. It accepts only planar videos and photos, which it sends
 * as resources through the system share API, and it opens the app for simple single shares. The
 * target declares support for a 1:1 ratio only. checkSupportShare enforces that ratio for a single
 * video by reading the view mode from the media parameters held in ShareManager.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;

import java.util.List;

public class ShareTarget_Instagram extends ShareTarget {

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
        return "instagram";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.instagram_title);
    }

    @Override
    public String getPackageName() {
        return "com.instagram.android";
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    /**
     * No success feedback is defined for any share way.
     */
    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_ins;
    }

    /**
     * Neither 360 nor 180 media has a share way on this target.
     */
    @Override
    public ShareWay getVr360VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public boolean isOnlySupport1_1Ratio() {
        return true;
    }

    /**
     * Only a lone video gets the ratio check; a null list, several works or a photo all get 0
     * straight away. The media params are cast to IVideoParams, so for a video they must be video
     * parameters.
     */
    @Override
    public void checkSupportShare(FrameworksActivity activity, List<IWork> videoParams, ICheckSupportShareListener listener) {
        if (videoParams != null && videoParams.size() == 1 && videoParams.get(0).isVideo()) {
            IVideoParams params = (IVideoParams) ShareManager.getInstance().getMediaParams();
            // A 2:1 view mode fails this check and is reported with -12033 below, while a 1:1 view
            // mode returns 0 and stops here.
            if (params.getViewMode().getWidthRatio() == 1 && params.getViewMode().getHeightRatio() == 1) {
                // both sides of the view mode ratio are 1
                if (listener != null) {
                    listener.onCheckFinish(0);
                }
                return;
            }
            if (listener != null) {
                listener.onCheckFinish(-12033);
            }
        } else {
            if (listener != null) {
                listener.onCheckFinish(0);
            }
        }
    }

}
