/*
 * Shows tag search results as "＃"-prefixed rows in a RecyclerView, or a single full-screen
 * placeholder row while the tag list is empty. The placeholder's look follows mEmptyState:
 * setEmptyState switches between loading, network error and no-result, and setTagList swaps in a
 * new list. Both methods refresh every row. Row clicks go to the registered IItemClickListener
 * with the row position and its Tag. The sticky-header adapter methods are implemented with fixed
 * values, so no header is built or bound here.
 */
package com.melsatra.insta360.share.ui.view.simpleTag.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ui.view.simpleTag.EmptyViewHolder;
import com.melsatra.insta360.share.ui.view.simpleTag.SearchTagViewHolder;
import com.melsatra.insta360.share.ui.view.simpleTag.Tag;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private static final int TYPE_TAG = 1;
    private static final int TYPE_EMPTY = 2;
    /**
     * Picks which EmptyView status the placeholder row shows; it starts as LOADING so an adapter
     * with no results yet shows a spinner rather than "no result".
     */
    private EmptyState mEmptyState = EmptyState.LOADING;

    public enum EmptyState {
        LOADING, ERROR, NO_RESULT
    }

    private IItemClickListener mItemClickListener;
    private Context mContext;
    private List<Tag> mTagList;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mTagList = new ArrayList<>();
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        switch (viewType) {
            case TYPE_TAG:
                return new SearchTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_simple_search_tag, parent, false));
            case TYPE_EMPTY:
                return new EmptyViewHolder(new EmptyView(mContext));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TAG:
                SearchTagViewHolder searchTagViewHolder = ((SearchTagViewHolder) holder);
                // This row is only reached when the list is non-empty, and getItemCount then
                // equals the list size, so the position is a valid index.
                final Tag tag = mTagList.get(position);
                searchTagViewHolder.mTvTagName.setText(String.format("＃%s", tag.getValue()));
                // The listener captures the position and Tag at bind time; a list changed without
                // notifying would hand back stale values until the row is rebound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null)
                            mItemClickListener.onClick(position, tag);
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Sizes the placeholder to the full screen height so the status message fills the
                // visible area.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                emptyViewHolder.mEmptyView.setBackground("#f8f9fc");

                // Both icons and both texts are set on every bind, and setStatus below then
                // chooses which pair is shown.
                emptyViewHolder.mEmptyView.setEmptyViewNormalIcon(R.drawable.ic_share_simple_search_tag_no_result);
                emptyViewHolder.mEmptyView.setEmptyViewErrorIcon(R.drawable.ic_share_simple_search_tag_network_error);
                emptyViewHolder.mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                emptyViewHolder.mEmptyView.setNormalText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_search_tag_no_result));

                switch (mEmptyState) {
                    case LOADING:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder; for example 0 tags gives a count
        // of 1, while 3 tags gives 3.
        int itemCount = mTagList.size();
        return itemCount == 0 ? 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the list is empty, not on the position, so all
        // rows share one type.
        if (mTagList.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_TAG;
    }

    public interface IItemClickListener {
        void onClick(int position, Tag tag);
    }

    private int getDefaultEmptyViewHeight() {
        // The cast requires the constructor's Context to be an Activity, and index 1 of the
        // returned size is used as the height.
        return FrameworksSystemUtils.getScreenSize((Activity) mContext)[1];
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        mTagList.clear();
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up here
     * after the next refresh.
     */
    public void setTagList(List<Tag> datas) {
        mTagList = datas;
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the same -1 for every position, and the header holder methods below create and
        // bind nothing.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemIndexInRow(int position) {
        return 0;
    }
}
