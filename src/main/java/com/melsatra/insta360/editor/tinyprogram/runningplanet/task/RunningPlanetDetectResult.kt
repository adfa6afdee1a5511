/*
 * Turns a list of (time, yaw) samples into player state for a tiny-planet view. Both
 * toPlayerSaveData and toVideoParams trim to the first and last sample times and pick the
 * constraint for the ratio under the "tinyplanet" mode name. Each attaches one viewfinder record
 * with one state point per sample. toVideoParams also adds the bgm track when the music config has
 * it. Every method reads first() and last(), so yawList must hold at least one sample.
 */
package com.melsatra.insta360.editor.tinyprogram.runningplanet.task

import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectResult
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.util.FovDistanceUtils

import kotlin.Pair

class RunningPlanetDetectResult(
        val yawList: List<Pair<Long, Float>>
) : TinyProgramDetectResult {

    override fun toPlayerSaveData(work: IWork, ratio: IntArray): PlayerSaveData {
        val playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)
        playerSaveData.trimStart = yawList.first().first
        playerSaveData.trimEnd = yawList.last().first
        playerSaveData.screenRatio = ratio
        val constraint = ViewModeUtils.getConstraint(work, ratio, "tinyplanet")
        playerSaveData.viewModeName = constraint.name
        playerSaveData.recordList = mutableListOf(createRecordByYawList(work, ratio, constraint, yawList))
        return playerSaveData
    }

    override fun toVideoParams(work: IWork, ratio: IntArray): IVideoParams {
        val params = ParamsCreator.createVideoParams(work, true, false, true)
        val constraint = ViewModeUtils.getConstraint(work, ratio, "tinyplanet")

        params.trimStart = yawList.first().first
        params.trimEnd = yawList.last().first
        params.constraint = constraint
        params.screenRatio = ratio

        params.stabType = 0
        // 统一使用 Groove Like U 作为默认背景音乐
        val bgmData = bgm
        if (bgmData != null) {
            params.bgmUrl = bgmData.bgmUrl
            params.bgmOffset = bgmData.bgmOffset
            params.bgmWeight = bgmData.bgmWeight
            params.bgmDuration = bgmData.bgmDuration
        }

        params.recordList = listOf(createRecordByYawList(work, ratio, constraint, yawList))
        return params
    }

    /**
     * Looks the track up by name on each read and returns null when the music config lacks it.
     */
    override val bgm: BgmData? get() {
        val bgmBean = MusicConfig.getInstance().getByName("Groove Like U")
        if (bgmBean != null) {
            val bgmData = BgmData()
            bgmData.bgmUrl = bgmBean.tempFile
            bgmData.bgmOffset = 0
            bgmData.bgmWeight = 1.0f
            bgmData.bgmDuration = bgmBean.duration
            return bgmData
        }
        return null
    }

    override fun getDuration(work: IWork): Long {
        // Samples at 1000 and 6000 give 5000, in the unit of the sample times; this needs the list
        // ordered by time.
        return yawList.last().first - yawList.first().first
    }

    private fun createRecordByYawList(work: IWork, ratio: IntArray, constraint: Constraint, yawList: List<Pair<Long, Float>>): Record {
        // Every point shares this pitch, close to straight down, and a zero roll; only time and
        // yaw differ between points.
        val pitch = Math.toRadians(-89.0).toFloat()
        val record = Record(Record.Type.VIEWFINDER, ratio, constraint.getName(), ArrayList(), null)
        val pointList = record.getPointList()
        val statePoints = ArrayList<StatePoint>(yawList.size)
        for (item in yawList) {
            val yaw = item.second
            val state = StatePoint()
            // The 150 horizontal field of view is converted to a vertical one for the ratio's
            // width and height, then to radians. It is the same for every point, as is the
            // distance.
            state.fov = Math.toRadians(FovDistanceUtils.convertXFovToYFov(150.0, ratio[0], ratio[1])).toFloat()
            state.distance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(800f)
            state.time = item.first
            state.pitch = pitch
            state.roll = 0f
            state.yaw = yaw
            state.preRoll = 0f
            statePoints.add(state)
        }
        // The points go into the list the record owns, so the returned record carries them.
        pointList.addAll(statePoints)
        return record
    }

}
