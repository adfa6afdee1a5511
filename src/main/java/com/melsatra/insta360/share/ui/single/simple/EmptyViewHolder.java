/*
 * Holds an EmptyView as a RecyclerView row, keeping a typed reference so callers can configure it
 * without casting.
 */
package com.melsatra.insta360.share.ui.single.simple;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView itemView) {
        super(itemView);
        mEmptyView = itemView;
    }
}
