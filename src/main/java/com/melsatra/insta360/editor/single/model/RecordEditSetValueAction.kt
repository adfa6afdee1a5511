package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.single.model.data.WorkStatus

internal class RecordEditSetValueAction(
    private val delegate: WorkStatusController.RecordEditWorkStatus.RecordEditPropertyDelegate<Any?>,
    private val value: Any?,
) : (WorkStatus) -> Unit {
    /**
     * The value captured at construction is set on the given status.
     */
    override fun invoke(status: WorkStatus) {
        delegate.innerSetter(status, value)
    }
}
