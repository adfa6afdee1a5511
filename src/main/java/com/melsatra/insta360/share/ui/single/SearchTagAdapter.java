/*
 * Lists tag search results as "＃name" rows. When the list is empty, it shows a single EmptyView
 * row of screen height whose status follows mEmptyState: loading, network error or no result.
 * Callers push state through setTagList and setEmptyState, both of which trigger a full rebind,
 * and row taps reach the IItemClickListener with the position and the tag. The sticky-header
 * contract is met with a constant header id and a null header holder.
 */
package com.melsatra.insta360.share.ui.single;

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
import com.melsatra.insta360.share.model.single.simpleTag.Tag;
import com.melsatra.insta360.share.ui.single.simple.EmptyViewHolder;
import com.melsatra.insta360.share.ui.single.simple.SearchTagViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter {
    /**
     * View types: TYPE_TAG for a result row, TYPE_EMPTY for the placeholder row used when mTagList
     * is empty.
     */
    private static final int TYPE_TAG = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Must be an Activity, because getDefaultEmptyViewHeight casts it to one.
     */
    private Context mContext;
    private List<Tag> mTagList;
    private IItemClickListener mItemClickListener;
    /**
     * Starts as LOADING, so an empty list shows a loading state until setEmptyState is called.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mTagList = new ArrayList<>();
    }

    public void setItemClickListener(IItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types return null; getItemViewType only yields TYPE_TAG or TYPE_EMPTY.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TAG:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_simple_search_tag, parent, false);
                viewHolder = new SearchTagViewHolder(view);
                break;
            case TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_TAG:
                final SearchTagViewHolder searchViewHolder = (SearchTagViewHolder) holder;
                // TYPE_TAG is only returned for a non-empty list, so position indexes mTagList
                // directly.
                final Tag tag = mTagList.get(position);
                searchViewHolder.mTvTagName.setText(String.format("＃%s", tag.getValue()));
                // The click listener captures the position and tag at bind time; each rebind
                // replaces it with a new one.
                searchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onClick(position, tag);
                        }
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // The placeholder row is given the screen-derived height, and its icons and texts
                // are set again on every bind.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                emptyViewHolder.mEmptyView.setBackground("#f8f9fc");
                emptyViewHolder.mEmptyView.setEmptyViewNormalIcon(R.drawable.ic_share_simple_search_tag_no_result);
                emptyViewHolder.mEmptyView.setEmptyViewErrorIcon(R.drawable.ic_share_simple_search_tag_network_error);
                emptyViewHolder.mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                emptyViewHolder.mEmptyView.setNormalText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_search_tag_no_result));
                // Maps adapter state to EmptyView status: NO_RESULT becomes EMPTY, which shows the
                // no-result icon and text.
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
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one item, the placeholder: 0 tags gives a count of 1, and 5
        // tags give 5.
        return mTagList.size() == 0 ? 1 : mTagList.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns the same header id.
        return -1;
    }

    @Override
    public int getItemIndexInRow(int position) {
        // Every item reports index 0 in its row.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mTagList.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_TAG;
    }

    private int getDefaultEmptyViewHeight() {
        // The height is element 1 of the hosting Activity's screen size; a context that is not an
        // Activity fails the cast.
        return FrameworksSystemUtils.getScreenSize((Activity) mContext)[1];
    }

    public void setEmptyState(EmptyState state) {
        mEmptyState = state;
        // A full rebind lets the single placeholder row pick up the new status.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void clear() {
        // Clears without notifying, so the view changes only on the next notify. Because
        // setTagList keeps the caller's list object, this also empties that list.
        mTagList.clear();
    }

    public void setTagList(List<Tag> tagList) {
        // Keeps the given list by reference rather than copying it.
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    public interface IItemClickListener {
        void onClick(int position, Tag tag);
    }
}
