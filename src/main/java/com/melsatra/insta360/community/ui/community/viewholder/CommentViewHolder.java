/*
 * Holds a comment row's avatar, timestamp, title, content, more icon and reply views. Each is
 * looked up once when the holder is created, so binding only has to fill them in.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public TextView mTvTimeStamp;
    public TextView mTvTitle;
    public TextView mTvContent;
    public ImageView mIvMore;
    public TextView mTvReply;

    public CommentViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.community_comment_view_avatar);
        mTvTimeStamp = itemView.findViewById(R.id.community_comment_view_timestamp);
        mTvContent = itemView.findViewById(R.id.community_comment_view_content);
        mTvTitle = itemView.findViewById(R.id.community_comment_view_title);
        mIvMore = itemView.findViewById(R.id.community_comment_view_more);
        mTvReply = itemView.findViewById(R.id.community_comment_view_reply);
        // The reply label is the same for every comment, so it is set once here rather than on
        // each bind. The layout must contain this id, or setText throws a NullPointerException.
        mTvReply.setText(FrameworksStringUtils.getInstance().getString(R.string.reply));
    }
}
