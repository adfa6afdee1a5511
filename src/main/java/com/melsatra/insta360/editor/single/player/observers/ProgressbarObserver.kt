/*
 * Connects a video player view and its progress bar to an editable work, so the bar can draw trim,
 * speed, free-capture and highlight data, and user drags on the bar seek the player. The init
 * block installs three anonymous objects on the bar: a progress listener, an edit-data provider
 * and a free-capture listener. The data-providing methods read the current work on each call and
 * convert source times to bar times through the work's time helper, in the mode given by the bar's
 * isEditState. bindWork stores the work, registers this as its data-change listener and syncs the
 * free-capture lane, and unBind unregisters it. While work is null, the work-based providers fall
 * back to 0, null or empty lists.
 */
package com.melsatra.insta360.editor.single.player.observers

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.HighLightListChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam

/**
 * Observes an EditableWork and feeds the progress bar. The optional callback receives record edit
 * and delete events.
 */
class ProgressbarObserver(
    private val playerView: VideoPlayerView,
    private val progressBar: PlayerProgressBar,
    val callback: IProgressUICallback? = null,
) : EditableWork.IConfigObserver {

    companion object {
        val sLogger: Logger = Logger.getLogger("ProgressbarObserver")
    }

    /**
     * Every provider reads this on each call, so replacing it changes what the bar shows on its
     * next query without reinstalling the providers.
     */
    var work: EditableWork? = null

    init {
        progressBar.addProgressBarListener(object : PlayerProgress.IProgressListener {
            override fun onProgressChanged(time: Long, byUser: Boolean) {
                // Only user-driven changes pause and seek; changes reported with byUser false are
                // ignored.
                if (byUser) {
                    // Pausing before seekTo leaves the player stopped at the dragged time.
                    playerView.pause()
                    playerView.seekTo(time)
                }
            }
        })

        progressBar.setEditDataProvider(object : PlayerProgress.IEditDataProvider {
            override fun getDurationSrc(): Long {
                return work?.durationInMs ?: 0
            }

            override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                // With no camera transform there is no render param, so null is returned.
                val cameraTransform = playerView.getCameraTransform()
                return cameraTransform?.let { ProgressRenderParam(it) }
            }

            override fun getTrimStartSrc(): Long {
                return work?.curTrimSection?.start ?: 0
            }

            override fun getTrimEndSrc(): Long {
                return work?.let { it.curTrimSection.end } ?: 0
            }

            override fun getSpeedSectionList(): List<SpeedSection> {
                // A new list is built on every call, mapping each source speed section to bar
                // time. It is empty when no work is bound.
                val result = ArrayList<SpeedSection>()
                work?.let { currentWork ->
                    currentWork.curSpeedSections.forEach {
                        result.add(convert(progressBar.isEditState, it))
                    }
                }
                return result
            }

            override fun getCurrentSpeedSection(): SpeedSection? {
                return work?.let {
                    // The edit section is first put into native speed form by the speed helper,
                    // then mapped to bar time like the list entries.
                    convert(progressBar.isEditState, it.speedDataHelper.convertSpeedToNative(it.curEditSection))
                }
            }

            // Maps the section bounds from source time to bar time and divides the speed by the
            // play speed factor; for example, speed 4 with factor 2 gives 2. It uses work!!, so
            // both callers run it only inside work?.let.
            fun convert(isEditingMode: Boolean, speedSection: SpeedSection): SpeedSection {
                val result = SpeedSection()
                result.startTime =
                    work!!.timeHelper().getProgressBarTimeBySrcTime(isEditingMode, speedSection.startTime)
                result.endTime = work!!.timeHelper().getProgressBarTimeBySrcTime(isEditingMode, speedSection.endTime)
                result.speed = (speedSection.speed / work!!.playP.speedFactor)
                return result
            }
        })

        progressBar.setFreeCaptureListener(object : PlayerProgress.IFreeCaptureListener {
            override fun getPivotRecordList(): List<Record> {
                // The helper returns pivot records already converted for the current edit state.
                // With no work, the result is an empty list.
                return work?.let { it.freeCaptureDataHelper.getPivotPointRecordList(progressBar.isEditState) } ?: ArrayList()
            }

            override fun getViewFinderRecordList(): List<Record> {
                // toMutableList gives the bar its own copy of the helper's list.
                return work?.freeCaptureDataHelper?.getViewFinderRecordList(progressBar.isEditState)?.toMutableList()  ?: ArrayList()
            }

            override fun getSmartTrackRecordList(): List<Record> {
                return work?.freeCaptureDataHelper?.getSmartTrackRecordList(progressBar.isEditState)?.toMutableList()  ?: ArrayList()
            }

            override fun getCurrentViewFinder(): Record? {
                // The current view finder is converted to bar time only when one exists; otherwise
                // the result is null.
                return work?.freeCaptureDataHelper?.curViewFinder?.let {
                    work?.freeCaptureDataHelper?.convert(
                        progressBar.isEditState,
                        it
                    )
                }
            }

            override fun getCurrentSmartTrack(): Record? {
                return work?.freeCaptureDataHelper?.getConvertedCurSmartTrack(progressBar.isEditState)
            }

            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                // The record is deleted from the work before the callback is told, so the callback
                // sees the work without it.
                work?.freeCaptureDataHelper?.deleteRecord(recordId)
                callback?.onFreeCaptureDeleteBtnClicked(recordId)
            }

            // Trims the record in source time and returns its new range in progress bar time
            override fun onTrimRecord(recordId: Int, timePROGRESS: LongArray, isTrimStart: Boolean): LongArray {
                var result = timePROGRESS
                val timeHelper = work?.timeHelper()
                timeHelper?.let {
                    // Both conversions here use non-edit mode (false) whatever isEditState is, in
                    // both directions.
                    val startSrc = timeHelper.getSrcTimeByProgressBarTime(false, timePROGRESS[0])
                    val endSrc = timeHelper.getSrcTimeByProgressBarTime(false, timePROGRESS[1])
                    // If the converted start is negative or the end is not positive, the input
                    // array is returned unchanged.
                    if (startSrc >= 0 && endSrc > 0) {
                        val record = work?.freeCaptureDataHelper?.getRecordById(recordId)
                        record?.let {
                            // The returned range is read back from the record after trim, so it
                            // reflects what the record stored, which may differ from the requested
                            // values.
                            record.trim(startSrc, endSrc)
                            result = longArrayOf(
                                timeHelper.getProgressBarTimeBySrcTime(false, record.startTime),
                                timeHelper.getProgressBarTimeBySrcTime(false, record.endTime)
                            )
                        }
                    }
                }
                return result
            }

            override fun getHighlightList(): List<Long> {
                return work?.highList?.map {
                    // Each highlight source time is mapped to bar time; a missing time helper
                    // yields 0 for that entry.
                    work?.timeHelper()?.getProgressBarTimeBySrcTime(progressBar.isEditState, it) ?: 0L
                }?.toMutableList() ?: ArrayList()
            }

            override fun onEnterEditRecord(recordId: Int, srcTime: Long, isClick: Boolean) {
                callback?.onEnterEditRecord(recordId, srcTime, isClick)
            }

            override fun onExitEditRecord(recordId: Int) {
                callback?.onExitEditRecord(recordId)
            }
        })
    }

    override fun onSupportConstraintListChange() {
        super.onSupportConstraintListChange()
    }

    override fun onStabTypeChange(stabType: Int) {
        // Posted to the bar, so the rebuild runs after this callback returns rather than inside
        // it.
        progressBar.post {
            // The reset runs before updateFreeCapture, so the free-capture lane is applied to the
            // newly initialised bar.
            resetProgressBar()
            updateFreeCapture()
        }
    }

    override fun onConstraintChange(constraint: Constraint?) {
        progressBar.updateProgressThumbnailIfNeed()
    }

    override fun onRatioChange(ratio: Ratio) {
        super.onRatioChange(ratio)
        progressBar.updateProgressThumbnailIfNeed()
    }

    override fun onBatchSave(item: BatchSaveItem) {
        val arr = item.arr
        // Only FreeCaptureSaveItem entries matter here. Each one shows or hides the free-capture
        // lane by the work's anti-shake flag; other item types are ignored.
        arr.forEach {
            when (it) {
                is FreeCaptureSaveItem -> {
                    work?.let {
                        if (it.isAntiShakeEnabled) {
                            progressBar.showFreeCapture()
                        } else {
                            progressBar.hideFreeCapture()
                        }
                    }
                }
            }
        }
    }

    private fun updateFreeCapture() {
        work?.let {
            if (it.isAntiShakeEnabled) {
                progressBar.showFreeCapture()
            } else {
                progressBar.hideFreeCapture()
            }
        }
    }

    override fun onDataChange(item: BatchSaveItem) {
        val arr = item.arr

        // Each item type refreshes only what it affects: trim and speed changes redraw the cover
        // view, while free-capture and highlight changes also refresh thumbnails if needed.
        // Repeated items repeat the refresh.
        arr.forEach {
            when (it) {
                is TrimSaveItem -> progressBar.updateCoverView()
                is FreeCaptureSaveItem -> {
                    progressBar.updateProgressThumbnailIfNeed()
                    progressBar.updateCoverView()
                }
                is HighLightListChangeItem -> {
                    progressBar.updateProgressThumbnailIfNeed()
                    progressBar.updateCoverView()
                }
                is SpeedSaveItem -> progressBar.updateCoverView()
            }
        }
    }

    fun bindWork(work: EditableWork) {
        // The work is stored before registering, so any callback that arrives can already read it.
        // The free-capture lane is then synced once.
        this.work = work
        work.registerDataChangeListener(this)
        updateFreeCapture()
    }

    fun unBind() {
        // work stays set after this, so the providers keep reading it.
        work?.unRegisterDataChangeListener(this)
    }

    /**
     * Only onFreeCaptureDeleteBtnClicked must be implemented; the other two default to doing
     * nothing.
     */
    interface IProgressUICallback {
        fun onEnterEditRecord(recordId: Int, srcTime: Long, isClick: Boolean) {}
        fun onExitEditRecord(recordId: Int) {}
        fun onFreeCaptureDeleteBtnClicked(recordId: Int)
    }

    private fun resetProgressBar() {
        // The bar is destroyed first. With no work bound, it is left destroyed and not
        // re-initialised.
        progressBar.destroy()
        work?.let {
            val time =
                it.timeHelper().getCurrentProgressBarTime(progressBar.isEditState)
            sLogger.fi("[resetProgressBar] position=$time ")
            progressBar.init(
                playerView.videoParams,
                it.containLocalWork(),
                time
            )
        }
    }

}
