/*
 * Row holder that keeps a typed EmptyView reference, so an adapter can update the empty view
 * directly.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyView mEmptyView;
    public EmptyViewHolder(EmptyView emptyView) {
        super(emptyView);
        mEmptyView = emptyView;
    }
}
