/*
 * Wraps a ContentPublishedView that is itself the row. It stores the view with its own type, so
 * binding can call its methods without casting itemView.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.ContentPublishedView;

public class ContentPublishedViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedView mContentPublishedView;

    public ContentPublishedViewHolder(ContentPublishedView itemView) {
        super(itemView);

        mContentPublishedView = itemView;
    }

}
