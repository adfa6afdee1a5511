/*
 * Hosts a screen with one list of full posts and runs its paging through a fixed sequence. The
 * delegate's refresh and load-more callbacks call request(), which records whether this is a
 * refresh, stores a fresh event id in mEventId and calls the subclass's load(). The subclass's
 * reply handler passes the result to onPostsLoaded(), which reads mRefresh to choose between
 * replacing and appending, updates the footer, stops the delegate's spinner and finally recomputes
 * footer and empty state in onDataChanged(). Lifecycle callbacks are forwarded to the delegate.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.List;

/**
 * A screen with one list of full posts (header bar, pull to refresh, load more): the single
 * post, tag, liked-posts and own-posts screens. Subclasses ask for a page in load() and hand
 * the reply to onPostsLoaded().
 */
public abstract class BasePostListActivity extends FrameworksActivity {

    protected HeaderBar mHeaderBar;
    protected BGARefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseCommunityAdapter mAdapter;
    protected AdapterData mAdapterData;
    protected PostCommunityDelegate mDelegate;
    /** Id of the request whose reply is awaited; older replies are dropped. */
    protected int mEventId;
    /**
     * Set by request() and read when the reply arrives; each new request overwrites it, so it
     * always describes the latest request.
     */
    protected boolean mRefresh;

    /**
     * Name handed to BaseCommunityAdapter when it is built in onCreateByFrameworks().
     */
    protected abstract String getAdapterName();

    /**
     * Display mode given to the PostData of the "post" section.
     */
    protected abstract PostView.Mode getPostMode();

    /** Asks for the first page (refresh) or the next one, with mEventId. */
    protected abstract void load(boolean refresh);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_home_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);

        // The string keys given here ("post", "empty", "footer") are the names every later
        // AdapterUtils call uses to find a section, so they must stay in step with those calls.
        mAdapterData = new AdapterData();
        mAdapterData.addAtLast("post", new PostData(true, getPostMode()));
        mAdapterData.addAtLast("empty", new EmptyData(false, AdapterUtils.getDefaultEmptyHeight()));
        mAdapterData.addAtLast("footer", new FooterData(false));
        mAdapter = new BaseCommunityAdapter(this, getAdapterName());
        mAdapter.setData(mAdapterData);
        // The delegate reports user gestures back here: pull-down becomes request(true), load-more
        // becomes request(false), and a removed item only recomputes footer and empty state with
        // error code 0.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                request(true);
            }

            @Override
            public void onLoadMoreData() {
                request(false);
            }

            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });
    }

    /** Starts a list screen; from outside an activity in a new task. */
    protected static void start(Context context, Intent intent) {
        context.startActivity(context instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void request(boolean refresh) {
        mRefresh = refresh;
        // The fresh id is stored before load() runs, so load() sends it and the subclass can match
        // the reply against mEventId.
        mEventId = FrameworksApplication.getInstance().getEventId();
        load(refresh);
    }

    /** Puts a reply into the list: replaces it on refresh, appends otherwise. */
    protected void onPostsLoaded(BaseEvent event, List<Post> posts) {
        // Error code 0 means success; on failure the shown posts stay as they were and only a
        // toast appears.
        if (event.getErrorCode() == 0) {
            if (mRefresh) {
                AdapterUtils.setPostData(mAdapter, "post", posts);
            } else {
                AdapterUtils.addPostData(mAdapter, "post", posts);
            }
            // Only this page's posts go to the delegate's getPostAccessory(), not the whole list.
            mDelegate.getPostAccessory(posts);
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
        // The footer is set even on error; null posts count as 0, e.g. a failed load-more with no
        // list reports 0 items.
        AdapterUtils.setFooterStatus(mAdapter, posts != null ? posts.size() : 0, event, mRefresh);
        mDelegate.stopRefreshingOrLoading(mRefresh);
        // Runs last so the footer and empty sections reflect the list after this reply was
        // applied.
        onDataChanged(event.getErrorCode());
    }

    protected List<Post> getPosts() {
        // The cast holds because onCreateByFrameworks() put a PostData under the "post" key.
        return ((PostData) mAdapterData.get("post")).getPostList();
    }

    private void onDataChanged(int errorCode) {
        // The footer shows only when there are posts; the empty section is set from the same check
        // and the error code of the last reply (0 after a deletion).
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        mDelegate.destroy();
        super.onDestroyByFrameworks();
    }
}
