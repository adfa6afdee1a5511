/*
 * Loads and stores a work's bullet time result through the shared work status controller.
 */
package com.melsatra.insta360.editor.tinyprogram.bullettime.task

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.model.IWork
import com.google.gson.GsonBuilder

object BulletTimeResultRepository {

    /**
     * With special floating point values enabled, NaN or infinite fields are written out instead
     * of making Gson throw.
     */
    private val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    fun findBulletTime(work: IWork): BulletTimeDetectResult? {
        return WorkStatusController.getInstance().queryWorkStatus(work).bulletTimeDetectObj
    }

    fun saveBulletTime(work: IWork, bulletTimeDetectResult: BulletTimeDetectResult) {
        val ws = WorkStatusController.getInstance().queryWorkStatus(work)
        // The full status is read, one field is changed, and the status is written back, so its
        // other fields are kept.
        ws.bulletTimeJson = gson.toJson(bulletTimeDetectResult)
        WorkStatusController.getInstance().saveWorkStatus(work, ws)
    }
}
