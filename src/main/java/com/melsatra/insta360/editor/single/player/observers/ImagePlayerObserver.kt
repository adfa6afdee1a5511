/*
 * Connects an image player view to an editable work so that edits show up in the player.
 * `bindWork` stores both objects and registers this observer, and from then on the work's
 * callbacks update the view. Filter changes go straight to the view. Protect-offset and
 * image-fusion saves are combined with the work's other stored flag, then applied to the view's
 * image parameters and pushed to the view.
 */
package com.melsatra.insta360.editor.single.player.observers

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FilterChangeItem
import com.melsatra.insta360.editor.abseditor.ImageFusionChangeItem
import com.melsatra.insta360.editor.abseditor.ProtectOffsetChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.single.optimize.PlayerOffsetUtils
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView

class ImagePlayerObserver : EditableWork.IConfigObserver {

    lateinit var playerView: ImagePlayerView
    var eWork: EditableWork? = null


    /**
     * Must run before any callback fires, since `playerView` is lateinit and every handler reads
     * it.
     */
    fun bindWork(work: EditableWork, playerView: ImagePlayerView) {
        this.eWork = work
        this.playerView = playerView

        work.registerDataChangeListener(this)

    }


    /**
     * Only `FilterChangeItem` entries are handled here, and all other item types are ignored.
     */
    override fun onDataChange(item: BatchSaveItem) {
        item.arr.forEach {
            when (it) {
                is FilterChangeItem -> onFilterChange(it)
            }
        }
    }


    private fun onFilterChange(item: FilterChangeItem) {
        playerView.styleFilter = item.filter
        playerView.styleFilterIntensity = item.strength
        playerView.beautyFilterLevel = item.beautyLevel
    }

    override fun onBatchSave(item: BatchSaveItem) {
        item.arr.forEach {
            when (it) {
                is ProtectOffsetChangeItem -> {
                    // Each item brings the new value for its own flag and reads the other flag
                    // from the bound work, falling back to false when no work is bound.
                    updateImageFusionAndProtectOffset(
                        eWork?.imageFusion ?: false,
                        it.isProtectOffsetOn
                    )
                }
                is ImageFusionChangeItem -> {
                    updateImageFusionAndProtectOffset(
                        it.isImageFusionOn,
                        eWork?.protectOffsetOn ?: false
                    )
                }

            }


        }

    }

    //输入参数是目标值
    private fun updateImageFusionAndProtectOffset(imageFusionOn: Boolean, protectOffsetOn: Boolean) {

        val imageParams = playerView.imageParams
        // Exits with no change if the view has no image parameters yet.
        if (imageParams == null) return

        if (protectOffsetOn) {


            imageParams.offsetForPlay = PlayerOffsetUtils.convertProtectOffset(
                imageParams.assetInfo,
                imageParams.cameraType,
                imageParams.mediaOffset
            )

            imageParams.blendAngleRad = Math.toRadians(4.0).toFloat()
            imageParams.isColorAdjustEnabled = true
            imageParams.isDynamicStitch = false

            // With protect offset on, fusion is forced off whatever `imageFusionOn` says, so
            // `(true, true)` gives fusion off.
            imageParams.isImageFusion = false

        } else {

            // The unprotected path plays the raw media offset and sets blend angle to -1.
            imageParams.offsetForPlay = imageParams.mediaOffset

            imageParams.blendAngleRad = -1f
            imageParams.isColorAdjustEnabled = false
            imageParams.isDynamicStitch = true
            imageParams.isImageFusion = imageFusionOn

        }

        // Only offset, blend angle and colour adjust are copied to the view, while the stitch and
        // fusion flags stay in `imageParams`.
        playerView.offset = imageParams.offsetForPlay
        playerView.blendAngleRad = imageParams.blendAngleRad
        playerView.colorAdjustEnabled = imageParams.isColorAdjustEnabled
    }


    override fun onConstraintChange(constraint: Constraint?) {
        playerView.constraint = constraint
    }


    override fun onSupportConstraintListChange() {
        super.onSupportConstraintListChange()
    }


    override fun onRatioChange(ratio: Ratio) {
        super.onRatioChange(ratio)

        playerView.screenRatio = ratio.toArray()
    }

    override fun onStabTypeChange(stabType: Int) {
        // Posted to run later on the view's message queue rather than at once.
        playerView.post {
            playerView.stabType = stabType
            // -1 disables stabilization, so the view angle is reset
            if (stabType == -1) {
                playerView.resetViewAngle()
            }

        }
    }
}
