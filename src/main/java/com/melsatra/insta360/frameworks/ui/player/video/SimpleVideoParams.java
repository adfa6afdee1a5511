/*
 * Backs IVideoParams for a single IWork. Fact queries are forwarded to the work held by the
 * superclass, while edit state lives in the fields declared here. Several getters fall back when
 * nothing is set. Fps and duration use an override only when it is set (fps above zero, duration
 * zero or more). Trim start reads 0 and trim end reads the duration. The constraint ratio follows
 * the screen ratio. getRecordList may rewrite records through an optional IRecordConverter, and
 * clone gives the copy its own lists.
 */
package com.melsatra.insta360.frameworks.ui.player.video;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.aaa.AAAData;
import com.melsatra.insta360.frameworks.model.gps.GpsData;
import com.melsatra.insta360.frameworks.ui.player.SimpleStabilizerParams;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.utils.PlayStateUtils;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Video params of one work: the work's facts plus the edit state kept here (trim, speed, records,
 * music, dashboard, render options). Trim start and end of -1 mean "not set": the whole video.
 */
public class SimpleVideoParams extends SimpleStabilizerParams implements IVideoParams {

    /**
     * Cached gps bytes; null until loadGps gets a non-null result from the work.
     */
    protected byte[] mGpsBytes;
    /**
     * 1 until set; no range check is made.
     */
    protected float mSpeedFactor = 1f;
    protected boolean mMotionBlur;
    protected boolean mDrifterOptimize;
    protected float mSourceVolume = 1f;
    /**
     * Filled by the IWork constructor from the work's fps and duration; later calls to setFps and
     * setDurationInMs do not recompute it.
     */
    protected int mFrameCount;
    protected int mFitMode;
    /**
     * Stored as given; getRecordList may return a converted copy instead of this list.
     */
    protected List<Record> mRecordList;
    /**
     * -1 marks either end as not set; any value of zero or more counts as set, so setTrimStart(-1)
     * clears it again.
     */
    protected long mTrimStart = -1;
    protected long mTrimEnd = -1;
    /**
     * Only stored here; no method in this class derives it from the trim ends.
     */
    protected long mDurationWhenTrim;
    /**
     * Starts as an empty list, but setSpeedSectionList may put null here, so readers of
     * getSpeedSectionList must allow for both.
     */
    protected List<SpeedSection> mSpeedSectionList = new ArrayList<>();
    protected List<FloatTextData> mFloatTextDataList;
    protected boolean mDashBoardSpeedOn;
    protected boolean mDashBoardGradeOn;
    protected boolean mDashBoardElevationOn;
    protected boolean mDashBoardDirectionOn;
    protected boolean mDashBoardTrackOn;
    protected boolean mDashBoardDistanceOn;
    protected UnitSystem mDashBoardUnitSystem = UnitSystem.METRIC;
    /**
     * -1 means use the work's fps; see getFps for the rule.
     */
    protected double mFps = -1;
    /**
     * -1 means use the work's duration; see getDurationInMs for the rule.
     */
    protected long mDurationInMs = -1;
    /**
     * null until set, and while null getConstraintRatio falls back to the screen ratio.
     */
    protected int[] mConstraintRatio;
    protected int mCameraFacing;
    /**
     * Only adds to the work's own flag; see isSuperNight.
     */
    protected boolean mSuperNight;
    protected float mSuperNightDenoiseLevel;
    protected boolean mHDREnabled;
    protected float mHDRStrength;
    protected int mHDREffectLevel;
    protected boolean mDenoise;
    protected int mDenoiseLevel;
    protected float mSharpnessIntensity;
    protected float mContrastIntensity;
    /**
     * Optional; while null, getRecordList returns the stored list untouched.
     */
    protected PlayStateUtils.IRecordConverter mRecordConverter;

    /**
     * Leaves mFrameCount at 0, since there is no work to compute it from.
     */
    protected SimpleVideoParams() {
    }

    public SimpleVideoParams(IWork work) {
        super(work);
        // Frame count is fps times duration in seconds, rounded: 30 fps over 10000 ms gives 300,
        // and 29.97 fps over 10000 ms gives 299.7, which rounds to 300.
        mFrameCount = (int) Math.round(work.getFps() * work.getDurationInMs() / 1000d);
    }

    /**
     * Only stored; it takes effect at the next getRecordList call, and null turns conversion off.
     */
    public void setRecordConverter(PlayStateUtils.IRecordConverter recordConverter) {
        mRecordConverter = recordConverter;
    }

    // the work's facts

    @Override
    public boolean isLocal() {
        return mWork.containLocalWork();
    }

    @Override
    public String[] getUrlsForPlay() {
        return mWork.getUrlsForPlay();
    }

    @Override
    public String[] getLrvUrlsForPlay() {
        return mWork.getLrvUrlsForPlay();
    }

