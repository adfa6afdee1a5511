/*
 * Holds a follow-list row: the full item view, kept in mView so callers can act on the whole row,
 * plus the avatar and user name views, which are found once at creation.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;

public class FollowViewHolder extends RecyclerView.ViewHolder {

    public View mView;
    public ImageView ivAvatar;
    public TextView tvUserName;

    public FollowViewHolder(View itemView) {
        super(itemView);
        tvUserName = itemView.findViewById(R.id.tv_follow_name);
        ivAvatar = itemView.findViewById(R.id.iv_follow_avatar);
        mView = itemView;
    }

}
