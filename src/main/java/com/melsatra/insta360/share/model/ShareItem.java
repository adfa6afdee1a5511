/*
 * Describes one file to export and optionally upload during sharing. It is built through the
 * nested Builder and turned into parameter objects for the export and upload steps. The Builder
 * fills a single ShareItemParams, and build() hands that same object to the new ShareItem. The
 * constructor then computes and caches an estimated output size from those settings.
 * buildExportParams copies the stored settings into an IShareDependency.ExportParams and adds a
 * cache path, while buildUploadParams joins the target path and the saved resume position with
 * storage credentials the caller supplies. Callers keep the export-finished, uploading and
 * resume-position state on the item through plain setters.
 */
package com.melsatra.insta360.share.model;

import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.io.File;
import java.util.List;

public class ShareItem {

    /**
     * Kind of output this item stands for; the class only stores and returns it and never branches
     * on it.
     */
    public enum Type {
        Original,
        Cover,
        PanoSquareThumb,
        PanoCircleThumb,
        PlanarSquareThumb,
        VideoFrame,
    }

    /**
     * Shared by all instances and used only to report that an MD5 name cannot be derived.
     */
    private static Logger sLogger = Logger.getLogger(ShareItem.class);

    private Type mType;
    /**
     * Same object the Builder filled, not a copy, so later writes through getShareItemParams() or
     * the Builder are seen by this item.
     */
    private ShareItemParams mShareItemParams;
    /**
     * Boxed so that null can mean the estimate has not been computed; once set it is never
     * recomputed.
     */
    private Long mEstimateSize;
    /**
     * Set only through setExportFinish and false until then; this class never reads it itself.
     */
    private boolean mIsExportFinish;
    /**
     * Set only through setUploading; like the export flag, nothing in this class acts on it.
     */
    private boolean mIsUploading;
    private long mUploadNextPosition;      // 分片上传续传点

    /**
     * Private, so items are made only through Builder.build().
     */
    private ShareItem(Type type, ShareItemParams shareItemParams) {
        mType = type;
        mShareItemParams = shareItemParams;
        // mEstimateSize is still null here, so this always runs the estimate, and it uses whatever
        // the Builder set before build(); sizes, duration or bitrate set later do not change the
        // cached value.
        mEstimateSize = getEstimateSize();
    }

    public Type getType() {
        return mType;
    }

    public long getUploadNextPosition() {
        return mUploadNextPosition;
    }

    public boolean isExportFinish() {
        return mIsExportFinish;
    }

    /**
     * buildUploadParams reads this value, so the resume point must be stored before the upload
     * parameters are built for a resumed transfer.
     */
    public void setUploadNextPosition(long nextPosition) {
        mUploadNextPosition = nextPosition;
    }

    public void setExportFinish(boolean exportFinish) {
        mIsExportFinish = exportFinish;
    }

    public ShareItemParams getShareItemParams() {
        return mShareItemParams;
    }

    /**
     * 获取文件的md5文件名
     */
    public String getFileMd5Name() {
        // Returns null instead of throwing when there is no target path, so callers must handle a
        // null name.
        if (mShareItemParams == null || mShareItemParams.mTargetPath == null) {
            sLogger.e("ShareItemSingles is null!");
            return null;
        }
        File file = new File(mShareItemParams.mTargetPath);
        String md5FileName = file.getName();
        // Cuts at the first dot, not the last: a target "/x/VID_01.insv.mp4" gives the file name
        // "VID_01.insv.mp4" and the raw part "VID_01".
        int dotIndex = md5FileName.indexOf(".");
        // A name with no dot is hashed whole.
        String raw = dotIndex >= 0 ? md5FileName.substring(0, dotIndex) : md5FileName;
        // The hash depends only on the file name before its first dot, so two targets in different
        // folders with the same base name give the same result.
        return MD5Util.getMD5String(raw);
    }

    public boolean isUploading() {
        return mIsUploading;
    }

    public void setUploading(boolean mIsUploading) {
        this.mIsUploading = mIsUploading;
    }

