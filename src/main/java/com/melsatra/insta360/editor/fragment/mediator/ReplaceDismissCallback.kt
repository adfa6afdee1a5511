/*
 * Dismiss handler for the replace gallery that logs and resumes the dimension adapter when the
 * activity is a ProjectEditorActivity.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import kotlin.jvm.internal.Ref

internal class ReplaceDismissCallback(val configurer: GalleryFragmentConfigurer, val isConfirm: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        ProjectEditorFragmentUiHelper.mPrefixLog.d("replace dialog dismiss")
        if (!isConfirm.element) {
            // Without confirm, setting the same value again makes LiveData dispatch it to
            // observers once more.
            configurer.helper.mPresenter.liveData.value = configurer.helper.mPresenter.liveData.value
        }
        (configurer.helper.fragment.activity as? ProjectEditorActivity)?.resumeDimensAdapter()
    }
}
