/*
 * Stores the EmptyView that forms the whole row with its own type, so the adapter can configure
 * the empty state directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView itemView) {
        super(itemView);
        mEmptyView = itemView;
    }

}
