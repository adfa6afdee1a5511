/*
 * Keeps the UserView that forms the whole row, with its own type, so the adapter binds user data
 * to it without casting.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.UserView;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public UserView mUserView;

    public UserViewHolder(UserView itemView) {
        super(itemView);
        mUserView = itemView;
    }

}
