/*
 * Controls the trim preview dialog (a SmartTrimEditorPreviewFragment) under a fixed fragment tag.
 * It sends clip changes, completion and hide requests to the mediator view, and reports visibility
 * to the host through onVisibleChanged. show() is the only place a fragment is created. All other
 * methods find it by tag and skip silently when it is missing. curDataProxy keeps the latest
 * project proxy so that camera changes can close the dialog.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.View
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.smart.choose.part.SmartTrimEditorPreviewFragment
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy

class ITrimEditorPreviewViewImp(
    private val view: View,
    private val mIMediatorView: IMediatorView,
    private val fragmentManager: FragmentManager,
    private val onVisibleChanged: (visible: Boolean) -> Unit = {}
) : ITrimEditorPreviewView {

    companion object {
        private const val TAG_TRIM_EDITOR_PREVIEW = "ITrimEditorPreviewViewImp"
    }

    private var curDataProxy: ProjectDataProxy? = null

    override fun show(projectDataProxy: ProjectDataProxy, offset: Int) {
        curDataProxy = projectDataProxy
        SmartTrimEditorPreviewFragment(offset).let { fragment ->
            fragment.show(fragmentManager, TAG_TRIM_EDITOR_PREVIEW)
            // This first data push goes straight to the new instance, with no tag lookup.
            fragment.updateData(projectDataProxy)
            // Visibility is reported as true at once. It turns false only through the fragment's
            // dismiss callback, so a dialog dismissed by hide() also reports false.
            onVisibleChanged(true)
            fragment.onDismissCallback = {
                onVisibleChanged(false)
            }
            fragment.setITrimEditorPreviewListener(object :
                SmartTrimEditorPreviewFragment.ITrimEditorPreviewListener {

                override fun onClipChange(index: Int) {
                    mIMediatorView.scrollTo(index)
                }

                override fun onComplete() {
                    mIMediatorView.dealConfirm()
                }

                override fun onHide() {
                    hide()
                }
            })
        }

    }

    // The proxy is stored only when the preview fragment is found; otherwise the new data is
    // discarded.
    override fun updateData(projectDataProxy: ProjectDataProxy) {
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PREVIEW)?.let {
            (it as? SmartTrimEditorPreviewFragment)?.let { fragment ->
                curDataProxy = projectDataProxy
                fragment.updateData(projectDataProxy)
            }
        }
    }

    // Returns true only when a dialog under the tag was found and dismissed.
    override fun hide(): Boolean {
        var isHide = false
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PREVIEW)?.let {
            (it as? FrameworksDialogFragment)?.let { fragment ->
                fragment.dismissAllowingStateLoss()
                isHide = true
            }
        }
        return isHide
    }

    override fun isShowing(): Boolean {
        return fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PREVIEW)
            ?.let { it as? SmartTrimEditorPreviewFragment } != null
    }

    override fun onCameraStateChanged() {
        if (isShowing()) {
            // Hides if any node's work lacks local content; a node with null data or work counts
            // as false. For example, with three nodes where only the second's work has no local
            // content, find returns that node and the dialog closes.
            curDataProxy?.nodeDataList?.find {
                it.projectNodeData?.iWork?.let { work ->
                    !work.containLocalWork()
                } ?: false
            }?.let {
                hide()
            }
        }
    }

}
