/*
 * Plain mutable holder of per-item share settings with public fields and no logic.
 * ShareItem.Builder writes most of them, and ShareItem reads them to estimate output size, pick
 * the fragment-format case, and fill the export and upload parameter objects.
 */
package com.melsatra.insta360.share.model;

import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.template.AnimationState;
import com.melsatra.insta360.share.IShareDependency;

import java.util.List;

public class ShareItemParams {

    /**
     * No Builder setter writes this flag, so it stays false unless the field is assigned directly.
     */
    public boolean mNeedExport;                                 /*是否需要导出*/
    /**
     * Read by ShareItem.isNeedFragmentFormat; no Builder setter writes it, so it must be assigned
     * on this object directly.
     */
    public boolean mNeedUpload;                                 /*是否需要上传*/

    public IShareDependency.ExportParams.ExportType mExportType;    /*导出类型*/
    public String[] mSourcePath;                                /*源路径*/
    /**
     * Used by ShareItem for the size-estimate branch, the MD5 name, the upload file path and the
     * cache file name.
     */
    public String mTargetPath;                                  /*导出路径*/
    public int mSourceHeight;                                   /*源高*/
    public int mSourceWidth;                                    /*源宽*/
    /**
     * Together with mWidth, the only input to the image size estimate.
     */
    public int mHeight;                                         /*导出高*/
    public int mWidth;                                          /*导出宽*/
    public int mBitrate;                                        /*导出码率*/
    /**
     * With mBitrate and mHasAudio, input to the video size estimate, which is computed once when
     * the item is built.
     */
    public long mDuration;                                      /*导出视频长度*/
    public boolean mHasOffset;
    public float mFov;
    public double mDistance;
    public int mImageModeType;
    public LutFilter mLutFilter;
    public StyleFilter mStyleFilter;
    public int mBeautyFilterLevel;                              /*磨皮等级*/
    public boolean mIsRemovePurple;
    public int mFps;                                            /*导出帧率*/
    public int mQuality;                                        /*导出质量*/
    public boolean mNeedWatermark;                              /*是否需要水印*/
    public boolean mNeedFragmentFormat;                         /*是否需要转fragment格式*/
    public boolean mNeedPanoInfo;                               /*是否需要全景信息*/
    public String mMake;
    public String mModel;
    public Gps mGps;
    public String mCreationTime;
    public Interpolator[] mTemplateInterpolators;               /*模版动画插值器*/
    /**
     * No Builder setter writes it and buildExportParams does not copy it.
     */
    public AnimationState[] mTemplateAnimationStates;           /*模版动画所处状态*/
    public String mBgmUrl;
    public long mBgmOffset;
    public boolean mRollingShutterAntiShake;
    public boolean mIsDirectionalAntiShake;

    public long mTrimStart;                                     /*裁剪开始时间*/
    public long mTrimEnd;                                       /*裁剪结束时间*/
    public List<SpeedSection> mSpeedSectionList;                /*分段倍速列表*/
    public float mSeekPosition;                                 /*当前seek位置*/

    public float mBgmWeight;
    public long mBgmDuration;
    public long mOriginDuration;

    public float mDefaultSpeed;

    public boolean mMotionBlur;

    public int mBiasTimeMs;                                     /*偏移时间 ms*/
    public float mSweepTimeMs;                                  /*扭曲时间 ms*/

    public boolean mDrifterOptimize;

    /**
     * 水下环境优化选项
     */
    public boolean mWaterProofOptimize;

    /**
     * Only the 29.97 flag is copied into the export params; the 23.98 flag stays here.
     */
    public boolean mExportFps29P97;                             /*29.97fps*/
    public boolean mExportFps23p98;                             /*23.98fps*/
    public boolean mInputGyroBySegment;                         /*gyro 采用分段灌入的形式*/

    public boolean mIsOutput3D;                                 /*导出左右眼3D视频*/
    public boolean mIsLeftRight3D;                              /*3D左右排布*/

    public long mDashBoardGpsStartTimeStamp;
    public long mDashBoardGpsEndTimeStamp;
    public boolean mDashBoardSpeedOn;
    public boolean mDashBoardElevationOn;
    public boolean mDashBoardDirectionOn;
    public boolean mDashBoardDistanceOn;
    public boolean mDashBoardGradeOn;
    public boolean mDashBoardTrackOn;
    public UnitSystem mDashBoardUnitSystem;

    /**
     * Read only by ShareItem's video size estimate; the export params do not receive it.
     */
    public boolean mHasAudio;
}
