/*
 * Wraps an IWork together with a BaseResourceEditor so that trim, speed, filter, background music,
 * stabilization and free-capture state are read live from editor.memoryData.newData on every
 * access. Where reading stabilization state throws, the value falls back to the wrapped work.
 * Construction binds the editor to this wrapper. The free-capture, speed, AI and time helpers are
 * created lazily on first use. Config listeners get onDataChange through notifyChange and
 * notifyRecordListChange. TimeHelper converts between progress-bar, source and media time and
 * clamps results to the trim section.
 */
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

/**
 * Any IWork member not overridden here is delegated to work. The getters below keep no copy of
 * their own and reflect the editor's current newData each time they are read.
 */
open class EditableWork(internal val work: IWork, private val editor: BaseResourceEditor) : IWork by work,
    IFilterModel,
    ITrimableModel, IBgmModel, ISpeedableModel, IFreeCaptureableModel {
    companion object {
        val sLogger: Logger = Logger.getLogger("EditableWork")
    }

    override var configListener = ArrayList<IConfigObserver>()

    /**
     * Created on first access and handed this wrapper, so it reads the same editor state as the
     * getters here.
     */
    val freeCaptureDataHelper by lazy { FreeCaptureDataHelper(this) }

    val speedDataHelper by lazy { SpeedDataHelper(this) }

    val playP = PlayProperties(this)

    /**
     * This runs after configListener, the two lazy delegates and playP are initialized, so
     * editor.bind already sees them. It still runs before any subclass initializer.
     */
    init {
        editor.bind(this)
    }

    /**
     * The module is created and bound to this wrapper only on first access.
     */
    val aiModule by lazy {
        AIModule().also {
            it.bind(this)
        }
    }

    /**
     * Uses the IFilterModel default implementation explicitly, so registrations through any model
     * interface end up in the same configListener list.
     */
    override fun registerDataChangeListener(l: IConfigObserver) {
        super<IFilterModel>.registerDataChangeListener(l)
    }

    override fun unRegisterDataChangeListener(l: IConfigObserver) {
        super<IFilterModel>.unRegisterDataChangeListener(l)
    }

    override val curFreeCaptureRecords: ArrayList<Record>
        get() = editor.memoryData.newData.recordList

    /**
     * Given a separate JVM name so it does not clash with the generated getter of
     * curFreeCaptureRecords.
     */
    @JvmName("curFreeCaptureRecordList")
    fun getCurFreeCaptureRecords(): ArrayList<Record> = curFreeCaptureRecords

    override val curSpeedSections: ArrayList<SpeedSection>
        get() = editor.memoryData.newData.speedSectionList

    override val curEditSection: SpeedSection get() = speedDataHelper.currentEdit

    override fun isMotionBlur(): Boolean {
        return editor.memoryData.newData.isMotionBlur
    }

    override val curBgm: BgmStruct
        get() = editor.memoryData.newData.bgmStruct

    override val curFilter: StyleFilter
        get() = editor.memoryData.newData.styleFilter

    /**
     * Scales the stored fractional intensity to a percentage and truncates toward zero, so 0.5
     * gives 50 and 0.333 gives 33.
     */
    override val curFilterStrength: Int
        get() = (editor.memoryData.newData.styleFilterIntensity * 100).toInt()

    override val curBeautyLevel: Int
        get() = editor.memoryData.newData.beautyFilterLevel

    /**
     * An end of -1 means the trim runs to the end of the work. For example, start 2000 and end -1
     * on a 10000 ms work gives Section(2000, 10000). Otherwise the stored section is returned
     * unchanged.
     */
    override val curTrimSection: Section get() {
        val section = editor.memoryData.newData.trimSection
        if (section.end == -1L) {
            val start = section.start
            val end = work.durationInMs
            return Section(start, end)
        }
        return section
    }

    override val highList: MutableList<Long>
        get() = editor.memoryData.newData.highLightList

    fun getConstraint(): Constraint? {
        return editor.memoryData.constraint
    }

    /**
     * Gets its own JVM name because the Kotlin getter would otherwise collide with getConstraint()
     * on the JVM; the same applies to ratio and imageFusion.
     */
    val constraint: Constraint? @JvmName("constraintValue") get() = getConstraint()

    val ratio: Ratio? @JvmName("ratioValue") get() = getRatio()

    val imageFusion: Boolean @JvmName("imageFusionValue") get() = getImageFusion()

    val protectOffsetOn: Boolean get() = editor.memoryData.newData.isProtectOffsetOn

    val curLutFilter: LutFilter get() = editor.memoryData.newData.lutFilter

    val dashboardSettings: DashBoardSettings get() = editor.memoryData.newData.dashBoardSettings

    /**
     * When stabilization is off, a new empty list is returned instead of the stored records, so
     * changes to it do not reach the editor data.
     */
    val playerRecords: ArrayList<Record>
        get() = if (isAntiShakeEnabled()) curFreeCaptureRecords else ArrayList()

    @JvmName("freeCaptureDataHelperValue")
    fun getFreeCaptureDataHelper(): FreeCaptureDataHelper = freeCaptureDataHelper

    private val globalListeners = ArrayList<EditorObserver>()
    private val observers = ArrayList<Any>()

    fun registerConfigObserver(l: IConfigObserver) = registerDataChangeListener(l)

    fun unRegisterConfigObserver(l: IConfigObserver) = unRegisterDataChangeListener(l)

    fun registerGlobalListener(l: EditorObserver) {
        // A listener that is already registered is not added a second time.
        if (!globalListeners.contains(l)) globalListeners.add(l)
    }

    fun unRegisterGlobalListener(l: EditorObserver) {
        globalListeners.remove(l)
    }

    /**
     * Trim, BGM, filter, speed and free-capture listeners all share this one list and are
     * deduplicated by equality.
     */
    private fun addObserver(o: Any) {
        if (!observers.contains(o)) observers.add(o)
    }

    override fun registerTrimListener(l: ITrimObserver) = addObserver(l)
    override fun unRegisterTrimListener(l: ITrimObserver) { observers.remove(l) }
    override fun registerBgmListener(l: IBgmObserver) = addObserver(l)
    override fun unRegisterBgmListener(l: IBgmObserver) { observers.remove(l) }
    override fun registerFilterListener(l: IFilterObserver) = addObserver(l)
    override fun unRegisterFilterListener(l: IFilterObserver) { observers.remove(l) }
    override fun registerSpeedListener(l: ISpeedObserver) = addObserver(l)
    override fun unRegisterSpeedListener(l: ISpeedObserver) { observers.remove(l) }
    override fun registerFreeCaptureListener(l: IFreeCaptureObserver) = addObserver(l)
    override fun unRegisterFreeCaptureListener(l: IFreeCaptureObserver) { observers.remove(l) }

    override fun edit(): BaseResourceEditor {
        return editor
    }

    fun getRatio(): Ratio? {
        return editor.memoryData.newData.ratio
    }


    fun getImageFusion(): Boolean {
        return editor.memoryData.newData.isImageFusionOn
    }


    fun getRecordStabType(): Int {
        return editor.memoryData.newData.recordStabType
    }




    /**
     * A stabType of -1 means stabilization is off. If reading the editor data throws, the wrapped
     * work's own flag decides.
     */
    override fun isAntiShakeEnabled(): Boolean {
        return try {
            editor.memoryData.newData.stabType != -1
        } catch (e: Exception) {
            work.isAntiShakeEnabled
        }
    }

    /**
     * Uses the same fallback as isAntiShakeEnabled, so both report from the same source.
     */
    override fun getStabType(): Int {
        return try {
            editor.memoryData.newData.stabType
        } catch (e: Exception) {
            work.stabType
        }
    }




    /**
     * Logs each config listener that is still registered; the list produced by map is discarded.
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


    /**
     * Wraps the current free-capture record list in a save item and delivers it to every config
     * listener.
     */
    fun notifyRecordListChange() {
        configListener.forEach {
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

    /**
     * Declared inner so it can read curTrimSection, curSpeedSections and playP of the enclosing
     * work.
     */
    inner class TimeHelper : ITimerConverter {
        /**
         * Until setTimeConverter is called, every conversion through it returns 0.
         */
        private var timeConverter: ITimeConvertListener? = null

        fun setTimeConverter(timeConverter: ITimeConvertListener) {
            this.timeConverter = timeConverter
        }

        /**
         * Converts the player position to source time and clamps it into the trim section before
         * mapping it to bar time. With trim 1000 to 5000 and a source time of 6000, the result is
         * the bar time for 5000. With no converter, source time 0 is raised to the trim start.
         */
        fun getCurrentProgressBarTime(isEdit: Boolean): Long {
            var srcTime = convertMediaTimeToSrcTime(timeConverter?.getVideoCurrentPosition() ?: 0L)
            val start = curTrimSection.start
            val end = curTrimSection.end


            if (srcTime < start) {
                srcTime = start
            }

            if (srcTime > end) {
                srcTime = end
            }
            return getProgressBarTimeBySrcTime(isEdit, srcTime)
        }

        /**
         * Any speed section means media time no longer matches source time one to one.
         */
        fun isMediaNotEqualSrc(): Boolean {
            return curSpeedSections.size > 0
        }

        fun updateClock(videoPos: Long) {
            playP.updateClock(videoPos)
        }


        /**
         * Bar times inside the trim's bar range are clamped to the trim section; those outside are
         * returned unclamped. In editing mode, source time is bar time times speedFactor, so bar
         * 2000 at factor 2.0 gives 4000.
         */
        override fun getSrcTimeByProgressBarTime(
            isEditingMode: Boolean, progressBarTime: Long
        ): Long {
            val isInTrim = progressBarTime >= getProgressBarTrimStartPosition(isEditingMode)
                    && progressBarTime <= getProgressBarTrimEndPosition(isEditingMode)

            val currentSrcTime =
                if (isEditingMode) (progressBarTime * playP.speedFactor).toLong() else {
                    timeConverter?.convertMediaTimeToSrcTime(progressBarTime) ?: 0L
                }
            if (isInTrim) {
                val trimSection = curTrimSection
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
            // This early return guards the non-null assertions on timeConverter further down.
            if (timeConverter == null) return 0
            var mediaTime = progressBarTime
            val isInTrim =
                mediaTime >= getProgressBarTrimStartPosition(isEditingMode)
                        && mediaTime <= getProgressBarTrimEndPosition(isEditingMode)

            // In editing mode, bar time is first scaled to source time and then converted to media
            // time. Otherwise the bar time is already media time.
            if (isEditingMode) {
                mediaTime = timeConverter?.convertSrcTimeToMediaTime((progressBarTime.let {
                    it * playP.speedFactor
                }).toLong()) ?: 0L
            }
            // The trim bounds are converted to media time before clamping, so the comparison uses
            // a single time base.
            if (isInTrim) {
                val trimSection = curTrimSection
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
         * This is the inverse of the editing-mode scaling above: source 4000 at factor 2.0 gives
         * bar 2000. Outside editing mode, bar time equals media time.
         */
        override fun getProgressBarTimeBySrcTime(isEditingMode: Boolean, srcTime: Long): Long =
            if (isEditingMode) {
                (srcTime / playP.speedFactor).toLong()
            } else {
                convertSrcTimeToMediaTime(srcTime)
            }


        /**
         * Reads the raw stored start, which equals curTrimSection.start; only the end needs the -1
         * resolution, which is why the end position uses curTrimSection.
         */
        fun getProgressBarTrimStartPosition(isEditingMode: Boolean): Long {
            return getProgressBarTimeBySrcTime(
                isEditingMode, editor.memoryData.newData.trimSection.start
            )
        }

        fun getProgressBarTrimEndPosition(isEditingMode: Boolean): Long {
            return getProgressBarTimeBySrcTime(
                isEditingMode, curTrimSection.end
            )
        }
    }


}
