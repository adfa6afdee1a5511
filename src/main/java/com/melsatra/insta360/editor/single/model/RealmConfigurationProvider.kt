/*
 * Builds a fresh Realm configuration on every call for the player style the editor dependency
 * reports, so each style opens its own database file with its own schema module, schema version
 * and migration.
 */
package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.single.model.migration.WorkStatusMigrationAkiko
import com.melsatra.insta360.editor.single.model.migration.WorkStatusMigrationGo

import io.realm.RealmConfiguration

/**
 * 获取动态的数据库Configuration
 * */
object RealmConfigurationProvider : () -> RealmConfiguration {
    override fun invoke(): RealmConfiguration {
        // 不同的播放端，使用不同的Configuration
        return when (Editor.getInstance().dependency.getStyle()) {
            // The schema versions of the two files are independent, so raising one involves only
            // that style's migration and leaves the other file untouched.
            IEditorDependency.Style.GO -> RealmConfiguration.Builder()
                .name("workStatusGo.realm")
                .schemaVersion(5)
                .modules(EditorRealmLibraryModuleGo())
                .migration(WorkStatusMigrationGo())
                .build()
            IEditorDependency.Style.AKIKO -> RealmConfiguration.Builder()
                .name("workStatusAkiko.realm")
                .schemaVersion(3)
                .modules(EditorRealmLibraryModuleAkiko())
                .migration(WorkStatusMigrationAkiko())
                .build()
        }
    }
}
