/*
 * Header row of a search tag section with a name label and an extra button. Both are resolved once
 * at creation, so binding can set text and listeners without further lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class SearchTagHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvHeaderName;
    public Button btnHeaderExtra;

    public SearchTagHeaderViewHolder(View itemView) {
        super(itemView);

        btnHeaderExtra = itemView.findViewById(R.id.community_search_tags_header_item_extra);
        tvHeaderName = itemView.findViewById(R.id.community_search_tags_header_item_name);
    }

}
