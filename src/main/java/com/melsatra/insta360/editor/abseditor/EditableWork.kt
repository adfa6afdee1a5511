package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.abseditor.data.DashBoardSettings
import com.melsatra.insta360.editor.abseditor.explode.AIModule
import com.melsatra.insta360.editor.abseditor.freecapture.FreeCaptureDataHelper
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.listener.ITimeConvertListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.view.progressbar.ITimerConverter
import kotlin.math.max
import kotlin.math.min

open class EditableWork(private val work: IWork, private val editor: BaseResourceEditor) : IWork by work,
    IFilterModel,
    ITrimableModel, IBgmModel, ISpeedableModel, IFreeCaptureableModel {
    companion object {
        val sLogger: Logger = Logger.getLogger("EditableWork")
    }

    override var configListener = ArrayList<IConfigObserver>()

    val freeCaptureDataHelper by lazy { FreeCaptureDataHelper(this) }

    val speedDataHelper by lazy { SpeedDataHelper(this) }

    val playP = PlayProperties(this)

    /**
     * This runs after configListener and playP are initialised, so the editor sees them set, but
     * the lazy helpers are not created yet.
     */
    init {
        editor.bind(this)
    }

    val aiModule by lazy {
        AIModule().also {
            it.bind(this)
        }
    }

    /**
     * The explicit super<IFilterModel> picks one of the inherited default implementations, because
     * several implemented interfaces supply this member.
     */
    override fun registerDataChangeListener(l: IConfigObserver) {
        super<IFilterModel>.registerDataChangeListener(l)
    }

    override fun unRegisterDataChangeListener(l: IConfigObserver) {
        super<IFilterModel>.unRegisterDataChangeListener(l)
    }

    override fun getCurFreeCaptureRecords(): ArrayList<Record> {
        return editor.memoryData.newData.recordList

    }

    override fun getCurSpeedSections(): ArrayList<SpeedSection> {
        return editor.memoryData.newData.speedSectionList
    }

    override fun getCurEditSection(): SpeedSection = speedDataHelper.getCurrentEdit()

    override fun isMotionBlur(): Boolean {
        return editor.memoryData.newData.isMotionBlur
    }

    override fun getCurBgm(): BgmStruct {
        return editor.memoryData.newData.bgmStruct
    }

    override fun getCurFilter(): StyleFilter {
        return editor.memoryData.newData.styleFilter
    }

    /**
     * Intensity is scaled to a 0–100 style integer and truncated; for example, 0.755 gives 75.
     */
    override fun getCurFilterStrength(): Int {
        return (editor.memoryData.newData.styleFilterIntensity * 100).toInt()
    }

    override fun getCurBeautyLevel(): Int {
        return editor.memoryData.newData.beautyFilterLevel
    }

    /**
     * A stored end of -1 stands for "up to the end of the clip" and is replaced by the work's full
     * duration; for example, start 2000 with end -1 on a 10000 ms work gives Section(2000, 10000).
     */
    override fun getCurTrimSection(): Section {
        val section = editor.memoryData.newData.trimSection
        if (section.end == -1L) {
            val start = section.start
            val end = work.durationInMs
            return Section(start, end)
        }
        return section
    }

    override fun getHighList(): List<Long> {
        return editor.memoryData.newData.highLightList as List<Long>
    }

    fun getConstraint(): Constraint? {
        return editor.memoryData.constraint
    }

    override fun edit(): BaseResourceEditor {
        return editor
    }

    fun getRatio(): Ratio? {
        return editor.memoryData.newData.ratio
    }

    /**
     * lut filter
     */
    fun getCurLutFilter(): LutFilter {
        return editor.memoryData.newData.lutFilter
    }

    fun getImageFusion(): Boolean {
        return editor.memoryData.newData.isImageFusionOn
    }

    fun getProtectOffsetOn(): Boolean {
        return editor.memoryData.newData.isProtectOffsetOn
    }

    fun getRecordStabType(): Int {
        return editor.memoryData.newData.recordStabType
    }


    fun getDashboardSettings(): DashBoardSettings {
        return editor.memoryData.newData.dashBoardSettings
    }

    fun getPlayerRecords(): ArrayList<Record> {
        // Records are handed to the player only while stabilization is on; otherwise a fresh empty
        // list is returned.
        return if (isAntiShakeEnabled()) getCurFreeCaptureRecords() else ArrayList()
    }

    /**
     * A stabType of -1 means stabilization is off. If reading the edited data throws, the wrapped
     * work's own flag is used instead.
     */
    override fun isAntiShakeEnabled(): Boolean {
        return try {
            editor.memoryData.newData.stabType != -1
        } catch (e: Exception) {
            work.isAntiShakeEnabled
        }
    }

    override fun getStabType(): Int {
        return try {
            editor.memoryData.newData.stabType
        } catch (e: Exception) {
            work.stabType
        }
    }




    /**
     * Every listener still registered when this is called is logged as a leak, so it is meant for
     * a point where all observers should have unregistered.
     */
    fun checkListenerLeak() {
        configListener.map {
            sLogger.fe("configListener leak: $it")
        }
    }

    interface IConfigObserver {
        fun onDataChange(item: BatchSaveItem)

        fun onBatchSave(item: BatchSaveItem)

        fun onSupportConstraintListChange() {

        }

        fun onConstraintChange(constraint: Constraint?)

        fun onRatioChange(ratio: Ratio) {

        }
        fun onStabTypeChange(stabType: Int){}
    }


    fun notifyRecordListChange() {
        configListener.forEach {
            // Each observer gets its own wrapped item built from the current record list.
            it.onDataChange(FreeCaptureSaveItem(editor.memoryData.newData.recordList).wrap())
        }
    }

    fun notifyChange(item: BatchSaveItem) {
        configListener.forEach {
            it.onDataChange(item)
        }
    }

    override fun toString(): String {
        return "hashCode =" + Integer.toHexString(hashCode())
    }

    private val timeHelper by lazy { TimeHelper() }

    fun getWork() = work

    fun timeHelper(): TimeHelper {
        return timeHelper
    }

    inner class TimeHelper : ITimerConverter {
        private var timeConverter: ITimeConvertListener? = null

        fun setTimeConverter(timeConverter: ITimeConvertListener) {
            this.timeConverter = timeConverter
        }

        fun getCurrentProgressBarTime(isEdit: Boolean): Long {
            // Without a converter the position reads as 0 and is then raised to the trim start.
            var srcTime = convertMediaTimeToSrcTime(timeConverter?.getVideoCurrentPosition() ?: 0L)
            val start = getCurTrimSection().start
            val end = getCurTrimSection().end


            if (srcTime < start) {
                srcTime = start
            }

            if (srcTime > end) {
                srcTime = end
            }
            return getProgressBarTimeBySrcTime(isEdit, srcTime)
        }

        /**
         * Any speed section at all means media time no longer matches source time.
         */
        fun isMediaNotEqualSrc(): Boolean {
            return getCurSpeedSections().size > 0
        }

        fun updateClock(videoPos: Long) {
            playP.updateClock(videoPos)
        }


        override fun getSrcTimeByProgressBarTime(
            isEditingMode: Boolean, progressBarTime: Long
        ): Long {
            // Clamping to the trim range only happens when the bar position already lies inside
            // the trim markers; positions outside pass through unclamped.
            val isInTrim = progressBarTime >= getProgressBarTrimStartPosition(isEditingMode)
                    && progressBarTime <= getProgressBarTrimEndPosition(isEditingMode)

            // In editing mode the bar is scaled by speedFactor; for example, bar 4000 with factor
            // 2.0 gives source 8000. Otherwise the converter maps media time to source time, or
            // gives 0 without a converter.
            val currentSrcTime =
                if (isEditingMode) (progressBarTime * playP.speedFactor).toLong() else {
                    timeConverter?.convertMediaTimeToSrcTime(progressBarTime) ?: 0L
                }
            if (isInTrim) {
                val trimSection = getCurTrimSection()
                val min = max(trimSection.start, currentSrcTime)
                return min(trimSection.end, min)
            } else {
                return currentSrcTime
            }
        }


        fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
            return timeConverter?.convertMediaTimeToSrcTime(mediaTime) ?: 0
        }

        fun convertSrcTimeToMediaTime(srcTime: Long): Long {
            return timeConverter?.convertSrcTimeToMediaTime(srcTime) ?: 0
        }

        override fun getMediaTimeByProgressBarTime(
            isEditingMode: Boolean,
            progressBarTime: Long
        ): Long {
            if (timeConverter == null) return 0
            var mediaTime = progressBarTime
            // isInTrim is judged on the incoming bar time, before any editing-mode conversion
            // below.
            val isInTrim =
                mediaTime >= getProgressBarTrimStartPosition(isEditingMode)
                        && mediaTime <= getProgressBarTrimEndPosition(isEditingMode)

            // Editing mode goes bar to source (times speedFactor) and then to media, so the trim
            // clamp below works in media time.
            if (isEditingMode) {
                mediaTime = timeConverter?.convertSrcTimeToMediaTime((progressBarTime.let {
                    it * playP.speedFactor
                }).toLong()) ?: 0L
            }
            if (isInTrim) {
                val trimSection = getCurTrimSection()
                val min = max(
                    timeConverter!!.convertSrcTimeToMediaTime(trimSection.start), mediaTime
                )
                mediaTime = min(
                    timeConverter!!.convertSrcTimeToMediaTime(trimSection.end), min
                )
            }
            return mediaTime
        }

        /**
         * This is the inverse of getSrcTimeByProgressBarTime; for example, source 8000 with factor
         * 2.0 gives bar 4000. The division result is truncated toward zero.
         */
        override fun getProgressBarTimeBySrcTime(isEditingMode: Boolean, srcTime: Long): Long =
            if (isEditingMode) {
                (srcTime / playP.speedFactor).toLong()
            } else {
                convertSrcTimeToMediaTime(srcTime)
            }


        fun getProgressBarTrimStartPosition(isEditingMode: Boolean): Long {
            return getProgressBarTimeBySrcTime(
                isEditingMode, editor.memoryData.newData.trimSection.start
            )
        }

        fun getProgressBarTrimEndPosition(isEditingMode: Boolean): Long {
            return getProgressBarTimeBySrcTime(
                isEditingMode, editor.memoryData.newData.trimSection.end
            )
        }
    }


}