    /**
     * 获取导出后image/video估算大小
     */
    public Long getEstimateSize() {
        // Lazy cache, filled on the constructor's first call; later calls return the stored value
        // even if the params have changed since.
        if (mEstimateSize == null) {
            // Choice rests only on the target path as judged by FrameworksSystemUtils; for an
            // image only width and height count, and bitrate and duration are ignored.
            if (FrameworksSystemUtils.isJpegOrInspOrPng(mShareItemParams.mTargetPath)) {
                mEstimateSize = ExportUtils.getEstimatedImageSize(mShareItemParams.mWidth, mShareItemParams.mHeight);
            } else {
                // Any target not judged a JPEG, INSP or PNG is sized as video from duration,
                // bitrate and the audio flag.
                mEstimateSize = ExportUtils.getEstimatedVideoSize(mShareItemParams.mDuration, mShareItemParams.mBitrate, mShareItemParams.mHasAudio);
            }
        }
        return mEstimateSize;
    }

    /**
     * 是否需要转码fragment文件
     */
    public boolean isNeedFragmentFormat(){
        // True only when the target is not one of those image types and mNeedUpload is set; this
        // is separate from the mNeedFragmentFormat setting the Builder stores.
        return !FrameworksSystemUtils.isJpegOrInspOrPng(mShareItemParams.mTargetPath) && mShareItemParams.mNeedUpload;
    }

    /**
     * 构建上传参数
     */
    public UploadParams buildUploadParams(UploadStorage uploadStorage, String uploadUrl, long estimatedSize) {
        // Creates a new UploadParams on each call; uploadStorage must be non-null because its
        // fields are read directly.
        UploadParams params = new UploadParams();
        params.mFilePath = mShareItemParams.mTargetPath;
        params.mRegion = uploadStorage.region;
        params.mAppKey = uploadStorage.appKey;
        params.mSecretKey = uploadStorage.secretKey;
        params.mBucket = uploadStorage.bucket;
        params.mSecurityToken = uploadStorage.securityToken;
        // Carries the stored resume offset, 0 by default, so an upload built before
        // setUploadNextPosition starts from the beginning.
        params.mNextPosition = getUploadNextPosition();
        // Uses the caller's size argument, not the cached getEstimateSize() value.
        params.mEstimatedSize = estimatedSize;
        params.mUploadUrl = uploadUrl;
        return params;
    }

