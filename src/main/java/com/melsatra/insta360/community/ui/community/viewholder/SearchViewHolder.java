/*
 * Search entry row that keeps the whole item view and sets its hint text once. It chooses between
 * two hint strings based on the community dependency's isMainLand flag.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View mView;

    public SearchViewHolder(View itemView) {
        super(itemView);

        mView = itemView;

        // The flag is checked only at construction, so a holder keeps the hint it was given even
        // if the flag later changes; binding a recycled holder does not update it.
        if (Community.getInstance().getCommunityDependency().isMainLand()) {
            TextView mTvHint = mView.findViewById(R.id.recyclerview_item_community_search_tv1);
            mTvHint.setText(FrameworksStringUtils.getInstance().getString(R.string.search_tag_hint));
        } else {
            TextView mTvHint = mView.findViewById(R.id.recyclerview_item_community_search_tv1);
            mTvHint.setText(FrameworksStringUtils.getInstance().getString(R.string.search_hint));
        }

    }
}
