/*
 * Row containing a nested RecyclerView of recommended users under a fixed "you might like"
 * heading. The heading text is set once in the constructor, and the inner list is found by id for
 * later setup.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class RecommendUsersRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView mRecyclerView;
    /**
     * The constructor never assigns this field, so it stays null until other code creates an
     * adapter and stores it here.
     */
    public RecommendUserAdapter mAdapter;

    public RecommendUsersRecyclerViewHolder(View itemView) {
        super(itemView);

        mRecyclerView = itemView.findViewById(R.id.community_recommend_users_recycler_view);

        TextView tv1 = itemView.findViewById(R.id.recyclerview_item_community_recommend_recycler_users_tv1);
        tv1.setText(FrameworksStringUtils.getInstance().getString(R.string.you_might_like));
    }

}
