/*
 * Recommended-tag row in search, holding the tag name text and an arrow icon. Both are found once
 * when the holder is built, so binding only has to fill and wire them.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class SearchRecommendTagViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvArrow;
    public TextView mTvTag;

    public SearchRecommendTagViewHolder(View itemView) {
        super(itemView);

        mIvArrow = itemView.findViewById(R.id.community_search_recommend_tags_item_arrow);
        mTvTag = itemView.findViewById(R.id.community_search_recommend_tags_item_name);
    }
}
