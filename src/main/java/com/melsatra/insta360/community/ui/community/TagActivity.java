/*
 * Lists a tag's popular posts with cursor paging. The header shows the given title, or "#" plus
 * the tag. Each load sends the id of the last post already shown, or null for a refresh. Replies
 * on the bus are matched by mEventId before they go to onPostsLoaded.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.PostView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** The popular posts of a tag, paged by the id of the last post shown. */
public class TagActivity extends BasePostListActivity {

    private String mTag;

    /** title: shown in the header bar; null shows "#tag". */
    public static void launch(Context context, String tag, String title) {
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("title", title);
        start(context, intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        mTag = getIntent().getStringExtra("tag");
        String title = getIntent().getStringExtra("title");
        // TextUtils.isEmpty treats an empty string like null, so a title of "" with tag "travel"
        // also shows "#travel".
        mHeaderBar.setTitle(TextUtils.isEmpty(title) ? "#" + mTag : title);
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected String getAdapterName() {
        return "TagPostList";
    }

    @Override
    protected PostView.Mode getPostMode() {
        return PostView.Mode.DEFAULT;
    }

    @Override
    protected void load(boolean refresh) {
        List<Post> posts = getPosts();
        // A refresh, or an empty list, sends a null cursor for the first page. With posts a, b, c
        // shown, loading more sends "c".
        String lastId = refresh || posts.isEmpty() ? null : posts.get(posts.size() - 1).getId();
        CommunityController.getInstance().getTagPosts(mEventId, mTag, true, lastId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetPostsEvent(CommunityGetPostsEvent event) {
        // Only the reply carrying this screen's event id is used; a missing bean becomes an empty
        // page.
        if (event.getEventId() == mEventId) {
            onPostsLoaded(event, event.getPostsBean() != null ? event.getPostsBean().getPosts() : new ArrayList<>());
        }
    }
}