    @Override
    public boolean isVideo() {
        return mWork.isVideo();
    }

    @Override
    public boolean isMJpeg() {
        return mWork.isMJpeg();
    }

    @Override
    public boolean hasAudio() {
        return mWork.hasAudio();
    }

    @Override
    public double getFps() {
        // The override is used only when above zero, so setFps(0) or a negative value falls back
        // to the work: with mFps at -1 and a 25 fps work, this returns 25.
        return mFps > 0 ? mFps : mWork.getFps();
    }

    @Override
    public void setFps(double fps) {
        mFps = fps;
    }

    @Override
    public long getDurationInMs() {
        // Unlike getFps, zero counts as a set value here, so setDurationInMs(0) makes this return
        // 0; only negative values fall back to the work.
        return mDurationInMs >= 0 ? mDurationInMs : mWork.getDurationInMs();
    }

    @Override
    public void setDurationInMs(long durationInMs) {
        mDurationInMs = durationInMs;
    }

    @Override
    public Gps getGps() {
        return mWork.getGps();
    }

    @Override
    public int getBitrate() {
        return mWork.getBitrate();
    }

    @Override
    public int getFrameCount() {
        // Returns the stored count as is; it is not recomputed from getFps or getDurationInMs.
        return mFrameCount;
    }

    @Override
    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    @Override
    public long[] getExtraInfoPos() {
        // The work gives a single position, which is wrapped in a new one-element array on every
        // call.
        return new long[]{mWork.getExtraInfoPos()};
    }

    @Override
    public long getFirstFrameTimeStamp() {
        return mWork.getFirstFrameTimeStamp();
    }

    @Override
    public double getGyroDelayTime() {
        return mWork.getGyroDelayTime();
    }

    @Override
    public boolean isBulletTime() {
        return mWork.isBulletTime();
    }

    @Override
    public boolean isDualStream() {
        return mWork.isDualStream();
    }

    @Override
    public boolean isHDRVideo() {
        return mWork.isHDRVideo();
    }

    @Override
    public boolean isSlowMo() {
        return mWork.isSlowMo();
    }

    @Override
    public boolean isTimeLapse() {
        return mWork.isTimeLapse();
    }

    @Override
    public boolean isStaticTimeLapse() {
        return mWork.isStaticTimeLapse();
    }

    @Override
    public boolean isStabilizedInCamera() {
        return mWork.isStabilizedInCamera();
    }

    @Override
    public boolean hasThumbnailExt() {
        return mWork.hasThumbnailExt();
    }

    @Override
    public boolean hasAAAList() {
        return mWork.hasAAAList();
    }

    @Override
    public boolean hasExposureList() {
        return mWork.hasExposureList();
    }

    @Override
    public boolean hasGpsList() {
        return mWork.hasGpsList();
    }

    @Override
    public boolean inputGyroBySegment() {
        return mWork.inputGyroBySegment();
    }

    @Override
    public byte[] loadThumbnailExt() {
        return mWork.loadThumbnailExt();
    }

    @Override
    public byte[] loadAAA() {
        return mWork.loadAAA();
    }

    @Override
    public byte[] loadExposure() {
        return mWork.loadExposure();
    }

    @Override
    public List<AAAData> getAAADataList() {
        // Reads the AAA bytes from the work through loadAAA on every call, with no caching, and
        // parses them from offset 0.
        return AAAData.ByteArray2AAAData(loadAAA(), 0);
    }

    /** The gps bytes, read once from the work. */
    @Override
    public byte[] loadGps() {
        // A null result from the work is not cached, so the next call asks the work again.
        if (mGpsBytes == null) {
            mGpsBytes = mWork.loadGps();
        }
        return mGpsBytes;
    }

    @Override
    public long getFirstGpsTimeStamp() {
        return mWork.getFirstGpsTimeStamp();
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList) {
        return mWork.getFirstGpsTimeStampFormatted(gpsDataList);
    }

    // trim and speed

    @Override
    public boolean containsTrimStartData() {
        // Both trim tests treat zero as set, so a trim start of 0 is set and still reads as 0.
        return mTrimStart >= 0;
    }

    @Override
    public boolean containsTrimEndData() {
        return mTrimEnd >= 0;
    }

    @Override
    public long getTrimStart() {
        // An unset start reads as 0, the beginning of the video.
        return containsTrimStartData() ? mTrimStart : 0;
    }

    @Override
    public void setTrimStart(long trimStart) {
        mTrimStart = trimStart;
    }

    @Override
    public long getTrimEnd() {
        // An unset end reads as getDurationInMs(), which may itself be the override: with no trim
        // end and a duration of 8000, this returns 8000.
        return containsTrimEndData() ? mTrimEnd : getDurationInMs();
    }

    @Override
    public void setTrimEnd(long trimEnd) {
        mTrimEnd = trimEnd;
    }