    /**
     * 构建导出参数
     */
    public IShareDependency.ExportParams buildExportParams(){
        // Field-by-field copy; only fields listed here reach the export, so a new ShareItemParams
        // setting must also be added here to take effect.
        IShareDependency.ExportParams exportParams = new IShareDependency.ExportParams();
        exportParams.mExportType = this.mShareItemParams.mExportType;
        exportParams.mImageModeType = this.mShareItemParams.mImageModeType;
        exportParams.mSourcePath = this.mShareItemParams.mSourcePath;
        exportParams.mSourceHeight = this.mShareItemParams.mSourceHeight;
        exportParams.mSourceWidth = this.mShareItemParams.mSourceWidth;
        exportParams.mTargetPath = this.mShareItemParams.mTargetPath;
        exportParams.mHeight = this.mShareItemParams.mHeight;
        exportParams.mWidth = this.mShareItemParams.mWidth;
        exportParams.mBitrate = this.mShareItemParams.mBitrate;
        exportParams.mDuration = this.mShareItemParams.mDuration;
        exportParams.mHasOffset = this.mShareItemParams.mHasOffset;
        exportParams.mFov = this.mShareItemParams.mFov;
        exportParams.mDistance = this.mShareItemParams.mDistance;
        exportParams.mLutFilter = this.mShareItemParams.mLutFilter;
        exportParams.mStyleFilter = this.mShareItemParams.mStyleFilter;
        exportParams.mBeautyFilterLevel = this.mShareItemParams.mBeautyFilterLevel;
        exportParams.mIsRemovePurple = this.mShareItemParams.mIsRemovePurple;
        exportParams.mFps = this.mShareItemParams.mFps;
        exportParams.mQuality = this.mShareItemParams.mQuality;
        exportParams.mNeedWatermark = this.mShareItemParams.mNeedWatermark;
        exportParams.mNeedFragmentFormat = this.mShareItemParams.mNeedFragmentFormat;
        exportParams.mNeedPanoInfo = this.mShareItemParams.mNeedPanoInfo;
        exportParams.mMake = this.mShareItemParams.mMake;
        exportParams.mModel = this.mShareItemParams.mModel;
        exportParams.mGps = this.mShareItemParams.mGps;
        exportParams.mCreationTime = this.mShareItemParams.mCreationTime;
        // Arrays, lists, filters and the Gps object are assigned by reference, so the export
        // params share them with this item.
        exportParams.mTemplateInterpolators = this.mShareItemParams.mTemplateInterpolators;
        exportParams.mBgmUrl = this.mShareItemParams.mBgmUrl;
        exportParams.mBgmOffset = this.mShareItemParams.mBgmOffset;
        exportParams.mRollingShutterAntiShake = this.mShareItemParams.mRollingShutterAntiShake;
        exportParams.mIsDirectionalAntiShake = this.mShareItemParams.mIsDirectionalAntiShake;
        exportParams.mTrimStart = this.mShareItemParams.mTrimStart;
        exportParams.mTrimEnd = this.mShareItemParams.mTrimEnd;
        exportParams.mSpeedSectionList = this.mShareItemParams.mSpeedSectionList;
        exportParams.mBgmWeight = this.mShareItemParams.mBgmWeight;
        exportParams.mBgmDuration = this.mShareItemParams.mBgmDuration;
        exportParams.mOriginDuration = this.mShareItemParams.mOriginDuration;
        exportParams.mDefaultSpeed = this.mShareItemParams.mDefaultSpeed;
        exportParams.mMotionBlur = this.mShareItemParams.mMotionBlur;
        exportParams.mBiasTimeMs = this.mShareItemParams.mBiasTimeMs;
        exportParams.mSweepTimeMs = this.mShareItemParams.mSweepTimeMs;
        exportParams.mDrifterOptimize = this.mShareItemParams.mDrifterOptimize;
        exportParams.mWaterProofOptimize = this.mShareItemParams.mWaterProofOptimize;
        exportParams.mExportFps29P97 = this.mShareItemParams.mExportFps29P97;
        exportParams.mInputGyroBySegment = this.mShareItemParams.mInputGyroBySegment;
        exportParams.mIsOutput3D = this.mShareItemParams.mIsOutput3D;
        exportParams.mIsLeftRight3D = this.mShareItemParams.mIsLeftRight3D;
        exportParams.mDashBoardSpeedOn = this.mShareItemParams.mDashBoardSpeedOn;
        exportParams.mDashBoardElevationOn = this.mShareItemParams.mDashBoardElevationOn;
        exportParams.mDashBoardDirectionOn = this.mShareItemParams.mDashBoardDirectionOn;
        exportParams.mDashBoardDistanceOn = this.mShareItemParams.mDashBoardDistanceOn;
        exportParams.mDashBoardGradeOn = this.mShareItemParams.mDashBoardGradeOn;
        exportParams.mDashBoardTrackOn = this.mShareItemParams.mDashBoardTrackOn;
        exportParams.mDashBoardUnitSystem = this.mShareItemParams.mDashBoardUnitSystem;

        // Plain string concatenation with no separator added: a cache path "/c/" and target
        // "/s/a.mp4" give "/c/a.mp4". new File with a null target path throws
        // NullPointerException.
        exportParams.mCachePath = Share.getInstance().getShareDependency().getCachePath() + new File(this.mShareItemParams.mTargetPath).getName();
        return exportParams;
    }


    /**
     * Fluent builder: each setter writes straight into one ShareItemParams and returns the builder
     * for chaining.
     */
    public static class Builder {

        private Type mType;
        private ShareItemParams mShareItemParams;

        public Builder(Type type) {
            // A fresh params object per builder; any field not set keeps its Java default (0,
            // false or null).
            mShareItemParams = new ShareItemParams();
            mType = type;
        }

        public ShareItem build() {
            // Passes the builder's own params object, so reusing the builder after build() changes
            // the items already built.
            return new ShareItem(mType, mShareItemParams);
        }

        /**
         * Replaces the type given to the constructor; the last call wins.
         */
        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setExportType(IShareDependency.ExportParams.ExportType exportType) {
            this.mShareItemParams.mExportType = exportType;
            return this;
        }

        public Builder setSourcePath(String[] sourcePath) {
            this.mShareItemParams.mSourcePath = sourcePath;
            return this;
        }

        public Builder setSourceHeight(int sourceHeight) {
            this.mShareItemParams.mSourceHeight = sourceHeight;
            return this;
        }

        public Builder setSourceWidth(int sourceWidth) {
            this.mShareItemParams.mSourceWidth = sourceWidth;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.mShareItemParams.mTargetPath = targetPath;
            return this;
        }

