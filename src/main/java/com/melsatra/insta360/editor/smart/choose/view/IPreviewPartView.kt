/*
 * A contract for showing a preview of optional project data through a FragmentManager, and for
 * hiding it.
 */
package com.melsatra.insta360.editor.smart.choose.view

import androidx.fragment.app.FragmentManager

import com.melsatra.insta360.editor.model.data.ProjectData

interface IPreviewPartView {

    fun show(fragmentManager: FragmentManager, projectData: ProjectData?)

    fun hide(fragmentManager: FragmentManager)

}
