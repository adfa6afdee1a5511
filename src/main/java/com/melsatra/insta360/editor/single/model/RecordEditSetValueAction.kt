package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.single.model.data.WorkStatus

internal class RecordEditSetValueAction(
    private val delegate: WorkStatusController.RecordEditWorkStatus.RecordEditPropertyDelegate<Any?>,
    private val value: Any?,
) : (WorkStatus) -> Unit {
    /**
     * The status argument is ignored; only the value captured at construction is passed on.
     */
    override fun invoke(status: WorkStatus) {
        delegate.innerSetter(value)
    }
}