        public Builder setHeight(int height) {
            this.mShareItemParams.mHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.mShareItemParams.mWidth = width;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.mShareItemParams.mBitrate = bitrate;
            return this;
        }

        public Builder setDuration(long duration) {
            this.mShareItemParams.mDuration = duration;
            return this;
        }

        public Builder setHasOffset(boolean hasOffset) {
            this.mShareItemParams.mHasOffset = hasOffset;
            return this;
        }

        public Builder setFov(float fov) {
            this.mShareItemParams.mFov = fov;
            return this;
        }

        public Builder setDistance(double distance) {
            this.mShareItemParams.mDistance = distance;
            return this;
        }

        public Builder setLutFilter(LutFilter lutFilter) {
            this.mShareItemParams.mLutFilter = lutFilter;
            return this;
        }

        public Builder setStyleFilter(StyleFilter styleFilter) {
            this.mShareItemParams.mStyleFilter = styleFilter;
            return this;
        }

        public Builder setBeautyFilterLevel(int beautyFilterLevel) {
            this.mShareItemParams.mBeautyFilterLevel = beautyFilterLevel;
            return this;
        }

        public Builder setRemovePurple(boolean removePurple) {
            this.mShareItemParams.mIsRemovePurple = removePurple;
            return this;
        }

        public Builder setFps(int fps) {
            this.mShareItemParams.mFps = fps;
            return this;
        }

        public Builder setQuality(int quality) {
            this.mShareItemParams.mQuality = quality;
            return this;
        }

        public Builder setNeedWatermark(boolean needWatermark) {
            this.mShareItemParams.mNeedWatermark = needWatermark;
            return this;
        }

        public Builder setNeedFragmentFormat(boolean needFragmentFormat) {
            this.mShareItemParams.mNeedFragmentFormat = needFragmentFormat;
            return this;
        }

        public Builder setNeedPanoInfo(boolean needPanoInfo) {
            this.mShareItemParams.mNeedPanoInfo = needPanoInfo;
            return this;
        }

        public Builder setMake(String make) {
            this.mShareItemParams.mMake = make;
            return this;
        }

        public Builder setModel(String model) {
            this.mShareItemParams.mModel = model;
            return this;
        }

        public Builder setGps(Gps gps) {
            this.mShareItemParams.mGps = gps;
            return this;
        }

        public Builder setCreationTime(String creationTime) {
            this.mShareItemParams.mCreationTime = creationTime;
            return this;
        }

        public Builder setImageModeType(int imageModeType) {
            this.mShareItemParams.mImageModeType = imageModeType;
            return this;
        }

        public Builder setTemplateInterpolators(Interpolator[] templateInterpolators) {
            this.mShareItemParams.mTemplateInterpolators = templateInterpolators;
            return this;
        }

        public Builder setBgmUrl(String bgmUrl) {
            this.mShareItemParams.mBgmUrl = bgmUrl;
            return this;
        }

        public Builder setBgmOffset(long bgmOffset) {
            this.mShareItemParams.mBgmOffset = bgmOffset;
            return this;
        }

        public Builder setBgmWeight(float bgmWeight) {
            this.mShareItemParams.mBgmWeight = bgmWeight;
            return this;
        }

        public Builder setBgmDuration(long bgmDuration) {
            this.mShareItemParams.mBgmDuration = bgmDuration;
            return this;
        }

        public Builder setRollingShutterAntiShake(boolean rollingShutterAntiShake) {
            this.mShareItemParams.mRollingShutterAntiShake = rollingShutterAntiShake;
            return this;
        }

        public Builder setDirectionalAntiShake(boolean directionalAntiShake) {
            this.mShareItemParams.mIsDirectionalAntiShake = directionalAntiShake;
            return this;
        }

        public Builder setTrimStart(long trimStart) {
            this.mShareItemParams.mTrimStart = trimStart;
            return this;
        }

        public Builder setTrimEnd(long trimEnd) {
            this.mShareItemParams.mTrimEnd = trimEnd;
            return this;
        }

        public Builder setSpeedSectionList(List<SpeedSection> speedSectionList) {
            this.mShareItemParams.mSpeedSectionList = speedSectionList;
            return this;
        }

        /**
         * Stored in the params but not copied by buildExportParams.
         */
        public Builder setSeekPosition(float seekPosition) {
            this.mShareItemParams.mSeekPosition = seekPosition;
            return this;
        }

