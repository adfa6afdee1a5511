/*
 * Converts times and timeline markers between three clocks: source time, media time and progress
 * bar time. In speed-edit mode a progress bar time is the source time divided by mSpeedFactor;
 * otherwise it is the media time that ITimeConvertListener gives for the source time. Trim bounds,
 * speed sections and records are read from the PlayerOperationHelper on every call and returned as
 * converted copies. Apart from these, the helper keeps only the speed factor, the source duration
 * and the thumbnail throttle timestamp. After destroy both collaborators are null, so no other
 * method may be called.
 */
package com.melsatra.insta360.editor.single.player.helper;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放器进度条 helper 类
 * 用以维护进度条时间序列和录制时间序列之间的换算关系
 */
public class PlayerProgressBarHelper {

    // 进度条缩略图刷新最小时间间隔
    private static final int UPDATE_PROGRESS_BAR_THUMBNAIL_MIN_INTERVAL = 500;

    // 实现 src 原始时间与媒体原始时间之间的换算
    public interface ITimeConvertListener {
        long convertSrcTimeToMediaTime(long srcTime);

        long convertMediaTimeToSrcTime(long mediaTime);
    }

    private PlayerOperationHelper mPlayerOperationHelper;
    private ITimeConvertListener mTimeConvertListener;

    /**
     * Divides source time to get progress bar time in speed-edit mode, and divides section speeds
     * in convert; a zero factor would make those divisions infinite.
     */
    private float mSpeedFactor;                     // 速率因子
    private long mVideoDurationInSrc;               // 视频原始时长
    private long mLastUpdateThumbnailTimeStamp;     // 上一次刷新缩略图时间戳

    public PlayerProgressBarHelper(PlayerOperationHelper playerOperationHelper, @NonNull ITimeConvertListener timeConvertListener,
                                   float speedFactor, long videoDurationInSrc) {
        mPlayerOperationHelper = playerOperationHelper;
        mTimeConvertListener = timeConvertListener;
        mSpeedFactor = speedFactor;
        mVideoDurationInSrc = videoDurationInSrc;
        // With -1, the first throttle check passes as soon as uptime exceeds 499 ms.
        mLastUpdateThumbnailTimeStamp = -1;
    }

    /**
     * 销毁
     */
    public void destroy() {
        mPlayerOperationHelper = null;
        mTimeConvertListener = null;
    }

    /**
     * 获取原视频裁剪起点（src 时间单位）
     *
     * @return long 原视频裁剪起点（src 时间单位）
     */
    private long getTrimStartInSrc() {
        // A negative trim start means no trim, so the range starts at 0.
        return mPlayerOperationHelper.getTrimStart() >= 0 ? mPlayerOperationHelper.getTrimStart() : 0;
    }

    /**
     * 获取原视频裁剪终点（src 时间单位）
     *
     * @return long 原视频裁剪终点（src 时间单位）
     */
    private long getTrimEndInSrc() {
        // A trim end of 0 or less means untrimmed, e.g. 0 with a duration of 10000 gives 10000.
        return mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : mVideoDurationInSrc;
    }

    /**
     * 获取进度条时间裁剪起点
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @return long 进度条时间裁剪起点
     */
    public long getProgressBarTrimStartPosition(boolean isEditSpeedMode) {
        // Converted through getProgressBarTimeBySrcTime so the bound uses the same units as the
        // progress times compared against it.
        return getProgressBarTimeBySrcTime(isEditSpeedMode, getTrimStartInSrc());
    }

    /**
     * 获取进度条时间裁剪终点
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @return long 进度条时间裁剪终点
     */
    public long getProgressBarTrimEndPosition(boolean isEditSpeedMode) {
        return getProgressBarTimeBySrcTime(isEditSpeedMode, getTrimEndInSrc());
    }

