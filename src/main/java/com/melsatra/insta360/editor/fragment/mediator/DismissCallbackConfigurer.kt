/*
 * Installs the dismiss behaviour of a trim preview. The editor activity's dimension adapter
 * resumes, and if the shared isConfirm flag is still false, the presenter's live data is re-posted
 * so that observers restore their state.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment
import kotlin.jvm.internal.Ref

internal class DismissCallbackConfigurer(
    private val helper: ProjectEditorFragmentUiHelper,
    private val isConfirm: Ref.BooleanRef,
) : Function1<TrimPreviewFragment, Unit> {

    override fun invoke(trimPreviewFragment: TrimPreviewFragment) {
        trimPreviewFragment.onDismissCallback = {
            (helper.fragment.activity as? ProjectEditorActivity)?.resumeDimensAdapter()
            // Not confirmed: re-post the current value to restore the previous state
            if (!isConfirm.element) {
                helper.mPresenter.liveData.value = helper.mPresenter.liveData.value
            }
        }
    }
}
