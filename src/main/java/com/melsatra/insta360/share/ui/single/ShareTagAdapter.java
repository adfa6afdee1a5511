/*
 * Shows a tag array as "#tag" rows with a divider under every row except the last, and reports the
 * tapped row's position to an ItemClickListener. setData must run before the adapter is attached,
 * since getItemCount reads the array's length directly.
 */
package com.melsatra.insta360.share.ui.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.R;

public class ShareTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger sLogger = Logger.getLogger(ShareTagAdapter.class);
    private ItemClickListener mItemClickListener;
    /**
     * Null until setData is called. setData never leaves it null.
     */
    private String[] mTags;

    /**
     * 设置数据
     */
    public void setData(String[] tags) {
        // Null becomes an empty array, so a pending load shows zero rows.
        if (tags == null) {
            mTags = new String[0];
        } else {
            mTags = tags;
        }
    }

    /**
     * 设置 item 点击回调
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_share_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareTagHolder shareTagHolder = (ShareTagHolder) holder;
        // Uses the holder's adapter position rather than the position argument; both refer to the
        // same row at bind time.
        shareTagHolder.mTvTagTitle.setText("#" + mTags[holder.getAdapterPosition()]);
        shareTagHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Reads the position at click time, so the reported index matches the row's
                    // current place.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        // Hides the divider on the last row. With 3 tags, row 2 hides it and rows 0 and 1 show it.
        if (holder.getAdapterPosition() == mTags.length - 1) {
            shareTagHolder.mVLine.setVisibility(View.GONE);
        } else {
            shareTagHolder.mVLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mTags.length;
    }

    class ShareTagHolder extends RecyclerView.ViewHolder {

        TextView mTvTagTitle;
        View mVLine;
        LinearLayout mLayout;

        public ShareTagHolder(View itemView) {
            super(itemView);
            mTvTagTitle = itemView.findViewById(R.id.share_tag_title);
            mVLine = itemView.findViewById(R.id.share_tag_line);
            mLayout = itemView.findViewById(R.id.share_tag_layout);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }
}
