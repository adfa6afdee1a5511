/*
 * Shows an array of tag strings as "#"-prefixed rows, each separated from the next by a divider
 * line that is hidden on the last row. setData supplies the array and turns null into an empty
 * one, and clicks report the row's adapter position to an ItemClickListener. setData must run
 * before the RecyclerView queries the adapter, since mTags starts null and getItemCount reads its
 * length. setData does not notify observers, so a refresh after it is left to the caller.
 */
package com.melsatra.insta360.share.ui.view.simpleTag.adapter;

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

    private String[] mTags;

    private ShareTagAdapter.ItemClickListener mItemClickListener;

    public void setData(String[] tags) {
        if (tags == null) {
            mTags = new String[0];
        } else {
            mTags = tags;
        }
    }

    public void setItemClickListener(ShareTagAdapter.ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new ShareTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_share_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ShareTagHolder shareTagHolder;
        shareTagHolder = (ShareTagHolder) holder;
        // Uses the holder's current adapter position rather than the bound position parameter to
        // pick the text.
        shareTagHolder.mTvTagTitle.setText("#" + mTags[holder.getAdapterPosition()]);
        shareTagHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read when the tap happens, so it reflects the row's place at
                    // that time rather than at bind time.
                    mItemClickListener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });
        // Hides the divider only under the final row; with 4 tags, the row at index 3 has no line
        // while rows 0 to 2 show one.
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
