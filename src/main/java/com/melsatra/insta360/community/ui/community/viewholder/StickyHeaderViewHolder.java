/*
 * Caches the sticky header's title TextView, found by the same id GroupHeaderViewHolder uses, so
 * binding can set the section title directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mHeaderTitle;

    public StickyHeaderViewHolder(View itemView) {
        super(itemView);
        mHeaderTitle = itemView.findViewById(R.id.community_sticky_header_title);
    }

}
