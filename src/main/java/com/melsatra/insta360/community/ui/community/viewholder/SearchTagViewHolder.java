/*
 * Search result row for a tag, caching the tag name and count text views. They are found once, so
 * binding only writes text into them.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;
    public TextView mTvTagCount;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        mTvTagName = itemView.findViewById(R.id.community_search_tags_item_name);
        mTvTagCount = itemView.findViewById(R.id.community_search_tags_item_count);
    }
}
