/*
 * Describes how one work is shared to one target. Subclasses answer which inputs, outputs,
 * features and viewer limits apply. The base keeps the state of one share session: preview, export
 * and post ratios, the chosen resolution and cover parameters. It also builds the ShareItem export
 * jobs, cache keys, export sizes, frame rate and bitrate. The constructor clones the global
 * ShareManager media params into a private preview copy, plus a separate cover copy when the type
 * supports a cover. Later edits to either copy therefore leave the global params alone.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.single.CoverParams;
import com.melsatra.insta360.share.model.single.ResolutionItem;
import com.melsatra.insta360.share.model.single.ThumbTypeParams;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget.ShareWay;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述：分享类型基类
 * 注：1. 当实现类中有getXX参数判空时，尽量不要提供默认值，否则会掩盖错误，这样始终是有值的
 */

public abstract class ShareType {

    public enum MetadataType {
        PlanarPhoto, PlanarVideo, PanoPhoto, PanoVideo
    }

    public enum PanoType {
        Vr360, Vr180, Planar
    }

    public enum FileType {
        Video, Photo
    }

    private static Logger sLogger = Logger.getLogger(ShareType.class);

    // 缩略图规格
    final static int WIDTH_FOR_THUMB = 512;
    final static int HEIGHT_FOR_THUMB = 512;

    // 视频导出参数
    static final int FPS_FOR_SPECIAL_HANDLE = 7;
    /**
     * Bitrates use 1024-based megabits, so BITRATE_10M is 10,485,760, BITRATE_25M is 26,214,400
     * and BITRATE_8M is 8,388,608.
     */
    static final int BITRATE_10M = 10 * 1024 * 1024;
    static final int BITRATE_25M = 25 * 1024 * 1024;
    static final int BITRATE_8M = 8 * 1024 * 1024;

    /**
     * JPEG quality given to every thumbnail and cover item built below; all of their target paths
     * end in ".jpg".
     */
    static final int QUALITY_FOR_PHOTO = 95;

    /**
     * Every cover export is 720 tall; getCoverExportSize derives the width from the screen ratio.
     */
    static final int HEIGHT_FOR_COVER = 720;

    /**
     * Passed as the size argument to getImageMd5 for thumbnails, so the thumbnail cache key ends
     * in "11".
     */
    static final int[] RATIO_FOR_THUMB = {1, 1};

    /**
     * 预览比例
     */
    private int[] mPreviewRatio = {1, 1};
    /**
     * 导出比例
     */
    private int[] mExportRatio = {1, 1};
    /**
     * 发帖比例
     */
    private int[] mCreatePostRatio = {1, 1};
    /**
     * 当前选择分辨率
     */
    private ResolutionItem mSelectResolutionItem;

    /**
     * 相关资源
     */
    ShareTarget mShareTarget;
    IWork mWork;
    /**
     * Cloned from the global params at construction, so preview edits stay local to this share
     * type.
     */
    IMediaParams mPreviewMediaParams;
    /**
     * Stays null when isSupportCover() is false, or when the global params are neither video nor
     * image params.
     */
    IMediaParams mCoverMediaParams;
    /**
     * Null until setCoverParams is called. While it is null, the cover helpers read the preview
     * view mode and that view mode's default fov and distance.
     */
    private CoverParams mCoverParams;

