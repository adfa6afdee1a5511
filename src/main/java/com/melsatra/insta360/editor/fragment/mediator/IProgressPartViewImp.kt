/*
 * Shows or hides the playback progress container. Hiding uses GONE, so the hidden container takes
 * no layout space.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.view.IProgressPartView

class IProgressPartViewImp(view: View) : IProgressPartView {

    /**
     * This lookup runs at construction. If the id is missing, the non-null View type makes
     * construction fail.
     */
    private val mPlayProgressContainer: View = view.findViewById(R.id.play_progress_container)

    override fun showProgressPartView() {
        mPlayProgressContainer.visibility = View.VISIBLE
    }

    override fun hideProgressPartView() {
        mPlayProgressContainer.visibility = View.GONE
    }
}