    /**
     * 通过进度条时间获得媒体时间
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @param progressTime    进度条时间
     * @return long 媒体时间
     */
    public long getMediaTimeByProgressBarTime(boolean isEditSpeedMode, long progressTime) {
        // The range test uses progress bar units and is done before conversion; times outside the
        // trimmed span are returned unclamped.
        boolean isWithinTrimRange = progressTime >= getProgressBarTrimStartPosition(isEditSpeedMode) && progressTime <= getProgressBarTrimEndPosition(isEditSpeedMode);
        long mediaTime = progressTime;
        if (isEditSpeedMode) {
            // Speed-edit mode: progress time × factor gives source time, which is then converted
            // to media time. Otherwise the progress time already is the media time.
            mediaTime = mTimeConvertListener.convertSrcTimeToMediaTime((long) (progressTime * mSpeedFactor));
        }
        if (isWithinTrimRange) {
            // 将时间限制在裁剪范围内
            long newEndTime = Math.max(mTimeConvertListener.convertSrcTimeToMediaTime(getTrimStartInSrc()), mediaTime);
            // Clamps to the media times of the trim bounds, e.g. factor 2, trim 1000..9000 source,
            // progress 4000 → source 8000 → its media time, kept between the media times of 1000
            // and 9000.
            mediaTime = Math.min(mTimeConvertListener.convertSrcTimeToMediaTime(getTrimEndInSrc()), newEndTime);
        }
        return mediaTime;
    }

    /**
     * 通过进度条时间获得 Src 源时间
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @param progressTime    进度条时间
     * @return long src 时间
     */
    public long getSrcTimeByProgressBarTime(boolean isEditSpeedMode, long progressTime) {
        boolean isWithinTrimRange = progressTime >= getProgressBarTrimStartPosition(isEditSpeedMode) && progressTime <= getProgressBarTrimEndPosition(isEditSpeedMode);

        long srcTime;
        if (isEditSpeedMode) {
            srcTime = (long) (progressTime * mSpeedFactor);
        } else {
            // Outside speed-edit mode, progress time equals media time, so it is converted media →
            // source.
            srcTime = mTimeConvertListener.convertMediaTimeToSrcTime(progressTime);
        }
        if (isWithinTrimRange) {
            // 将时间限制在裁剪范围内
            long newEndTime = Math.max(getTrimStartInSrc(), srcTime);
            // Keeps the result within [trim start, trim end] in source units.
            srcTime = Math.min(getTrimEndInSrc(), newEndTime);
        }
        return srcTime;
    }

    /**
     * 获得进度条时间
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @param time            时间（媒体时间）
     * @return long 进度条时间
     */
    public long getProgressBarTimeByMediaTime(boolean isEditSpeedMode, long time) {
        long progressTime;
        if (isEditSpeedMode) {
            long timeInSrc = mTimeConvertListener.convertMediaTimeToSrcTime(time);
            // Media → source, then divided by the factor; e.g. factor 0.5 and source 3000 give
            // 6000. The cast truncates toward zero.
            progressTime = (long) (timeInSrc / mSpeedFactor);
        } else {
            progressTime = time;
        }
        return progressTime;
    }

    /**
     * 获得进度条时间
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @param timeInSrc       时间
     * @return long 进度条时间
     */
    public long getProgressBarTimeBySrcTime(boolean isEditSpeedMode, long timeInSrc) {
        long progressTime;
        if (isEditSpeedMode) {
            // Inverse of the speed-edit step in getSrcTimeByProgressBarTime, e.g. factor 2 and
            // source 9000 give 4500.
            progressTime = (long) (timeInSrc / mSpeedFactor);
        } else {
            progressTime = mTimeConvertListener.convertSrcTimeToMediaTime(timeInSrc);
        }
        return progressTime;
    }

    /**
     * 获得进度条 SpeedSection 列表
     * 获取包括已生效的列表
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return List<SpeedSection> SpeedSection 列表
     */
    @NonNull
    public List<SpeedSection> getProgressBarSpeedSectionList(boolean isEditSpeedMode) {
        // Merges applied and currently edited sections, then drops deleted ones.
        List<SpeedSection> speedSectionList = new ArrayList<>();
        // 已生效区间
        List<SpeedSection> currentSpeedSectionList = mPlayerOperationHelper.getSpeedSectionList();
        if (currentSpeedSectionList != null && !currentSpeedSectionList.isEmpty()) {
            speedSectionList.addAll(currentSpeedSectionList);
        }
        // 当前编辑区间
        List<SpeedSection> currentSpeedSection = mPlayerOperationHelper.getCurrentSpeedSectionList();
        if (currentSpeedSection != null && !currentSpeedSection.isEmpty()) {
            speedSectionList.addAll(currentSpeedSection);
        }
        // 已删除区间
        List<SpeedSection> deleteSpeedSectionList = mPlayerOperationHelper.getDeleteSpeedSectionList();
        if (deleteSpeedSectionList != null && !deleteSpeedSectionList.isEmpty()) {
            // removeAll drops every entry equal to one in the deleted list, duplicates included,
            // as judged by SpeedSection.equals.
            speedSectionList.removeAll(deleteSpeedSectionList);
        }

        // Each section is rebuilt in progress bar time; the source objects are not modified.
        List<SpeedSection> renderSpeedSectionList = new ArrayList<>();
        for (int i = 0; i < speedSectionList.size(); i++) {
            renderSpeedSectionList.add(convert(isEditSpeedMode, speedSectionList.get(i)));
        }
        return renderSpeedSectionList;
    }

