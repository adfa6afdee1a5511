/*
 * Keeps a VideoPlayerView in step with one EditableWork by registering as that work's config
 * observer. subscribeWork stores the work and the view and then registers. unSubscribe unregisters
 * and clears the work, and subscribeWork calls it first, so at most one work is listened to at a
 * time. Constraint, ratio and stabilization callbacks go straight to the view, and onDataChange
 * pushes filter, LUT, free-capture and dashboard changes to it as they come. onBatchSave writes
 * trim, BGM, speed, protect-offset and image-fusion values into the view's videoParams, then
 * replays if the new params need to be reloaded.
 */
package com.melsatra.insta360.editor.single.player.observers

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.DashBoardChangeItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FilterChangeItem
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.ImageFusionChangeItem
import com.melsatra.insta360.editor.abseditor.LutFilterChangeItem
import com.melsatra.insta360.editor.abseditor.ProtectOffsetChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.editor.single.optimize.PlayerOffsetUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class VideoPlayerObserver : EditableWork.IConfigObserver {
    /**
     * Null while nothing is subscribed; callbacks read it for playerRecords and for the
     * protect-offset and image-fusion flags of the work.
     */
    private var currentWork: EditableWork? = null
    /**
     * Set by subscribeWork before registration, so callbacks from the registered work find it;
     * reading it before any subscribeWork throws, as for any lateinit property.
     */
    private lateinit var playerView: VideoPlayerView

    override fun onSupportConstraintListChange() {
        super.onSupportConstraintListChange()
    }

    override fun onConstraintChange(constraint: Constraint?) {
        playerView.setConstraint(constraint)
    }

    override fun onRatioChange(ratio: Ratio) {
        super.onRatioChange(ratio)
        playerView.setScreenRatio(intArrayOf(ratio.w, ratio.h))
    }

    /**
     * The three view calls run together on the view's queue, in order: stab type, then records,
     * then the angle reset.
     */
    override fun onStabTypeChange(stabType: Int) {
        // currentWork is read when the posted block runs, not when it is posted. If the work has
        // been unsubscribed by then, the record list is left as it is.
        playerView.post {
            playerView.setStabType(stabType)
            currentWork?.let { playerView.setRecordList(it.playerRecords) }
            playerView.resetViewAngle()
        }
    }

    /**
     * Feeds the view's own current params back to it and restarts playback, so edits made in place
     * on videoParams are picked up.
     */
    private fun replay() {
        playerView.setParams(playerView.videoParams, playerView.playVideoParams)
        playerView.play()
    }

    /**
     * Order matters: the old work drops this listener before currentWork is replaced, and the view
     * is assigned before registration.
     */
    fun subscribeWork(work: EditableWork, playerView: VideoPlayerView) {
        sLogger.fi("[subscribeWork] work : $work")
        // Only logged; the unSubscribe below still detaches the previous work.
        if (currentWork != null) {
            sLogger.fe("[subscribeWork] cause listeners leak, remember unSubscribe pre EditableWork")
        }
        unSubscribe(false)
        currentWork = work
        this.playerView = playerView
        work.registerDataChangeListener(this)
    }

    /**
     * Items are handled in batch order. BGM and speed items do nothing here; only onBatchSave
     * applies them.
     */
    override fun onDataChange(item: BatchSaveItem) {
        for (item in item.arr) {
            when (item) {
                is FilterChangeItem -> {
                    onFilterChange(item)
                }

                is LutFilterChangeItem -> playerView.setLutFilter(item.lutFilter)
                is TrimSaveItem -> {
                    // Skipped when the view has no params; no replay is started here.
                    playerView.videoParams?.let {
                        it.trimStart = item.section.start
                        it.trimEnd = item.section.end
                    }
                }

                is FreeCaptureSaveItem -> {
                    sLogger.fi("[onFreeCaptureListChange] curList = ${item.recordList}")
                    // Sets the work's full record list, not item.recordList, which is only logged;
                    // needs a subscribed work because of the non-null assertion.
                    playerView.setRecordList(currentWork!!.playerRecords)
                    playerView.resetViewAngle()
                }

                is BgmSaveItem -> {}

                is SpeedSaveItem -> {}

                is DashBoardChangeItem -> {
                    val dashboardSettings = item.dashBoardSettings
                    playerView.setDashBoardSpeedEnabled(dashboardSettings.speedOn)
                    playerView.setDashBoardElevationEnabled(dashboardSettings.elevationOn)
                    playerView.setDashBoardDirectionEnabled(dashboardSettings.directionOn)
                    playerView.setDashBoardDistanceEnabled(dashboardSettings.distanceOn)
                    playerView.setDashBoardGradeEnabled(dashboardSettings.gradeOn)
                    playerView.setDashBoardTrackEnabled(dashboardSettings.trackOn)
                    playerView.setDashBoardUnitSystem(dashboardSettings.unitSystem)
                }
            }
        }
    }

    /**
     * fromUser only appears in the log; subscribeWork passes false.
     */
    fun unSubscribe(fromUser: Boolean = true) {
        sLogger.fi("[unSubscribe] currentWork : $currentWork, fromUser=$fromUser")
        currentWork?.unRegisterDataChangeListener(this)
        currentWork = null
    }

    override fun onBatchSave(item: BatchSaveItem) {
        // Without params nothing in the batch is applied, including the protect-offset and fusion
        // items.
        if (playerView.videoParams == null) {
            return
        }
        sLogger.fi("onBatchSave item: $item")
        // Trim, BGM and speed changes need the player to reload its params
        var replay = false
        // The flag is found before any item is applied, so the replay happens once at the end.
        // Example: a batch of [Trim, Speed] writes both and then replays one time.
        for (i in item.arr) {
            if (i is TrimSaveItem || i is BgmSaveItem || i is SpeedSaveItem) {
                replay = true
                break
            }
        }
        // map is used only for its side effects; the resulting list is discarded.
        item.arr.map {
            when (it) {
                is TrimSaveItem -> {
                    playerView.videoParams.trimStart = it.section.start
                    playerView.videoParams.trimEnd = it.section.end
                }

                is BgmSaveItem -> {
                    playerView.videoParams.bgmUrl = it.bgm.url
                    playerView.videoParams.bgmWeight = it.bgm.weight
                    playerView.videoParams.bgmOffset = it.bgm.offset
                    playerView.videoParams.bgmDuration = it.bgm.duration
                }

                is SpeedSaveItem -> {
                    playerView.videoParams.speedSectionList.clear()
                    playerView.videoParams.speedSectionList.addAll(it.speedSectionList)
                    playerView.videoParams.isMotionBlur = it.motionBlur
                }

                is ProtectOffsetChangeItem -> {
                    // The new protect flag comes from the item, and the fusion flag is read from
                    // the work, defaulting to false when no work is set.
                    updateImageFusionAndProtectOffset(it.isProtectOffsetOn, currentWork?.imageFusion ?: false)
                }

                is ImageFusionChangeItem -> {
                    // Mirror of the case above: the protect flag is read from the work and the
                    // fusion flag comes from the item.
                    updateImageFusionAndProtectOffset(currentWork?.protectOffsetOn ?: false, it.isImageFusionOn)
                }

                is FreeCaptureSaveItem -> {
                }
            }
        }
        if (replay) {
            replay()
        }
    }

    /**
     * Protect offset on takes precedence: fusion and dynamic stitch are forced off whatever
     * isImageFusionOn says. Example: protect false and fusion true give offset = mediaOffset,
     * blend -1, color adjust off, dynamic stitch on, fusion on.
     */
    private fun updateImageFusionAndProtectOffset(
        isProtectOffsetOn: Boolean,
        isImageFusionOn: Boolean
    ) {
        if (isProtectOffsetOn) {
            playerView.videoParams.offsetForPlay = PlayerOffsetUtils.convertProtectOffset(
                playerView.videoParams.assetInfo,
                playerView.videoParams.cameraType,
                playerView.videoParams.mediaOffset
            )
            // 4 degrees is about 0.0698 rad.
            playerView.videoParams.blendAngleRad = Math.toRadians(4.0)
                .toFloat()
            playerView.videoParams.isColorAdjustEnabled = true
            playerView.videoParams.isDynamicStitch = false
            playerView.videoParams.isImageFusion = false
        } else {
            playerView.videoParams.offsetForPlay = playerView.videoParams.mediaOffset
            playerView.videoParams.blendAngleRad = -1f
            playerView.videoParams.isColorAdjustEnabled = false
            playerView.videoParams.isDynamicStitch = true
            playerView.videoParams.isImageFusion = isImageFusionOn
        }
        // Only the offset, the blend angle and color adjust are pushed to the view here; dynamic
        // stitch and fusion stay in videoParams.
        playerView.setOffset(playerView.videoParams.offsetForPlay)
        playerView.setBlendAngleRad(playerView.videoParams.blendAngleRad)
        playerView.setColorAdjustEnabled(playerView.videoParams.isColorAdjustEnabled)
    }

    /**
     * Applies the style filter, its strength and the beauty level to the view, in that order.
     */
    private fun onFilterChange(item: FilterChangeItem) {
        playerView.setStyleFilter(item.filter)
        playerView.setStyleFilterIntensity(item.strength)
        playerView.setBeautyFilterLevel(item.beautyLevel)
    }

    companion object {
        val sLogger: Logger = Logger.getLogger("VideoPlayerObserver")
    }
}
