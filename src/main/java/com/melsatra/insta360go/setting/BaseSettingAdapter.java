/*
 * Base RecyclerView adapter for setting lists. It keeps the SettingItem rows in mDataList, which
 * subclasses read when picking view types and binding. It also supplies an empty fallback row for
 * items a subclass does not recognise, and a helper that hides a TextView whose text is empty.
 */
package com.melsatra.insta360go.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360go.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<SettingItem> mDataList;

    private static final int ITEM_TYPE_UNSUPPORT = 0;


    public BaseSettingAdapter(Context context) {
        mDataList = new ArrayList<>();
        mContext = context;
    }

    /**
     * Null leaves the current rows as they are and an empty list clears them; nothing is notified
     * here, so the RecyclerView shows the change only once the caller notifies it.
     */
    public void setDataList(List<SettingItem> list) {
        if (list != null) {
            mDataList.clear();
            if (!list.isEmpty()) {
                mDataList.addAll(list);
            }
        }
    }

    /**
     * A bare View with no content, so an unrecognised row renders nothing.
     */
    protected RecyclerView.ViewHolder onCreateUnSupportViewHolder(ViewGroup parent, int viewType) {
        return new UnSupportViewHolder(new View(mContext));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Whatever the position and item, the result is ITEM_TYPE_UNSUPPORT, which leads to
     * onCreateUnSupportViewHolder's empty view.
     */
    protected int getUnSupportItemViewType(SettingItem item, int position) {
        if (mDataList.isEmpty() || mDataList.size() <= position) {

        } else {
            if (item == null) {

            }
        }
        return ITEM_TYPE_UNSUPPORT;
    }

    @Override
    public abstract int getItemViewType(int position);

    /**
     * Null or empty text sets GONE, and a later non-empty bind sets VISIBLE again, which a
     * recycled view needs.
     */
    protected void setViewText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private class UnSupportViewHolder extends RecyclerView.ViewHolder {
        public UnSupportViewHolder(View itemView) {
            super(itemView);
        }
    }

}
