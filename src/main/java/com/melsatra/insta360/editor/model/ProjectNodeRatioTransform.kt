/*
 * Migration row function for project objects that fills unset screen ratios in each node's
 * JSON-serialized PlayerSaveData with the project's own widthRatio and heightRatio. It runs only
 * when the project has all three fields. It parses each node's playSaveData string with Gson and
 * rewrites the string only for nodes whose ratio is exactly [-1, -1].
 */
package com.melsatra.insta360.editor.model

import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.google.gson.Gson
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

internal object ProjectNodeRatioTransform : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        val gson = Gson()
        // Objects lacking any of the three fields are left untouched.
        if (obj.hasField("widthRatio") && obj.hasField("heightRatio") && obj.hasField("projectNodeEntityList")) {
            // Built once per project, and the same array is given to every matching node; for
            // example, widthRatio 16 and heightRatio 9 give [16, 9].
            val screenRatioArray =
                intArrayOf(obj.getInt("widthRatio"), obj.getInt("heightRatio"))
            val playSaveDataListField = obj.getList("projectNodeEntityList")
            if (playSaveDataListField != null) {
                for (dynamicRealmObject in playSaveDataListField) {
                    // Elements of a Realm object list are cast to DynamicRealmObject; a non-object
                    // element would throw ClassCastException.
                    val projectNodeEntity: DynamicRealmObject = dynamicRealmObject as DynamicRealmObject
                    if (projectNodeEntity.hasField("playSaveData")) {
                        val playSaveData =
                            gson.fromJson(projectNodeEntity.getString("playSaveData"), PlayerSaveData::class.java)
                        if (playSaveData != null) {
                            val srcScreenRatio: IntArray? = playSaveData.screenRatio
                            // Only a two-element [-1, -1] is replaced; a null, differently sized
                            // or already set ratio leaves the stored string unchanged.
                            if (srcScreenRatio != null && srcScreenRatio.size == 2 && srcScreenRatio[0] == -1 && srcScreenRatio[1] == -1) {
                                playSaveData.screenRatio = screenRatioArray
                                projectNodeEntity.setString("playSaveData", gson.toJson(playSaveData))
                            }
                            val recordList: List<Record> = playSaveData.recordList
                            for (record in recordList) {
                                record.ratios
                            }
                        }
                    }
                }
            }
        }
    }
}
