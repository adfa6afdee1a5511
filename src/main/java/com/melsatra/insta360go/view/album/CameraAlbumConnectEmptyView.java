/*
 * Builds the empty state for a connected camera's album. It inflates its layout into itself and
 * creates a holder around itself that sets the no-content text. While attached it listens on the
 * default EventBus. Storage-state events with id -1001 call updateUI, which is also called once at
 * construction.
 */
package com.melsatra.insta360go.view.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent;
import com.melsatra.insta360go.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraAlbumConnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private CameraAlbumConnectEmptyViewHolder mCameraAlbumConnectEmptyViewHolder;

    public CameraAlbumConnectEmptyView(@NonNull Context context) {
        super(context);
        // Inflating with this as root attaches the layout, so the holder's findViewById in the
        // next line can find the text view.
        LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_connect_empty, this);
        mCameraAlbumConnectEmptyViewHolder = new CameraAlbumConnectEmptyViewHolder(this);
        updateUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded so that re-attaching does not register twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach so that no event reaches the view after it
        // leaves the window.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumConnectEmptyViewHolder;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraSDCardStateChangedEvent event) {
        int eventId = event.getEventId();
        // Other event ids on this type are ignored.
        if (eventId == -1001) {
            updateUI();
        }
    }

    private void updateUI() {
    }

    public class CameraAlbumConnectEmptyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNoContent;

        public CameraAlbumConnectEmptyViewHolder(View itemView) {
            super(itemView);
            tvNoContent = itemView.findViewById(R.id.tv_no_content);
            // The label is set in code through FrameworksStringUtils, replacing any text the
            // layout declares.
            tvNoContent.setText(FrameworksStringUtils.getInstance().getString(R.string.no_content));
        }
    }
}
