/*
 * Migration row function for project objects that rewrites each node's JSON-serialized
 * PlayerSaveData. At both the save-data level and in every record's constraintName, it maps the
 * view mode names GO_9X16_WIDE, GO_16X9_WIDE and GO_1X1_WIDE to Wide. It also sets isNeedConvert
 * on every PIVOTPOINT record. Unlike the ratio transform, it reserializes and writes back
 * playSaveData for every node it parses, changed or not, so the stored string is replaced by
 * Gson's output.
 */
package com.melsatra.insta360.editor.model

import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.google.gson.Gson
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object ProjectNodeViewModeTransform : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        val gson = Gson()
        // Projects without the list field are skipped.
        if (obj.hasField("projectNodeEntityList")) {
            val playSaveDataListField = obj.getList("projectNodeEntityList")
            if (playSaveDataListField != null) {
                for (dynamicRealmObject in playSaveDataListField) {
                    val projectNodeEntity: DynamicRealmObject = dynamicRealmObject as DynamicRealmObject
                    if (projectNodeEntity.hasField("playSaveData")) {
                        // A node whose string parses to null keeps its stored value.
                        val playSaveData =
                            gson.fromJson(projectNodeEntity.getString("playSaveData"), PlayerSaveData::class.java)
                        if (playSaveData != null) {
                            val srcViewModeName: String? = playSaveData.viewModeName
                            // Any other name, including null, is kept unchanged.
                            when (srcViewModeName) {
                                "GO_9X16_WIDE" -> playSaveData.viewModeName = "Wide"
                                "GO_16X9_WIDE" -> playSaveData.viewModeName = "Wide"
                                "GO_1X1_WIDE" -> playSaveData.viewModeName = "Wide"
                            }
                            val recordList: List<Record> = playSaveData.recordList
                            for (record in recordList) {
                                val srcViewModeNameFix= record.constraintName;
                                when (srcViewModeNameFix) {
                                    "GO_9X16_WIDE" -> record.constraintName = "Wide"
                                    "GO_16X9_WIDE" -> record.constraintName = "Wide"
                                    "GO_1X1_WIDE" -> record.constraintName = "Wide"
                                }

                                // Set on each pivot-point record regardless of its constraint
                                // name.
                                if(record.type == Record.Type.PIVOTPOINT) {
                                    record.isNeedConvert = true
                                }
                            }
                            // Assigns the same list back; the records were already changed in
                            // place.
                            playSaveData.recordList = recordList
                            projectNodeEntity.setString("playSaveData", gson.toJson(playSaveData))
                        }
                    }
                }
            }
        }
    }
}
