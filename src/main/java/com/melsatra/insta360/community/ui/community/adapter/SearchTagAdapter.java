/*
 * Feeds a sticky-header list on the tag search screen in one of two modes. In HISTORY_RECOMMEND
 * mode it shows the search history, capped at DEFAULT_HISTORY_LIMIT entries until the user expands
 * it, followed by recommended tags. In TAG mode it shows search results with their post counts.
 * When the lists for the current mode are empty, the adapter reports a single row, drawn as a tall
 * empty view whose status follows mEmptyState. getItemCount, getItemViewType and
 * getHistoryShowSize share the mode, the lists and the expand flag. The view type doubles as the
 * sticky header id, so the history rows and the recommended rows each get one header.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchRecommendTagViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHistoryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagViewHolder;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    // 默认最大显示搜索历史数量
    private static final int DEFAULT_HISTORY_LIMIT = 2;

    /**
     * Picks the status the single empty row shows. NO_RESULT maps to the EmptyView EMPTY status.
     */
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    /**
     * HISTORY_RECOMMEND lists the history followed by recommended tags. TAG lists the search
     * results held in mTagList.
     */
    public enum Mode {
        HISTORY_RECOMMEND,
        TAG
    }

    private Mode mMode;
    /**
     * Starts as LOADING, so an empty row drawn before any data arrives shows the loading status.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;

    /**
     * getHeaderId also returns these values, so history rows group under id 1 and recommended rows
     * under id 2.
     */
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_RECOMMEND_TAG = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_EMPTY = 4;

    private List<Tag> mRecommendTagList;
    private List<Tag> mTagList;
    private Context mContext;

    /**
     * Holds the full history. Only the first getHistoryShowSize entries become rows.
     */
    private List<String> mHistoryList;

    /**
     * When false, the visible history is capped at DEFAULT_HISTORY_LIMIT. The button on the
     * history header flips it.
     */
    private boolean isShowMoreHistory;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mRecommendTagList = new ArrayList<>();
        mTagList = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        mMode = Mode.HISTORY_RECOMMEND;
        isShowMoreHistory = false;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Builds the row for the type chosen by getItemViewType. The empty row is created in code
        // instead of from a layout.
        switch (viewType) {
            case TYPE_HISTORY:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_history, parent, false);
                return new SearchTagHistoryViewHolder(view);
            case TYPE_RECOMMEND_TAG:
                View recommendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_recommend_tag, parent, false);
                return new SearchRecommendTagViewHolder(recommendView);
            case TYPE_TAG:
                View tagView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag, parent, false);
                return new SearchTagViewHolder(tagView);
            case TYPE_EMPTY:
                return new EmptyViewHolder(new EmptyView(mContext));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HISTORY: {
                final SearchTagHistoryViewHolder historyHolder = (SearchTagHistoryViewHolder) holder;
                // History rows always take the first positions, so the position indexes
                // mHistoryList directly.
                final String history = mHistoryList.get(position);
                historyHolder.mTvHistoryName.setText(history);

                historyHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry shown on this row when it was bound is the one deleted.
                        CommunityController.getInstance().deleteSearchTagHistory(FrameworksApplication.getInstance().getEventId(), history);
                        // 友盟统计删除搜索历史记录点击
                        CommunityUmengAnalytics.Community_DeleteHistory();
                    }
                });

                historyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the entry with the source "search_history" and adds it to the
                        // history before the tag page opens. Recommended and result rows do the
                        // same with their own source strings.
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), history, "search_history", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), history);
                        TagActivity.launch(mContext, history, null);

                        // 友盟统计搜索历史点击
                        CommunityUmengAnalytics.Community_ClickHistory();
                    }
                });
                break;
            }
            case TYPE_RECOMMEND_TAG: {
                SearchRecommendTagViewHolder recommendTagHolder = (SearchRecommendTagViewHolder) holder;
                // Recommended rows follow the visible history rows, so the shown history count is
                // subtracted. For example, with 5 history entries collapsed to 2, position 3 maps
                // to recommended tag 1.
                final Tag recommendTag = mRecommendTagList.get(position - getHistoryShowSize());
                recommendTagHolder.mTvTag.setText(recommendTag.getValue());
                recommendTagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), recommendTag.value, "search_recommend", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), recommendTag.value);
                        TagActivity.launch(mContext, recommendTag.value, null);
                        // 友盟统计 搜索流行标签点击
                        CommunityUmengAnalytics.Community_ClickPopularTag(recommendTag.value);
                    }
                });
                break;
            }
            case TYPE_TAG: {
                // In TAG mode no other row type comes before the results, so the position indexes
                // mTagList directly.
                final Tag tag = mTagList.get(position);
                final SearchTagViewHolder tagViewHolder = (SearchTagViewHolder) holder;
                tagViewHolder.mTvTagName.setText(tag.getValue());
                tagViewHolder.mTvTagCount.setText(FrameworksStringUtils.getInstance().getString(R.string.post_count, String.valueOf(tag.getPost_count())));
                tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag.value, "search", null);
                        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), tag.getValue());
                        TagActivity.launch(mContext, tag.value, null);
                    }
                });
                break;
            }
            case TYPE_EMPTY: {
                final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // The listener is set again on every bind. If no refresh listener has been set,
                // tapping the error view does nothing.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mListener) {
                            mListener.onClickRefresh();
                        }
                    }
                });

                // The height is recomputed on each bind through getDefaultEmptyViewHeight.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                switch (mEmptyState) {
                    case LOADING: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    }
                    case ERROR: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    }
                    case NO_RESULT: {
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // 最近历史和流行标签作为单独的一组
        int type = getItemViewType(position);
        // Tag results and the empty row share the id -1, which keeps them apart from the history
        // and recommended groups.
        if (type == TYPE_TAG || type == TYPE_EMPTY) {
            return -1;
        } else {
            // History rows return 1 and recommended rows return 2, so each run of rows of one type
            // shares one header.
            return type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag_header, parent, false);
        return new SearchTagHeaderViewHolder(view);
    }

    @Override
    public int getItemIndexInRow(int position) {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchTagHeaderViewHolder headerViewHolder = (SearchTagHeaderViewHolder) holder;
        // Picks the header text from the group id of the given position.
        if (getHeaderId(position) == TYPE_HISTORY) {
            // 最近历史
            headerViewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_history));
            // When collapsed, the button offers "more". When expanded, it offers clearing the
            // history.
            headerViewHolder.btnHeaderExtra.setText(isShowMoreHistory ? FrameworksStringUtils.getInstance().getString(R.string.clear_history) : FrameworksStringUtils.getInstance().getString(R.string.more));
            headerViewHolder.btnHeaderExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When expanded, a tap deletes all history through the controller and then
                    // collapses the list. When collapsed, a tap only logs the click and expands
                    // the list.
                    if (isShowMoreHistory) {
                        CommunityController.getInstance().deleteAllSearchTagsHistory(FrameworksApplication.getInstance().getEventId());
                        // 友盟统计全部搜索历史删除点击
                        CommunityUmengAnalytics.Community_DeleteAllHistory();
                    } else {
                        // 友盟统计搜索页面更多点击
                        CommunityUmengAnalytics.Community_MoreHistory();
                    }
                    isShowMoreHistory = !isShowMoreHistory;
                    // Redraws so that the row count and the header text pick up the flipped flag.
                    notifyDataSetChanged();
                }
            });
        } else if (getHeaderId(position) == TYPE_RECOMMEND_TAG) {
            // 热门标签
            headerViewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.popular_search));
            // The recommended header has no extra action, so its button text is blanked.
            headerViewHolder.btnHeaderExtra.setText("");
        }
    }

    @Override
    public int getItemCount() {
        int size;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // For example, 5 history entries and 3 recommended tags give 2 + 3 = 5 rows when
            // collapsed and 5 + 3 = 8 when expanded.
            size = getHistoryShowSize() + mRecommendTagList.size();
        } else {
            size = mTagList.size();
        }

        // When there would be zero rows, the count is still one: the position where
        // getItemViewType places the empty view.
        return size == 0 ? 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // 如果没有历史记录，也没有推荐标签，显示空页
            if (mHistoryList.size() == 0 && mRecommendTagList.size() == 0 && position == 0) {
                return TYPE_EMPTY;
            }

            // 如果没有历史记录，只显示推荐标签
            if (mHistoryList.size() == 0) {
                return TYPE_RECOMMEND_TAG;
            }

            // 如果没有推荐标签，只显示历史记录
            if (mRecommendTagList.size() == 0) {
                return TYPE_HISTORY;
            }

            // Reached only when both lists have entries. The first getHistoryShowSize positions
            // are history and the rest are recommended tags.
            if (position < getHistoryShowSize()) {
                return TYPE_HISTORY;
            } else {
                return TYPE_RECOMMEND_TAG;
            }
        } else {
            // An empty result list gives one empty row, since getItemCount then reports exactly
            // one.
            if (mTagList.size() == 0) {
                return TYPE_EMPTY;
            }
            return TYPE_TAG;
        }
    }

    private int getDefaultEmptyViewHeight() {
        // Casts the context to Activity, so the adapter must be built with an Activity before an
        // empty row is bound. The result is the second value from getScreenSize minus 92 dp
        // converted to pixels.
        int[] size = FrameworksSystemUtils.getScreenSize((Activity) mContext);
        return size[1] - FrameworksSystemUtils.dp2px(92);
    }

    public void setMode(Mode mode) {
        // Only stores the mode. getItemCount and getItemViewType read it on the next redraw.
        mMode = mode;
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the two tag lists in place without a redraw. Because the setters keep the
        // caller's list objects, those caller lists are emptied too. The history is left
        // untouched.
        mRecommendTagList.clear();
        mTagList.clear();
    }

    public void setHistory(List<String> historyList) {
        // Keeps the caller's list itself and redraws, so the rows and the count are recomputed
        // from it.
        mHistoryList = historyList;
        notifyDataSetChanged();
    }

    public void setTagList(List<Tag> tagList) {
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public void setRecommendTagList(List<Tag> recommendTagList) {
        mRecommendTagList = recommendTagList;
        notifyDataSetChanged();
    }

    private int getHistoryShowSize() {
        // For example, 5 entries give 5 rows when expanded and min(2, 5) = 2 when collapsed. A
        // single entry gives 1 row either way.
        if (isShowMoreHistory) {
            return mHistoryList.size();
        } else {
            return Math.min(DEFAULT_HISTORY_LIMIT, mHistoryList.size());
        }
    }

    /**
     * Optional callback for the empty row's error view. It may stay null.
     */
    private IOnClickRefreshListener mListener;

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        this.mListener = listener;
    }

    /**
     * Called when the empty row's error view is tapped.
     */
    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }
}
