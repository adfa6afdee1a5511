/*
 * Shows a list of tag strings in a RecyclerView as "#tag" items and passes the tapped tag's text
 * to the registered listener. The list is used by reference, so the owner changes it and then
 * calls notifyDataSetChanged.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.share.R;

import java.util.List;

public class ShareSimpleTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> mTagList;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Holds the caller's list itself, so items the caller adds later appear on the next notify.
     */
    public ShareSimpleTagAdapter(Context context, List<String> data) {
        mContext = context;
        mTagList = data;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_share_simple_tag_item_list_item, parent, false);
        return new TagItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TagItemViewHolder tagItemViewHolder = (TagItemViewHolder) holder;
        tagItemViewHolder.mTvTagContent.setText("#" + mTagList.get(position));
        // The listener captures the position from bind time. It stays correct as long as the list
        // is re-notified after each change.
        tagItemViewHolder.mLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(mTagList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return null == mTagList ? 0 : mTagList.size();
    }

    static class TagItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mLlContainer;
        TextView mTvTagContent;

        public TagItemViewHolder(View itemView) {
            super(itemView);
            mTvTagContent = itemView.findViewById(R.id.recyclerview_item_share_simple_tag_content_tv);
            mLlContainer = itemView.findViewById(R.id.recyclerview_item_share_simple_tag_container_ll);
        }
    }

    /**
     * Receives the tag text rather than its position.
     */
    public interface OnItemClickLitener {
        void onItemClick(String content);
    }
}
