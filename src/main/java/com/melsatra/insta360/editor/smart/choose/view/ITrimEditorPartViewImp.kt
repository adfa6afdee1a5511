/*
 * Controls the trim editor dialog (a SmartTrimEditorPartFragment) and passes its lock, cancel and
 * confirm callbacks on to the mediator view. show() stores the node proxy in curDataProxy and
 * opens the fragment under a fixed tag. Every later call looks that fragment up by tag and does
 * nothing if it is absent or of another type. So updateData, updateLock and confirm are silent
 * no-ops once the dialog is gone. curDataProxy keeps the latest node proxy so that
 * onCameraStateChanged can close the dialog when its work no longer has local content.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.View
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimCallback
import com.melsatra.insta360.editor.smart.choose.part.SmartTrimEditorPartFragment
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy
import com.melsatra.insta360.frameworks.log.Logger

class ITrimEditorPartViewImp(
    private val view: View,
    private val mIMediatorView: IMediatorView,
    private val fragmentManager: FragmentManager
) : ITrimEditorPartView {

    companion object {
        private const val TAG_TRIM_EDITOR_PART = "ITrimEditorPartViewImp"
    }

    private val logger = Logger.getLogger(this::class.java)
    /**
     * Set by show and replaced by updateData, but only when the fragment is found. It is never
     * cleared by hide.
     */
    private var curDataProxy: ProjectNodeDataProxy? = null

    override fun show(
        projectDataProxy: ProjectDataProxy,
        projectNodeDataProxy: ProjectNodeDataProxy,
        offset: Int
    ) {
        curDataProxy = projectNodeDataProxy
        // Inside the lambda, this is the enclosing class. So the fragment's callback goes through
        // updateData below, which finds the fragment by tag and pushes both proxies captured at
        // show time.
        SmartTrimEditorPartFragment(offset) {
            this.updateData(projectDataProxy, projectNodeDataProxy)
        }.let { fragment ->
            fragment.show(fragmentManager, TAG_TRIM_EDITOR_PART)
            fragment.setSmartTrimCallback(object : ISmartTrimCallback {

                override fun onLockChanged(
                    projectNodeData: ProjectNodeData,
                    projectNodeDataProxy: ProjectNodeDataProxy?,
                    isLock: Boolean
                ) {
                    // The lock flag selects the mediator method; both receive the fragment's node
                    // data and its possibly null proxy unchanged.
                    if (isLock) {
                        mIMediatorView.dealTrimLock(projectNodeData, projectNodeDataProxy)
                    } else {
                        mIMediatorView.dealTrimUnLock(projectNodeData, projectNodeDataProxy)
                    }
                }

                override fun onCancel() {
                    // The dialog is dismissed before the mediator is told of the cancel.
                    hide()
                    mIMediatorView.dealTrimEditorCancel()
                }

                override fun onConfirm(
                    projectNodeData: ProjectNodeData,
                    isHide: Boolean,
                    isNeedJump: Boolean
                ) {
                    // segmentList is read from the proxy passed to show, not from curDataProxy.
                    mIMediatorView.updateContent(projectNodeData, projectNodeDataProxy.segmentList, isNeedJump)
                    if (isHide) {
                        hide()
                    }
                    // The jump runs after the optional hide, so with both flags true the dialog is
                    // already dismissing when the mediator jumps.
                    if (isNeedJump) {
                        mIMediatorView.jumpToNoFillInItem()
                    }
                }

            })
        }

    }

    override fun updateData(
        projectDataProxy: ProjectDataProxy,
        projectNodeDataProxy: ProjectNodeDataProxy
    ) {
        // Both the tag lookup and the cast must succeed before curDataProxy is replaced. If no
        // dialog is open, the call is dropped entirely.
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PART)?.let {
            (it as? SmartTrimEditorPartFragment)?.let { fragment ->
                curDataProxy = projectNodeDataProxy
                fragment.updateData(projectDataProxy, projectNodeDataProxy)
            }
        }
    }

    /**
     * The cast is to the FrameworksDialogFragment base type, so any dialog under this tag is
     * dismissed. Returns true only when one was found; dismissAllowingStateLoss lets this run even
     * after the host's state is saved.
     */
    override fun hide(): Boolean {
        var isHide = false
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PART)?.let {
            (it as? FrameworksDialogFragment)?.let { fragment ->
                fragment.dismissAllowingStateLoss()
                isHide = true
            }
        }
        return isHide
    }

    override fun isShowing(): Boolean {
        return fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PART)
            ?.let { it as? SmartTrimEditorPartFragment } != null
    }

    override fun updateLock() {
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PART)
            ?.let { it as? SmartTrimEditorPartFragment }
            ?.updateLock()
    }

    override fun confirm(isNeedJump: Boolean) {
        fragmentManager.findFragmentByTag(TAG_TRIM_EDITOR_PART)
            ?.let { it as? SmartTrimEditorPartFragment }
            ?.confirm(isNeedJump)
    }

    /**
     * Hides only when a dialog is showing, a proxy is stored and its work is non-null and lacks
     * local work. A null node or null work leaves the dialog open.
     */
    override fun onCameraStateChanged() {
        if (isShowing()) {
            curDataProxy?.let { proxy ->
                val curWork = proxy.projectNodeData?.iWork
                logger.d("onCameraStateChanged work ${curWork?.name ?: "work is null"} isValid: ${curWork?.isValid()}")
                if (curWork != null) {
                    if (!curWork.containLocalWork()) {
                        hide()
                    }
                }
            }
        }
    }

}
