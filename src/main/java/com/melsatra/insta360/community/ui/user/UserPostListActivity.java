/*
 * Shows the signed-in user's posts as full post views, continuing from the user home grid. On
 * create, the post cache entry under community_post_list_id fills the list, sets the page counter
 * and scrolls to the tapped position; without an entry, a refresh starts instead. load asks
 * getSelfHomePostsBean for one page at a time. On finish the shown posts and the current page are
 * written back under the same id.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BasePostListActivity;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The signed-in user's posts in full, opened from a tile of the user home grid. The grid's
 * posts come through the post cache (community_post_list_id) and go back through it, with the
 * pages loaded here, when the screen closes.
 */
public class UserPostListActivity extends BasePostListActivity {

    /**
     * Number of posts asked for per page.
     */
    private static final int PAGE_SIZE = 21;

    /**
     * Key of the post cache entry shared with the grid; 0 when the extra is missing.
     */
    private int mListId;
    /**
     * Page of the last successful load, taken from the cache or from the reply.
     */
    private int mPage;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_posts,
                CommunityUtils.getCommunityCountFormat(getIntent().getIntExtra("community_post_list_count", 0))));
        CommunityUtils.PostCache cache = CommunityUtils.getPostCache(mListId);
        if (cache != null) {
            mPage = cache.mPage;
            AdapterUtils.setPostData(mAdapter, "post", cache.mPostList);
            // The footer shows only when the cached list has posts.
            AdapterUtils.setVisible(mAdapter, "footer", !cache.mPostList.isEmpty(), "PAYLOAD_FOOTER");
            // Scrolls to the tapped tile's position, or to 0 when the extra is absent.
            mDelegate.scrollTo(getIntent().getIntExtra("community_post_list_position", 0));
        } else {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    protected String getAdapterName() {
        return "UserPostList";
    }

    @Override
    protected PostView.Mode getPostMode() {
        return PostView.Mode.USER_MINE;
    }

    @Override
    protected void load(boolean refresh) {
        // A refresh asks for page 1 of PAGE_SIZE posts, otherwise page mPage + 1, e.g. mPage 2
        // asks for page 3.
        CommunityController.getInstance().getSelfHomePostsBean(mEventId, true, refresh ? 1 : mPage + 1, PAGE_SIZE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomePostsBeanEvent(CommunityGetUserHomePostsBeanEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // The page comes from the reply instead of being counted, so after a refresh it is
            // whatever the server sent.
            mPage = event.getUserHomePostsBean().getPage();
        }
        onPostsLoaded(event, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts() : new ArrayList<>());
    }

    @Override
    public void finish() {
        // Written on every path that reaches finish. It stores a new list of the shown posts with
        // the current page.
        CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(new ArrayList<>(getPosts()), mPage));
        // RESULT_OK is set whether or not anything changed.
        setResult(RESULT_OK);
        super.finish();
    }
}
