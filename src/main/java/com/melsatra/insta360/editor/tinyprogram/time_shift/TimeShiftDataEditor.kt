/*
 * Turns a work's auto-detected direct frames and a chosen subset of time-shift segments into a
 * player save data with camera records, background music and speed sections. `init` must run
 * first, because it fills the lateinit fields that every later call reads. After that, each
 * selection change and the roll toggle rebuild the whole save data through
 * `prepareCompleteRecordList`. That rebuild lays down direct footage around the chosen segments,
 * follows each segment's own track with optional random roll, and speeds up all the time outside a
 * short window per segment.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift

import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.view.bgm.Music
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.interpolation.LinearInterpolation
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import kotlin.math.abs
import kotlin.math.min
import kotlin.random.Random

class TimeShiftDataEditor {

    companion object {
        /**
         * Auto-selection only takes segments longer than this, in the same time units as the
         * work's duration.
         */
        private const val DEFAULT_TRACK_MIN_DURATION = 2000
        /**
         * Auto-selection only takes a segment whose start lies more than this after the previous
         * chosen segment's end.
         */
        private const val DEFAULT_TRACK_MIN_DURATION_STEP = 6000
        /**
         * Speed factor used for every speed section; the roll timing divides elapsed time by it as
         * well.
         */
        private const val DEFAULT_ACCELERATION_SPEED = 16f
    }

    private lateinit var mWork: IWork

    private lateinit var mConstraint: Constraint

    private lateinit var mDirectData: AutoDetectResult

    private lateinit var mDefaultMusic: Music

    /**
     * Every position index passed to the selection methods refers to this list.
     */
    private var mTimeShiftSegmentList: List<TimeShiftSegment> = arrayListOf()

    /**
     * Kept in the order of the source list so the record and speed timelines run forward; the
     * getter hands out this same mutable list.
     */
    private val mSelectedItemList = ArrayList<TimeShiftSegment>()

    private var mIsRollEffectOn = false

    /**
     * Replaced by a new object on every rebuild, so a reference obtained earlier keeps the old
     * data.
     */
    private lateinit var mCompletePlayerSaveData: PlayerSaveData

    fun init(work: IWork, directData: AutoDetectResult, timeShiftSegmentList: List<TimeShiftSegment>) {
        mWork = work
        mConstraint = getTimeShiftConstraint(mWork)
        val musicConfig = MusicConfig.createFromAssets(FrameworksApplication.getInstance())
        mDefaultMusic = musicConfig.musics[6]
        mDefaultMusic.init(FrameworksApplication.getInstance())
        mCompletePlayerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork)
        mDirectData = directData
        mTimeShiftSegmentList = timeShiftSegmentList
    }

    /**
     * With null, it scans greedily. For example, segments 0–3000, 5000–9000 and 12000–15000 give
     * the first (nothing chosen yet), skip the second (gap 2000 is not over 6000) and take the
     * third (gap 9000). An index outside the source list throws.
     */
    fun createDefaultTimeShift(timeShiftSelectedData: List<Int>?) {
        mSelectedItemList.clear()
        if (timeShiftSelectedData != null) {
            for (item in timeShiftSelectedData) {
                mSelectedItemList.add(mTimeShiftSegmentList[item])
            }
        } else {
            for (i in 0 until mTimeShiftSegmentList.size) {
                val item = mTimeShiftSegmentList[i]
                if (item.duration > DEFAULT_TRACK_MIN_DURATION
                    && (mSelectedItemList.isEmpty() || item.startPosition - mSelectedItemList.last().endPosition > DEFAULT_TRACK_MIN_DURATION_STEP)
                ) {
                    mSelectedItemList.add(item)
                }
            }
        }

        prepareCompleteRecordList()
    }

    fun getSelectedItemList(): List<TimeShiftSegment> = mSelectedItemList

    fun getCompletePlayerSaveData(): PlayerSaveData = mCompletePlayerSaveData


    /**
     * Counts the chosen segments whose source index is at most position. For example, chosen
     * indices [1, 4] and position 3 count 1, so the list becomes [1, 3, 4].
     */
    fun selectedTimeShiftItem(position: Int) {
        // Insert before the first selected segment that lies after the given position, otherwise append
        var lessEqualDirectTime = 0
        for (item in mSelectedItemList) {
            if (mTimeShiftSegmentList.indexOf(item) > position) {
                break
            }
            lessEqualDirectTime++
        }

        mSelectedItemList.add(lessEqualDirectTime, mTimeShiftSegmentList[position])
        prepareCompleteRecordList()
    }

    fun unselectedTimeShiftItem(position: Int) {
        // Removes by equality the segment at that source index; if it isn't chosen, nothing
        // changes.
        mSelectedItemList.remove(mTimeShiftSegmentList[position])
        prepareCompleteRecordList()
    }

    fun setRollEffectOn(isOn: Boolean) {
        mIsRollEffectOn = isOn
        prepareCompleteRecordList()
    }

    /**
     * Rebuilds everything from untouched save data, so the output never stacks on a previous
     * build.
     */
    private fun prepareCompleteRecordList() {
        //复原原始数据
        mCompletePlayerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork)
        // With no direct frames it stops here, which also keeps `getNearestDirectFrame`'s non-null
        // assertion from being reached.
        if (mDirectData.exportFrameItems.isEmpty()) {
            return
        }

        //音乐数据
        mCompletePlayerSaveData.bgmUrl = mDefaultMusic.getTempFile(FrameworksApplication.getInstance())
        mCompletePlayerSaveData.bgmWeight = 1f
        mCompletePlayerSaveData.bgmOffset = 0
        mCompletePlayerSaveData.bgmDuration = mDefaultMusic.getDuration()
        mCompletePlayerSaveData.screenRatio = intArrayOf(16, 9)
        mCompletePlayerSaveData.isMotionBlur = true
        mCompletePlayerSaveData.viewModeName = "wide"

        // With nothing selected, the whole work follows the direct frames as one smart track and
        // is sped up from 0 to the end.
        if (mSelectedItemList.isEmpty()) {
            val pointList: List<StatePoint> = mDirectData.exportFrameItems.map {
                createStatePointFormFrame(it)
            }
            mCompletePlayerSaveData.recordList = arrayListOf(
                createSmartTrackRecord(pointList)
            )
            mCompletePlayerSaveData.speedSectionList = arrayListOf(
                createSpeedSection(0, mWork.durationInMs)
            )
            return
        }
        // Each segment rolls with a chance of about one in three, and at least one always does.
        // The draw is redone on every rebuild, so any selection change can move the roll to other
        // segments.
        val rollAt: ArrayList<Int> = if (mIsRollEffectOn && mSelectedItemList.isNotEmpty()) {
            val randomRollAt = ArrayList((0 until mSelectedItemList.size).filter {
                Random.nextFloat() < 0.333
            })
            if (randomRollAt.isEmpty()) {
                randomRollAt.add(Random.nextInt(0, mSelectedItemList.size))
            }
            randomRollAt
        } else {
            arrayListOf()
        }

        val completeRecordList = arrayListOf<Record>()
        //第一个选中的时间片段开始时间-时间轴开始时间>8s时，取其前8s的直录帧
        //作为第一个导演轨迹点插入到时间轴中，从时间轴开始时间到第一个直录点添加为导演轨迹
        val firstDirectTime = mSelectedItemList.first().startPosition - 8_000
        if (firstDirectTime <= 0) {
            completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(0)))
        } else {
            val beforeTrackFrameList = mDirectData.exportFrameItems.filter { it.time < firstDirectTime }
            val beforeTrackPointList = beforeTrackFrameList.map { createStatePointFormFrame(it) }
            if (beforeTrackPointList.isNotEmpty()) {
                completeRecordList.add(createSmartTrackRecord(beforeTrackPointList))
            }
            completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(firstDirectTime)))
        }


        // Each segment adds a pivot at its first point, its track, and a pivot at its last point,
        // then the direct footage that bridges to the next segment.
        for (index in mSelectedItemList.indices) {
            val item = mSelectedItemList[index]
            val trackStartPoint = item.record.firstPoint.clone()
            trackStartPoint.time = trackStartPoint.time
            //进入片段前用一个关键帧维持一下初始点
            completeRecordList.add(createPivotPointRecord(trackStartPoint))
            // Rolled points are new objects, so the segment's own record stays unchanged. Roll is
            // 3 degrees, in radians, per second of sped-up output time, made negative when
            // `isOnLeftSide` is true.
            val smartTrackPoints: List<StatePoint> = if (rollAt.contains(index)) {
                val rollLeft = isOnLeftSide(item)
                item.record.pointList.map {
                    StatePoint().apply {
                        time = it.time
                        fov = it.fov
                        distance = it.distance
                        pitch = it.pitch
                        yaw = it.yaw
                        val flat = if (rollLeft) -1 else 1
                        preRoll =
                            (getSegmentRealRollTimeS(this.time, item) * Math.PI * 3 / 180 * flat).toFloat()
                    }
                }
            } else {
                item.record.pointList
            }
            completeRecordList.add(createSmartTrackRecord(smartTrackPoints))
            //微创
            val trackEndPoint = smartTrackPoints.last()
            completeRecordList.add(createPivotPointRecord(trackEndPoint))

            val nestTrackIndex = index + 1
            if (nestTrackIndex < mSelectedItemList.size) {
                //有下一段轨迹的情况，需要插入直录帧(无论是否复原roll)
                val nestTrackItem = mSelectedItemList[nestTrackIndex]
                //计算两个选中片段的间隔是否大于16s，若是则取相差的前后8s对应的两帧第一方案，
                //若不大于16s,取两个时间点的中间点
                if (nestTrackItem.startPosition - item.endPosition > 16_000) {
                    val lastTrackFrameTime = item.endPosition + 8_000
                    val nestTrackFrameTime = nestTrackItem.startPosition - 8_000
                    if (rollAt.contains(index)) {
                        // 插入恢复直录的点
                        resetRoll(trackEndPoint, lastTrackFrameTime, completeRecordList)
                    }
                    completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(lastTrackFrameTime)))
                    val directTrackFrameList =
                        mDirectData.exportFrameItems.filter { lastTrackFrameTime <= it.time && it.time <= nestTrackFrameTime }
                    val directTrackPointList = directTrackFrameList.map { createStatePointFormFrame(it) }
                    if (directTrackPointList.isNotEmpty()) {
                        completeRecordList.add(createSmartTrackRecord(directTrackPointList))
                    }
                    completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(nestTrackFrameTime)))
                } else {
                    //计算下一段轨迹开始到上一段轨迹结束的中间位置的那个帧
                    val sepPoint = item.endPosition + (nestTrackItem.startPosition - item.endPosition) / 2
                    if (rollAt.contains(index)) {
                        // 插入恢复直录的点
                        resetRoll(trackEndPoint, sepPoint, completeRecordList)
                    }
                    completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(sepPoint)))
                }
            } else {
                if (rollAt.contains(index)) {
                    // 插入恢复直录的点
                    // 距离上一段轨迹结束8s，后插入复原roll的点
                    val startAt = min(mSelectedItemList.last().endPosition + 8_000, mWork.durationInMs)
                    resetRoll(trackEndPoint, startAt, completeRecordList)
                }
            }
        }

        // Direct footage resumes 8000 after the last segment. If that time passes the end, only a
        // pivot at the frame nearest the end is added.
        val lastTrackEndTime = mSelectedItemList.last().endPosition + 8_000
        //最后一段时间
        if (lastTrackEndTime >= mWork.durationInMs) {
            completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(mWork.durationInMs)))
        } else {
            completeRecordList.add(createRecordFromFrame(getNearestDirectFrame(lastTrackEndTime)))
            val afterTrackFrameList = mDirectData.exportFrameItems.filter { it.time > lastTrackEndTime }
            val afterTrackPointList = afterTrackFrameList.map { createStatePointFormFrame(it) }
            if (afterTrackPointList.isNotEmpty()) {
                completeRecordList.add(createSmartTrackRecord(afterTrackPointList))
            }
        }


        // Every section uses speed 16. A segment over 15000 is sped up through its end. A segment
        // over 3000 leaves a 3000 window around its middle outside any section; for example,
        // 10000–20000 gives sections ending at 13500 and starting at 16500. A shorter segment is
        // left wholly outside.
        val speedSectionList = arrayListOf<SpeedSection>()
        var lastEndTime = 0L
        for (selectItem in mSelectedItemList) {
            if (selectItem.duration > 15_000) {
                //时长大于15s
                speedSectionList.add(createSpeedSection(lastEndTime, selectItem.endPosition))
            } else if (selectItem.duration > 3_000) {
                speedSectionList.add(
                    createSpeedSection(
                        lastEndTime,
                        selectItem.startPosition + selectItem.duration / 2 - 1500
                    )
                )
                speedSectionList.add(
                    createSpeedSection(
                        selectItem.endPosition - selectItem.duration / 2 + 1500,
                        selectItem.endPosition
                    )
                )
            } else {
                speedSectionList.add(createSpeedSection(lastEndTime, selectItem.startPosition))
            }
            lastEndTime = selectItem.endPosition
        }
        // Covers from the last segment's end to the end of the work.
        speedSectionList.add(createSpeedSection(lastEndTime, mWork.durationInMs))

        mCompletePlayerSaveData.recordList = completeRecordList
        mCompletePlayerSaveData.speedSectionList = speedSectionList
    }

    /**
     * Maps a point's time to seconds elapsed on the sped-up timeline, following the speed sections
     * above. For a segment of 10000 from 10000, time 15000 gives 3500/16 + 1500 = 1718.75 ms, or
     * 1.71875 s. Time 20000 gives 7000/16 + 3000 = 3437.5 ms. A segment of 3000 or less uses plain
     * elapsed seconds.
     */
    private fun getSegmentRealRollTimeS(
        pointTime: Long,
        item: TimeShiftSegment
    ): Float = if (item.duration > 15_000) {
        val targetDuration = pointTime - item.startPosition
        val a = (targetDuration / DEFAULT_ACCELERATION_SPEED)
        a / 1000f

    } else if (item.duration > 3_000) {
        val accelerationStartTime = item.startPosition + item.duration / 2 - 1500
        val declarationStartTime = item.endPosition - item.duration / 2 + 1500
        val result = if (pointTime < accelerationStartTime) {
            val targetDuration = pointTime - item.startPosition
            (targetDuration / DEFAULT_ACCELERATION_SPEED) / 1000f
        } else {
            // Both branches give 3218.75 at 16500 in the example above, so the curve has no jump.
            val timeline = if (pointTime < declarationStartTime) {
                (accelerationStartTime - item.startPosition) / DEFAULT_ACCELERATION_SPEED + pointTime - accelerationStartTime
            } else {
                (pointTime - item.startPosition - 3_000) / DEFAULT_ACCELERATION_SPEED + 3_000
            }
            timeline / 1000f
        }
        result
    } else {
        (pointTime - item.startPosition) / 1000f
    }

    /**
     * Adds one pivot where roll returns to 0. The move takes |roll|/π × 16 seconds, capped at the
     * time left before nextDirectTime; π/6 gives about 2666 ms. The pose at that moment is
     * interpolated toward the direct frame nearest nextDirectTime.
     */
    private fun resetRoll(lastRollPoint: StatePoint, nextDirectTime: Long, recordList: ArrayList<Record>) {
        val lastRoll = lastRollPoint.preRoll
        val nextDirectFrame = getNearestDirectFrame(nextDirectTime)
        val moveTime = min(abs(lastRoll / Math.PI * DEFAULT_ACCELERATION_SPEED * 1000).toLong(), nextDirectTime - lastRollPoint.time)
        val rollEnd = getLinearInsidePoint(
            lastRollPoint,
            createStatePointFormFrame(nextDirectFrame),
            lastRollPoint.time + moveTime
        )
        rollEnd.preRoll = 0f
        recordList.add(createPivotPointRecord(rollEnd))
    }

    private fun getNearestDirectFrame(time: Long): AutoDetectFrameItem {
        // On a tie, the earlier frame in the list wins. Callers must make sure the list isn't
        // empty.
        return mDirectData.exportFrameItems.minByOrNull { abs(it.time - time) }!!
    }

    private fun createRecordFromFrame(frame: AutoDetectFrameItem): Record {
        return createPivotPointRecord(createStatePointFormFrame(frame))
    }

    private fun createStatePointFormFrame(frame: AutoDetectFrameItem) =
        createStatePointFormFrame(frame, mConstraint)

    /**
     * 获取两个StatePoint中间指定时间的StatePoint
     * @param pointA StatePoint
     * @param pointB StatePoint
     * @param time 需要插值得到的时间点
     * @return 插值后的点
     */
    private fun getLinearInsidePoint(pointA: StatePoint, pointB: StatePoint, time: Long): StatePoint {
        val statePoint = StatePoint()
        // Percent is not clamped, so a time outside the two points extrapolates. The result does
        // not carry preRoll from either point.
        val percent = (time - pointA.time).toFloat() / (pointB.time - pointA.time).toFloat()
        statePoint.time = time
        statePoint.fov = pointA.fov + (pointB.fov - pointA.fov) * percent
        statePoint.distance = pointA.distance + (pointB.distance - pointA.distance) * percent
        statePoint.pitch = pointA.pitch + (pointB.pitch - pointA.pitch) * percent
        statePoint.yaw = pointA.yaw + (pointB.yaw - pointA.yaw) * percent
        return statePoint
    }

    //当处于左侧时返回true，否则为右侧
    private fun isOnLeftSide(item: TimeShiftSegment): Boolean {
        // Angles are compared in radians against π. The result is true when the segment's first
        // yaw lies less than π above the negated frame direction, counting wrap-around. For
        // example, a forward of 0 and a yaw of 1 give true; a forward of 1 and a yaw of 0 give
        // false.
        val startDirForwardYaw = -getNearestDirectFrame(item.startPosition).dir[0].toFloat()
        val yaw = item.record.firstPoint.yaw
        return if (startDirForwardYaw > yaw) {
            startDirForwardYaw - yaw > Math.PI
        } else {
            yaw - startDirForwardYaw < Math.PI
        }
    }

    /**
     * 创建智能跟踪关键帧数据
     * @param pointList 跟踪点
     */
    private fun createSmartTrackRecord(pointList: List<StatePoint>): Record {
        // The 16:9 ratio matches the screenRatio set on the save data.
        return Record(
            Record.Type.SMARTTRACK,
            intArrayOf(16, 9),
            mConstraint.name,
            pointList,
            LinearInterpolation()
        )
    }

    /**
     * 创建微创关键帧数据
     * @param point 起转的点，或者跟踪结束需要微创的点，或者回到直录画面的点
     */
    private fun createPivotPointRecord(point: StatePoint): Record {
        // Holds exactly one point, pinning the pose at that time.
        return Record(
            Record.Type.PIVOTPOINT,
            intArrayOf(16, 9),
            mConstraint.name,
            arrayListOf(point),
            LinearInterpolation()
        )
    }

    /**
     * Start and end are used as given; the callers keep them in timeline order.
     */
    private fun createSpeedSection(start: Long, end: Long): SpeedSection {
        return SpeedSection().apply {
            startTime = start
            endTime = end
            speed = DEFAULT_ACCELERATION_SPEED
        }
    }
}