    @Override
    public long getDurationWhenTrim() {
        return mDurationWhenTrim;
    }

    @Override
    public void setDurationWhenTrim(long durationWhenTrim) {
        mDurationWhenTrim = durationWhenTrim;
    }

    @Override
    public boolean containsSpeedSectionListData() {
        // False for a null list as well as an empty one.
        return mSpeedSectionList != null && !mSpeedSectionList.isEmpty();
    }

    @Override
    public List<SpeedSection> getSpeedSectionList() {
        return mSpeedSectionList;
    }

    @Override
    public void setSpeedSectionList(List<SpeedSection> speedSectionList) {
        // Stored as given, null included; the list is not copied, so later changes by the caller
        // show here.
        mSpeedSectionList = speedSectionList;
    }

    @Override
    public float getSpeedFactor() {
        return mSpeedFactor;
    }

    @Override
    public void setSpeedFactor(float speedFactor) {
        mSpeedFactor = speedFactor;
    }

    // records

    @Override
    public boolean containsRecordListData() {
        // Tests the stored list, not the converted one that getRecordList may build.
        return mRecordList != null && !mRecordList.isEmpty();
    }

    /**
     * The records; with a converter set, each record made under another screen ratio is given as
     * the converter turns it for the current ratio.
     */
    @Override
    public List<Record> getRecordList() {
        // With no converter or no records, the stored list itself is returned, so edits to it
        // change this object's state; otherwise a fresh list is built.
        if (mRecordConverter == null || mRecordList == null) {
            return mRecordList;
        }
        // Read once, so every record in this pass is compared against the same ratio.
        int[] screenRatio = getScreenRatio();
        List<Record> result = new ArrayList<>();
        for (Record record : mRecordList) {
            // A record is converted only when it is non-null, asks for conversion, and its ratios
            // differ from the screen ratio by content; null records stay in place as null.
            if (record != null && record.isNeedConvert() && !Arrays.equals(record.getRatios(), screenRatio)) {
                // The width share passed is always 1, the full view width.
                Record converted = mRecordConverter.convert(record, screenRatio, 1f);
                // If the converter returns null, the original record is kept, so the result always
                // has as many entries as mRecordList.
                result.add(converted != null ? converted : record);
            } else {
                result.add(record);
            }
        }
        // The stored records are left unchanged; a converted entry exists only in this returned
        // list.
        return result;
    }

    @Override
    public void setRecordList(List<Record> recordList) {
        mRecordList = recordList;
    }

    @Override
    public List<FloatTextData> getFloatTextDataList() {
        return mFloatTextDataList;
    }

    @Override
    public void setFloatTextDataList(List<FloatTextData> floatTextDataList) {
        mFloatTextDataList = floatTextDataList;
    }

    // music and sound

    @Override
    public boolean containsBgmData() {
        // mBgmUrl comes from the superclass; an empty string counts as no music, just as null
        // does.
        return mBgmUrl != null && !mBgmUrl.isEmpty();
    }

    @Override
    public float getSourceVolume() {
        return mSourceVolume;
    }

    @Override
    public void setSourceVolume(float sourceVolume) {
        mSourceVolume = sourceVolume;
    }

    // dashboard

    @Override
    public boolean containsDashBoardData() {
        // Depends only on the work having a gps list; the dashboard toggles below do not affect
        // it.
        return hasGpsList();
    }

    @Override
    public boolean isDashBoardSpeedOn() {
        return mDashBoardSpeedOn;
    }

    @Override
    public void setDashBoardSpeedOn(boolean on) {
        mDashBoardSpeedOn = on;
    }

    @Override
    public boolean isDashBoardGradeOn() {
        return mDashBoardGradeOn;
    }

    @Override
    public void setDashBoardGradeOn(boolean on) {
        mDashBoardGradeOn = on;
    }

    @Override
    public boolean isDashBoardElevationOn() {
        return mDashBoardElevationOn;
    }

    @Override
    public void setDashBoardElevationOn(boolean on) {
        mDashBoardElevationOn = on;
    }

    @Override
    public boolean isDashBoardDirectionOn() {
        return mDashBoardDirectionOn;
    }

    @Override
    public void setDashBoardDirectionOn(boolean on) {
        mDashBoardDirectionOn = on;
    }

    @Override
    public boolean isDashBoardTrackOn() {
        return mDashBoardTrackOn;
    }

    @Override
    public void setDashBoardTrackOn(boolean on) {
        mDashBoardTrackOn = on;
    }

    @Override
    public boolean isDashBoardDistanceOn() {
        return mDashBoardDistanceOn;
    }

    @Override
    public void setDashBoardDistanceOn(boolean on) {
        mDashBoardDistanceOn = on;
    }

    @Override
    public UnitSystem getDashBoardUnitSystem() {
        return mDashBoardUnitSystem;
    }

