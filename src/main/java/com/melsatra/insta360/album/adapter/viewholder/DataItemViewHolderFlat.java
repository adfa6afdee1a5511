/*
 * Caches the child views of one flat album grid cell, looked up by id once in the constructor.
 * Binding code can then set the thumbnail, selection state, badges, duration, shadows and download
 * progress without repeated lookups. All fields are public and assigned only here.
 */
package com.melsatra.insta360.album.adapter.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.widget.AlbumDownloadProgressView;

public class DataItemViewHolderFlat extends RecyclerView.ViewHolder {

    public ConstraintLayout mContainer;
    public ImageView mThumbnail;
    public ImageView mSelectedCover;
    public TextView mTvSelect;
    public ImageView mTvSelectClick;
    public ImageView mIvMediaType;
    public ImageView mIvStar;
    public ImageView mIvPhone;
    public ImageView mIvType;
    public ImageView mIvCut;
    public TextView mTvDuration;

    public ImageView mDownloadCover;
    public AlbumDownloadProgressView mDownloadProgressView;

    public FrameLayout mTopShadow;
    public FrameLayout mBottomShadow;

    /**
     * Each id must exist in the inflated layout, or its field is null.
     */
    public DataItemViewHolderFlat(View view) {
        super(view);
        mContainer = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_container);
        mThumbnail = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_thumbnail);
        mSelectedCover = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_selected_cover);
        mIvMediaType = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_iv_icon);
        mTvDuration = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_tv_duration);
        mIvStar = view.findViewById(R.id.recycler_view_item_album_type_data_item_iv_star);
        mIvPhone = view.findViewById(R.id.recycler_view_item_album_type_data_item_iv_phone);
        mTvSelect = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_tv_selected_index);
        mTvSelectClick = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_tv_selected_fake_click);
        mDownloadCover = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_download_cover);
        mIvType = view.findViewById(R.id.recycler_view_item_album_type_data_item_iv_type);
        mIvCut = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_cut_view);
        // The generic findViewById casts at assignment, so a view of another type under this id
        // throws ClassCastException here.
        mDownloadProgressView = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_progress_bar);
        mTopShadow = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_shadow_top);
        mBottomShadow = view.findViewById(R.id.recycler_view_item_album_type_data_item_flat_shadow_bottom);
    }
}
