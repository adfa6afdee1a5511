/*
 * Holds the saved editing state of one player session as plain fields with getters and setters:
 * trim range, speed sections, floating text, highlights, view mode and motion records, background
 * music, stabilization, screen ratio and dashboard toggles. PlayerSaveDataSerializer converts it
 * to and from JSON through reflective Gson mapping, so each field name is its JSON key, and
 * renaming a field stops older saved data from filling it. Gson builds the object with the
 * implicit no-argument constructor before filling fields, so any key missing from the JSON leaves
 * that field at its initializer value. The Ratio accessors and the int-array accessors read and
 * write the same mScreenRatio field.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melsatra.insta360.editor.abseditor.Ratio;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;

import java.util.ArrayList;
import java.util.List;

public class PlayerSaveData {
    public static final int PLAYER_SAVED_DATA_VERSION = 13;
    /**
     * Read back under the JSON key mVersion to decide which legacy rewrites the serializer applies
     * before mapping: values of 4 or less, and values below 6.
     */
    private int mVersion; // version

    private long mTrimStart; // 裁剪范围，起点
    private long mTrimEnd; // 裁剪范围，终点
    private long mDurationWhenTrim; // 进行裁剪时的总时长
    private boolean mProtectOffsetOn; // 是否保持当前偏移量
    /**
     * Unlike the other fields this name has no m prefix, so its JSON key is isImageFusionOn; it
     * stays true when that key is absent.
     */
    private boolean isImageFusionOn = true;
    @NonNull
    private List<SpeedSection> mSpeedSectionList = new ArrayList<>(); // 变速区间
    private List<FloatTextData> mFloatTextDataList = new ArrayList<>(); // 浮窗文字
    private List<Long> mHighlightList = new ArrayList<>();

    private String mViewModeName; // 预设视角名
    private int mRecordStabType = -2; // 拍摄时的防抖模式
    @NonNull
    private List<Record> mRecordList = new ArrayList<>(); // 运动轨迹
    private float mBgmWeight;
    private long mBgmOffset;
    private long mBgmId = 0;
    private String mBgmUrl;
    private long mBgmDuration;
    private boolean mMotionBlur;
    private boolean mDrifferOptimize;
    private float mSourceVolume = 1f;
    private int mFrameCount = 0;
    /**
     * Index 0 is the width and index 1 the height, as getRatio and setRatio read and write them.
     */
    private int[] mScreenRatio = new int[] {-1, -1};
    private int mFitMode = 0x01;
    private boolean mDashBoardSpeedOn; // 是否显示车速
    private boolean mDashBoardElevationOn; // 是否显示海拔
    private boolean mDashBoardDirectionOn; // 是否显示航向
    private boolean mDashBoardDistanceOn; // 是否显示行驶距离
    private boolean mDashBoardGradeOn; // 是否显示坡度面板
    private boolean mDashBoardTrackOn; // 是否显示轨迹

    /**
     * Stored in JSON as the enum ordinal by UnitSystemSerializer, so reordering UnitSystem
     * constants changes how saved values load.
     */
    private UnitSystem mDashBoardUnitSystem = UnitSystem.METRIC; // 仪表盘上的单位制

    private int mStabType = -2; // 防抖模式

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public long getTrimStart() {
        return mTrimStart;
    }

    public void setTrimStart(long trimStart) {
        this.mTrimStart = trimStart;
    }

    public long getTrimEnd() {
        return mTrimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        this.mTrimEnd = trimEnd;
    }

    public void setDurationWhenTrim(long durationWhenTrim) {
        mDurationWhenTrim = durationWhenTrim;
    }

    public long getDurationWhenTrim() {
        return mDurationWhenTrim;
    }

    /**
     * Builds a new Ratio on each call from the first two array slots, so mScreenRatio must hold at
     * least two elements.
     */
    public Ratio getRatio() {
        return new Ratio(mScreenRatio[0], mScreenRatio[1]);
    }

    /**
     * Replaces the array instead of writing into it, so an array returned earlier by
     * getScreenRatio no longer tracks this object.
     */
    public void setRatio(Ratio ratio) {
        mScreenRatio = new int[] {ratio.getW(), ratio.getH()};
    }

    public void setProtectOffsetOn(boolean protectOffsetOn) {
        this.mProtectOffsetOn = protectOffsetOn;
    }

    public boolean isProtectOffsetOn() {
        return mProtectOffsetOn;
    }

    public boolean isImageFusionOn() {
        return isImageFusionOn;
    }

    public void setImageFusionOn(boolean imageFusionOn) {
        isImageFusionOn = imageFusionOn;
    }

    @NonNull
    public List<SpeedSection> getSpeedSectionList() {
        return mSpeedSectionList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here; the other list setters behave the same way.
     */
    public void setSpeedSectionList(@NonNull List<SpeedSection> speedSectionList) {
        this.mSpeedSectionList = speedSectionList;
    }

    public List<FloatTextData> getFloatTextDataList() {
        return mFloatTextDataList;
    }

    public void setFloatTextDataList(List<FloatTextData> floatTextDataList) {
        this.mFloatTextDataList = floatTextDataList;
    }

    public List<Long> getHighlightList() {
        return mHighlightList;
    }

    public void setHighlightList(List<Long> highlightList) {
        this.mHighlightList = highlightList;
    }

    public String getViewModeName() {
        return mViewModeName;
    }

    public void setViewModeName(String viewModeName) {
        this.mViewModeName = viewModeName;
    }

    public int getRecordStabType() {
        return mRecordStabType;
    }

    public void setRecordStabType(int recordStabType) {
        this.mRecordStabType = recordStabType;
    }

    @NonNull
    public List<Record> getRecordList() {
        return mRecordList;
    }

    public void setRecordList(@NonNull List<Record> recordList) {
        this.mRecordList = recordList;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float bgmWeight) {
        this.mBgmWeight = bgmWeight;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }

    public void setBgmId(long BgmId) {
        mBgmId = BgmId;
    }

    public long getBgmId() {
        return mBgmId;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so callers get "" in
     * either case and never null.
     */
    @NonNull
    public String getBgmUrl() {
        if (TextUtils.isEmpty(mBgmUrl)) {
            return "";
        }
        return mBgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        this.mBgmUrl = bgmUrl;
    }

    public long getBgmDuration() {
        return mBgmDuration;
    }

    public void setBgmDuration(long bgmDuration) {
        this.mBgmDuration = bgmDuration;
    }

    public boolean isMotionBlur() {
        return mMotionBlur;
    }

    public void setMotionBlur(boolean motionBlur) {
        mMotionBlur = motionBlur;
    }

    public boolean isDrifferOptimize() {
        return mDrifferOptimize;
    }

    public void setDrifferOptimize(boolean optimize) {
        mDrifferOptimize = optimize;
    }

    public float getSourceVolume() {
        return mSourceVolume;
    }

    public void setSourceVolume(float sourceVolume) {
        mSourceVolume = sourceVolume;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's ratio.
     */
    public int[] getScreenRatio() {
        return mScreenRatio;
    }

    /**
     * Accepts an array of any length without checking; getRatio later reads indexes 0 and 1 from
     * it.
     */
    public void setScreenRatio(int[] screenRatio) {
        mScreenRatio = screenRatio;
    }

    public int getFitMode() {
        return mFitMode;
    }

    public void setFitMode(int fitMode) {
        mFitMode = fitMode;
    }

    public boolean isDashBoardSpeedOn() {
        return mDashBoardSpeedOn;
    }

    public void setDashBoardSpeedOn(boolean dashBoardSpeedOn) {
        mDashBoardSpeedOn = dashBoardSpeedOn;
    }

    public boolean isDashBoardElevationOn() {
        return mDashBoardElevationOn;
    }

    public void setDashBoardElevationOn(boolean dashBoardElevationOn) {
        mDashBoardElevationOn = dashBoardElevationOn;
    }

    public boolean isDashBoardDirectionOn() {
        return mDashBoardDirectionOn;
    }

    public void setDashBoardDirectionOn(boolean dashBoardDirectionOn) {
        mDashBoardDirectionOn = dashBoardDirectionOn;
    }

    public boolean isDashBoardDistanceOn() {
        return mDashBoardDistanceOn;
    }

    public void setDashBoardDistanceOn(boolean dashBoardDistanceOn) {
        mDashBoardDistanceOn = dashBoardDistanceOn;
    }

    public boolean isDashBoardGradeOn() {
        return mDashBoardGradeOn;
    }

    public void setDashBoardGradeOn(boolean dashBoardGradeOn) {
        mDashBoardGradeOn = dashBoardGradeOn;
    }

    public boolean isDashBoardTrackOn() {
        return mDashBoardTrackOn;
    }

    public void setDashBoardTrackOn(boolean dashBoardTrackOn) {
        mDashBoardTrackOn = dashBoardTrackOn;
    }

    public UnitSystem getDashBoardUnitSystem() {
        return mDashBoardUnitSystem;
    }

    public void setDashBoardUnitSystem(UnitSystem dashBoardUnitSystem) {
        mDashBoardUnitSystem = dashBoardUnitSystem;
    }

    public int getStabType() {
        return mStabType;
    }

    public void setStabType(int mStabType) {
        this.mStabType = mStabType;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the trim range, records, speed sections, music fields, motion blur and
        // stabilization, one per line; the lists print through their elements' toString.
        return "trimStart = " + mTrimStart + "\n" +
                "trimEnd = " + mTrimEnd + "\n" +
                "mRecordList = " + mRecordList + "\n" +
                "mSpeedSectionList = " + mSpeedSectionList + "\n" +
                "mBgmUrl = " + mBgmUrl + "\n" +
                "mBgmWeight = " + mBgmWeight + "\n" +
                "mBgmOffset = " + mBgmOffset + "\n" +
                "mBgmDuration = " + mBgmDuration + "\n" +
                "mMotionBlur = " + mMotionBlur + "\n" +
                "mStabType = " + mStabType + "\n";
    }
}
