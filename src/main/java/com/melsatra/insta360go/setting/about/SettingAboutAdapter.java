/*
 * Shows AboutSettingItem rows in a RecyclerView for the About screen. getItemViewType maps each
 * AboutSettingItem to ITEM_TYPE_ABOUT, and onCreateViewHolder inflates the about row layout for
 * that type. onBindViewHolder copies the title, value, arrow and red dot state into the holder and
 * routes clicks back to the item. Any other item type is logged and handed to the base adapter's
 * unsupported-type path.
 */
package com.melsatra.insta360go.setting.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.setting.BaseSettingAdapter;
import com.melsatra.insta360go.setting.item.AboutSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;

/**
 * 关于 Adapter
 */
public class SettingAboutAdapter extends BaseSettingAdapter {
    private static final Logger sLogger = Logger.getLogger(SettingAboutAdapter.class);

    private static final int ITEM_TYPE_ABOUT = 1;

    public SettingAboutAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types other than ITEM_TYPE_ABOUT come only from the fallback in getItemViewType and get
        // the base adapter's unsupported holder.
        if (viewType == ITEM_TYPE_ABOUT) {
            return new AboutViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_about, parent, false));
        }
        return super.onCreateUnSupportViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders from the unsupported path are left unbound. The cast relies on getItemViewType
        // giving AboutViewHolder only to AboutSettingItem positions.
        if (holder instanceof AboutViewHolder) {
            displayAboutItemView((AboutSettingItem) mDataList.get(position), (AboutViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = mDataList.get(position);
        if (item instanceof AboutSettingItem) {
            return ITEM_TYPE_ABOUT;
        }
        sLogger.e("unsupport type");
        return super.getUnSupportItemViewType(item, position);
    }

    private class AboutViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleView;
        private TextView mValueView;
        private ImageView mArrowView;
        private ImageView mIvRedDot;

        public AboutViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.setting_item_about_title);
            mValueView = (TextView) itemView.findViewById(R.id.setting_item_about_value);
            mArrowView = (ImageView) itemView.findViewById(R.id.setting_item_about_arrow);
            mIvRedDot = (ImageView) itemView.findViewById(R.id.setting_item_about_red_dot);
        }
    }

    private void displayAboutItemView(AboutSettingItem item, AboutViewHolder holder, int position) {
        setViewText(holder.mTitleView, item.getTitle());
        setViewText(holder.mValueView, item.getValue());
        // Visibility is set both ways on every bind, because recycled holders would otherwise keep
        // a previous row's state.
        holder.mArrowView.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);

        // The listener is replaced on each bind and passes the position captured at bind time; the
        // listeners built in SettingAboutActivity do not use it.
        holder.itemView.setOnClickListener(v -> item.onItemClick(position));

        holder.mIvRedDot.setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
    }
}
