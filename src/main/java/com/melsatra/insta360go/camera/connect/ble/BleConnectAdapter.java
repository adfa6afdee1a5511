/*
 * Feeds a RecyclerView with one row per scanned camera plus a trailing "searching" row, so the
 * item count is the list size plus one. Scan results arrive through updateData, each camera row
 * shows the device name and a connected icon, and taps go to an IOnCameraSelectedListener: the row
 * reports onCameraSelected and the icon reports onDisconnectedClick. Because rows are recycled,
 * each bind branch sets the visibility of every toggled child view.
 */
package com.melsatra.insta360go.camera.connect.ble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleConnectAdapter extends RecyclerView.Adapter<BleConnectAdapter.ConnectCameraViewHolder> {

    /**
     * Held by reference, not copied; updateData swaps it, and it must not be null because
     * getItemCount reads its size.
     */
    private List<ConnectCameraData> mDataList;

    private IOnCameraSelectedListener mOnCameraSelectedListener;

    public BleConnectAdapter() {
        mDataList = new ArrayList<>();
    }

    @Override
    public ConnectCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context rather than the parent's; attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(FrameworksApplication.getInstance())
                                  .inflate(R.layout.item_connect_camera, parent, false);
        return new ConnectCameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectCameraViewHolder holder, int position) {
        // Positions below the list size are cameras, and because of the extra slot the else branch
        // only ever sees the last position. For example, two cameras give a count of three:
        // positions 0 and 1 bind devices and position 2 binds the footer.
        if (position < mDataList.size()) {
            holder.mBaseView.setBackgroundResource(R.drawable.bg_connect_camera_item);
            holder.mSearchCamera.setVisibility(View.GONE);
            ConnectCameraData data = mDataList.get(position);
            holder.mCameraName.setVisibility(View.VISIBLE);
            holder.mCameraName.setText(data.mBleDevice.getName());
            // Only a device flagged as already connected shows the icon, which also serves as the
            // disconnect button.
            holder.mHasConnectedIv.setVisibility(data.mIsConnect ? View.VISIBLE : View.GONE);
            // The click lambdas capture this item, so a click reports the data bound at that time,
            // not whatever the position holds after a later update.
            holder.itemView.setOnClickListener(v -> {
                if (mOnCameraSelectedListener != null) {
                    mOnCameraSelectedListener.onCameraSelected(data);
                }
            });
            // Replaces any listener left on the icon by an earlier bind of this recycled row.
            holder.mHasConnectedIv.setOnClickListener(v -> {
                if (mOnCameraSelectedListener != null) {
                    mOnCameraSelectedListener.onDisconnectedClick(data);
                }
            });
            holder.mDivider.setVisibility(View.VISIBLE);
        } else if (position == getItemCount() - 1) {
            // Clearing the background and the row click listener undoes what a camera bind may
            // have left on this recycled view.
            holder.mBaseView.setBackground(null);
            holder.mCameraName.setVisibility(View.GONE);
            holder.mHasConnectedIv.setVisibility(View.GONE);
            holder.mSearchCamera.setVisibility(View.VISIBLE);
            holder.mSearchCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_searching_camera));
            holder.mDivider.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the searching footer, so an empty list still shows one row.
        return mDataList.size() + 1;
    }

    public void setOnCameraSelectedListener(IOnCameraSelectedListener onCameraSelectedListener) {
        mOnCameraSelectedListener = onCameraSelectedListener;
    }

    /**
     * Replaces the whole list and redraws every row; no per-item diff is computed.
     */
    public void updateData(List<ConnectCameraData> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * One scan result; mIsConnect is set when this device is the camera already connected over
     * BLE, and it controls the icon.
     */
    static class ConnectCameraData {
        BleDevice mBleDevice;
        boolean mIsConnect;
    }

    interface IOnCameraSelectedListener {
        void onCameraSelected(ConnectCameraData data);
        void onDisconnectedClick(ConnectCameraData data);
    }

    /**
     * Looks up the row's child views once so that binds don't repeat findViewById.
     */
    class ConnectCameraViewHolder extends RecyclerView.ViewHolder {

        private View mBaseView;
        private TextView mCameraName;
        private ImageView mHasConnectedIv;
        private LinearLayout mSearchCamera;
        private TextView mSearchCameraText;
        private View mDivider;

        private ConnectCameraViewHolder(View itemView) {
            super(itemView);
            mBaseView = itemView;
            mCameraName = (TextView) itemView.findViewById(R.id.connect_camera_camera_name);
            mHasConnectedIv = (ImageView) itemView.findViewById(R.id.connect_camera_has_connected);
            mSearchCamera = (LinearLayout) itemView.findViewById(R.id.connect_camera_searching_camera);
            mSearchCameraText = (TextView) itemView.findViewById(R.id.connect_camera_searching_camera_tv);
            mDivider = itemView.findViewById(R.id.connect_camera_divider);
        }
    }
}
