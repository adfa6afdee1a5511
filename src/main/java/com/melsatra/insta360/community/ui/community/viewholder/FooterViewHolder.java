/*
 * Keeps the FooterView that is the entire row with its own type, so the adapter can update the
 * footer without casting itemView.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.FooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterView mFooterView;

    public FooterViewHolder(FooterView itemView) {
        super(itemView);
        mFooterView = itemView;
    }

}
