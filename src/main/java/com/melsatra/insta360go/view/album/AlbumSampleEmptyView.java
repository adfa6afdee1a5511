/*
 * Supplies an empty-state view for the album list that inflates a sample layout into itself and,
 * through getViewHolder, exposes a RecyclerView holder wrapping that same view.
 */
package com.melsatra.insta360go.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360go.R;

public class AlbumSampleEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private AlbumSampleEmptyViewHolder mAlbumSampleEmptyViewHolder;

    public AlbumSampleEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumSampleEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The inflate call attaches the layout as a child of this frame, so the holder created in
        // init wraps a fully built view.
        LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_sample_empty, this);
        init();
    }

    private void init() {
        mAlbumSampleEmptyViewHolder = new AlbumSampleEmptyViewHolder(this);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mAlbumSampleEmptyViewHolder;
    }

    /**
     * Holds no child references and exists only so the frame can be handed to RecyclerView as a
     * holder.
     */
    public class AlbumSampleEmptyViewHolder extends RecyclerView.ViewHolder {
        public AlbumSampleEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
