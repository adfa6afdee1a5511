/*
 * Lists edit toolbar entries with one view type, each row an EditEntryViewHolder inflated from one
 * shared layout.
 */
package com.melsatra.insta360.editor.fragment.part

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R

class EditEntryAdapter : RecyclerView.Adapter<EditEntryViewHolder>() {

    private val mEditEntries = ArrayList<EditEntry>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_edit_item_rv_item, parent, false)
        return EditEntryViewHolder(view)
    }

    override fun getItemCount(): Int = mEditEntries.size

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list only
     * show after another setData; every row is then redrawn.
     */
    public fun setData(entries: List<EditEntry>) {
        mEditEntries.clear()
        mEditEntries.addAll(entries)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EditEntryViewHolder, position: Int) {
        val editEntry = mEditEntries[position]
        holder.onBind(editEntry)
    }
}
