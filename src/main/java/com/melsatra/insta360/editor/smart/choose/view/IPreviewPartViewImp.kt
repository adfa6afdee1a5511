/*
 * Shows and hides a SmartPreviewPartFragment inside the previewer container found in the given
 * view. show makes the container visible, adds a new fragment under a fixed tag and wires its hide
 * callback to the mediator's dealPreviewCancel. hide makes the container gone and removes the
 * fragment found by that tag. Both commit with state loss allowed, so they still run after the
 * host's state is saved.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.View
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.smart.choose.part.SmartPreviewPartFragment

class IPreviewPartViewImp(view: View, private val mIMediatorView: IMediatorView) : IPreviewPartView {

    companion object {
        /**
         * Shared by show and hide; hide can find the fragment only through this tag.
         */
        private const val TAG_PREVIEW_PART_VIEW = "IPreviewPartView"
    }

    private var mContainer = view.findViewById<View>(R.id.previewer_container)

    override fun show(fragmentManager: FragmentManager, projectData: ProjectData?) {
        mContainer.visibility = View.VISIBLE
        var transaction = fragmentManager.beginTransaction()
        var fragment = SmartPreviewPartFragment()
        fragment.setData(projectData)
        fragment.setHideListener(object : SmartPreviewPartFragment.HideListener {
            // Runs when the fragment reports it is hiding, and passes the cancel on to the
            // mediator.
            override fun onHide() {
                mIMediatorView.dealPreviewCancel()
            }
        })
        // Each call adds a new fragment; nothing here checks for one already present under the
        // tag.
        transaction.add(mContainer.id, fragment, TAG_PREVIEW_PART_VIEW)
        transaction.commitAllowingStateLoss()
    }

    override fun hide(fragmentManager: FragmentManager) {
        mContainer.visibility = View.GONE
        val fragment = fragmentManager.findFragmentByTag(TAG_PREVIEW_PART_VIEW)
        fragment?.run {
            val transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }
    }

}
