/*
 * Adds String columns to the Akiko work-status Realm table, rolling_json for versions below 2 and
 * dolly_zoom_result below 3, and each hasField check keeps an existing column from being added
 * twice.
 */
package com.melsatra.insta360.editor.single.model.migration

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusAkiko
import io.realm.DynamicRealm
import io.realm.RealmMigration

class WorkStatusMigrationAkiko : RealmMigration {
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        realm?.let {
            val workStatus = realm.schema[DBWorkStatusAkiko::class.java.simpleName]
            // V2
            if (oldVersion < 2 && workStatus.hasField("rolling_json").not()) {
                workStatus.addField("rolling_json", String::class.java)
            }
            // V3
            if (oldVersion < 3 && workStatus.hasField("dolly_zoom_result").not()) {
                workStatus.addField("dolly_zoom_result", String::class.java)
            }
        }
    }
}
