/*
 * Feeds a RecyclerView list from which the user picks one parameter item, and tracks the choice as
 * an index into the current list. When items are present, each row shows a name, and only the
 * selected row shows the check image; tapping a row moves the selection and redraws everything.
 * When the list is empty, the adapter still reports one row. That row shows a loading placeholder
 * while the loading flag is set and an empty message otherwise, and it is sized to fill the space
 * below the header bar. Callers pass the items together with the previously chosen item so the
 * check starts on it, then read the final pick through getSelectedParamsItem.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPlatformParamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_EMPTY = 1;
    private final static int TYPE_PARAMS = 2;
    private final static int TYPE_LOADING = 3;
    /**
     * Holds the list passed to setParamsItems as given. It starts empty so the placeholder row can
     * show before data arrives.
     */
    private List<ISelectParamsItem> mBaseSelectParamsItems = new ArrayList<>();
    /**
     * Index of the checked row; it is recomputed on every setParamsItems and overwritten by row
     * taps.
     */
    private int mPosition;
    /**
     * Only matters while the list is empty, where it chooses between the loading and empty
     * placeholders.
     */
    private boolean isLoading = false;
    private String mEmptyMsg;


    public void setParamsItems(List<ISelectParamsItem> GetPermissionsParamsItems, ISelectParamsItem currentParamsItem) {
        // The list must be non-null, because getItemCount, getItemViewType and getDataSize call
        // size() on it.
        this.mBaseSelectParamsItems = GetPermissionsParamsItems;
        // Must run after the new list is assigned, because the lookup scans
        // mBaseSelectParamsItems.
        mPosition = caculatePositionForLastParamsItem(currentParamsItem);
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    public void setEmptyMsg(String msg) {
        mEmptyMsg = msg;
        notifyDataSetChanged();
    }

    /**
     * Gives the real item count, unlike getItemCount, which returns 1 for an empty list to make
     * room for the placeholder.
     */
    public int getDataSize() {
        return mBaseSelectParamsItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_EMPTY:
                view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select_empty, parent, false);
                viewHolder = new ThirdPlatformEmptyViewHolder(view);
                break;
            case TYPE_PARAMS:
                view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select, parent, false);
                viewHolder = new ThirdPlatformParamsViewHolder(view);
                break;
            case TYPE_LOADING:
                view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recycler_view_item_third_platform_params_select_loading, parent, false);
                viewHolder = new ThirdPlatformLoadingViewHolder(view);
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_EMPTY:
                ThirdPlatformEmptyViewHolder emptyViewHolder = (ThirdPlatformEmptyViewHolder) holder;
                // The height is set at bind time so that the single placeholder row fills the
                // visible area.
                emptyViewHolder.setHeight(getDefaultEmptyHeight());
                emptyViewHolder.mText.setText(mEmptyMsg);
                break;
            case TYPE_PARAMS:
                final ThirdPlatformParamsViewHolder paramsViewHolder = (ThirdPlatformParamsViewHolder) holder;
                paramsViewHolder.mText.setText(mBaseSelectParamsItems.get(position).getName());
                // Every params row is rebound on each refresh, so only the row at mPosition keeps
                // the check visible.
                if (position == mPosition) {
                    paramsViewHolder.mSelectImg.setVisibility(View.VISIBLE);
                } else {
                    paramsViewHolder.mSelectImg.setVisibility(View.GONE);
                }
                // The holder's adapter position is read at click time rather than using the bound
                // position, so the tap still hits the right item if rows have shifted. A full
                // refresh then hides the old check and shows the new one.
                paramsViewHolder.mBg.setOnClickListener(view -> {
                    mPosition = paramsViewHolder.getAdapterPosition();
                    notifyDataSetChanged();
                });
                break;
            case TYPE_LOADING:
                ThirdPlatformLoadingViewHolder loadingViewHolder = (ThirdPlatformLoadingViewHolder) holder;
                loadingViewHolder.setHeight(getDefaultEmptyHeight());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty. With items, every row is a params
        // row; without items, the single row 0 is the loading or empty placeholder.
        if (mBaseSelectParamsItems.size() == 0) {
            if(isLoading){
                return TYPE_LOADING;
            }else{
                return TYPE_EMPTY;
            }
        } else {
            return TYPE_PARAMS;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, so the placeholder can be bound.
        if (mBaseSelectParamsItems.size() == 0) {
            return 1;
        } else {
            return mBaseSelectParamsItems.size();
        }
    }


    /**
     * Returns null when empty; otherwise the item at mPosition, which stays 0 unless a matching id
     * or a tap moved it.
     */
    public ISelectParamsItem getSelectedParamsItem() {
        if (mBaseSelectParamsItems.size() == 0) {
            return null;
        }
        return mBaseSelectParamsItems.get(mPosition);
    }

    class ThirdPlatformParamsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mBg;
        public TextView mText;
        ImageView mSelectImg;

        ThirdPlatformParamsViewHolder(View view) {
            super(view);
            mBg = view.findViewById(R.id.recycler_view_item_third_platform_params_bg);
            mText = view.findViewById(R.id.recycler_view_item_third_platform_params_text);
            mSelectImg = view.findViewById(R.id.recycler_view_item_third_platform_params_img);
        }
    }

    class ThirdPlatformEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView mText;

        ThirdPlatformEmptyViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.recycler_view_item_third_platform_params_select_empty_msg);
        }

        public void setHeight(int height) {
            // Reuses the layout params the item view already carries and overwrites only their
            // height.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }

    class ThirdPlatformLoadingViewHolder extends RecyclerView.ViewHolder {

        ThirdPlatformLoadingViewHolder(View view) {
            super(view);
        }

        public void setHeight(int height) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the first row whose getId equals the given item's id; a null item or no match
     * selects row 0. Example: ids [a, b, c] with a last item whose id is b gives 1.
     */
    private int caculatePositionForLastParamsItem(ISelectParamsItem lastPrivacyParamsItem) {
        if (lastPrivacyParamsItem == null) {
            return 0;
        }
        for (int i = 0; i < mBaseSelectParamsItems.size(); i++) {
            if (mBaseSelectParamsItems.get(i).getId().equals(lastPrivacyParamsItem.getId())) {
                return i;
            }
        }
        return 0;
    }

    // Screen height minus status bar, header bar and a 44dp margin
    private int getDefaultEmptyHeight() {
        int windowHeight = FrameworksSystemUtils.getScreenSize()[1];
        return windowHeight - FrameworksSystemUtils.getStatusBarHeight() - FrameworksSystemUtils.getHeaderBarHeight() - FrameworksSystemUtils.dp2px(44.0F);
    }
}
