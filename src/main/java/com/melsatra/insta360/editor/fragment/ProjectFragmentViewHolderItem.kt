/*
 * Holds one project row's views and fills in its creation-time and duration text from ProjectData
 * on each bind.
 */
package com.melsatra.insta360.editor.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.utils.CreateTimeShowUtils

class ProjectFragmentViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Public so ProjectFragmentAdapter can pass it to Glide as the thumbnail target; onBind itself
     * never touches it.
     */
    val thumbIv: ImageView = itemView.findViewById<ImageView>(R.id.thumb_iv)
    private val createTimeTv = itemView.findViewById<TextView>(R.id.created_time_tv)
    private val durationTv = itemView.findViewById<TextView>(R.id.total_duration_tv)

    fun onBind(projectData: ProjectData) {
        createTimeTv.text = CreateTimeShowUtils.getCreateTimeStr(projectData.createTime)
        durationTv.text = DurationUtils.getShowTime(projectData.duration)
    }

}
