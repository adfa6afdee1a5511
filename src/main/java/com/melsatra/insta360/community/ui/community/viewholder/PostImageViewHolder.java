/*
 * Holds the PostImageView that serves as the whole row, so the adapter can bind image post data to
 * it directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostImageView;

public class PostImageViewHolder extends RecyclerView.ViewHolder {

    public PostImageView mPostImageView;

    public PostImageViewHolder(PostImageView itemView) {
        super(itemView);
        mPostImageView = itemView;
    }

}
