/*
 * Stores the NotificationView passed in as the row itself, with its own type, so binding calls
 * reach it directly without casting itemView.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.NotificationView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public NotificationView mNotificationView;

    public NotificationViewHolder(NotificationView itemView) {
        super(itemView);

        mNotificationView = itemView;
    }

}
