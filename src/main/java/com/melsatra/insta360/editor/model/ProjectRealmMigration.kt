/*
 * Realm migration that upgrades the project database step by step from schema version 1. Each of
 * the first three steps checks the local oldVersion, applies its schema or data changes and
 * increments it, so the following step runs next. A file at version 1 therefore passes through all
 * four steps in order, while one at version 3 runs only the last two. Fields are added only when
 * missing, and each row transform runs only right after its field is added or when the list it
 * reads exists. The newVersion argument is not consulted.
 */
package com.melsatra.insta360.editor.model

import com.melsatra.insta360.editor.model.data.ProjectEntity
import com.melsatra.insta360.editor.model.data.ProjectNodeEntity
import io.realm.DynamicRealm
import io.realm.RealmMigration

object ProjectRealmMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // Local copy so each step can advance the version that the next check reads.
        var oldVersion = oldVersion
        if (oldVersion == 1L) {
            val projectEntitySchema =
                realm.schema.get(
                    ProjectEntity::class.java.simpleName
                )
            if (!projectEntitySchema.hasField("isCreateByTemplate")) {
                projectEntitySchema.addField(
                    "isCreateByTemplate",
                    Boolean::class.javaPrimitiveType
                )
            }
            val projectNodeEntitySchema =
                realm.schema.get(
                    ProjectNodeEntity::class.java.simpleName
                )
            if (!projectNodeEntitySchema.hasField("remoteUrl")) {
                projectNodeEntitySchema.addField(
                    "remoteUrl",
                    String::class.java
                )
                // Runs only when remoteUrl was just added, so localUrl is filled from workUrl
                // once.
                projectNodeEntitySchema.transform(ProjectNodeUrlsTransform)
            }
            if (!projectNodeEntitySchema.hasField("recordMap")) {
                projectNodeEntitySchema.addField(
                    "recordMap",
                    String::class.java
                )
            }
            if (!projectNodeEntitySchema.hasField("localExtraInfo")) {
                projectNodeEntitySchema.addField(
                    "localExtraInfo",
                    ByteArray::class.java
                )
            }
            // Advances to 2 so the next block continues the chain.
            oldVersion++
        }
        if (oldVersion == 2L) {
            val projectNodeEntitySchema =
                realm.schema.get(
                    ProjectNodeEntity::class.java.simpleName
                )
            if (!projectNodeEntitySchema.hasField("createType")) {
                projectNodeEntitySchema.addField(
                    "createType",
                    String::class.java
                )
                // Gives every existing node createType "0", only in the run that adds the field.
                projectNodeEntitySchema.transform(CreateTypeTransform)
            }
            oldVersion++
        }
        if (oldVersion == 3L) {
            val projectEntitySchema =
                realm.schema.get(ProjectEntity::class.java.simpleName)
            // The ratio transform also checks widthRatio and heightRatio itself before touching
            // any node.
            if (projectEntitySchema.hasField("projectNodeEntityList")) {
                projectEntitySchema.transform(ProjectNodeRatioTransform)
            }
            oldVersion++
        }
        // Last step; oldVersion is not advanced past 4 here.
        if (oldVersion == 4L) {
            val projectEntitySchema =
                realm.schema.get(ProjectEntity::class.java.simpleName)
            if (projectEntitySchema.hasField("projectNodeEntityList")) {
                projectEntitySchema.transform(ProjectNodeViewModeTransform)
            }
        }
    }
}
