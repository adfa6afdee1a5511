/*
 * Migration row function that sets the createType field of each object it is applied to to the
 * string "0".
 */
package com.melsatra.insta360.editor.model

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object CreateTypeTransform : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("createType", "0")
    }
}
