/*
 * Provides the empty-state view for the camera album when no camera is connected. It inflates its
 * layout into itself and wraps itself in a view holder that looks up the image and text children.
 * The tip text is set through FrameworksStringUtils.
 */
package com.melsatra.insta360go.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;

public class CameraAlbumDisconnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private CameraAlbumDisconnectEmptyViewHolder mCameraAlbumDisconnectEmptyViewHolder;

    public CameraAlbumDisconnectEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public CameraAlbumDisconnectEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this as root the layout is attached and inflate returns this frame, which is why
        // the holder in init can be built from this.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_disconnect_empty, this);
        init(context, view);
    }

    private void init(Context context, View view) {
        // The holder must exist before the next line, since tvConnect is only assigned in its
        // constructor.
        mCameraAlbumDisconnectEmptyViewHolder = new CameraAlbumDisconnectEmptyViewHolder(this);
        mCameraAlbumDisconnectEmptyViewHolder.tvConnect.setText(FrameworksStringUtils.getInstance().getString(R.string.camera_not_connect_tip));
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumDisconnectEmptyViewHolder;
    }

    public class CameraAlbumDisconnectEmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivConnect;
        TextView tvConnect;

        public CameraAlbumDisconnectEmptyViewHolder(View itemView) {
            super(itemView);
            // Either lookup returns null if the layout lacks that id, and the setText in init
            // would then throw a NullPointerException.
            ivConnect = itemView.findViewById(R.id.iv_camera_empty_view);
            tvConnect = itemView.findViewById(R.id.tv_camera_empty_view);
        }
    }
}
