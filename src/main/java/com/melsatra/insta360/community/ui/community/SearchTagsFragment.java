/*
 * Runs tag searches through CommunityController and fills a SearchTagAdapter from the
 * CommunityGetTagsEvent that matches the latest id. Each search sets the adapter's mode from the
 * query, reloads the history and shows loading; the reply then sets an error or no-result state
 * and puts the tags into the recommend list for an empty query or into the tag list otherwise.
 */
package com.melsatra.insta360.community.ui.community;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetTagsEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchTagAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Tag search: history and recommended tags for an empty query, matching tags otherwise. */
public class SearchTagsFragment extends BaseSearchFragment {

    private SearchTagAdapter mAdapter;
    private int mEventId;

    public static SearchTagsFragment newInstance() {
        return new SearchTagsFragment();
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_tab_tags);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_tag_hint);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        mAdapter = new SearchTagAdapter(getContext());
        mAdapter.setOnClickRefreshListener(() -> search(mKeyword));
        return mAdapter;
    }

    /** Keeps a searched tag in the history (and in the list when it shows the history). */
    public void addHistory(String tag) {
        // The history is stored through the controller under its own event id, which this fragment
        // does not check; the adapter, once created, is refreshed from the controller's history at
        // once.
        CommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), tag);
        if (mAdapter != null) {
            mAdapter.setHistory(CommunityController.getInstance().getSearchTagHistory());
        }
    }

    @Override
    protected void search(String keyword) {
        // startSearch() has already trimmed the keyword, so a query of only spaces also selects
        // the history-and-recommend mode.
        mAdapter.setMode(keyword.isEmpty() ? SearchTagAdapter.Mode.HISTORY_RECOMMEND : SearchTagAdapter.Mode.TAG);
        mAdapter.setHistory(CommunityController.getInstance().getSearchTagHistory());
        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
        mEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().searchTags(mEventId, keyword);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetTagsEvent(CommunityGetTagsEvent event) {
        // Replies to earlier keystrokes fail the id check; mAdapter is null until createAdapter()
        // has run.
        if (event.getEventId() != mEventId || mAdapter == null) {
            return;
        }
        if (event.getErrorCode() != 0) {
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
        } else {
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
            // mKeyword is read when the reply arrives; since only the latest request's reply gets
            // here, it is the query that was sent.
            if (mKeyword.isEmpty()) {
                mAdapter.setRecommendTagList(event.getTags());
            } else {
                mAdapter.setTagList(event.getTags());
            }
        }
    }
}
