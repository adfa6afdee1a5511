/*
 * Keeps the PostView that is the row itself, with its own type, so the adapter binds post content
 * through it without casts.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public PostView mPostView;

    public PostViewHolder(PostView itemView) {
        super(itemView);
        mPostView = itemView;
    }

}
