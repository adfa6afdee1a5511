/*
 * RecyclerView adapter that shows scanned Bluetooth remotes as rows with a name, a connected mark
 * and a selected mark. It keeps the caller's list itself, so the owner mutates that list and then
 * calls notifyDataSetChanged. Row clicks go to an OnBleItemClickListener with the position read at
 * click time. setSelected and setConnected rewrite the flag on every item so at most one is
 * marked, then redraw all rows.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360go.R;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.List;

public class SettingBleRemoteControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BleRemoteDeviceItem> mData;
    private OnBleItemClickListener mOnBleItemClickListener;

    public void setData(List<BleRemoteDeviceItem> data) {
        // Null becomes a new empty list so getItemCount and binding never see null; otherwise the
        // given list is kept as is.
        mData = data == null ? new ArrayList<>() : data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_ble_remote_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BleDeviceViewHolder bleDeviceViewHolder = (BleDeviceViewHolder) holder;
        // Reads the peripheral's name directly, so each item needs a non-null mBTPeripheral.
        bleDeviceViewHolder.mTvName.setText(mData.get(position).mBTPeripheral.name);

        bleDeviceViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read when clicked rather than captured at bind time, since rows can
                // shift before a rebind; clicks at NO_POSITION are dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnBleItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnBleItemClickListener.onItemClick(adapterPosition, mData.get(adapterPosition));
                }
            }
        });

        // A null mConnectStatus, which new items start with, hides the mark just as UNCONNECTED
        // does.
        bleDeviceViewHolder.mIvConnected.setVisibility(mData.get(position).mConnectStatus == ConnectStatus.CONNECTED ? View.VISIBLE : View.GONE);
        // 选中
        bleDeviceViewHolder.mIvSelect.setVisibility(mData.get(position).mIsSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 设置连接状态
     */
    public void setConnected(int index) {
        // An index outside the list marks every item UNCONNECTED; for example, index -1 on three
        // items clears all three.
        for (int i = 0; i < mData.size(); i++) {
            if (i == index) {
                mData.get(i).mConnectStatus = ConnectStatus.CONNECTED;
            } else {
                mData.get(i).mConnectStatus = ConnectStatus.UNCONNECTED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置遥控器选中状态
     */
    public void setSelected(int position) {
        // Only the item at position gets true, so -1 or an out-of-range value clears every
        // selection.
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).mIsSelected = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * True when any item is CONNECTED; an empty list gives false.
     */
    public boolean isConnected() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).mConnectStatus == ConnectStatus.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static class BleRemoteDeviceItem {
        public BTPeripheral mBTPeripheral;
        public boolean mIsSelected;
        /**
         * Starts null rather than UNCONNECTED until setConnected runs.
         */
        public ConnectStatus mConnectStatus;
        public BleRemoteDeviceItem(BTPeripheral btPeripheral) {
            mBTPeripheral = btPeripheral;
        }
    }

    public void setOnBleItemClickListener(OnBleItemClickListener onBleItemClickListener) {
        mOnBleItemClickListener = onBleItemClickListener;
    }

    public interface OnBleItemClickListener {
        void onItemClick(int position, BleRemoteDeviceItem bleRemoteDeviceItem);
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIvConnected;
        ImageView mIvSelect;
        private View mItemView;

        private BleDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvName = itemView.findViewById(R.id.ble_remote_device_name);
            mIvConnected = itemView.findViewById(R.id.ble_remote_device_connected);
            mIvSelect = itemView.findViewById(R.id.ble_remote_device_select);
        }
    }
    public enum ConnectStatus {
        UNCONNECTED,    // 未连接
        CONNECTING,     // 连接中
        CONNECTED,      // 已连接
    }
}
