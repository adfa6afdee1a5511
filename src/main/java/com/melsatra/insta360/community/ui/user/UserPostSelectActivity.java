/*
 * Shows the signed-in user's posts as a selectable image grid, built from the post cache entry
 * under community_post_list_id, or from an empty entry when there is none. Tapping a tile toggles
 * its id in mSelectedIds and redraws the tile if it is on screen. The header's delete button sends
 * a delete request for each ticked post, keeps the rest with the same page as the new entry, sets
 * RESULT_DELETED and closes. finish always writes mCache back, so closing without deleting stores
 * the entry the screen started with.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's post grid in select mode: tiles are ticked by a tap, the header button
 * deletes the ticked posts. The grid comes from and goes back to the post cache
 * (community_post_list_id); result 1017 tells the user home that posts were deleted.
 */
public class UserPostSelectActivity extends FrameworksActivity {

    /**
     * Set only after a delete; a plain close leaves the default result.
     */
    public static final int RESULT_DELETED = 1017;

    private int mListId;
    /**
     * The entry written back in finish; after a delete it is replaced by a new one, not edited.
     */
    private CommunityUtils.PostCache mCache;
    /**
     * Keyed by post id, so a tick follows the post rather than a grid position.
     */
    private final Set<String> mSelectedIds = new HashSet<>();
    private BaseCommunityAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        ((BGARefreshLayout) findViewById(R.id.user_home_refresh)).setPullDownRefreshEnable(false);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);

        mListId = getIntent().getIntExtra("community_post_list_id", 0);
        mCache = CommunityUtils.getPostCache(mListId);
        if (mCache == null) {
            // With no cache the grid is empty with page 0, and this empty entry is what finish
            // stores.
            mCache = new CommunityUtils.PostCache(new ArrayList<>(), 0);
        }
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.SELECT, PostImageView.Mode.User, -1));
        mAdapter = new BaseCommunityAdapter(this, "UserPostSelect");
        mAdapter.setData(adapterData);
        AdapterUtils.setPostImageData(mAdapter, "post_image", mCache.mPostList);
        // The span count comes from the adapter, so the grid's columns match how the adapter lays
        // out its items.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, mAdapter.getSpanCount()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {
            @Override
            public void onPostImageViewClick(int groupPosition, AdapterData.AdapterItem item) {
                Post post = ((PostImageData.PostImageInfo) item.mContent).getPost();
                // remove returns true when the id was ticked, so selected is the new state: a
                // ticked post becomes unticked and an unticked one becomes ticked.
                boolean selected = !mSelectedIds.remove(post.getId());
                if (selected) {
                    mSelectedIds.add(post.getId());
                }
                // Returns null for a tile that is not on screen, and then only the id set changes
                // here.
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(groupPosition);
                if (holder instanceof PostImageViewHolder) {
                    ((PostImageViewHolder) holder).mPostImageView.setSelected(selected);
                    ((PostImageViewHolder) holder).mPostImageView.setPost(post);
                }
            }

            @Override
            public void onPostImageViewLongClick(int groupPosition, AdapterData.AdapterItem item) {
            }
        });

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mCache.mPostList.size())));
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        headerBar.setOnClickTextExtraListener(v -> deleteSelected());
    }

    private void deleteSelected() {
        // With nothing ticked the button does nothing and the screen stays open.
        if (mSelectedIds.isEmpty()) {
            return;
        }
        List<Post> kept = new ArrayList<>();
        for (Post post : mCache.mPostList) {
            if (mSelectedIds.contains(post.getId())) {
                // Each delete gets its own event id and no reply is awaited, since this class
                // subscribes to no event. The posts leave the grid whatever the server answers.
                CommunityController.getInstance().deletePost(FrameworksApplication.getInstance().getEventId(), post.getId());
            } else {
                kept.add(post);
            }
        }
        // Keeps the page, e.g. 21 cached posts with 3 ticked leave 18 posts on the same page.
        mCache = new CommunityUtils.PostCache(kept, mCache.mPage);
        mSelectedIds.clear();
        setResult(RESULT_DELETED);
        // Goes through the overridden finish, which stores the trimmed entry.
        finish();
    }

    @Override
    public void finish() {
        // Runs on every close, so the entry is written even when nothing was deleted.
        CommunityUtils.setPostCache(mListId, mCache);
        super.finish();
    }
}
