/*
 * Stores and looks up jump-planet results through each work's status record in
 * WorkStatusController.
 */
package com.melsatra.insta360.editor.tinyprogram.jumpplanet.task

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.model.IWork
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JumpPlanetResultRepository {

    /**
     * Lets NaN or infinite floats be written instead of making toJson throw.
     */
    private val gson: Gson = GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .create()

    fun findJumpPlanet(work: IWork): JumpPlanetDetectResult? {
        return WorkStatusController.getInstance().queryWorkStatus(work).jumpPlanetDetectObj
    }

    /**
     * Reads the current status, replaces its JSON field and saves the whole status back.
     */
    fun saveJumpPlanet(work: IWork, jumpPlanetDetectResult: JumpPlanetDetectResult) {
        val workStatus = WorkStatusController.getInstance().queryWorkStatus(work)
        workStatus.jumpPlanetJson = gson.toJson(jumpPlanetDetectResult)
        WorkStatusController.getInstance().saveWorkStatus(work, workStatus)
    }

}
