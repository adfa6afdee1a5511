/*
 * Holds full post rows drawn in one PostView mode. addPosts wraps each post with a null feed;
 * addFeeds keeps only entries whose target is a Post and stores the entry too. getPostList
 * rebuilds a plain post list from the rows. The per-row title-expanded flag lives on PostInfo, so
 * clearing and refilling the group resets it to collapsed.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostView;

import java.util.ArrayList;
import java.util.List;

/** Post rows (full post views) shown in a mode; a follow feed row also keeps its feed entry. */
public class PostData extends BaseData<PostData.PostInfo> {

    public static class PostInfo implements ICommunityDataInfo {
        private final Post mPost;
        private final Feed mFeed;
        /**
         * Defaults to false. It is kept on the row rather than the post, so two rows holding the
         * same post expand independently.
         */
        private boolean mTitleExpanded;

        PostInfo(Post post, Feed feed) {
            mPost = post;
            mFeed = feed;
        }

        public Post getPost() {
            return mPost;
        }

        public Feed getFeed() {
            return mFeed;
        }

        public boolean isTitleExpanded() {
            return mTitleExpanded;
        }

        public void setTitleExpanded(boolean titleExpanded) {
            mTitleExpanded = titleExpanded;
        }
    }

    private final PostView.Mode mMode;

    public PostData(boolean visible, PostView.Mode mode) {
        super(visible, -1);
        mMode = mode;
    }

    public PostView.Mode getMode() {
        return mMode;
    }

    public void addPosts(List<Post> posts) {
        for (Post post : posts) {
            add(new PostInfo(post, null));
        }
    }

    public void addFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            // Entries whose target is anything other than a Post are skipped. For example, three
            // feeds with one non-post target add two rows.
            if (feed.getTarget() instanceof Post) {
                add(new PostInfo((Post) feed.getTarget(), feed));
            }
        }
    }

    /**
     * A new list is built on each call, in row order, so changes to it do not touch the rows.
     */
    public List<Post> getPostList() {
        List<Post> posts = new ArrayList<>();
        for (PostInfo info : mList) {
            posts.add(info.getPost());
        }
        return posts;
    }

    @Override
    public int getType() {
        return CommunityDataType.POST;
    }
}
