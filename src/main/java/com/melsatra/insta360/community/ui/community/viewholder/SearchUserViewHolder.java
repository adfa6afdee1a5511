/*
 * Search result row for a user, caching the avatar, the name, an extra text line and a FollowView.
 * The follow id must resolve to a FollowView, or the assignment throws a ClassCastException. Each
 * lookup happens once per holder, not once per bind.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public FollowView mFollowView;
    public TextView mTvName;
    public TextView mTvExtra;

    public SearchUserViewHolder(View itemView) {
        super(itemView);

        mIvAvatar = itemView.findViewById(R.id.search_users_item_avatar);
        mFollowView = itemView.findViewById(R.id.search_users_item_follow);
        mTvExtra = itemView.findViewById(R.id.search_users_item_extra);
        mTvName = itemView.findViewById(R.id.search_users_item_user_name);
    }

}
