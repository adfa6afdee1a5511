/*
 * Keeps the title and description text views of the recycle-bin tip row, found by id once at
 * creation so binding only sets text.
 */
package com.melsatra.insta360.album.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.R;

public class RecycleBinTipViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;
    public TextView mTvDescription;

    public RecycleBinTipViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.recycle_bin_tip_title);
        mTvDescription = itemView.findViewById(R.id.recycle_bin_tip_description);
    }
}
