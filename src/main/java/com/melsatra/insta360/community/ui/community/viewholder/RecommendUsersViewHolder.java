/*
 * A single recommended-user cell holding an avatar, a nickname and a FollowView. All three are
 * found once at construction, so binding only sets their content.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

public class RecommendUsersViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvUserAvatar;
    public TextView mTvNickName;
    public FollowView mFollowView;

    public RecommendUsersViewHolder(View itemView) {
        super(itemView);

        mIvUserAvatar = itemView.findViewById(R.id.community_recommend_user_avatar);
        mTvNickName = itemView.findViewById(R.id.community_recommend_user_nickname);
        // The view with this id must be a FollowView; otherwise this assignment throws a
        // ClassCastException.
        mFollowView = itemView.findViewById(R.id.community_recommend_user_follow_view);
    }

}
