/*
 * Helpers for the single-work share flow: getShareTypeList turns a share target and a work into
 * the share types on offer, getShareTypeDefault picks one of them, and getExtraParamList and
 * getExtraParamData turn that choice into labelled option rows. The boolean predicates then
 * combine the target's share way, the chosen type and the upload checkbox to decide uploading,
 * publicness, network need, the cover entry and which progress stages apply. Most methods read
 * only their arguments. getCoverShare reads the share type held by ShareManager, isLocalExist
 * queries the share database, and the checkbox default reads shared preferences.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.network.result.struct.ApiThumb;
import com.melsatra.insta360.share.model.single.shareType.ShareType;
import com.melsatra.insta360.share.model.single.shareType.ShareTypePlanarPhoto;
import com.melsatra.insta360.share.model.single.shareType.ShareTypePlanarVideo;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr180Fixframe;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr180Mirror;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr180Video;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr360Animation;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr360BulletTime;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr360Fixframe;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr360PanoPhoto;
import com.melsatra.insta360.share.model.single.shareType.ShareTypeVr360PanoVideo;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Instagram;
import com.melsatra.insta360.share.model.target.ShareTarget_Link;
import com.melsatra.insta360.share.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareSingleUtils extends ShareUtils {

    /**
     * Stages of a share that isApplyCurrentProgressType checks against the target and the share
     * params.
     */
    public enum ProgressType {
        EXPORT,
        UPLOAD,
        SHARE,
    }

    //////////////////////////////////////// File Type ////////////////////////////////////////

    private static final Logger sLogger = Logger.getLogger(ShareSingleUtils.class);

    /**
     * Builds the share types offered for a work. Each type is added only when the target has a
     * non-null share way for that output kind, so an empty list means the target cannot share this
     * work. List order matters because getShareTypeDefault picks by position.
     */
    public static List<ShareType> getShareTypeList(ShareTarget shareTarget, IWork iWork) {
        List<ShareType> shareTypeList = new ArrayList<>();
        // 如果是未拼接的素材
        if (iWork.getFileType() == FileType.UNPANORAMA) {
            if (iWork.isPhoto() && shareTarget.getPlanarPhotoShareWay() != null) {
                ShareType shareTypePlanarPhoto = new ShareTypePlanarPhoto(shareTarget, iWork);
                shareTypeList.add(shareTypePlanarPhoto);
            } else if (iWork.isVideo() && shareTarget.getPlanarVideoShareWay() != null) {
                ShareType shareTypePlanarVideo = new ShareTypePlanarVideo(shareTarget, iWork);
                shareTypeList.add(shareTypePlanarVideo);
            }
        } else if (iWork.getFileType() == FileType.VR360 || iWork.getFileType() == FileType.BULLET_TIME) {
            // The photo check comes before the BULLET_TIME check, so a bullet-time photo gets the
            // animation and pano-photo types, not the bullet-time type. With both ways present the
            // list is [Animation, PanoPhoto] and the default is Animation.
            if (iWork.isPhoto()) {
                if (shareTarget.getPlanarVideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr360Animation(shareTarget, iWork));
                }
                if (shareTarget.getVr360PhotoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr360PanoPhoto(shareTarget, iWork));
                }
            } else if (iWork.getFileType() == FileType.BULLET_TIME) {
                if (shareTarget.getPlanarVideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr360BulletTime(shareTarget, iWork));
                }
            } else {
                if (shareTarget.getPlanarVideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr360Fixframe(shareTarget, iWork));
                }
                if (shareTarget.getVr360VideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr360PanoVideo(shareTarget, iWork));
                }
            }
        } else if (iWork.getFileType() == FileType.VR180) {
            if (iWork.isPhoto()) {
                if (shareTarget.getVr180MirrorPhotoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr180Mirror(shareTarget, iWork));
                }
            } else {
                // For VR180 video the VR180 type goes in first, so when both ways exist the
                // default (index 0 of two) is the VR180 video type.
                if (shareTarget.getVr180VideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr180Video(shareTarget, iWork));
                }
                if (shareTarget.getPlanarVideoShareWay() != null) {
                    shareTypeList.add(new ShareTypeVr180Fixframe(shareTarget, iWork));
                }
            }
        }
        return shareTypeList;
    }

    /**
     * Titles keep the list's order, so an index chosen in the title list maps back to the same
     * ShareType.
     */
    public static List<String> getShareTypeData(List<ShareType> shareTypeList) {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < shareTypeList.size(); i++) {
            stringList.add(shareTypeList.get(i).getTitle());
        }
        return stringList;
    }

    public static ShareType getShareTypeDefault(List<ShareType> shareTypeList) {
        if (shareTypeList == null || shareTypeList.isEmpty()) {
            sLogger.e("shareTypeList is null or empty!");
            return null;
        }
        // Picks the middle entry, rounding toward the start: sizes 1 and 2 give index 0, sizes 3
        // and 4 give index 1, and size 5 gives index 2.
        int index = (shareTypeList.size() + 1) / 2 - 1;
        return shareTypeList.get(index);
    }

    /**
     * The order of checks sets the row order: description, template animation, share-to privacy,
     * then resolution. A type supporting none of these yields an empty list.
     */
    public static List<ShareExtraParam> getExtraParamList(ShareTarget shareTarget, ShareType shareType, IWork iWork, boolean linkThumbStatus) {
        List<ShareExtraParam> list = new ArrayList<>();
        if (hasExtraEditText(shareTarget, shareType, iWork, linkThumbStatus)) {
            list.add(ShareExtraParam.DESCRIPTION);
        }
        if (shareType.isSupportAnimationList()) {
            list.add(ShareExtraParam.TEMPLATE_ANIMATION);
        }

        if (shareType.isSupportPrivacySelection()) {
            list.add(ShareExtraParam.SHARE_TO);
        }

        // The resolution row appears only when the type offers at least one resolution for this
        // work.
        if (shareType.getSupportResolutionList(iWork).size() > 0) {
            list.add(ShareExtraParam.RESOLUTION);
        }

        return list;
    }

    /**
     * Maps each param to its localized label in input order. A param outside the four handled
     * values gets no label, so the label list is then shorter than the input.
     */
    public static List<String> getExtraParamData(List<ShareExtraParam> extraParamList) {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < extraParamList.size(); i++) {
            if (extraParamList.get(i) == ShareExtraParam.TEMPLATE_ANIMATION) {
                stringList.add(FrameworksStringUtils.getInstance().getString(R.string.template_animation));
            } else if (extraParamList.get(i) == ShareExtraParam.DESCRIPTION) {
                stringList.add(FrameworksStringUtils.getInstance().getString(R.string.describe));
            } else if (extraParamList.get(i) == ShareExtraParam.SHARE_TO) {
                stringList.add(FrameworksStringUtils.getInstance().getString(R.string.shareto));
            } else if (extraParamList.get(i) == ShareExtraParam.RESOLUTION) {
                stringList.add(FrameworksStringUtils.getInstance().getString(R.string.share_resolution_choose_title));
            }
        }
        return stringList;
    }

    /**
     * 获取上传选项的默认勾选状态
     *
     * @param iWork 素材
     * @return 勾选状态
     */
    public static boolean getCheckBoxDefaultState(IWork iWork, String path) {
        // An existing local share record for the path turns the upload option off by default,
        // whatever the media kind.
        if (isLocalExist(path)) {
            return false;
        }
        if (iWork.isInstaMedia()) {
            // Uses the remembered checkbox state, which is true when nothing has been stored yet.
            return SharedPreferenceUtils.getBoolean("is_upload_to_server_checkbox_checked", true);
        }

        return false;
    }

    /**
     * 本地数据库中是否存在此素材的分享记录
     */
    public static boolean isLocalExist(String path) {
        // Any non-null record found through the Realm instance from ShareDBUtils counts as
        // existing.
        return DBShareHelper.dbQueryShareInfo(ShareDBUtils.getRealmInstance(), path) != null;
    }

    /**
     * 是否需要上传到Insta服务器
     */
    public static boolean isNeedUploadToServer(ShareTarget shareTarget, ShareType shareType, boolean isUploadChecked) {
        // A link share always needs the upload. Otherwise the upload happens only when the type
        // supports the Insta server and the box is ticked.
        if (shareTarget.isShareAsLink(shareType.getShareWay())) {
            return true;
        } else if (shareType.isSupportUpload2InstaServer() && isUploadChecked) {
            return true;
        }
        return false;
    }

    /**
     * 是否公开：社区默认公开为true，链接分享根据选择结果，资源分享为true
     */
    public static boolean isPublic(ShareTarget shareTarget, ShareType shareType, IWork iWork, boolean isLinkPublic) {
        // The community default overrides the link choice. A share way that is neither link nor
        // resource gives false.
        if (shareTarget.isDefaultCommunityPublic()) {
            return true;
        }
        ShareTarget.ShareWay shareWay = shareType.getShareWay();
        if (shareTarget.isShareAsLink(shareWay)) {
            return isLinkPublic;
        } else if (shareTarget.isShareAsResource(shareWay)) {
            return true;
        }
        return false;
    }

    /**
     * 是否上传到第三方平台服务器
     */
    public static boolean isUploadToThirdServer(ShareType shareType) {
        return shareType.getShareWay() == ShareTarget.ShareWay.ThirdPlatformApiResource;
    }

    /**
     * 分享目标及其格式，是否需要添加描述文字
     */
    public static boolean hasExtraEditText(ShareTarget shareTarget, ShareType shareType, IWork iWork, boolean justLinkThumb) {
        if (shareTarget.isShareAsLink(shareType.getShareWay())) {
            return justLinkThumb;
        }
        return false;
    }

    /**
     * 非本地导出且以资源分享时，根据是否需要上传到Insta服务器决定
     */
    public static boolean isUploadToInstaServerOptional(ShareTarget shareTarget, ShareType shareType, boolean isUploadChecked) {
        // Local export never offers the optional upload. A link share also gives false here, even
        // though isNeedUploadToServer would return true for it, because only resource shares reach
        // that call.
        if (shareTarget.isLocalExport()) {
            return false;
        } else if (shareTarget.isShareAsResource(shareType.getShareWay())) {
            return isNeedUploadToServer(shareTarget, shareType, isUploadChecked);
        }
        return false;
    }

    /**
     * 分享是否需要网络
     */
    public static boolean isShareNeedNetwork(ShareTarget shareTarget, ShareType shareType, boolean justLinkThumb) {
        ShareTarget.ShareWay shareWay = shareType.getShareWay();
        if (shareTarget.isShareAsLink(shareWay)) {
            return true;
        }
        // For ways that are not links, UserResource needs the network only when justLinkThumb is
        // set and both API resource ways always do. Any other way does not.
        switch (shareWay) {
            case UserResource:
                return justLinkThumb;
            case SystemApiResource:
            case ThirdPlatformApiResource:
                return true;
        }
        return false;
    }

    /**
     * 导出的结果是否是全景
     */
    public static boolean isOutputAsPano(ShareType shareType) {
        // Any pano type other than Planar, such as Vr180, counts as panoramic output.
        return shareType.getOutputPanoType() != ShareType.PanoType.Planar;
    }

    /**
     * 导出的结果是否是图片
     */
    public static boolean isOutputAsPhoto(ShareType shareType) {
        return shareType.getOutputFileType() == ShareType.FileType.Photo;
    }

    /**
     * 输入是否是全景
     */
    public static boolean isInputAsPano(ShareType shareType) {
        return shareType.getInputPanoType() != ShareType.PanoType.Planar;
    }

    /**
     * 输入是否是图片
     */
    public static boolean isInputAsPhoto(ShareType shareType) {
        return shareType.getInputFileType() == ShareType.FileType.Photo;
    }

    /**
     * 得到分享链接缩略图网络路径
     */
    public static String getShareLinkThumbnailUrl(ShareTarget shareTarget, ApiThumb apiThumb) {
        // Picks the server thumbnail field that matches the target's link icon. An icon outside
        // these three gives null.
        switch (shareTarget.getShareLinkIcon()) {
            case PanoSquareThumb:
                return apiThumb.star_image;
            case PanoCircleThumb:
                return apiThumb.ball_image;
            case Planar2dThumb:
                return apiThumb.thumb2d_image;
        }
        return null;
    }

    /**
     * 得到分享链接缩略图本地路径
     */
    public static String getShareLinkThumbnailPath(ShareTarget shareTarget, ShareParams shareParams) {
        ShareItem shareItem = null;
        // Each listed case falls through to PanoSquareThumb, so for all three icons the returned
        // path is that of the PanoSquareThumb item. Any other icon, or a missing item, gives null.
        switch (shareTarget.getShareLinkIcon()) {
            case Planar2dThumb:
                shareParams.getShareItemSingle(ShareItem.Type.PlanarSquareThumb);
                // 贯穿到下一个case
            case PanoCircleThumb:
                shareParams.getShareItemSingle(ShareItem.Type.PanoSquareThumb);
                // 贯穿到下一个case
            case PanoSquareThumb:
                shareItem = shareParams.getShareItemSingle(ShareItem.Type.PanoSquareThumb);
                break;
        }
        return shareItem == null ? null : shareItem.getShareItemParams().mTargetPath;
    }

    //////////////////////////////////////// Customize ////////////////////////////////////////

    /**
     * 是否需要添加水印
     */
    public static boolean isNeedWatermark(ShareType shareType) {
        // A watermark needs both the app-wide export setting from the share dependency and support
        // from the share type.
        return Share
            .getInstance()
            .getShareDependency()
            .isExportWatermark()
            && shareType.isSupportWaterMark();
    }

    /**
     * Tells whether a progress stage applies. Local export uses EXPORT for pano input and SHARE
     * otherwise. A resource share with upload uses UPLOAD and SHARE, a photo resource share
     * without upload uses only SHARE, and any other resource share uses EXPORT and SHARE. A link
     * share uses only UPLOAD. For example, a resource video share without upload returns true for
     * EXPORT and SHARE but false for UPLOAD.
     */
    public static boolean isApplyCurrentProgressType(ShareParams shareParams, ShareTarget shareTarget, ProgressType progressType) {
        if (shareTarget.isLocalExport()) {
            if (shareParams.mIsInputAsPano) {
                return progressType == ProgressType.EXPORT;
            } else {
                return progressType == ProgressType.SHARE;
            }
        }
        // The share way comes from shareParams rather than a ShareType, so the params must be
        // filled in before this call.
        ShareTarget.ShareWay shareWay = shareParams.mShareWay;
        if (shareTarget.isShareAsResource(shareWay)) {
            if (shareParams.isNeedUploadToInstaServer()) {
                return progressType == ProgressType.UPLOAD || progressType == ProgressType.SHARE;
            } else if (shareParams.mIsOutputAsPhoto) {
                return progressType == ProgressType.SHARE;
            } else {
                return progressType == ProgressType.EXPORT || progressType == ProgressType.SHARE;
            }
        } else if (shareTarget.isShareAsLink(shareWay)) {
            return progressType == ProgressType.UPLOAD;
        }
        return false;
    }

    /**
     * Returns true for a non-local resource share that neither uploads nor outputs a photo, and
     * for a share way that is neither resource nor link. Local exports, uploading resource shares,
     * photo outputs and link shares give false.
     */
    public static boolean needUIExportToUpload(ShareTarget shareTarget, ShareType shareType, boolean isUploadChecked) {
        if (shareTarget.isLocalExport()) {
            return false;
        }
        ShareTarget.ShareWay shareWay = shareType.getShareWay();
        if (shareTarget.isShareAsResource(shareWay)) {
            if (isNeedUploadToServer(shareTarget, shareType, isUploadChecked)) {
                return false;
            } else {
                return shareType.getOutputFileType() != ShareType.FileType.Photo;
            }
        } else {
            return !shareTarget.isShareAsLink(shareWay);
        }
    }

    /**
     * The checks run in order. VR180 photo output and local export hide the entry. Community shows
     * it unless the output is a planar photo. Resource ways hide it for planar photos and
     * otherwise follow justUploadSetting. Link ways show it, except for a planar photo on
     * ShareTarget_Link. Any other way hides it.
     */
    public static boolean showCustomizedCoverEntry(ShareTarget shareTarget, ShareType shareType, IWork iWork, boolean justUploadSetting) {
        // Default
        boolean interact = true;
        if (shareType.getOutputPanoType() == ShareType.PanoType.Vr180 && shareType.getOutputFileType() == ShareType.FileType.Photo) {
            return false;
        }
        if (shareTarget.isLocalExport()) {
            return false;
        }
        if (shareTarget instanceof ShareTarget_Community) {
            return !isExportNormalPhoto(shareType, iWork);
        } else {
            switch (shareType.getShareWay()) {
                case UserResource:
                case SystemApiResource:
                case ThirdPlatformApiResource:
                    if (isExportNormalPhoto(shareType, iWork)) {
                        return false;
                    }
                    return justUploadSetting;
                case SystemApiLink:
                case ThirdPlatformApiLink:
                    if (shareTarget instanceof ShareTarget_Link) {
                        if (shareType.getOutputFileType() == ShareType.FileType.Photo && shareType.getOutputPanoType() == ShareType.PanoType.Planar) {
                            interact = false;
                        }
                    }
                    return interact;
            }
            return false;
        }
    }

    /**
     * A planar photo output is the one case that both community and resource shares treat as
     * having no custom cover.
     */
    private static boolean isExportNormalPhoto(ShareType shareType, IWork iWork) {
        return shareType.getOutputPanoType() == ShareType.PanoType.Planar
                && shareType.getOutputFileType() == ShareType.FileType.Photo;
    }

    // 视频且启用防抖
    public static boolean isUseStateList(IWork iWork) {
        // Both conditions are required, so a photo never uses the state list.
        return iWork.isVideo() && iWork.isAntiShakeEnabled();
    }

    /**
     * The toast needs a type that supports the dashboard and a video that carries dashboard data.
     */
    public static boolean isNeedShowDashboardToast(ShareType shareType, IVideoParams iVideoParams) {
        return shareType.isSupportDashboard() && iVideoParams.containsDashBoardData();
    }

    public static boolean isCustomizeCover(ShareType shareType) {
        return shareType.getCoverParams() != null;
    }

    /**
     * @return 输出的比例
     */
    public static int[] getCoverShare(ShareType shareType, IWork iWork) {
        // The input pano type and the cover params come from the share type currently held by
        // ShareManager. The shareType argument only decides, through isCustomizeCover, whether the
        // cover params branch is taken.
        ShareType transferType = ShareManager.getInstance().getShareType();
        if (transferType.getInputPanoType() == ShareType.PanoType.Planar) {
            // Planar input uses the work's own resource ratio.
            return getUnpanoResourceRatio(iWork);
        } else {
            if (!isCustomizeCover(shareType)) {
                return ShareManager.getInstance().getShareType().getCreatePostRatio();
            }
            CoverParams coverParams = ShareManager.getInstance().getShareType().getCoverParams();
            // Returns {width, height} from the cover params, for example {1, 1} for a square
            // cover.
            return new int[]{coverParams.mRatioWidth, coverParams.mRatioHeight};
        }
    }

    /**
     * @return 输出的比例
     */
    public static int[] getFixFrameAndBulletTimeRatio(ShareTarget shareTarget, int[] ratio) {
        // Instagram gets 1:1 for portrait input: {9, 16} becomes {1, 1}, while {16, 9} and {1, 1}
        // come back as the same array that was passed in. Other targets always get the input
        // array, which must have at least two elements on the Instagram path.
        if (shareTarget instanceof ShareTarget_Instagram) {
            // 宽小于高时使用1:1，否则使用原始比例
            if (ratio[0] < ratio[1]) {
                return new int[]{1, 1};
            } else {
                return ratio;
            }
        } else {
            return ratio;
        }
    }

    /**
     * @return 是否需要缩略图
     */
    public static boolean needExportThumb(boolean justUploadSetting) {
        // Thumbnail export follows the upload setting directly.
        return justUploadSetting;
    }
}
