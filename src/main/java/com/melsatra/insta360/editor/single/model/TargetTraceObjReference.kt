/*
 * Exposes targetTraceObj of one WorkStatus as a read-only Kotlin property reference; get goes
 * through the normal getter, so it may reparse the cached JSON, while name, owner and signature
 * describe the property for reflection.
 */
package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.single.model.data.WorkStatus

import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * WorkStatus.targetTraceObj 的只读属性引用
 * */
internal class TargetTraceObjReference : PropertyReference0 {
    constructor(receiver: WorkStatus) : super(receiver) {
    }

    override fun get(): Any? {
        return (receiver as WorkStatus).targetTraceObj
    }

    override val name: String
        get() = "targetTraceObj"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WorkStatus::class.java)
    }

    override fun getSignature(): String {
        return "getTargetTraceObj()Lcom/melsatra/insta360/editor/tinyprogram/base/commonstep/TargetTraceResult;"
    }
}
