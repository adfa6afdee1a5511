/*
 * Row holder for a search tag item that finds the tag name TextView once, so each bind can set
 * text without searching the view tree.
 */
package com.melsatra.insta360.share.ui.single.simple;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.share.R;

public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        mTvTagName = itemView.findViewById(R.id.share_simple_search_tags_item_name);
    }



}
