/*
 * Keeps the single title text view of a sticker header row, found by id once at construction.
 */
package com.melsatra.insta360.album.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.R;

public class StickerHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;

    public StickerHeaderViewHolder(View view) {
        super(view);
        mTvTitle = view.findViewById(R.id.recycler_view_item_album_sticker_header_tv_title);
    }
}
