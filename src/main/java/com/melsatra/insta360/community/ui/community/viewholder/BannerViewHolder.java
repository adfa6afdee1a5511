/*
 * Caches the BGABanner found under R.id.community_banner so an adapter can bind banner content to
 * this row without repeated view lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360.community.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public BGABanner mBgaBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        mBgaBanner = itemView.findViewById(R.id.community_banner);
    }

}
