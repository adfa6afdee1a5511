/*
 * Shows one post, fetched by id, in the shared post list screen. launch packs the post id and
 * flags into the intent, and onCreateByFrameworks reads them back before the refresh starts. A
 * refresh asks CommunityController for the post under this screen's mEventId. The reply comes back
 * on the main thread as a CommunityGetPostsEvent, and only replies with the same id are handled.
 * Loading more never hits the network; it reports an empty page at once. When asked to, the first
 * reply with a post also opens its comments, once.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.PostView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** One post by id (from a link, a notification or another user's grid). */
public class SinglePostListActivity extends BasePostListActivity {

    private String mPostId;
    private boolean mFocusToComment;

    /**
     * Extras are keyed "post_id", "share_ask", "focus_to_comment" and "page_from"; only the post
     * id and the comment flag are read in this class.
     */
    public static void launch(Context context, String postId, boolean shareAsk, boolean focusToComment, String analyticPageFrom) {
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("share_ask", shareAsk);
        intent.putExtra("focus_to_comment", focusToComment);
        intent.putExtra("page_from", analyticPageFrom);
        start(context, intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // These are read before beginRefreshing, so mPostId and mFocusToComment are already set
        // when a load runs.
        mPostId = getIntent().getStringExtra("post_id");
        mFocusToComment = getIntent().getBooleanExtra("focus_to_comment", false);
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected String getAdapterName() {
        return "SinglePostList";
    }

    @Override
    protected PostView.Mode getPostMode() {
        return PostView.Mode.DEFAULT;
    }

    @Override
    protected void load(boolean refresh) {
        if (refresh) {
            // mEventId tags the request so that onCommunityGetPostsEvent can pick out this
            // screen's reply.
            CommunityController.getInstance().getPost(mEventId, mPostId);
        } else {
            // a single post has no next page
            onPostsLoaded(new CommunityGetPostsEvent(mEventId), new ArrayList<>());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetPostsEvent(CommunityGetPostsEvent event) {
        // Other list screens post the same event type on the bus, so a reply whose id differs is
        // someone else's and is dropped.
        if (event.getEventId() != mEventId) {
            return;
        }
        // A reply with no bean counts as an empty page.
        List<Post> posts = event.getPostsBean() != null ? event.getPostsBean().getPosts() : new ArrayList<>();
        onPostsLoaded(event, posts);
        // The flag is cleared before launching, so a later refresh never opens comments a second
        // time. For example, a refresh that returns one post by user 42 opens CommentActivity for
        // mPostId with user id 42. A post with no user passes 0.
        if (mFocusToComment && !posts.isEmpty()) {
            mFocusToComment = false;
            CommentActivity.launch(this, mPostId, posts.get(0).getUser() != null ? posts.get(0).getUser().getUserId() : 0, getAdapterName(), true);
        }
    }
}