    /**
     * isSupportCover() is called from here, before any subclass constructor body runs. Overrides
     * must therefore answer without relying on subclass instance fields.
     */
    public ShareType(ShareTarget shareTarget, IWork workItem) {
        mShareTarget = shareTarget;
        mWork = workItem;

        // If the global params are null or of another type, both the preview and cover copies stay
        // null.
        IMediaParams mediaParams = ShareManager.getInstance().getMediaParams();
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            mPreviewMediaParams = videoParams.clone();
            if (isSupportCover()) {
                mCoverMediaParams = videoParams.clone();
            }
        } else if (mediaParams instanceof IImageParams) {
            IImageParams imageParams = (IImageParams) mediaParams;
            mPreviewMediaParams = imageParams.clone();
            if (isSupportCover()) {
                mCoverMediaParams = imageParams.clone();
            }
        }
    }

    /**
     * 获取标题
     */
    public abstract String getTitle();

    /**
     * 获取名称，用于区分是哪个关联对象
     */
    public abstract String getName();

    /**
     * 输入参数：全景类型，非全景类型（文件内容维度）
     */
    public abstract PanoType getInputPanoType();

    /**
     * 输入参数：文件类型，视频，图片（文件内容维度）
     */
    public abstract FileType getInputFileType();

    /**
     * 输出参数：全景类型，非全景类型
     */
    public abstract PanoType getOutputPanoType();

    /**
     * 输出参数：文件类型，视频，图片
     */
    public abstract FileType getOutputFileType();

    /**
     * 获取metadata类型
     */
    public abstract MetadataType getMetadataType();

    /**
     * 是否显示播放按钮
     */
    public abstract boolean isSupportPlayState();

    /**
     * 支持增加bgm
     */
    public abstract boolean isSupportBgm();

    /**
     * 支持裁剪
     */
    public abstract boolean isSupportTrim();

    /**
     * 支持上传instaServer
     */
    public abstract boolean isSupportUpload2InstaServer();

    /**
     * 支持角度动画
     */
    public abstract boolean isSupportAnimationList();

    /**
     * 是否使用仪表
     */
    public abstract boolean isSupportDashboard();

    /**
     * 是否支持切换UI预览比例
     */
    public abstract boolean isSupportPreviewRatioChange();

    /**
     * 获取当前环境的预览参数
     */
    public IMediaParams getPreviewMediaParams() {
        return mPreviewMediaParams;
    }

    /**
     * 获取封面的预览参数
     */
    public IMediaParams getCoverMediaParams() {
        return mCoverMediaParams;
    }

    /**
     * 获取原图宽高，某些类型没有原图宽高
     */
    public abstract int[] getOrginSize();

    /**
     * 获取原图MD5,某些类型没有原图MD5
     */
    public abstract String getOriginMd5();

    /**
     * 原图码率
     */
    public int getOriginBitrate() {
        // Base value 0 for types that do not report an origin bitrate; getOriginFps below follows
        // the same rule.
        return 0;
    }

    /**
     * 原图帧率
     */
    public float getOriginFps() {
        return 0;
    }

    /**
     * 获取制作者
     */
    public abstract String getMake();

    /**
     * 获取分享方式
     */
    public abstract ShareWay getShareWay();

    public abstract Object getPlayerView();

    /**
     * 默认描述
     */
    public String getDefaultDesc() {
        return null;
    }

    /**
     * 是否显示下方复选框
     */
    public abstract boolean isDisplayCheckBox();

    public abstract float getDefaultDistance();

    public abstract float getMinDistance();

    public abstract float getMaxDistance();

    public abstract float getMaxFov();

    public abstract float getMinFov();

    public abstract float getDefaultFov();

    public abstract float getDefaultPitchAngle();

    public abstract boolean isGestureHorizontalEnable();

    public abstract boolean isGestureVerticalEnable();

    public abstract boolean isGestureEnableScaleEnable();

    public abstract boolean isSupportWaterMark();

    /**
     * 获取预览一级角度比例列表
     */
    public abstract List<int[]> getPreviewRatioList();

    /**
     * 是否支持空描述
     */
    public boolean isSupportEmptyDesc() {
        // Both support checks delegate to the target, keyed by this type's share way, so the
        // result changes with getShareWay().
        return mShareTarget.isSupportDescEmpty(getShareWay());
    }

    /***
     * 是否支持隐私选择
     */
    public boolean isSupportPrivacySelection() {
        return mShareTarget.isNeedPublicy(getShareWay());
    }


    public CoverParams getCoverParams() {
        return mCoverParams;
    }

    public void setCoverParams(CoverParams coverParams) {
        mCoverParams = coverParams;
    }

    /****
     * 返回支持分辨率列表
     */
    public List<ResolutionItem> getSupportResolutionList(IWork workItem) {
        // The base has no selectable resolutions. An empty list makes getSelectResolutionItem
        // return null and makes getPanoVideoOriginSize fall back to getMinOriginVs4K.
        return new ArrayList<>();
    }

    /**
     * 当前分辨率
     */
    public ResolutionItem getSelectResolutionItem() {
        // Lazily defaults to the first supported resolution on first read. If the list is empty
        // the field stays null and null is returned.
        if (mSelectResolutionItem == null) {
            if (getSupportResolutionList(mWork).size() > 0) {
                mSelectResolutionItem = getSupportResolutionList(mWork).get(0);
            }
        }
        return mSelectResolutionItem;
    }

    public void setSelectResolutionItem(ResolutionItem selectResolutionItem) {
        mSelectResolutionItem = selectResolutionItem;
    }

    /**
     * 设置预览比例
     * [1, 1]
     */
    public void setPreviewRatio(int[] previewRatio) {
        // The ratio setters keep the caller's array reference, so changing that array afterwards
        // changes the stored ratio.
        mPreviewRatio = previewRatio;
    }

    /**
     * 设置导出比例
     * [1, 1]
     */
    public void setExportRatio(int[] exportRatio) {
        mExportRatio = exportRatio;
    }

    /**
     * 设置发帖比例
     * [1, 1]
     */
    public void setCreatePostRatio(int[] createPostRatio) {
        mCreatePostRatio = createPostRatio;
    }

    /**
     * 获取导出比例
     * [1, 1]
     */
    public int[] getExportRatio() {
        return mExportRatio;
    }

    /**
     * 获取发帖比例
     * [1, 1]
     */
    public int[] getCreatePostRatio() {
        return mCreatePostRatio;
    }


    /**
     * 获取预览比例
     * [1, 1]
     */
    public int[] getPreviewRatio() {
        return mPreviewRatio;
    }


    /**
     * 复选框默认状态
     */
    public boolean getCheckBoxDefaultState() {

        // A share record already stored for the origin MD5 forces the checkbox off. Otherwise the
        // last remembered preference is used, defaulting to checked.
        if (null != DBShareHelper.dbQueryShareInfo(ShareDBUtils.getRealmInstance(), getOriginMd5())) {
            return false;
        } else {
            return SharedPreferenceUtils.getBoolean("is_upload_to_server_checkbox_checked", true);
        }
    }

    /**
     * 获取发帖过程，准备发布列表时的可预览的封面信息
     */
    public Object getCoverPlayerView() {
        return null;
    }

    public abstract boolean isSupportCover();

    public boolean isCoverGestureVerticalEnable() {
        return false;
    }

    public boolean isCoverGestureHorizontalEnable() {
        return false;
    }

    public boolean isCoverGestureEnableScaleEnable() {
        return false;
    }

    public boolean isSupportRestoreCoverParams() {
        return false;
    }

    /**
     * 获取封面比例列表
     */
    public List<ViewMode> getCoverRatioList() {
        // Returns null rather than an empty list when a type has no cover ratios.
        return null;
    }

    /**
     * @param withWaterMark 是否带水印
     */
    public abstract List<ShareItem> buildShareItemList(boolean withWaterMark);

    /**
     * 基础图片MD5编码
     *
     * @param viewMode      显示比例
     * @param withWaterMark 是否加水印
     * @param size          导出尺寸
     */
    String getImageMd5(ViewMode viewMode, boolean withWaterMark, int size[]) {
        // Reads the current global params, not this type's cloned preview copy, and casts them to
        // IImageParams. A non-image global params object throws ClassCastException here.
        IImageParams imageParams = (IImageParams) ShareManager.getInstance().getMediaParams();
        StringBuilder builder = new StringBuilder();
        // Parts are appended without separators. For example, a viewMode ratio of 16 and 9
        // followed by size {1280, 720} contributes "169" and "1280720".
        builder.append(mWork.getName());
        builder.append(viewMode.getWidthRatio());
        builder.append(viewMode.getHeightRatio());
        builder.append(viewMode.getViewModeName());
        builder.append(imageParams.getBeautyFilterLevel());
        builder.append(imageParams.getStyleFilter().getFilterName());
        builder.append(imageParams.getAntiShakeMode().name());
        builder.append(imageParams.isLogoEnabled());
        builder.append(imageParams.isWaterProofOn());
        // The watermark flag counts only when the type supports watermarks. A watermark request on
        // a type without support yields the same key as a request without one.
        builder.append(isSupportWaterMark() && withWaterMark);
        builder.append(size[0]);
        builder.append(size[1]);
        return MD5Util.getMD5String(builder.toString());
    }

    /**
     * 基础视频MD5编码
     *
     * @param endTime       结束时间
     * @param startTime     开始时间
     * @param viewMode      显示视角
     * @param withWaterMark 是否加水印
     * @param size          导出尺寸
     */
    String getVideoMd5(ViewMode viewMode, boolean withWaterMark, int size[], int startTime, int endTime) {
        // Same idea as getImageMd5, with the video-only settings added. It casts the global params
        // to IVideoParams, so it throws if they are image params.
        IVideoParams videoParams = (IVideoParams) ShareManager.getInstance().getMediaParams();
        StringBuilder builder = new StringBuilder();
        builder.append(mWork.getName());
        builder.append(viewMode.getWidthRatio());
        builder.append(viewMode.getHeightRatio());
        builder.append(viewMode.getViewModeName());
        builder.append(videoParams.getBeautyFilterLevel());
        builder.append(videoParams.getStyleFilter().getFilterName());
        builder.append(videoParams.getAntiShakeMode().name());
        builder.append(videoParams.isLogoEnabled());
        builder.append(videoParams.isWaterProofOn());
        builder.append(isSupportWaterMark() && withWaterMark);
        builder.append(videoParams.isMotionBlur());
        builder.append(videoParams.getLutFilter().getFilterName());
        builder.append(size[0]);
        builder.append(size[1]);
        builder.append(startTime);
        builder.append(endTime);
        builder.append(videoParams.isDrifterOptimize());
        // Appending the class name keeps the keys of two share types apart even when all other
        // settings match.
        builder.append(getClass().getName());
        // Record timing is part of the key only for types that show a play state and only when
        // record data exists.
        if (isSupportPlayState() && videoParams.containsRecordListData()) {
            List<Record> recordList = videoParams.getRecordList();
            {
                for (int i = 0; i < recordList.size(); i++) {
                    Record record = recordList.get(i);
                    builder.append(record.getStartTime() + record.getMiddleTime() + record.getEndTime());
                }
            }
        }
        List<SpeedSection> speedSectionList = videoParams.getSpeedSectionList();
        if (null != speedSectionList) {
            {
                for (int i = 0; i < speedSectionList.size(); i++) {
                    SpeedSection speedSection = speedSectionList.get(i);
                    builder.append(speedSection.getStartTime() + speedSection.getEndTime() + speedSection.getSpeed());
                }
            }
        }
        // The BGM, dashboard and trim fields are appended only when their data is present, so
        // absent features add nothing to the key.
        if (videoParams.containsBgmData()) {
            builder.append(videoParams.getBgmUrl());
            builder.append(videoParams.getBgmDuration());
            builder.append(videoParams.getBgmOffset());
            builder.append(videoParams.getBgmWeight());
        }
        if (videoParams.containsDashBoardData()) {
            builder.append(videoParams.isDashBoardDirectionOn());
            builder.append(videoParams.isDashBoardDistanceOn());
            builder.append(videoParams.isDashBoardElevationOn());
            builder.append(videoParams.isDashBoardSpeedOn());
            builder.append(videoParams.isDashBoardTrackOn());
            builder.append(videoParams.isDashBoardGradeOn());
        }
        if (videoParams.containsTrimStartData()) {
            builder.append(videoParams.getTrimStart());
        }
        if (videoParams.containsTrimEndData()) {
            builder.append(videoParams.getTrimEnd());
        }
        return MD5Util.getMD5String(builder.toString());
    }

    /**
     * 获取全景图可以选择的分辨率列表，超出原图宽高的分辨率会被移除
     */
    List<ResolutionItem> getPanoResolutionList(IWork workItem) {
        // Builds the pano resolution choices. A target that needs special video handling gets an
        // empty list. Only the three resource share ways get the candidates 4K, 1440P and 960P;
        // any other way ends with an empty list.
        List<ResolutionItem> resolutionList = new ArrayList<>();
        if (mShareTarget.isNeedVideoSpecialHandle()) { // 先判断是不是需要特殊处理
            return resolutionList;
        }
        if (getShareWay() == ShareWay.UserResource
                || getShareWay() == ShareWay.SystemApiResource
                || getShareWay() == ShareWay.ThirdPlatformApiResource) {
            resolutionList.add(ResolutionItem.r4k);
            resolutionList.add(ResolutionItem.r1440P);
            resolutionList.add(ResolutionItem.r960P);
        }

        // Iterator.remove is what allows dropping items during the loop; removing from the list
        // inside a for-each would throw ConcurrentModificationException.
        Iterator<ResolutionItem> iterator = resolutionList.iterator();
        while (iterator.hasNext()) {
            ResolutionItem resultItem = iterator.next();
            // A candidate is dropped if it is larger than the work in either dimension. A work
            // narrower than r4k loses r4k even if it is taller.
            if (workItem.getWidth() < resultItem.getWidth() || workItem.getHeight() < resultItem.getHeight()) {
                iterator.remove();
            }
        }
        return resolutionList;
    }


    /**
     * 根据比例获取原始尺寸
     */
    int[] getOriginSizeByRatio(int[] ratio) {
        // Fixed export sizes: 16:9 gives 1920x1080, 1:1 gives 1280x1280 and 9:16 gives 1008x1792.
        // Any other ratio is logged and returns null, which callers must handle. The ratio must
        // have at least two elements.
        if (ratio[0] == 16 && ratio[1] == 9) {
            return new int[]{1920, 1080};
        } else if (ratio[0] == 1 && ratio[1] == 1) {
            return new int[]{1280, 1280};
        } else if (ratio[0] == 9 && ratio[1] == 16) {
            return new int[]{1008, 1792};
        }
        sLogger.e("No match ratio!");
        return null;
    }

    /**
     * 获取原始分辨率与4K中较小者
     */
    int[] getMinOriginVs4K(IWork workItem) {
        // The size is capped to 4K only when both dimensions exceed it. If just one dimension
        // exceeds, the original size is returned unchanged.
        if (workItem.getWidth() > ResolutionItem.r4k.getWidth() && workItem.getHeight() > ResolutionItem.r4k.getHeight()) {
            return new int[]{ResolutionItem.r4k.getWidth(), ResolutionItem.r4k.getHeight()};
        }
        return new int[]{workItem.getWidth(), workItem.getHeight()};
    }


    /**
     * 有可选分辨率时拿当前选择分辨率宽高，
     * 否则拿原始分辨率与4K中较小者
     */
    int[] getPanoVideoOriginSize() {
        // Because the list is non-empty here, getSelectResolutionItem has a value unless it was
        // set to null explicitly.
        if (getSupportResolutionList(mWork).size() > 0) {
            return new int[]{getSelectResolutionItem().getWidth(), getSelectResolutionItem().getHeight()};
        }
        return getMinOriginVs4K(mWork);
    }

    // 获得帧率
    int getVideoFps() {
        // Order matters because the first matching divisor wins. 100 gives 25 (checked before 50),
        // 50 gives 50, 29.97 rounds to 30 and gives 30, 59.94 rounds to 60 and gives 30, 120 gives
        // 24, and 0 gives 25 since 0 % 100 == 0.
        long round = Math.round(mWork.getFps());
        if (round % 100 == 0) {
            return 25;
        } else if (round % 50 == 0) {
            return 50;
        } else if (round % 25 == 0) {
            return 25;
        } else if (round % 24 == 0) {
            return 24;
        } else {
            return 30;
        }
    }

    /**
     * 获得码率
     */
    int getPanoVideoBitrate() {
        // The three resource share ways export at 25M; every other way exports at 8M.
        if (getShareWay() == ShareWay.SystemApiResource
                || getShareWay() == ShareWay.ThirdPlatformApiResource
                || getShareWay() == ShareWay.UserResource) {
            return BITRATE_25M;
        } else {
            return BITRATE_8M;
        }
    }

    /**
     * 获取封面传入的视角
     */
    ViewMode getCoverExportViewMode() {
        // Both branches cast to IImageParams. Setting cover params on a type without cover support
        // leaves the cover copy null, and this line then throws a NullPointerException.
        return getCoverParams() == null
                ? ((IImageParams) getPreviewMediaParams()).getViewMode()
                : ((IImageParams) getCoverMediaParams()).getViewMode();
    }

    /**
     * 导出封面宽高
     *
     * @return [width, height]
     */
    int[] getCoverExportSize(int screenRatio[]) {
        // Uses integer division, which truncates. 16:9 gives 16*720/9 = 1280, so 1280x720; 9:16
        // gives 9*720/16 = 405, so 405x720.
        int width = screenRatio[0] * HEIGHT_FOR_COVER / screenRatio[1];
        return new int[]{width, HEIGHT_FOR_COVER};
    }


    /**
     * 拿图片构建创建封面所需参数
     *
     * @param suffix 前缀
     */
    ShareItem getPlanarThumItem(String suffix) {
        // A 512x512 planar thumbnail. The suffix goes after the single-share cache path and before
        // ".jpg", so identical keys reuse the same file path.
        return new ShareItem.Builder(ShareItem.Type.PlanarSquareThumb)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(SharePathUtils.getExportSingleCachePath(this, mWork) + suffix + ".jpg")
                .setSourceWidth(mWork.getWidth())
                .setSourceHeight(mWork.getHeight())
                .setWidth(WIDTH_FOR_THUMB)
                .setHeight(HEIGHT_FOR_THUMB)
                .setQuality(QUALITY_FOR_PHOTO)
                .build();
    }

    /**
     * 拿视频构建视频帧参数
     *
     * @param suffix 前缀
     */
    ShareItem getVideoFrameItem(String suffix) {
        return getVideoFrameOrCoverItem(ShareItem.Type.VideoFrame, suffix);
    }

    /**
     * 拿图片构建创建封面所需参数
     *
     * @param suffix 前缀
     */
    ShareItem getCoverItem(String suffix) {
        return getVideoFrameOrCoverItem(ShareItem.Type.VideoFrame, suffix);
    }

    /**
     * Cover or frame item. The size comes from the cover view mode's screen ratio. The fov and
     * distance come from the cover params when they are set, otherwise from the view mode's
     * defaults.
     */
    private ShareItem getVideoFrameOrCoverItem(ShareItem.Type videoFrame, String suffix) {
        ViewMode viewMode = getCoverExportViewMode();
        int[] ratio = viewMode.getScreenRatio();
        CoverParams coverParams = getCoverParams();
        float defaultFov, defaultDistance;
        if (coverParams == null) {
            defaultFov = viewMode.getDefaultFov();
            defaultDistance = viewMode.getDefaultDistance();
        } else {
            defaultFov = (float) coverParams.mFov;
            defaultDistance = (float) coverParams.mDistance;
        }
        return new ShareItem.Builder(videoFrame)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(SharePathUtils.getExportSingleCachePath(this, mWork) + suffix + ".jpg")
                .setSourceWidth(mWork.getWidth())
                .setSourceHeight(mWork.getHeight())
                .setWidth(getCoverExportSize(ratio)[0])
                .setHeight(getCoverExportSize(ratio)[1])
                .setQuality(QUALITY_FOR_PHOTO)
                .setFov(defaultFov)
                .setDistance(defaultDistance)
                .build();
    }

    /**
     * 拿全景图构建圆形缩略图
     *
     * @param suffix 前缀
     */
    ShareItem getPanoCircleItem(String suffix) {
        // getPanoCirclieThumbParams() returns null in the base. Any type that calls this must
        // override it, or a NullPointerException is thrown here; getPanoSquareItem has the same
        // rule.
        return new ShareItem.Builder(ShareItem.Type.PanoCircleThumb)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(SharePathUtils.getExportSingleCachePath(this, mWork) + suffix + ".jpg")
                .setSourceWidth(mWork.getWidth())
                .setSourceHeight(mWork.getHeight())
                .setWidth(WIDTH_FOR_THUMB)
                .setHeight(HEIGHT_FOR_THUMB)
                .setQuality(QUALITY_FOR_PHOTO)
                .setFov(getPanoCirclieThumbParams().getFov())
                .setDistance(getPanoCirclieThumbParams().getDistance())
                .build();
    }

    /**
     * 拿全景图构建正方形缩略图
     *
     * @param suffix 前缀
     */
    ShareItem getPanoSquareItem(String suffix) {
        return new ShareItem.Builder(ShareItem.Type.PanoSquareThumb)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(SharePathUtils.getExportSingleCachePath(this, mWork) + suffix + ".jpg")
                .setSourceWidth(mWork.getWidth())
                .setSourceHeight(mWork.getHeight())
                .setWidth(WIDTH_FOR_THUMB)
                .setHeight(HEIGHT_FOR_THUMB)
                .setQuality(QUALITY_FOR_PHOTO)
                .setFov(getPanoSquareThumbParams().getFov())
                .setDistance(getPanoSquareThumbParams().getDistance())
                .build();
    }

    /**
     * 分享目标类型提供的圆形缩略图导出参数
     */
    public ThumbTypeParams getPanoCirclieThumbParams() {
        return null;
    }

    /**
     * 分享目标类型提供的正方形缩略图导出参数
     */
    public ThumbTypeParams getPanoSquareThumbParams() {
        return null;
    }
}
