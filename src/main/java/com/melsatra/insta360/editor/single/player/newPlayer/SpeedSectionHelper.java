/*
 * Wraps PlayerOperationHelper's speed section editing and converts between stored speeds and
 * speeds relative to a fixed speed factor. Speeds going in are multiplied by the factor, and
 * speeds read back are divided by it. getSpeedSectionList merges saved sections and sections being
 * edited, then drops those pending deletion. The lookup and boundary methods all work on that
 * merged view. A change callback on the operation helper is forwarded to an optional
 * ISpeedSectionListener, and the instance must not be used after destroy.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;

import java.util.ArrayList;
import java.util.List;

public class SpeedSectionHelper {

    /**
     * This is zero, so any section whose start and end differ passes the length check.
     */
    private static final long MIN_SPEED_SECTION_DURATION = 0L;

    /**
     * Stored speeds equal the relative speed times this value. For example, a relative speed of 2
     * with a factor of 1.5 is stored as 3.
     */
    private float mSpeedFactor;     // 速度系数
    private PlayerOperationHelper mPlayerOperationHelper;
    private ISpeedSectionListener mSpeedSectionListener;

    public SpeedSectionHelper(PlayerOperationHelper playerOperationHelper, float speedFactor) {
        mPlayerOperationHelper = playerOperationHelper;
        // Forwards each change to whichever listener is set at that moment. Changes that happen
        // before setSpeedSectionListener is called are dropped.
        mPlayerOperationHelper.setOnSpeedListChangedListener(new PlayerOperationHelper.IOnSpeedListChangedListener() {
            @Override
            public void onSpeedSectionListChanged() {
                if (mSpeedSectionListener != null) {
                    mSpeedSectionListener.onSpeedSectionChanged();
                }
            }
        });
        mSpeedFactor = speedFactor;
    }

    /**
     * Detaches the forwarding callback and drops the operation helper, so any later call on this
     * instance throws NullPointerException.
     */
    public void destroy() {
        mPlayerOperationHelper.setOnSpeedListChangedListener(null);
        mPlayerOperationHelper = null;
    }

    /**
     * Sections are half-open: a section [1000,2000) matches 1000 but not 2000. The first match in
     * merged-list order wins, and -1 means no section covers the time. A stored speed of 3 with
     * factor 1.5 returns 2.
     */
    public float getSpeedByTime(long srcTime) {
        List<SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList == null) {
            return -1.f;
        }
        for (SpeedSection speedSection : speedSectionList) {
            if (srcTime >= speedSection.getStartTime() &&
                    srcTime < speedSection.getEndTime()) {
                // 返回100%状态下的速度
                return speedSection.getSpeed() / mSpeedFactor;
            }
        }
        return -1.f;
    }

    /**
     * Returns true when any stored speed exceeds the factor, meaning some relative speed is above
     * 1.
     */
    public boolean containsAccelerateSpeed() {
        List<SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList == null) {
            return false;
        }
        for (SpeedSection sectionData : speedSectionList) {
            if (sectionData.getSpeed() > mSpeedFactor) {
                return true;
            }
        }
        return false;
    }

    public SpeedSection getCurrentSpeedSection() {
        return mPlayerOperationHelper.getCurrentSpeedSection();
    }

    public boolean isCurrentSpeedSectionLongerThanMinLimit() {
        SpeedSection speedSection = mPlayerOperationHelper.getCurrentSpeedSection();
        // A null current section counts as zero length. Math.abs makes a section whose end
        // precedes its start count as well.
        long duration = speedSection == null ? 0L : Math.abs(speedSection.getEndTime() - speedSection.getStartTime());
        return duration > MIN_SPEED_SECTION_DURATION;
    }

    public void startSpeedSection(float speed, long startTime) {
        // Scales the relative speed by the factor before storing it, the reverse of the division
        // in getSpeedByTime.
        mPlayerOperationHelper.startSpeedSection(speed * mSpeedFactor, startTime);
    }

    public void updateSpeedSection(long endTime) {
        mPlayerOperationHelper.updateSpeedSection(endTime);
    }

    public void stopSpeedSection(boolean autoSave) {
        mPlayerOperationHelper.stopSpeedSection(autoSave);
    }

    public boolean isSpeedSectionEdited() {
        return mPlayerOperationHelper.isSpeedSectionEdited();
    }

    public void abandonSpeedSection() {
        mPlayerOperationHelper.abandonSpeedSection();
    }

    public void saveSpeedSection() {
        mPlayerOperationHelper.saveSpeedSection();
    }

    public void deleteSpeedSection(long srcTime) {
        mPlayerOperationHelper.deleteSpeedSection(srcTime);
    }

    /**
     * Builds a new list on each call: saved sections, then in-progress ones, minus those pending
     * deletion. removeAll matches sections by SpeedSection.equals.
     */
    public List<SpeedSection> getSpeedSectionList() {
        List<SpeedSection> result = new ArrayList<>();
        List<SpeedSection> speedSectionList = mPlayerOperationHelper.getSpeedSectionList();
        // 先加已经编辑过的speed list
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            result.addAll(speedSectionList);
        }
        // 再手动加上正在操作的
        List<SpeedSection> currentSpeedSectionList = mPlayerOperationHelper.getCurrentSpeedSectionList();
        if (currentSpeedSectionList != null && !currentSpeedSectionList.isEmpty()) {
            result.addAll(currentSpeedSectionList);
        }
        // 最后可能有要移除的
        List<SpeedSection> deleteSpeedSectionList = mPlayerOperationHelper.getDeleteSpeedSectionList();
        if (deleteSpeedSectionList != null && !deleteSpeedSectionList.isEmpty()) {
            result.removeAll(deleteSpeedSectionList);
        }
        return result;
    }

    /**
     * 获取当前区域速度的可用边界
     */
    public long[] getCurrentSpeedSectionLimitSrcTime(long srcTime, long videoDuration) {
        // A negative trim start is treated as 0, and a trim end of 0 or less is treated as the
        // full video duration.
        long minLimitTime = mPlayerOperationHelper.getTrimStart() < 0 ? 0 : mPlayerOperationHelper.getTrimStart();
        long maxLimitTime = mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : videoDuration;
        // 将范围收缩到前后两个速度段的边界
        List<SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            // Narrows the window to the nearest section end at or before srcTime and the nearest
            // section start at or after it. With sections [1000,2000] and [5000,6000] and srcTime
            // 3000, the result is [2000,5000]. A section that contains srcTime meets neither test
            // and does not narrow the window.
            for (SpeedSection speedSection : speedSectionList) {
                if (srcTime >= speedSection.getEndTime() && speedSection.getEndTime() > minLimitTime) {
                    minLimitTime = speedSection.getEndTime();
                }
                if (srcTime <= speedSection.getStartTime() && speedSection.getStartTime() < maxLimitTime) {
                    maxLimitTime = speedSection.getStartTime();
                }
            }
        }
        return new long[]{minLimitTime, maxLimitTime};
    }

    public void setSpeedSectionListener(ISpeedSectionListener speedSectionListener) {
        mSpeedSectionListener = speedSectionListener;
    }

    public interface ISpeedSectionListener {
        void onSpeedSectionChanged();
    }
}
