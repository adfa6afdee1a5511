/*
 * Lists plain tag strings in a RecyclerView, each shown with a "#" prefix, and forwards the tapped
 * tag's text to an OnItemClickLitener. The list passed to the constructor is kept as is and read
 * directly on each bind and click.
 */
package com.melsatra.insta360.share.ui.view.simpleTag.adapter;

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

    public ShareSimpleTagAdapter(Context context, List<String> tags) {
        mContext = context;
        mTagList = tags;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_share_simple_tag_item_list_item, parent, false);
        return new TagItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TagItemViewHolder viewHolder = (TagItemViewHolder) holder;
        viewHolder.mTvTagContent.setText("#" + mTagList.get(position));
        // The click handler reads the list again by the bound position when it is tapped, so it
        // returns whatever string sits at that index at that moment.
        viewHolder.mLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(mTagList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mTagList == null ? 0 : mTagList.size();
    }

    /**
     * Looks up the text view and the clickable container once per inflated row so binding does not
     * repeat findViewById.
     */
    static class TagItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTagContent;
        LinearLayout mLlContainer;
        public TagItemViewHolder(View itemView) {
            super(itemView);
            mTvTagContent = itemView.findViewById(R.id.recyclerview_item_share_simple_tag_content_tv);
            mLlContainer = itemView.findViewById(R.id.recyclerview_item_share_simple_tag_container_ll);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(String tag);
    }
}
