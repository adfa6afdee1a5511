/*
 * Keeps the tag header title TextView from the inflated row, so binding code can set the header
 * text without looking it up again.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class CommunityHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagHeader;

    public CommunityHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTagHeader = itemView.findViewById(R.id.tag_header_title);
    }
}
