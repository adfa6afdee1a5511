/*
 * RecyclerView adapter that shows one row per TinyProgramItemData, with a cover, a title, a
 * description and an apply button. updateData swaps in a whole new list and redraws every row.
 * onCreateViewHolder inflates a row and sets the shared apply label once. onBindViewHolder fills
 * in the fields for each item.
 */
package com.melsatra.insta360.editor.single.player.program

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class TinyProgramItemAdapter : RecyclerView.Adapter<TinyProgramItemAdapter.TinyProgramVH>() {

    private var mDataList = mutableListOf<TinyProgramItemData>()


    fun updateData(data: MutableList<TinyProgramItemData>) {
        // Keeps the caller's list itself, not a copy, so later edits by the caller only show after
        // another notify.
        this.mDataList = data
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TinyProgramVH {
        val rootView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.item_program, parent, false)
        // The label is the same for every row, so it is set once per view here and binding leaves
        // it alone.
        rootView.findViewById<TextView>(R.id.item_program_apply_btn).text = FrameworksStringUtils.getInstance().getString(R.string.program_apply)
        return TinyProgramVH(rootView)
    }


    override fun getItemCount(): Int {
        return mDataList.size
    }


    override fun onBindViewHolder(holder: TinyProgramVH, position: Int) {
        val data = mDataList[position]

        holder.cover.setImageResource(data.coverId)
        holder.title.text = data.title
        holder.description.text = data.description
        // The listener is replaced on every bind, so a recycled row runs the callback of the item
        // it now shows.
        holder.applyBtn.setOnClickListener { data.applyCB.invoke() }
    }


    /**
     * Finds the child views once per row so binding doesn't search the layout again.
     */
    class TinyProgramVH(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.item_program_cover)
        val title: TextView = view.findViewById(R.id.item_program_title)
        val description: TextView = view.findViewById(R.id.item_program_description)
        val playBtn: ImageView = view.findViewById(R.id.item_program_play)
        val applyBtn: TextView = view.findViewById(R.id.item_program_apply_btn)
    }


    /**
     * coverId is a drawable resource id passed to setImageResource, and applyCB runs each time the
     * row's apply button is tapped.
     */
    class TinyProgramItemData(val coverId: Int, val previewVideoPath: String, val title: String, val description: String, val applyCB: () -> Unit)


}
