/*
 * Holds the list's header row and, on each bind, sets its label to the create-project string
 * fetched through FrameworksStringUtils.
 */
package com.melsatra.insta360.editor.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class ProjectFragmentViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView = itemView.findViewById<TextView>(R.id.editor_project_fragment_header_tv)

    fun onBind() {
        textView.text = FrameworksStringUtils.getInstance().getString(R.string.editor_create_project_str)
    }
}
