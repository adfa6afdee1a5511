/*
 * Keeps a player progress bar in step with one bound editable work and its video player view. The
 * constructor wires listeners and data providers into the bar: user drags seek the player, and
 * duration, trim, speed sections, render params and pivot records are read from the current work
 * when the bar asks for them. Until bindWork sets a work, those providers return zero, null or
 * empty values. Callbacks from the work's anti-shake, view-mode, free-capture, speed and trim
 * events then refresh, rebuild or toggle parts of the bar, and unBind reverses the registrations
 * made by bindWork.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IFreeCaptureObserver
import com.melsatra.insta360.editor.abseditor.ISpeedObserver
import com.melsatra.insta360.editor.abseditor.ITrimObserver
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam

class GoProgressbarObserver(private val playerView: VideoPlayerView, private val progressBar: PlayerProgressBar) : IFreeCaptureObserver, EditableWork.IConfigObserver, ISpeedObserver, ITrimObserver {

    companion object {
        val sLogger: Logger = Logger.getLogger("GoProgressbarObserver")
    }

    /**
     * Every provider guards on this being null, so the bar can be drawn before a work is bound.
     */
    var work: EditableWork? = null

    init {
        progressBar.addProgressBarListener(object : PlayerProgress.IProgressListener {
            override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                // Only user-driven changes seek, so progress updates that do not come from the
                // user never trigger a seek.
                if (fromUser) playerView.seekTo(progress)
            }
        })

        progressBar.setEditDataProvider(object : PlayerProgress.IEditDataProvider {
            override fun getDurationSrc(): Long {
                // Non-video works use a fixed 10 s timeline
                return work?.let { if (it.isVideo) it.durationInMs.toLong() else 10 * 1000 } ?: 0
            }

            override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                // Returns null whenever the player has no camera transform.
                return playerView.getCameraTransform()?.let { ProgressRenderParam(it) }
            }

            override fun getSpeedSectionList(): List<SpeedSection> {
                val speedList = ArrayList<SpeedSection>()
                work?.let { work ->
                    for (speed in work.curSpeedSections) {
                        // Each source-time section is mapped into bar coordinates for the current
                        // edit state.
                        speedList.add(convert(progressBar.isEditState, speed))
                    }
                }

                return speedList
            }

            override fun getCurrentSpeedSection(): SpeedSection? {
                return work?.let {
                    // The edited section is first converted to native form, then mapped like the
                    // list entries.
                    val speedSection = it.speedDataHelper.convertSpeedToNative(it.curEditSection)
                    convert(progressBar.isEditState, speedSection)
                }
            }

            // Only called inside work?.let blocks, so the work!! reads here find a bound work.
            // Start and end go from source time to bar time, and speed is divided by the playback
            // speed factor, so a section at speed 2 with a speedFactor of 2 is shown as speed 1.
            fun convert(isEditState: Boolean, speedSection: SpeedSection): SpeedSection {
                val s = SpeedSection()
                s.startTime = work!!.timeHelper().getProgressBarTimeBySrcTime(isEditState, speedSection.startTime)
                s.endTime = work!!.timeHelper().getProgressBarTimeBySrcTime(isEditState, speedSection.endTime)
                s.speed = speedSection.speed / work!!.playP.speedFactor
                return s
            }

            override fun getTrimStartSrc(): Long {
                return work?.curTrimSection?.start ?: 0
            }

            override fun getTrimEndSrc(): Long {
                return work?.let {
                    // An end of 0 means no trim end, so the full duration is used: an 8000 ms
                    // video with end 0 reports 8000.
                    if (it.curTrimSection.end == 0L) it.durationInMs.toLong() else it.curTrimSection.end
                } ?: 0
            }
        })

        progressBar.setFreeCaptureListener(object : PlayerProgress.IFreeCaptureListener {
            override fun getCurrentViewFinder(): Record? = null

            override fun getCurrentSmartTrack(): Record? = null

            override fun getPivotRecordList(): List<Record> {
                // View finder and smart track are always null or empty here, so pivot points are
                // the only free-capture records drawn.
                return work?.let { it.freeCaptureDataHelper.getPivotPointRecordList(progressBar.isEditState) } ?: ArrayList()
            }

            override fun getViewFinderRecordList(): List<Record> = ArrayList()

            override fun getSmartTrackRecordList(): List<Record> = arrayListOf()

            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                work?.let { it.freeCaptureDataHelper?.deleteRecord(recordId) }
            }
        })
    }

    override fun onShakeModeChange(mode: AntiShakeMode) {
        // The bar is rebuilt first, and free-capture visibility is then reapplied for the new
        // mode.
        resetProgressBar()
        updateFreeCapture()
    }

    override fun onViewModeChange(viewMode: ViewMode?) {
        super.onViewModeChange(viewMode)
        progressBar.updateProgressThumbnailIfNeed()
    }

    override fun onSaveFreeCapture(section: ArrayList<Record>) {
        updateFreeCapture()
    }

    private fun updateFreeCapture() {
        work?.let {
            // Free capture is visible only when anti-shake is not NONE.
            if (it.shakeMode == AntiShakeMode.NONE) {
                progressBar.hideFreeCapture()
            } else {
                progressBar.showFreeCapture()
            }
        }
    }

    override fun onAddFreeCapture(record: Record, curList: ArrayList<Record>) {
        progressBar.updateProgressThumbnailIfNeed()
    }

    override fun onDeleteFreeCapture(record: ArrayList<Record>, curList: ArrayList<Record>) {
        progressBar.updateProgressThumbnailIfNeed()
    }

    fun bindWork(work: EditableWork) {
        // The work is stored before subscribing so the providers and updateFreeCapture already see
        // it.
        this.work = work

        subscribeFreeCapture(work)
        subscribeSpeed(work)
        subscribeTrimer(work)
        work.registerConfigObserver(this)
        updateFreeCapture()
    }

    fun unBind() {
        work?.let {
            unSubscribeFreeCapture(it)
            unSubscribeSpeed(it)
            unSubscribeTrimer(it)
            it.unRegisterConfigObserver(this)
        }
    }

    private fun resetProgressBar() {
        // The bar is destroyed and then reinitialised at the current bar time taken from the work,
        // which keeps the playhead position. With no work bound, it stays destroyed.
        progressBar.destroy()
        work?.let {
            val position = it.timeHelper().getCurrentProgressBarTime(progressBar.isEditState)
            sLogger.fi("[resetProgressBar] position=$position ")
            progressBar.init(playerView.videoParams, it.containLocalWork(), position)
        }
    }

    override fun onSaveSpeed(section: java.util.ArrayList<SpeedSection>, isMotionBlur: Boolean) {
        // do nothing
    }

    override fun onSaveTrim(section: Section) {
        // do nothing
    }

    override fun onSpeedChanging(section: java.util.ArrayList<SpeedSection>) {
        super.onSpeedChanging(section)
        // Redraws the cover so in-progress speed edits show at once.
        progressBar.updateCoverView()
    }

    override fun onTrimChanging(section: Section) {
        super.onTrimChanging(section)
        progressBar.updateCoverView()
    }
}
