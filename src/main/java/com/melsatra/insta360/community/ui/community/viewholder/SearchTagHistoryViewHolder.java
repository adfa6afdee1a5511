/*
 * Search history row that caches the history text and the close icon, which is held as mBtnDelete.
 * Binding can then set the term and attach a listener to the icon without lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class SearchTagHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvHistoryName;
    public ImageView mBtnDelete;

    public SearchTagHistoryViewHolder(View itemView) {
        super(itemView);

        mTvHistoryName = itemView.findViewById(R.id.community_search_tags_history_item_name);
        mBtnDelete = itemView.findViewById(R.id.community_search_tags_history_item_close);
    }

}
