/*
 * Stores a work's RollingDetectResult as JSON in the rollingJson field of its work status record,
 * and reads it back from there. Both directions build the same Gson setup, with RecordSerializer
 * registered for Record.Type and special float values allowed, so a saved result reads back with
 * the same type handling.
 */
package com.melsatra.insta360.editor.tinyprogram.rolling.task

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.newPlayer.data.RecordSerializer
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.google.gson.GsonBuilder

/**
 * 负责 RollingDetectResult 的持久化
 */
object RollingResultRepository {

    private val logger = Logger.getLogger("RollingResultRepository")

    fun findRolling(work: IWork): RollingDetectResult? {
        val gson = GsonBuilder().serializeSpecialFloatingPointValues()
                .registerTypeAdapter(Record.Type::class.java, RecordSerializer())
                .create()
        // Unlike saveRolling, this catches no failure from the query or the parsing, so those
        // reach the caller.
        return gson.fromJson(
                WorkStatusController.getInstance().queryWorkStatus(work).rollingJson,
                RollingDetectResult::class.java)
    }

    fun saveRolling(work: IWork, rollingDetectResult: RollingDetectResult) {
        try {
            val gson = GsonBuilder().serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(Record.Type::class.java, RecordSerializer())
                    .create()
            // 防止保存数据覆盖其他字段，需要现查出来再保存
            val status = WorkStatusController.getInstance().queryWorkStatus(work)
            status.rollingJson = gson.toJson(rollingDetectResult)
            WorkStatusController.getInstance().saveWorkStatus(work, status)
        } catch (e: Exception) {
            // A failed save is only logged, so the caller cannot tell it from one that succeeded.
            logger.ft(e)
        }

    }

}
