/*
 * Row holder for a tag item; it finds the tag-name TextView once here, so binding can set text
 * without searching the view tree again.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.share.R;

public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        mTvTagName = (TextView) itemView.findViewById(R.id.share_simple_search_tags_item_name);
    }
}
