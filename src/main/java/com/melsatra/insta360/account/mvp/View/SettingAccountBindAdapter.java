/*
 * Adapter that shows each AccountBindBaseItem as a row with its primary text and value text. A tap
 * anywhere on the row's container goes to the single registered listener, together with the item
 * at that row. The list is supplied through setData and read back through getData by the activity
 * on destroy.
 */
package com.melsatra.insta360.account.mvp.View;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.model.AccountBindBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAccountBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AccountBindBaseItem> mData;
    private IOnClickItemListener mListener;

    public void setOnClickItemListener(IOnClickItemListener listener) {
        mListener = listener;
    }

    /**
     * A null argument becomes an empty list, so getItemCount returns 0 instead of failing. A
     * non-null list is stored as the same reference, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public void setData(List<AccountBindBaseItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    public List<AccountBindBaseItem> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_account_bind_item, parent, false);
        return new AccountBindHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns only AccountBindHolder.
        AccountBindHolder accountHolder = (AccountBindHolder) holder;
        accountHolder.mTvPrimaryText.setText(mData.get(position).getPrimaryText());
        accountHolder.mTvValueText.setText(mData.get(position).getValueText());
        // A new click listener is set on every bind. It looks up the item by the position captured
        // at bind time.
        accountHolder.mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener has been set, taps are ignored.
                if (mListener != null) {
                    mListener.onClickItem(mData.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    interface IOnClickItemListener {

        void onClickItem(AccountBindBaseItem accountBindItem);
    }

    /**
     * Finds the three child views once per inflated row, so binding only sets text and the click
     * listener.
     */
    class AccountBindHolder extends RecyclerView.ViewHolder {

        TextView mTvPrimaryText;
        TextView mTvValueText;
        RelativeLayout mRlContainer;

        public AccountBindHolder(View itemView) {
            super(itemView);
            mTvPrimaryText = (TextView) itemView.findViewById(R.id.account_bind_primary_text);
            mTvValueText = (TextView) itemView.findViewById(R.id.account_bind_value_text);
            mRlContainer = (RelativeLayout) itemView.findViewById(R.id.account_bind_rl_container);
        }
    }
}
