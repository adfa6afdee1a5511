/*
 * Shows the posts the signed-in user liked through BasePostListActivity. The base class calls load
 * for a refresh or for the next page, and this class asks CommunityController using mEventId. The
 * matching CommunityGetPostsEvent then hands the posts to onPostsLoaded. The page counter moves
 * only when a reply succeeds.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BasePostListActivity;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/** The posts the signed-in user liked, page by page. */
public class FavouritePostActivity extends BasePostListActivity {

    /**
     * Page of the last successful load; 0 before any load.
     */
    private int mPage;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.favourite_posts));
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected String getAdapterName() {
        return "FavouritePostList";
    }

    @Override
    protected PostView.Mode getPostMode() {
        return PostView.Mode.FAVOURITE;
    }

    @Override
    protected void load(boolean refresh) {
        // A refresh asks for page 1, otherwise the page after mPage, e.g. mPage 3 asks for page 4.
        CommunityController.getInstance().getFavouritePosts(mEventId, refresh ? 1 : mPage + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetPostsEvent(CommunityGetPostsEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // Mirrors the page asked for in load: mRefresh (from the base class) resets to 1, else
            // one step on. On error mPage stays, so the next load asks for the same page again.
            mPage = mRefresh ? 1 : mPage + 1;
        }
        // A missing bean becomes an empty list, so onPostsLoaded always gets a list.
        onPostsLoaded(event, event.getPostsBean() != null ? event.getPostsBean().getPosts() : new ArrayList<>());
    }
}