        public Builder setOriginDuration(long originDuration) {
            this.mShareItemParams.mOriginDuration = originDuration;
            return this;
        }

        public Builder setDefaultSpeed(float defaultSpeed) {
            this.mShareItemParams.mDefaultSpeed = defaultSpeed;
            return this;
        }

        public Builder setMotionBlur(boolean motionBlur) {
            this.mShareItemParams.mMotionBlur = motionBlur;
            return this;
        }

        public Builder setBiasTimeMs(int biasTimeMs) {
            this.mShareItemParams.mBiasTimeMs = biasTimeMs;
            return this;
        }

        public Builder setSweepTimeMs(float sweepTimeMs) {
            this.mShareItemParams.mSweepTimeMs = sweepTimeMs;
            return this;
        }

        public Builder setDrifterOptimize(boolean drifterOptimize) {
            this.mShareItemParams.mDrifterOptimize = drifterOptimize;
            return this;
        }

        public Builder setWaterProofOptimize(boolean waterProofOptimize) {
            this.mShareItemParams.mWaterProofOptimize = waterProofOptimize;
            return this;
        }

        public Builder setExportFps29P97(boolean exportFps29P97) {
            this.mShareItemParams.mExportFps29P97 = exportFps29P97;
            return this;
        }

        /**
         * Stored, but buildExportParams copies only the 29.97 flag, so this one never reaches the
         * export params.
         */
        public Builder setExportFps23p98(boolean exportFps23p98) {
            this.mShareItemParams.mExportFps23p98 = exportFps23p98;
            return this;
        }

        public Builder setInputGyroBySegment(boolean inputGyroBySegment) {
            this.mShareItemParams.mInputGyroBySegment = inputGyroBySegment;
            return this;
        }

        public Builder setOutput3D(boolean output3D) {
            this.mShareItemParams.mIsOutput3D = output3D;
            return this;
        }

        public Builder setLeftRight3D(boolean leftRight3D) {
            this.mShareItemParams.mIsLeftRight3D = leftRight3D;
            return this;
        }

        public Builder setDashBoardSpeedOn(boolean dashBoardSpeedOn) {
            this.mShareItemParams.mDashBoardSpeedOn = dashBoardSpeedOn;
            return this;
        }

        public Builder setDashBoardElevationOn(boolean dashBoardElevationOn) {
            this.mShareItemParams.mDashBoardElevationOn = dashBoardElevationOn;
            return this;
        }

        public Builder setDashBoardDirectionOn(boolean dashBoardDirectionOn) {
            this.mShareItemParams.mDashBoardDirectionOn = dashBoardDirectionOn;
            return this;
        }

        public Builder setDashBoardDistanceOn(boolean dashBoardDistanceOn) {
            this.mShareItemParams.mDashBoardDistanceOn = dashBoardDistanceOn;
            return this;
        }

        public Builder setDashBoardGradeOn(boolean dashBoardGradeOn) {
            this.mShareItemParams.mDashBoardGradeOn = dashBoardGradeOn;
            return this;
        }

        public Builder setDashBoardTrackOn(boolean dashBoardTrackOn) {
            this.mShareItemParams.mDashBoardTrackOn = dashBoardTrackOn;
            return this;
        }

        public Builder setDashBoardUnitSystem(UnitSystem dashBoardUnitSystem) {
            this.mShareItemParams.mDashBoardUnitSystem = dashBoardUnitSystem;
            return this;
        }

        /**
         * The GPS start and end timestamps are stored but not copied into the export params.
         */
        public Builder setDashBoardGpsStartTimeStamp(long dashBoardGpsStartTimeStamp) {
            this.mShareItemParams.mDashBoardGpsStartTimeStamp = dashBoardGpsStartTimeStamp;
            return this;
        }

        public Builder setDashBoardGpsEndTimeStamp(long dashBoardGpsEndTimeStamp) {
            this.mShareItemParams.mDashBoardGpsEndTimeStamp = dashBoardGpsEndTimeStamp;
            return this;
        }

        /**
         * Feeds only the video size estimate, which is fixed in build(), so it must be set before
         * build() to count.
         */
        public Builder setHasAudio(boolean hasAudio) {
            this.mShareItemParams.mHasAudio = hasAudio;
            return this;
        }
    }
}