    /**
     * 获取进度条当前正在编辑的 SpeedSection
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return SpeedSection SpeedSection
     */
    @Nullable
    public SpeedSection getCurrentSpeedSection(boolean isEditSpeedMode) {
        // Null when there is no current section, since convert passes null through.
        return convert(isEditSpeedMode, mPlayerOperationHelper.getCurrentSpeedSection());
    }

    /**
     * 是否需要更新进度条缩略图
     *
     * @return 是否需要更新进度条缩略图
     */
    public boolean isNeedUpdateProgressBarThumbnail() {
        boolean isNeedSeek = false;
        // uptimeMillis only moves forward while the device is awake, so the interval is not
        // affected by wall-clock changes.
        long currentTimeStamp = SystemClock.uptimeMillis();
        // The timestamp moves only when true is returned, e.g. true at 1000, false at 1400, true
        // at 1501.
        if (currentTimeStamp - mLastUpdateThumbnailTimeStamp > UPDATE_PROGRESS_BAR_THUMBNAIL_MIN_INTERVAL) {
            mLastUpdateThumbnailTimeStamp = currentTimeStamp;
            isNeedSeek = true;
        }
        return isNeedSeek;
    }

    /**
     * 获取进度条绘制参数
     *
     * @param progressBarRenderParamTransform 进度条绘制参数转换矩阵
     * @return ProgressRenderParam 进度条绘制参数
     */
    @Nullable
    public ProgressRenderParam getProgressBarRenderParam(@Nullable Transform progressBarRenderParamTransform) {
        // Without a transform there is nothing to draw, so null is returned.
        if (progressBarRenderParamTransform == null) {
            return null;
        }
        ProgressRenderParam progressRenderParam = new ProgressRenderParam();
        progressRenderParam.setTransform(progressBarRenderParamTransform);
        return progressRenderParam;
    }

    /**
     * 获取 PivotPoint 列表
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return List<Record> PivotPoint 列表
     */
    @NonNull
    public List<Record> getPivotPointRecordList(boolean isEditSpeedMode) {
        List<Record> pivotPointRecordList = mPlayerOperationHelper.getRecordList(Record.Type.PIVOTPOINT);
        List<Record> renderPivotPointRecordList = new ArrayList<>();
        for (int i = 0; i < pivotPointRecordList.size(); i++) {
            // Each pivot point record keeps only its first point, converted to progress bar time.
            renderPivotPointRecordList.add(convert(isEditSpeedMode, pivotPointRecordList.get(i)));
        }
        return renderPivotPointRecordList;
    }

    /**
     * 获取 SmartTrack 列表
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return List<Record> SmartTrack 列表
     */
    @NonNull
    public List<Record> getSmartTrackRecordList(boolean isEditSpeedMode) {
        List<Record> smartTrackRecordList = mPlayerOperationHelper.getRecordList(Record.Type.SMARTTRACK);
        List<Record> renderSmartTrackRecordList = new ArrayList<>();
        for (int i = 0; i < smartTrackRecordList.size(); i++) {
            renderSmartTrackRecordList.add(convert(isEditSpeedMode, smartTrackRecordList.get(i)));
        }
        return renderSmartTrackRecordList;
    }

