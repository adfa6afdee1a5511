/*
 * Reads and writes running-planet results in the per-work status kept by WorkStatusController.
 * Reads come from runningPlanetDetectObj, while saves serialize the result into runningPlanetJson
 * with Gson and store the whole status back.
 */
package com.melsatra.insta360.editor.tinyprogram.runningplanet.task

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.model.IWork
import com.google.gson.GsonBuilder

object RunningPlanetResultRepository {

    /**
     * Allows NaN or infinite yaw values to be written instead of making Gson throw.
     */
    private val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    fun findRunningPlanet(work: IWork): RunningPlanetDetectResult? {
        return WorkStatusController.getInstance().queryWorkStatus(work).runningPlanetDetectObj
    }

    fun saveRunningPlanet(work: IWork, runningPlanetDetectResult: RunningPlanetDetectResult) {
        val queryWorkStatus = WorkStatusController.getInstance().queryWorkStatus(work)
        queryWorkStatus.runningPlanetJson = gson.toJson(runningPlanetDetectResult)
        WorkStatusController.getInstance().saveWorkStatus(work, queryWorkStatus)
    }

}
