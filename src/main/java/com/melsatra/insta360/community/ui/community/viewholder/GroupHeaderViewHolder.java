/*
 * Group header row exposing its title text and an extra image view. It looks up the same title id
 * that StickyHeaderViewHolder uses, and both views are resolved once per holder.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;
    public ImageView mIvExtraBtn;

    public GroupHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.community_sticky_header_title);
        mIvExtraBtn = itemView.findViewById(R.id.community_sticky_header_iv);
    }

}