    @Override
    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        mDashBoardUnitSystem = unitSystem;
    }

    // view

    @Override
    public int getFitMode() {
        return mFitMode;
    }

    @Override
    public void setFitMode(int fitMode) {
        mFitMode = fitMode;
    }

    /** As set, else the constraint's own ratio. */
    @Override
    public int[] getConstraintRatio() {
        if (mConstraintRatio != null) {
            return mConstraintRatio;
        }
        // With no ratio set this returns getScreenRatio(), so the value follows later screen ratio
        // changes until setConstraintRatio is called.
        return getScreenRatio();
    }

    @Override
    public void setConstraintRatio(int[] constraintRatio) {
        mConstraintRatio = constraintRatio;
    }

    @Override
    public int getCameraFacing() {
        return mCameraFacing;
    }

    @Override
    public void setCameraFacing(int cameraFacing) {
        mCameraFacing = cameraFacing;
    }

    @Override
    public boolean getVRMode() {
        // Always false in this class.
        return false;
    }

    // stabilizer

    @Override
    public void updateStabilizerByFrameTimestampInMsForExport() {
        // Both update paths only call updateStabilizerByFovAndDistanceIfNeeded; the preview
        // variant ignores its source and clip index.
        updateStabilizerByFovAndDistanceIfNeeded();
    }

    @Override
    public void updateStabilizerByFrameTimestampInMsForPreview(BMGPreviewerSource source, int clipIndex) {
        updateStabilizerByFovAndDistanceIfNeeded();
    }

    // render options

    @Override
    public boolean isSuperNight() {
        // True if either this flag or the work's flag is set, so setSuperNight(false) cannot turn
        // it off for a work that reports super night.
        return mSuperNight || mWork.isSuperNight();
    }

    @Override
    public void setSuperNight(boolean superNight) {
        mSuperNight = superNight;
    }

    @Override
    public float getSuperNightDenoiseLevel() {
        return mSuperNightDenoiseLevel;
    }

    @Override
    public void setSuperNightDenoiseLevel(float level) {
        mSuperNightDenoiseLevel = level;
    }

    @Override
    public boolean isMotionBlur() {
        return mMotionBlur;
    }

    @Override
    public void setMotionBlur(boolean motionBlur) {
        mMotionBlur = motionBlur;
    }

    @Override
    public boolean isDrifterOptimize() {
        return mDrifterOptimize;
    }

    @Override
    public void setDrifterOptimize(boolean drifterOptimize) {
        mDrifterOptimize = drifterOptimize;
    }

    @Override
    public boolean isDenoise() {
        return mDenoise;
    }

    @Override
    public void setDenoise(boolean denoise) {
        mDenoise = denoise;
    }

    @Override
    public int getDenoiseLevel() {
        return mDenoiseLevel;
    }

    @Override
    public void setDenoiseLevel(int level) {
        mDenoiseLevel = level;
    }

    @Override
    public boolean isHDREnabled() {
        return mHDREnabled;
    }

    @Override
    public void setHDREnabled(boolean enabled) {
        mHDREnabled = enabled;
    }

    @Override
    public float getHDRStrength() {
        return mHDRStrength;
    }

    @Override
    public void setHDRStrength(float strength) {
        mHDRStrength = strength;
    }

    @Override
    public int getHDREffectLevel() {
        return mHDREffectLevel;
    }

    @Override
    public void setHDREffectLevel(int level) {
        mHDREffectLevel = level;
    }

    @Override
    public float getSharpnessIntensity() {
        return mSharpnessIntensity;
    }

    @Override
    public void setSharpnessIntensity(float intensity) {
        mSharpnessIntensity = intensity;
    }

    @Override
    public float getContrastIntensity() {
        return mContrastIntensity;
    }

    @Override
    public void setContrastIntensity(float intensity) {
        mContrastIntensity = intensity;
    }

    /** A copy whose record, speed and float text lists are its own. */
    @Override
    public SimpleVideoParams clone() {
        // After the superclass copy, the lists below are replaced, so edits to the copy's lists do
        // not reach this object.
        SimpleVideoParams params = (SimpleVideoParams) super.clone();
        if (mRecordList != null) {
            params.mRecordList = new ArrayList<>();
            for (Record record : mRecordList) {
                // Each record is cloned on its own, and null entries stay null.
                params.mRecordList.add(record == null ? null : record.clone());
            }
        }
        // The speed section and float text lists are new lists holding the same element objects,
        // so a change to one element shows in both copies; a null list stays null.
        params.mSpeedSectionList = mSpeedSectionList == null ? null : new ArrayList<>(mSpeedSectionList);
        params.mFloatTextDataList = mFloatTextDataList == null ? null : new ArrayList<>(mFloatTextDataList);
        return params;
    }
}
