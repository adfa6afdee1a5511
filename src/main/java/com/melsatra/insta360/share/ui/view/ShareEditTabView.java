/*
 * A RecyclerView used as a single row of text tabs with one selected index. setData builds the
 * adapter, wires item clicks and selects the first tab. A click and setPosition follow the same
 * path: store the index, notify IOnTabChangedListener, then rebind. Each refresh installs a grid
 * whose span equals the tab count. The adapter reads mPosition and mGravityLeftWhenItemOne
 * directly while binding.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;

import java.util.List;

public class ShareEditTabView extends RecyclerView {

    /**
     * Selected tab index. It stays -1 until setData selects tab 0, which lets that first selection
     * notify the listener.
     */
    private int mPosition;
    private boolean mGravityLeftWhenItemOne;
    private Context mContext;
    private ScrollTabViewAdapter mAdapter;
    private IOnTabChangedListener mOnItemClickListener;

    public ShareEditTabView(Context context) {
        super(context);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareEditTabView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mPosition = -1;
    }

    public void setGravityLeftWhenItemOne(boolean gravityLeftWhenItemOne) {
        mGravityLeftWhenItemOne = gravityLeftWhenItemOne;
    }

    /**
     * Each call replaces the adapter and its click handler. Set the tab listener before calling
     * this to receive the initial onTabChanged(0). If the index is already 0 from an earlier
     * setData, setPosition returns early and no callback fires.
     */
    public void setData(List<String> data, int layoutId) {
        mAdapter = new ScrollTabViewAdapter(this, layoutId);
        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Clicking the already selected tab does nothing, so the listener fires only on
                // real changes.
                if (mPosition == position) {
                    return;
                }
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTabChanged(mPosition);
                }
                notifyDataSetChanged();
            }
        });
        mAdapter.setData(data);
        setAdapter(mAdapter);
        int itemCount = mAdapter.getItemCount();
        // GridLayoutManager rejects a span count below 1, so an empty list still gets a one-column
        // grid.
        if (itemCount == 0) {
            itemCount = 1;
        }
        setLayoutManager(new GridLayoutManager(mContext, itemCount, RecyclerView.VERTICAL, false));
        setPosition(0);
    }

    public List<String> getData() {
        return null != mAdapter ? mAdapter.getData() : null;
    }

    /**
     * An equal index is ignored. Otherwise the listener hears the new index before the rows
     * rebind.
     */
    public void setPosition(int position) {
        if (mPosition == position) {
            return;
        }
        mPosition = position;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onTabChanged(mPosition);
        }

        notifyDataSetChanged();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Rebinds all rows, then installs a grid sized to the current count. For example, 3 tabs give
     * span 3, so each takes a third of the width. An empty adapter keeps the old layout manager.
     * setData must have run first, because this uses mAdapter.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();

        int itemCount = mAdapter.getItemCount();
        if (itemCount > 0) {
            setLayoutManager(new GridLayoutManager(mContext, itemCount, RecyclerView.VERTICAL, false));
        }
    }

    public void setOnTabChangedListener(IOnTabChangedListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    private class ScrollTabViewAdapter extends BGARecyclerViewAdapter<String> {

        public ScrollTabViewAdapter(RecyclerView recyclerView, int layoutResId) {
            super(recyclerView, layoutResId);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String model) {
            TextView button = helper.getView(R.id.recyclerview_item_share_edit_button);
            button.setText(model);
            button.setSelected(mPosition == position);

            // With the option on and exactly one tab, the label is left-aligned with 10dp left and
            // top padding. Otherwise padding is reset, which matters because recycled rows keep
            // their old padding.
            if (mGravityLeftWhenItemOne && getItemCount() == 1) {
                button.setPadding(FrameworksSystemUtils.dp2px(10.0F), FrameworksSystemUtils.dp2px(10.0F), 0, 0);
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
            }

            ImageView imageView = helper.getView(R.id.recyclerview_item_share_edit_bar_img);
            imageView.setSelected(mPosition == position);
        }
    }

    public interface IOnTabChangedListener {
        void onTabChanged(int position);
    }
}
