/*
 * Keeps a project player view in step with edits made to one EditableWork by listening to its
 * config changes. subscribeWork must run first, since it stores the player view that every
 * callback uses and registers this observer; unSubscribe drops the work but keeps the view. Filter
 * edits are spread to every clip, and background-music edits are copied into project and clip
 * params before the player is reset and restarted. Ratio and constraint changes go straight to the
 * view.
 */
package com.melsatra.insta360.editor.single.player.observers

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FilterChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView

class ExplodePlayerObserver : EditableWork.IConfigObserver {

    private var eWork: EditableWork? = null
    private lateinit var playerView: ProjectPlayerView

    fun subscribeWork(work: EditableWork, playerView: ProjectPlayerView) {
        sLogger.fi("[subscribeWork] work : $work")
        // A second subscribe without unSubscribe is only logged; the old work is still
        // unregistered below, so only one work stays registered.
        if (this.eWork != null) {
            sLogger.fe("[subscribeWork] cause listeners leak, remember unSubscribe pre EditableWork")
        }
        unSubscribe(fromUser = false)
        this.eWork = work
        this.playerView = playerView
        work.registerDataChangeListener(this)
    }

    fun unSubscribe(fromUser: Boolean = true) {
        sLogger.fi("[unSubscribe] eWork : $eWork, fromUser=$fromUser")
        eWork?.unRegisterDataChangeListener(this)
        eWork = null
    }

    override fun onDataChange(item: BatchSaveItem) {
        // Only FilterChangeItem entries are acted on here; other item kinds in the batch are
        // ignored.
        for (saveData in item.arr) {
            if (saveData is FilterChangeItem) {
                onFilterChange(saveData)
            }
        }
    }

    /**
     * Read from the player each time, so it follows clips added or removed; with zero clips the
     * loops below do nothing.
     */
    val clipSize get() = playerView.projectParams.videoParamsList.size

    fun onFilterChange(item: FilterChangeItem) {
        for (i in 0 until clipSize) {
            playerView.setStyleFilter(i, item.filter)
        }

        for (i in 0 until clipSize) {
            playerView.setStyleFilterIntensity(i, item.strength)
        }

        for (i in 0 until clipSize) {
            playerView.setBeautyFilterLevel(i, item.beautyLevel)
        }
    }

    override fun onBatchSave(item: BatchSaveItem) {
        sLogger.fi("onBatchSave item: $item")
        // If several BGM items are in one batch, each overwrites the last, so the final one wins,
        // but playback restarts only once.
        val hasBgm = item.arr.any { it is BgmSaveItem }
        item.arr.forEach {
            when (it) {
                is BgmSaveItem -> {
                    playerView.projectParams.setBgmUrl(it.bgm.url)
                    playerView.projectParams.setBgmWeight(it.bgm.weight)
                    playerView.projectParams.setBgmOffset(it.bgm.offset)
                    playerView.projectParams.setBgmDuration(it.bgm.duration)
                    for (videoParams in playerView.projectParams.videoParamsList) {
                        videoParams.setBgmUrl(it.bgm.url)
                        videoParams.setBgmWeight(it.bgm.weight)
                        videoParams.setBgmOffset(it.bgm.offset)
                        videoParams.setBgmDuration(it.bgm.duration)
                    }
                }
            }
        }
        if (hasBgm) {
            replay()
        }
    }

    private fun replay() {
        playerView.setParams(playerView.projectParams, playerView.playVideoParams)
        playerView.play()
    }

    override fun onRatioChange(ratio: Ratio) {
        super.onRatioChange(ratio)
        // The ratio goes to the view as a two-element width, height array, e.g. 16:9 becomes [16,
        // 9].
        playerView.setScreenRatio(intArrayOf(ratio.w, ratio.h))
    }

    override fun onConstraintChange(constraint: Constraint?) {
        eWork?.apply {
            val bigBoom = aiModule.bigBoomSegments!!
            // Each segment's points are converted into viewfinder records for the new constraint
            // and set on the clip with the same index, so segment order must match clip order;
            // with no subscribed work this step is skipped.
            bigBoom.forEachIndexed { index, dbStruct ->
                val convert = freeCaptureDataHelper.convertToRecordsForCurrentConstraint(dbStruct.pointList,
                    Record.Type.VIEWFINDER,
                    true
                )
                playerView?.setRecordList(index, convert)
            }
        }

        val clipCount = playerView.projectParams.videoParamsList.size
        for (clipIndex in 0 until clipCount) {
            playerView.setConstraint(clipIndex, constraint)
        }
    }

    override fun onSupportConstraintListChange() {
        super.onSupportConstraintListChange()
    }

    override fun onStabTypeChange(stabType: Int) {
        super.onStabTypeChange(stabType)
    }

    companion object {
        val sLogger: Logger = Logger.getLogger("ExplodePlayerObserver")
    }
}
