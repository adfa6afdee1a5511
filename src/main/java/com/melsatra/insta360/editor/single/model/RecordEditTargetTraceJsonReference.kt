/*
 * Exposes targetTraceJson of one RecordEditWorkStatus as a mutable Kotlin property reference bound
 * to the constructor's receiver; get and set cast that receiver and access the property directly,
 * while name, owner and signature describe it for reflection.
 */
package com.melsatra.insta360.editor.single.model

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * RecordEditWorkStatus.targetTraceJson 的可变属性引用
 * */
internal class RecordEditTargetTraceJsonReference : MutablePropertyReference0 {
    constructor(receiver: WorkStatusController.RecordEditWorkStatus) : super(receiver) {
    }

    override fun get(): Any? {
        return (receiver as WorkStatusController.RecordEditWorkStatus).targetTraceJson
    }

    /**
     * A value that is not a String fails the cast with ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as WorkStatusController.RecordEditWorkStatus).targetTraceJson = value as String?
    }

    override val name: String
        get() = "targetTraceJson"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WorkStatusController.RecordEditWorkStatus::class.java)
    }

    override fun getSignature(): String {
        return "getTargetTraceJson()Ljava/lang/String;"
    }
}
