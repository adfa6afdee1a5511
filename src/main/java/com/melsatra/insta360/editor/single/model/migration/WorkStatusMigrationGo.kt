/*
 * Migrates the Go work-status Realm table step by step. Each block runs when oldVersion is below
 * its number, so a version-1 database passes through all four in order. Besides changing columns,
 * blocks rewrite each row's serialized player save data: RecordConvertUtils parses it, the object
 * is edited, and the result is written back. For example, a row with view mode GO_9X16_WIDE and
 * screen ratio -1,-1 gets ratio 9,16 in the V2 block, then in the V3 block becomes view mode Wide
 * with ratio 9,16 on the screen and on every record.
 */
package com.melsatra.insta360.editor.single.model.migration

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusGo
import com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils
import io.realm.DynamicRealm
import io.realm.RealmMigration

class WorkStatusMigrationGo : RealmMigration {
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        realm?.let {
            // The schema class is looked up by DBWorkStatusGo's simple class name, so that name
            // must match the table being migrated.
            val workStatus = realm.schema[DBWorkStatusGo::class.java.simpleName]
            // V2
            if (oldVersion < 2) {
                workStatus.removeField("multiple_target_json")
                workStatus.removeField("gait_recognition_json")
                workStatus.removeField("scene_recognition_json")
                workStatus.removeField("face_recognition_json")
                workStatus.removeField("object_recognition_json")
                workStatus.addField("bullet_time_json", String::class.java)
                workStatus.addField("jump_planet_json", String::class.java)
                workStatus.addField("running_planet_json", String::class.java)

                // Visits every existing row and leaves a row as it is when it lacks the save-data
                // column, holds a null string, or its string parses to null.
                workStatus.transform {
                    if (it.hasField("player_save_data_string")) {
                        it.getString("player_save_data_string")?.let { dataString ->
                            RecordConvertUtils.string2PlayerSaveData(dataString, false)?.also { playerSaveData ->
                                if (playerSaveData.viewModeName != null
                                    && playerSaveData.screenRatio.contentEquals(intArrayOf(-1, -1))
                                ) {
                                    when (playerSaveData.viewModeName) {
                                        "GO_16X9_WIDE" -> playerSaveData.screenRatio = intArrayOf(16, 9)
                                        "GO_9X16_WIDE" -> playerSaveData.screenRatio = intArrayOf(9, 16)
                                        "GO_1X1_WIDE" -> playerSaveData.screenRatio = intArrayOf(1, 1)
                                    }
                                    // Written back whenever a view mode is set and the ratio was
                                    // -1,-1, even if the mode matched none of the three names.
                                    it.setString("player_save_data_string", RecordConvertUtils.playerSaveData2String(playerSaveData))
                                }
                            }
                        }
                    }
                }
            }
            // V3
            if (oldVersion < 3) {
                // The hasField check lets this block skip a column that is already present.
                if (workStatus.hasField("rolling_json").not()) {
                    workStatus.addField("rolling_json", String::class.java)
                }

                workStatus.transform {
                    if (it.hasField("player_save_data_string")) {
                        it.getString("player_save_data_string")?.let { dataString ->
                            RecordConvertUtils.string2PlayerSaveData(dataString, false)?.also { playerSaveData ->
                                if (playerSaveData.viewModeName != null) {
                                    // Only the three GO_*_WIDE names are renamed, and any other
                                    // non-null mode still gets the record changes below and is
                                    // rewritten.
                                    when (playerSaveData.viewModeName) {
                                        "GO_16X9_WIDE" -> {
                                            playerSaveData.viewModeName = "Wide"
                                            playerSaveData.screenRatio = intArrayOf(16, 9)
                                            playerSaveData.recordList.forEach { record ->
                                                record.ratios = intArrayOf(16, 9)
                                            }
                                        }
                                        "GO_9X16_WIDE" -> {
                                            playerSaveData.viewModeName = "Wide"
                                            playerSaveData.screenRatio = intArrayOf(9, 16)
                                            playerSaveData.recordList.forEach { record ->
                                                record.ratios = intArrayOf(9, 16)
                                            }
                                        }
                                        "GO_1X1_WIDE" -> {
                                            playerSaveData.viewModeName = "Wide"
                                            playerSaveData.screenRatio = intArrayOf(1, 1)
                                            playerSaveData.recordList.forEach { record ->
                                                record.ratios = intArrayOf(1, 1)
                                            }
                                        }
                                    }
                                    // Every record of a row with a non-null view mode is marked
                                    // Wide and flagged for conversion, whatever the mode was.
                                    playerSaveData.recordList.forEach { record ->
                                        record.constraintName = "Wide"
                                        record.isNeedConvert = true
                                    }
                                    it.setString("player_save_data_string", RecordConvertUtils.playerSaveData2String(playerSaveData))
                                }
                            }
                        }
                    }
                }
            }
            // V4
            if (oldVersion < 4) {
                if (workStatus.hasField("has_judge_stab_type").not()) {
                    // A primitive boolean column is non-null, so existing rows start as false, and
                    // the transform then sets it true for all of them. On a repeat run the
                    // column-present check skips the whole block.
                    workStatus.addField("has_judge_stab_type", Boolean::class.javaPrimitiveType!!)
                    workStatus.transform {
                        if (it.hasField("has_judge_stab_type")) {
                            it.setBoolean("has_judge_stab_type", true)
                        }
                    }
                }
            }
            // V5
            if (oldVersion < 5) {
                // Unlike the earlier blocks, this one reads the column without a hasField check.
                workStatus.transform {
                    it.getString("player_save_data_string")?.let { dataString ->
                        RecordConvertUtils.string2PlayerSaveData(dataString, false)?.also { playerSaveData ->
                            if (playerSaveData.recordStabType == -2) {
                                playerSaveData.recordStabType = 2
                                it.setString(
                                    "player_save_data_string",
                                    RecordConvertUtils.playerSaveData2String(playerSaveData)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