    /**
     * 获取 ViewFinder 列表
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return List<Record> ViewFinder 列表
     */
    @NonNull
    public List<Record> getViewFinderRecordList(boolean isEditSpeedMode) {
        // 获取 ViewFinder 列表
        List<Record> viewFinderRecordList = mPlayerOperationHelper.getRecordList(Record.Type.VIEWFINDER);
        if (viewFinderRecordList == null) {
            // With no stored list, the list being edited is used alone.
            viewFinderRecordList = mPlayerOperationHelper.getCurrentViewFinderList();
        } else if (mPlayerOperationHelper.getCurrentViewFinderList() != null && !mPlayerOperationHelper.getCurrentViewFinderList().isEmpty()) {
            viewFinderRecordList.addAll(mPlayerOperationHelper.getCurrentViewFinderList());
        }
        if (viewFinderRecordList != null && viewFinderRecordList.size() > 1) {
            // Sorted by Record's own ordering when there are two or more entries.
            Collections.sort(viewFinderRecordList);
        }

        List<Record> renderViewFinderList = new ArrayList<>();
        if (viewFinderRecordList != null) {
            for (int i = 0; i < viewFinderRecordList.size(); i++) {
                renderViewFinderList.add(convert(isEditSpeedMode, viewFinderRecordList.get(i)));
            }
        }
        return renderViewFinderList;
    }

    /**
     * 获取当前在编辑的 SmartTrack
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return Record Record
     */
    public Record getCurrentSmartTrack(boolean isEditSpeedMode) {
        Record record = mPlayerOperationHelper.getCurrentSmartTrack();
        // A record with no points returns null, since convert reads the first point.
        if (record != null && !record.getPointList().isEmpty()) {
            return convert(isEditSpeedMode, record);
        }
        return null;
    }

    /**
     * 获取当前在编辑的 ViewFinder
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @return Record Record
     */
    public Record getCurrentViewFinder(boolean isEditSpeedMode) {
        Record record = mPlayerOperationHelper.getCurrentViewFinder();
        return convert(isEditSpeedMode, record);
    }

    /**
     * 所有 Record 统一的转换接口
     *
     * @param isEditSpeedMode 否是变速编辑模式
     * @param record          Record（源时间）
     * @return Record Record（进度条时间）
     */
    private Record convert(boolean isEditSpeedMode, Record record) {
        // Builds a new point list in progress bar time. PIVOTPOINT keeps only the first point;
        // VIEWFINDER and SMARTTRACK keep the first and last, which are the same point when there
        // is only one; any other type gets an empty list.
        if (record != null) {
            List<StatePoint> pointList = new ArrayList<>();
            switch (record.getType()) {
                case PIVOTPOINT:
                    pointList.add(convert(isEditSpeedMode, record.getPointList().get(0)));
                    break;
                case VIEWFINDER:
                case SMARTTRACK:
                    pointList.add(convert(isEditSpeedMode, record.getPointList().get(0)));
                    pointList.add(convert(isEditSpeedMode, record.getPointList().get(record.getPointList().size() - 1)));
                    break;
            }
            // The clone gets the new point list; its other fields come from the clone.
            Record renderRecord = record.clone();
            renderRecord.setPointList(pointList);
            return renderRecord;
        }
        return null;
    }

    /**
     * SpeedSection 转换接口
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @param speedSection    SpeedSection（原始时间）
     * @return SpeedSection SpeedSection（进度条时间）
     */
    private SpeedSection convert(boolean isEditSpeedMode, SpeedSection speedSection) {
        if (speedSection != null) {
            SpeedSection renderSpeedSection = new SpeedSection();
            renderSpeedSection.setStartTime(getProgressBarTimeBySrcTime(isEditSpeedMode, speedSection.getStartTime()));
            renderSpeedSection.setEndTime(getProgressBarTimeBySrcTime(isEditSpeedMode, speedSection.getEndTime()));
            // The speed is divided by the factor in both modes, e.g. speed 4 with factor 2 gives
            // 2.
            renderSpeedSection.setSpeed(speedSection.getSpeed() / mSpeedFactor);
            return renderSpeedSection;
        }
        return null;
    }

    /**
     * StatePoint 转换接口
     *
     * @param isEditSpeedMode 是否是变速编辑模式
     * @param point           StatePoint（原始时间）
     * @return StatePoint StatePoint（进度条时间）
     */
    private StatePoint convert(boolean isEditSpeedMode, StatePoint point) {
        if (point != null) {
            // Only the time of the clone is changed, from source time to progress bar time.
            StatePoint renderStatePoint = point.clone();
            renderStatePoint.setTime(getProgressBarTimeBySrcTime(isEditSpeedMode, point.getTime()));
            return renderStatePoint;
        }
        return null;
    }
}
