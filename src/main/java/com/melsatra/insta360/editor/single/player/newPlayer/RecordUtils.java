/*
 * Persists and restores a work's player edit state, which is stored as a serialized string inside
 * the work's status record. saveRecord writes that string and posts a work update event. The
 * resumeRecord variants read the string back and fall back to a default whenever parsing yields
 * null. The two-argument resumeRecord first moves a record file found at the work's project path
 * into the status record, then deletes the file. On a work's first resume, loadHighlightDataIfNeed
 * builds highlight timestamps and, for time-shift works, speed sections from the anchor data,
 * saves them, and sets a status flag so later resumes skip that work.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import androidx.annotation.NonNull;

import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.anchor.AnchorData;
import com.melsatra.insta360.frameworks.model.anchor.AnchorDataUtils;
import com.melsatra.insta360.frameworks.model.timelapse.TimeLapseData;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordUtils {

    private static final Logger sLogger = Logger.getLogger("RecordUtils");

    /**
     * Does nothing for a null work. Any exception from serializing, updating the status or posting
     * is caught and only logged, so the caller gets no signal that the save failed.
     */
    public static void saveRecord(IWork work, PlayerSaveData playerSaveData) {
        if (work == null) {
            return;
        }
        sLogger.fi("[saveRecord] name = " + work.getName() + ", playerSaveData = " + playerSaveData);
        try {
            // 保存到作品状态记录
            String recordJson = RecordConvertUtils.playerSaveData2String(playerSaveData);
            WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
            workStatus.setPlayerSaveDataString(recordJson);
            WorkStatusController.getInstance().saveWorkStatus(work, workStatus);
            // 通知下修改内容
            WorkUpdateEvent workUpdateEvent = new WorkUpdateEvent(-110);
            workUpdateEvent.setWork(work);
            workUpdateEvent.setIsWorkInnerChanged(false);
            // The event is posted only after the status has been saved, so subscribers that query
            // the status read the new data. The inner-changed flag is false for this update.
            EventBus.getDefault().post(workUpdateEvent);
        } catch (Exception e) {
            sLogger.fe("saveRecord fail!!!");
            sLogger.fe(e.getMessage());
        }
    }

    /**
     * Uses the record file at the work's project path when it exists, and otherwise parses the
     * string stored in the work status. If the converter returns null, the given default is used
     * instead, and highlight data is merged into whichever object is returned.
     */
    @NonNull
    public static PlayerSaveData resumeRecord(@NonNull IWork work, @NonNull PlayerSaveData defaultPlayerSaveData) {
        PlayerSaveData playerSaveData;
        // 看本地是否存在json缓存数据
        File recordFile = getRecordFile(work.getName());
        if (recordFile.exists()) {
            sLogger.fi("[resumeRecord] load data from " + recordFile.getName());
            String recordJson = FileUtils.readFromFile(recordFile);
            playerSaveData = RecordConvertUtils.string2PlayerSaveData(recordJson, true);
            // 删掉缓存json，以新任务记录方式为准
            saveRecord(work, playerSaveData);
            recordFile.delete();
        } else {
            // 读取历史任务记录
            WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
            playerSaveData = RecordConvertUtils.string2PlayerSaveData(workStatus.getPlayerSaveDataString(), false);
        }
        // Whenever the converter returns null, the caller's default is used, and that default also
        // receives the highlight data below.
        if (playerSaveData == null) {
            playerSaveData = defaultPlayerSaveData;
        }
        loadHighlightDataIfNeed(work, playerSaveData);
        return playerSaveData;
    }

    /**
     * Does the same status lookup as the fallback branch above, but without the record file check.
     * When nothing is stored, it builds a fresh unedited PlayerSaveData from the work.
     */
    @NonNull
    public static PlayerSaveData resumeRecord(@NonNull IWork work) {
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        PlayerSaveData playerSaveData = RecordConvertUtils.string2PlayerSaveData(workStatus.getPlayerSaveDataString(), false);
        if (playerSaveData == null) {
            playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work);
        }
        loadHighlightDataIfNeed(work, playerSaveData);
        return playerSaveData;
    }

    /**
     * Works like resumeRecord(IWork) but skips loadHighlightDataIfNeed, so it neither reads anchor
     * data nor writes the status record.
     */
    @NonNull
    public static PlayerSaveData resumeRecordSimple(@NonNull IWork work) {
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        PlayerSaveData playerSaveData = RecordConvertUtils.string2PlayerSaveData(workStatus.getPlayerSaveDataString(), false);
        if (playerSaveData == null) {
            playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work);
        }
        return playerSaveData;
    }

    /**
     * Guarded by the hasLoadedHighlightPoint status flag, so once a run completes, later calls
     * return early. A run replaces the highlight list and, for time-shift works, the speed section
     * list of the given data, then persists both the data and the flag.
     */
    private static void loadHighlightDataIfNeed(IWork work, PlayerSaveData playerSaveData) {
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        if (workStatus.getHasLoadedHighlightPoint()) {
            return;
        }
        // 确保额外数据已加载
        if (!work.isExtraDataLoaded()) {
            // Extra data is loaded before the anchor and time-lapse reads below.
            work.loadExtraData();
        }
        // anchor数据
        ArrayList<AnchorData> anchorDataList = AnchorData.ByteArray2AnchorData(work.loadAnchor());
        // The return value is not used, so the list is converted in place with the first-frame
        // timestamp, fps and time-lapse data. The ranges read below are in that converted time
        // base.
        AnchorDataUtils.convertAnchorDataList(anchorDataList,
                work.getFirstFrameTimeStamp(),
                work.isTimeLapse(),
                work.getFps(),
                TimeLapseData.ByteArray2TimelapseData(work.loadTimeLapse()));
        // 高光点
        ArrayList<Long> highlightPointList = new ArrayList<>();
        // Every element of every range of a type-1 anchor is added. For example, ranges
        // [1000,1500] and [4000,4200] give [1000,1500,4000,4200].
        for (AnchorData data : anchorDataList) {
            if (data.getType() == 1) {
                List<Long[]> timestampRangeList = data.getTimestampList();
                for (Long[] timestampRange : timestampRangeList) {
                    highlightPointList.addAll(Arrays.asList(timestampRange));
                }
            }
        }
        playerSaveData.setHighlightList(highlightPointList);
        // 加速blur数据
        if (work.isTimeShift()) {
            int baseSpeed;
            // Sets the base speed before the speed factor is applied: 64 for 100 or 120 fps, 128
            // for 200 fps, and 16 for any other rate.
            if (work.isFps(100.0) || work.isFps(120.0)) {
                baseSpeed = 4 * 16;
            } else if (work.isFps(200.0)) {
                baseSpeed = 2 * 64;
            } else {
                baseSpeed = 16;
            }
            // Each type-2 anchor replaces the whole speed section list, so when there are several
            // such anchors the last one wins.
            for (AnchorData data : anchorDataList) {
                if (data.getType() == 2) {
                    ArrayList<SpeedSection> speedSectionList = new ArrayList<>();
                    List<Long[]> timestampRangeList = data.getTimestampList();
                    long startTime = 0L;
                    if (timestampRangeList == null || data.getTimestampList().isEmpty()) {
                        // 没有blur点，整个视频加速
                        SpeedSection speedSection = new SpeedSection();
                        speedSection.setStartTime(0L);
                        speedSection.setEndTime(work.getDurationInMs());
                        speedSection.setSpeed(baseSpeed * EditorParamUtils.getSpeedFactor(work));
                        speedSectionList.add(speedSection);
                    } else {
                        // 在各时间区间之间创建加速区间
                        for (Long[] timestampRange : data.getTimestampList()) {
                            // Sections fill the gaps between ranges. For a 10000 ms work with
                            // ranges [2000,3000] and [6000,7000], this gives [0,2000], [3000,6000]
                            // and [7000,10000]. A range starting at 0 yields a zero-length first
                            // section.
                            SpeedSection speedSection = new SpeedSection();
                            speedSection.setStartTime(startTime);
                            speedSection.setEndTime(timestampRange[0]);
                            speedSection.setSpeed(baseSpeed * EditorParamUtils.getSpeedFactor(work));
                            speedSectionList.add(speedSection);
                            startTime = timestampRange[1];
                        }
                        // 结尾也可能有一段
                        SpeedSection speedSection = new SpeedSection();
                        speedSection.setStartTime(startTime);
                        speedSection.setEndTime(work.getDurationInMs());
                        speedSection.setSpeed(baseSpeed * EditorParamUtils.getSpeedFactor(work));
                        speedSectionList.add(speedSection);
                    }
                    playerSaveData.setSpeedSectionList(speedSectionList);
                }
            }
        }

        // 已经加载过了
        saveRecord(work, playerSaveData);
        // Marks the work so that later resumes skip this step.
        workStatus.setHasLoadedHighlightPoint(true);
        WorkStatusController.getInstance().saveWorkStatus(work, workStatus);
    }

    /**
     * Removes the record file that the two-argument resumeRecord would otherwise read and move
     * into the status.
     */
    public static void deleteRecordFile(String workName) {
        File recordFile = getRecordFile(workName);
        FileUtils.fullDelete(recordFile);
    }

    /**
     * Both the resume path and the delete path use this one location, the work's project path.
     */
    private static File getRecordFile(String workName) {
        return new File(EditorPathUtils.getProjectPath(workName));
    }
}
