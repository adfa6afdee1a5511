/* Stand-in for the sticky-headers library's adapter contract, on AndroidX RecyclerView: header id per position (negative: no header), header view holders, and the column of a position within its row (grids: a group's first row all gets the header offset). */
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemIndexInRow(int position);

    int getItemCount();
}
