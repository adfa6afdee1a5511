/*
 * Tracks which pivot or smart-track record covers the playhead and keeps a pivot edit view in step
 * with it. Each onUpdateProgress call looks up the record at the current source time. When the
 * record changes, the old one is flushed first and then the new one's roll and field-of-view gears
 * are loaded into the view. The view's listeners and onLeaveModifyPosState write edits back into
 * eWork, and the modified flag decides whether leaving a record saves the roll and camera again.
 * bind must run before anything that reads eWork.
 */
package com.melsatra.insta360.editor.single.player.goPlayer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.config.fovdis.ConfigManager
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.PivotPointEditView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class PivotEditorHelper(
    val pivotPointEditView: PivotPointEditView,
    val playerView: VideoPlayerView,
    val progressBar: PlayerProgressBar
)
{
    /**
     * Set only by bind. Kotlin throws UninitializedPropertyAccessException if it is read before
     * that.
     */
    lateinit var eWork: EditableWork
    /**
     * The record under the playhead, or null when there is none. Only onUpdateProgress changes it.
     */
    var currentEditRecord: Record? = null
        private set
    /**
     * Set by roll changes, and cleared when a record is entered or after leaving saves it.
     */
    var modified = false

    init
    {
        // Selecting a gear writes only the constraint and does not set modified. The item's bundle
        // is cast to Constraint.
        pivotPointEditView.onSelectListener = {
            sLogger.fi("pivotPointEditView onclick, $it")
            currentEditRecord?.let { pivot ->
                eWork.edit().alterExistPivotRecord(pivot, null, it.bundle as Constraint, null, null)
            }
        }
        // Marking modified makes leaving this record save the view's roll and camera again.
        pivotPointEditView.onRadiansChangeListener = { radiansInDegree ->
            currentEditRecord?.let { pivot ->
                setModifyFlag()
                eWork.edit().alterExistPivotRecord(pivot, radiansInDegree, null, null, null)
            }
        }
    }

    fun bind(eWork: EditableWork)
    {
        this.eWork = eWork
    }

    fun isInEditState() = currentEditRecord != null

    /**
     * Ignored outside edit state, so changes made there never trigger a save on leave.
     */
    fun setModifyFlag()
    {
        if (currentEditRecord != null)
        {
            modified = true
        }
    }

    fun onUpdateProgress()
    {
        // Only PIVOTPOINT and SMARTTRACK records count. Any other record at this time leaves edit
        // state.
        val record: Record? = eWork.freeCaptureDataHelper.findPoint(progressBar.currentSrcTime) {
            (it.type == Record.Type.PIVOTPOINT) || (it.type == Record.Type.SMARTTRACK)
        }
        // 进入或离开编辑状态
        if (currentEditRecord != record)
        {
            // Leave runs before enter because onEnterEditPivot clears modified. In the reverse
            // order, the old record's pending save would be lost.
            val originEditRecord: Record? = currentEditRecord
            currentEditRecord = record
            if (originEditRecord != null)
            {
                onLeaveEditPivot(originEditRecord)
            }
            if (record != null)
            {
                onEnterEditPivot(record)
            }
        }
        record?.let {
            /**
             * The view is shown only with anti-shake enabled. The part flag is true for pivot
             * points and false for smart track.
             */
            pivotPointEditView.setVisible(eWork.isAntiShakeEnabled)
            pivotPointEditView.setShowPart(currentEditRecord!!.type == Record.Type.PIVOTPOINT)
        } ?: run {
            pivotPointEditView.setVisible(false)
        }
    }

    private fun updateRatioAndConstraint(r: Record)
    {
        // 更新锁定度
        val srcTime = r.getFirstPoint()
        pivotPointEditView.setRadianFromOutside(srcTime.preRoll)
        // 处理视野
        eWork.ratio?.let { ratio ->
            val constraintResult: ConfigManager.ConstraintResult? = ViewModeUtils.getConstraintResult(eWork, ratio.toArray())
            constraintResult?.let {
                // Constraints whose name is not a key in sFovGearmap are dropped.
                val currentGears = it.list?.mapNotNull { constraint ->
                    sFovGearmap[constraint.name]?.let { label ->
                        PivotPointEditView.GearItem(constraint.name, constraint, label)
                    }
                }
                // 列表更新
                currentGears?.let { gears ->
                    pivotPointEditView.setItems(gears)
                    // If no gear matches the record's constraintName, the view keeps its previous
                    // selection.
                    gears.find { g -> g.name == r.constraintName }?.let { g ->
                        pivotPointEditView.curSelectedGear = g
                    }
                }
            }
        }
        // 回正
        try
        {
            // Any exception here is swallowed, so the reload still completes.
            playerView.resetViewAngle()
        }
        catch (e: Exception)
        {
        }
    }

    /**
     * Stores the camera transform and the sphere point under screen centre (0.5, 0.5). batchSave
     * runs even when no record is being edited.
     */
    fun onLeaveModifyPosState()
    {
        currentEditRecord?.let { pivot ->
            eWork.edit().alterExistPivotRecord(pivot, null, null, playerView.cameraTransform, playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5)))
        }
        eWork.edit().batchSave()
    }

    private fun onEnterEditPivot(r: Record)
    {
        modified = false
        updateRatioAndConstraint(r)
    }

    /**
     * Flushes pending changes but leaves currentEditRecord set.
     */
    fun onLeave()
    {
        currentEditRecord?.let {
            onLeaveEditPivot(it)
        }
    }

    private fun onLeaveEditPivot(r: Record)
    {
        // The exist check skips records that have been removed from the work since they were
        // entered.
        if (modified && eWork.freeCaptureDataHelper.exist(r))
        {
            modified = false
            eWork.edit().alterExistPivotRecord(r, pivotPointEditView.getCurRadian(), null, playerView.cameraTransform, playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5)))
            eWork.edit().batchSave()
        }
    }

    /**
     * Returns false with no change when the camera transform, view angle or constraint is null.
     * Otherwise it creates a pivot from pitch, yaw, view roll and the centre point.
     */
    fun makePointInCenter(): Boolean
    {
        sLogger.fi("[doLookHere]")
        val point = progressBar.currentSrcTime
        val transform = playerView.cameraTransform
        if (transform != null)
        {
            val pitch = transform.pitch
            val yaw = transform.yaw
            val viewAngleTransform = playerView.viewAngle
            val constraint = eWork.freeCaptureDataHelper.getNewRecordConstraint(point)
            if (viewAngleTransform != null && constraint != null)
            {
                sLogger.fi("[makePointInCenter] transform != null, srcTime=$point")
                val pointData = PointData(
                    point,
                    pitch,
                    yaw,
                    viewAngleTransform.roll,
                    playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5))
                )
                eWork.freeCaptureDataHelper.makePoint(pointData, Record.Type.PIVOTPOINT, constraint)
                playerView.setForceGridMaskDisplay(false)
                return true
            }
        }
        return false
    }

    companion object
    {
        val sLogger = Logger.getLogger("PivotEditorHelper")

        // Labels are read once, when the companion initializes. Keys must match the constraint
        // names used in updateRatioAndConstraint.
        val sFovGearmap: HashMap<String, String> = hashMapOf(
            "TinyPlanet" to FrameworksStringUtils.getInstance().getString(R.string.editor_fov_gear_tiny_planet),  // 小 360 视角
            "Super" to FrameworksStringUtils.getInstance().getString(R.string.editor_fov_gear_super),
            "Wide" to FrameworksStringUtils.getInstance().getString(R.string.editor_fov_gear_wide),
            "Linear" to FrameworksStringUtils.getInstance().getString(R.string.editor_fov_gear_Linear),
            "Narrow" to FrameworksStringUtils.getInstance().getString(R.string.editor_fov_gear_narrow)
        )
    }
}
