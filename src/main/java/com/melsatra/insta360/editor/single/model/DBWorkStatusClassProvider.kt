/*
 * Chooses, on every call, the Realm model class that stores work status for the player style the
 * editor dependency reports, so GO and AKIKO styles keep records in separate classes.
 */
package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusAkiko
import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusGo

import io.realm.RealmObject

/**
 * 获取动态的IDBWorkStatus数据库类
 * */
object DBWorkStatusClassProvider : () -> Class<out RealmObject> {
    override fun invoke(): Class<out RealmObject> {
        // 不同的播放端，使用不同的DBWorkStatus类
        return when (Editor.getInstance().dependency.getStyle()) {
            IEditorDependency.Style.GO -> DBWorkStatusGo::class.java
            IEditorDependency.Style.AKIKO -> DBWorkStatusAkiko::class.java
        }
    }
}
